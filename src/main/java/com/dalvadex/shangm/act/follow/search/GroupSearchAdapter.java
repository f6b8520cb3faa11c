package com.dalvadex.shangm.act.follow.search;

import android.content.Context;

import com.dalvadex.shangm.act.contact.mygroup.MyGroupAdapter;
import com.dalvadex.shangm.model.group.SyLR;

import java.util.List;

/**
 * 搜索群组: the matching groups, drawn like the rows of my groups.
 */
public class GroupSearchAdapter extends MyGroupAdapter {

	public GroupSearchAdapter(Context mContext, List<SyLR> list, IMyGroupSearchListener listener) {
		super(mContext, list, listener);
	}

	public interface IMyGroupSearchListener extends IMyGroupListener {
	}
}
