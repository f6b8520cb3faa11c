/*
 * Declares the contract for chat views that render one group message together with the sender's
 * image loader, logged-in user, group, admin ids, token type, mute state and row position.
 */
package com.dalvadex.shangm.act.chat.viewholder;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;

import java.util.List;

public interface CommonViewFill {

	void showMsg(Context context, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, GMsg msg, LoginUser user, SyLR gp, List<String> adminIds, String token_type, GroupForbidden forbidden, Integer position);

	/**
	 * Takes the same inputs as showMsg plus lastLts, a long passed between the user and the group.
	 */
	public void fillData(Context act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, GMsg msg, LoginUser user, long lastLts, SyLR gp,
                         List<String> adminIds, String token_type, GroupForbidden forbidden, Integer position);
}
