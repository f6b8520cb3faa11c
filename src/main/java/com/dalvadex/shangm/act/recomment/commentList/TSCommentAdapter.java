/*
 * Shows a list of TsComment in a RecyclerView. Every row is inflated from item_ts_comment and
 * bound by passing its comment to TSCommentView.fillCmtData, together with the context, the host
 * TripShareCommentFmt and the shared ImageLoader singleton. The list is stored by reference rather
 * than copied, so the caller must notify the adapter after changing it.
 */
package com.dalvadex.shangm.act.recomment.commentList;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.TsComment.TsComment;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.utils.ImageUtil;

import java.util.List;

public class TSCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private TripShareCommentFmt act;
	private DisplayImageOptions options;
	private DisplayImageOptions head_options;
	private List<TsComment> msgs;
	private ImageLoader mLoader; 
	private MyApp mApp;
	private Context mContext;
	private LoginUser user;

	public TSCommentAdapter(MyApp mApp,Context mContext,TripShareCommentFmt act, List<TsComment> msgs) {
		this.mApp=mApp;
		this.act=act;
		this.msgs = msgs;
		options = ImageUtil.getImageOptionsInstance();
		head_options = ImageUtil.getHeadFOptionsInstance();
		mLoader = ImageLoader.getInstance();
		this.mContext=mContext;
		user=UserProfileDao.getLoginUserInfo(mApp.db);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids move with the rows when items are inserted or
		// removed.
		return position;
	}

	@Override
	public int getItemCount() {
		return msgs.size();
	}
	@Override
	public int getItemViewType(int position) {
		// There is only one view type, which is what lets onBindViewHolder cast every holder to
		// TSCommentView.
		return 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		TsComment msg=msgs.get(position);
		TSCommentView viewholder = (TSCommentView) holder;
		viewholder.fillCmtData(mContext,act, mLoader, msg, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself; passing parent still
		// lets the layout's own params apply.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_ts_comment,parent, false); 
		RecyclerView.ViewHolder holder = new TSCommentView(view);
		return holder;
	}
	
}
