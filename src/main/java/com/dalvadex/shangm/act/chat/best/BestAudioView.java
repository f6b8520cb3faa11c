/*
 * Binds one voice-message row: fillData parses the message body as an AudioMsg and shows the
 * sender avatar and name, both of which open FriendInfoAct for the sender's oid. It also shows a
 * speaker bubble with the clip length. The speaker is animated while the message's isPlay flag is
 * 1. Tapping the bubble hands the clip and the message to BestGroupChatAct.playSingleAudio, but
 * only when the host object passed in is that activity.
 */
package com.dalvadex.shangm.act.chat.best;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.model.msg.AudioMsg;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.utils.StringUtils;

import org.xutils.x;

public class BestAudioView extends RecyclerView.ViewHolder {
	public ImageView iv_head;
	public TextView tv_name;
	public View v_line_s;
	/**
	 * Container for the whole voice bubble; it is hidden when the parsed message carries no audio.
	 */
	LinearLayout ll_left_audio_dis_id;
	ImageView iv_left_audio_speeker_id;
	TextView tv_left_audio_time_id;

	public BestAudioView(View itemView) {
		super(itemView);
		iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
		tv_name = (TextView) itemView.findViewById(R.id.tv_name);
		v_line_s = itemView.findViewById(R.id.v_line_s);
		ll_left_audio_dis_id = (LinearLayout) itemView
				.findViewById(R.id.ll_left_audio_dis_id);
		iv_left_audio_speeker_id = (ImageView) itemView
				.findViewById(R.id.iv_left_audio_speeker_id);
		tv_left_audio_time_id = (TextView) itemView
				.findViewById(R.id.tv_left_audio_time_id);

	}

	public void fillData(final Object act, final Context context,
			final GMsg msg, String uoid, final ImageLoader mLoader,
			DisplayImageOptions options, DisplayImageOptions head_options,
			int position) {
		// Nothing is bound when the message body is empty, not even visibility or listeners.
		if (!StringUtils.isEmpty(msg.getMsg())) {
			final AudioMsg audioMsg = AudioMsg.fromJson(msg.getMsg());
			x.getDb(MyApp.daoConfig);
			// The click listener below reads the message back from this tag instead of capturing
			// it.
			iv_head.setTag(msg);
			if (!StringUtils.isEmpty(msg.getImg())) {
				mLoader.displayImage(msg.getImg(), iv_head, head_options);
			} else {
				iv_head.setImageResource(R.drawable.head_no);
			}
			iv_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag was set to the bound GMsg just above, so its oid becomes the "oid"
					// extra of the profile screen.
					GMsg gm = (GMsg) v.getTag();
					Intent intent = new Intent(context, FriendInfoAct.class);
					intent.putExtra("oid", gm.getOid());
					context.startActivity(intent);
				}
			});

			if (msg != null) {
				tv_name.setTag(msg);
			}
			// Three cases: a name shows that name and is clickable; an oid without a name shows
			// empty text but stays clickable; neither clears the listener so a recycled row cannot
			// open the profile of an earlier message.
			if (!StringUtils.isEmpty(msg.getNm())) {
				tv_name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GMsg s = (GMsg) v.getTag();
						Intent intent = new Intent(context, FriendInfoAct.class);
						intent.putExtra("oid", s.getOid());
						context.startActivity(intent);
					}
				});
				tv_name.setText(msg.getNm());
			} else if (!StringUtils.isEmpty(msg.getOid())) {
				tv_name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GMsg s = (GMsg) v.getTag();
						Intent intent = new Intent(context, FriendInfoAct.class);
						intent.putExtra("oid", s.getOid());
						context.startActivity(intent);
					}
				});
				tv_name.setText("");
			} else {
				tv_name.setOnClickListener(null);
				tv_name.setText("");
			}

			ll_left_audio_dis_id.setTag(msg);
			if (!TextUtils.isEmpty(audioMsg.getAudio())) {
				ll_left_audio_dis_id.setVisibility(View.VISIBLE);
				// An isPlay of 1 swaps in the animated speaker resource and starts it; the cast
				// requires that drawable to be an AnimationDrawable. Any other value shows the
				// static icon_voice03.
				if (1 == msg.getIsPlay()) {
					iv_left_audio_speeker_id
							.setImageResource(R.drawable.anim_audio_share_speeker);
					AnimationDrawable dd = (AnimationDrawable) iv_left_audio_speeker_id
							.getDrawable();
					dd.start();
				} else {
					iv_left_audio_speeker_id.setAnimation(null);
					iv_left_audio_speeker_id
							.setImageResource(R.drawable.icon_voice03);
				}
				// Seconds followed by two apostrophes, e.g. a sec of 5 shows 5''.
				tv_left_audio_time_id.setText(audioMsg.getSec() + "''");

				ll_left_audio_dis_id.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The audioMsg and msg used here are the ones from this bind; for any
						// other host type a tap does nothing.
						if (act instanceof BestGroupChatAct) {
							BestGroupChatAct bestGroupChatAct = (BestGroupChatAct) act;
							bestGroupChatAct.playSingleAudio(audioMsg, msg);
						}
					}
				});
			} else {
				ll_left_audio_dis_id.setVisibility(View.GONE);
			}

			// The divider is made visible whenever the row is bound.
			v_line_s.setVisibility(View.VISIBLE);
		}
	}
}
