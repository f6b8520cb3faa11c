package com.dalvadex.shangm.act.chat.viewholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.ChatAct;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.DoneAudioDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.fragment.BaseFmt;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.AudioMsg;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.service.GroupMsgSendAudioService;
import com.dalvadex.shangm.utils.ChatFHeadUtil;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Holder for one audio message drawn on either the right or the left side. Each bind sets the
 * visibility of both sides, because holders are reused.
 */
public class AudioMessageView extends RecyclerView.ViewHolder implements CommonViewFill {
	ImageView iv_head_left; // 左边的头像
	ImageView iv_head_right; // 右边的头像
	TextView tv_date; // 时间
	LinearLayout ll_left_msg;
	LinearLayout ll_right_msg;
	TextView tv_name_left;
	TextView tv_name_right;
	ImageView iv_head_bg_left;
	LinearLayout ll_identy_left;
	ImageView iv_head_bg_right;
	LinearLayout ll_identy_right;
	ImageView ll_left_audio_play;
	
	public ImageView iv_identy_left;
	public TextView tv_identy_left;
	public ImageView iv_identy_right;
	public TextView tv_identy_right;
	public RoundAngleFImageView iv_head_left_f;
	public RoundAngleFImageView iv_head_right_f;

	ImageView ll_right_audio_play;
	FrameLayout ll_left_audio_id;
	ImageView iv_left_audio_speeker_id;
	ImageView iv_left_audio_new;
	TextView tv_left_time_id;
	FrameLayout ll_right_audio_id;
	ImageView iv_right_audio_speeker_id;
	ImageView iv_right_audio_new;
	TextView tv_right_time_id;
	ImageView iv_right_audio_status_id;

	public ImageView iv_lt_admin_right;
	public ImageView iv_lt_admin_left;

	int position;

	public AudioMessageView(View v) {
		super(v);
		iv_head_left = (ImageView) v.findViewById(R.id.iv_head_left);
		iv_head_right = (ImageView) v.findViewById(R.id.iv_head_right);
		tv_date = (TextView) v.findViewById(R.id.tv_date);

		ll_left_msg = (LinearLayout) v.findViewById(R.id.ll_left_msg);
		ll_right_msg = (LinearLayout) v.findViewById(R.id.ll_right_msg);
		tv_name_left = (TextView) v.findViewById(R.id.tv_name_left);
		tv_name_right = (TextView) v.findViewById(R.id.tv_name_right);
		iv_head_bg_left = (ImageView) v.findViewById(R.id.iv_head_bg_left);
		ll_identy_left = (LinearLayout) v.findViewById(R.id.ll_identy_left);
		iv_head_bg_right = (ImageView) v.findViewById(R.id.iv_head_bg_right);
		ll_identy_right = (LinearLayout) v.findViewById(R.id.ll_identy_right);
		
		
		ll_left_audio_play = (ImageView) v.findViewById(R.id.ll_left_audio_play);

		iv_identy_left = (ImageView) v.findViewById(R.id.iv_identy_left);
		tv_identy_left = (TextView) v.findViewById(R.id.tv_identy_left);
		iv_identy_right = (ImageView) v.findViewById(R.id.iv_identy_right);
		tv_identy_right = (TextView) v.findViewById(R.id.tv_identy_right);
		
		iv_head_left_f = (RoundAngleFImageView) v.findViewById(R.id.iv_head_left_offical);
		iv_head_right_f = (RoundAngleFImageView) v.findViewById(R.id.iv_head_right_offical);
		
		ll_right_audio_play = (ImageView) v.findViewById(R.id.ll_right_audio_play);
		
		ll_left_audio_id = (FrameLayout) v.findViewById(R.id.ll_left_audio_id);
		iv_left_audio_speeker_id = (ImageView) v.findViewById(R.id.iv_left_audio_speeker_id);
		iv_left_audio_new = (ImageView) v.findViewById(R.id.iv_left_audio_new);
		tv_left_time_id = (TextView) v.findViewById(R.id.tv_left_time_id);

		ll_right_audio_id = (FrameLayout) v.findViewById(R.id.ll_right_audio_id);
		iv_right_audio_speeker_id = (ImageView) v.findViewById(R.id.iv_right_audio_speeker_id);
		iv_right_audio_new = (ImageView) v.findViewById(R.id.iv_right_audio_new);
		tv_right_time_id = (TextView) v.findViewById(R.id.tv_right_time_id);
		iv_right_audio_status_id = (ImageView) v.findViewById(R.id.iv_right_audio_status_id);

		iv_lt_admin_right = (ImageView) v.findViewById(R.id.iv_lt_admin_right);
		iv_lt_admin_left = (ImageView) v.findViewById(R.id.iv_lt_admin_left);
	}

	/**
	 * Converts pixels to dp, rounding to the nearest whole number. For example, 300 px at density
	 * 2.0 gives 150.5, which truncates to 150.
	 */
	public static int px2dp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	@Override
	public void fillData(final Context act, final String uoid, ImageLoader mLoader, DisplayImageOptions head_options, final GMsg msg, final LoginUser user,
						 long lastLts, final SyLR gp, final List<String> adminIds, final String token_type, final GroupForbidden forbidden, Integer position) {
		/**
		 * 判断该消息的日期 与上一条消息的日期是否在同一天
		 */
		if (msg.getLts() > 0 && (lastLts != msg.getGlts() || lastLts == -1)) {
			// The date line shows only when lts is positive and lastLts is either -1 or different
			// from this message's glts. Today's messages show just hours and minutes.
			tv_date.setVisibility(View.VISIBLE);
			if (DateUtil.isToday(msg.getLts())) {
				tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
			} else {
				tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
			}
		} else {
			tv_date.setVisibility(View.GONE);
		}
		// The date line is set before the body, and the body is drawn the same way whether or not
		// the date shows.
		showMsg(act, uoid, mLoader, head_options, msg, user, gp, adminIds, token_type,forbidden,position);
	}

	@Override
	public void showMsg(final Context context, final String uoid, ImageLoader mLoader, DisplayImageOptions head_options, final  GMsg msg, final LoginUser user, final SyLR gp,
			final List<String> adminIds, final String token_type,final GroupForbidden forbidden, final Integer position) {
		// Bubble widths below are fractions of the full screen width in pixels.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// 得到屏幕宽度
		int width = dm.widthPixels;
		// am can be null. In that case no click handler, duration or width is set, and the bubble
		// keeps the values from the message previously bound to this holder.
		final AudioMsg am = AudioMsg.fromJson(msg.getMsg());
		if (ViewHolderUtils.msgIsRight(gp, adminIds, msg, uoid)) {
			ChatFHeadUtil.setUserAvatar(context, user, gp,msg,forbidden,adminIds, "right", iv_head_bg_right, ll_identy_right, iv_identy_right,
					tv_identy_right, iv_head_right, iv_head_right_f, true, token_type,iv_lt_admin_right);
			tv_name_right.setVisibility(View.GONE);
			ll_right_msg.setVisibility(View.VISIBLE);
			ll_left_msg.setVisibility(View.GONE);
			// Clears the status icon and its animation left over from a reused holder.
			iv_right_audio_status_id.setVisibility(View.INVISIBLE);
			iv_right_audio_status_id.setAnimation(null);
			// An empty tmpid gets play and long-press handling. A non-empty one shows the send
			// status and the retry icon instead, and tapping the bubble plays nothing.
			if (StringUtils.isEmpty(msg.getTmpid())) {
				if (am != null) {
					ll_right_audio_id.setTag(am.getAudio());
					ll_right_audio_id.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Records the gmid as played, so the new dot stays hidden on later
							// binds.
							DoneAudioDao.saveRecorder(ViewHolderUtils.getDb(), msg.getGmid());
							iv_right_audio_new.setVisibility(View.INVISIBLE);
							if (context instanceof GroupChatAct ) {
								GroupChatAct act = (GroupChatAct) context;
								// stopPlayVoice is cleared on whichever of the two chat activities
								// hosts this view, before playback starts.
								act.stopPlayVoice = false;
							} 
							if (context instanceof ChatAct ) {
								ChatAct act = (ChatAct) context;
								act.stopPlayVoice = false;
							} 
							ViewHolderUtils.playAudio(context, am.getAudio().toString(), msg);
						}
					});
					tv_right_time_id.setText(String.valueOf(am.getSec()) + "''");

					ViewGroup.LayoutParams lp = ll_right_audio_id.getLayoutParams();
					// Up to 10 s the width is width/3. Above that it is width/3 +
					// (width/2.5)*(sec/60), capped once it exceeds width - width/10. For width
					// 1080: 30 s gives 360 + 432*0.5 = 576, 85 s gives 972, and 90 s computes 1008
					// and falls back to 1080 - 135 = 945.
					if (am.getSec() > 10) {
						Float sec = Float.valueOf("" + am.getSec());
						float w = (float) (width / 3.0 + (width / 2.5) * (sec / 60.0));
						if (w > (width - width / 10)) {
							lp.width = width - width / 8;
							ll_right_audio_id.setLayoutParams(lp);
						} else {
							lp.width = (int) w;
							ll_right_audio_id.setLayoutParams(lp);
						}
					} else {
						lp.width = width / 3;
						ll_right_audio_id.setLayoutParams(lp);
					}
					// isPlay of 1 shows the pause icon and starts the speaker animation. The cast
					// requires anim_audio_share_speeker to be an AnimationDrawable.
					if (msg.getIsPlay() == 1) {
						ll_right_audio_play.setImageResource(R.drawable.icon_chat_audio_pause);
						iv_right_audio_speeker_id.setImageResource(R.drawable.anim_audio_share_speeker);
						AnimationDrawable ad = (AnimationDrawable) iv_right_audio_speeker_id.getDrawable();
						ad.start();
					} else {
						ll_right_audio_play.setImageResource(R.drawable.icon_chat_a_p);
						iv_right_audio_speeker_id.setImageResource(R.drawable.icon_voice_1);
					}

					// The new dot starts hidden. It shows only when the message was never played,
					// the stored login timestamp is positive, the message lts is later than it,
					// and the sender oid differs from uoid.
					iv_right_audio_new.setVisibility(View.INVISIBLE);
					if (DoneAudioDao.getRecorder(ViewHolderUtils.getDb(), msg.getGmid()) > 0) {
						iv_right_audio_new.setVisibility(View.INVISIBLE);
					} else {
						long loginSec = LoginDao.getLoginInfo(ViewHolderUtils.getDb()).getLoginTimeStamp();
						if (loginSec > 0) {
							if (msg.getLts() > loginSec) {
								if (uoid != null && !uoid.equals(msg.getOid())) {
									iv_right_audio_new.setVisibility(View.VISIBLE);
								}
							}
						}
					}
					ll_right_audio_id.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							// An anonymous token opens the login screen instead of the message
							// menu.
							if (token_type != null && "anony".equals(token_type)) {
								context.startActivity(new Intent(context, LoginAct.class));
							} else {
								ViewHolderUtils.showMoreDialog(context, msg, user, gp, forbidden, position, adminIds, null, null, token_type);
							}
							return true;
						}
					});
				}
			} else {
				if (am != null) {
					// The duration and width are computed the same way as for delivered messages.
					tv_right_time_id.setText(String.valueOf(am.getSec()) + "''");
					tv_right_time_id.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams lp = ll_right_audio_id.getLayoutParams();
					if (am.getSec() > 10) {
						Float sec = Float.valueOf("" + am.getSec());
						float w = (float) (width / 3.0 + (width / 2.5) * (sec / 60.0));
						if (w > (width - width / 10)) {
							lp.width = width - width / 8;
							ll_right_audio_id.setLayoutParams(lp);
						} else {
							lp.width = (int) w;
							ll_right_audio_id.setLayoutParams(lp);
						}
					} else {
						lp.width = width / 3;
						ll_right_audio_id.setLayoutParams(lp);
					}
					if (msg.getIsPlay() == 1) {
						ll_right_audio_play.setImageResource(R.drawable.icon_chat_audio_pause);
						iv_right_audio_speeker_id.setImageResource(R.drawable.anim_audio_share_speeker);
						AnimationDrawable ad = (AnimationDrawable) iv_right_audio_speeker_id.getDrawable();
						ad.start();
					} else {
						ll_right_audio_play.setImageResource(R.drawable.icon_chat_a_p);
						iv_right_audio_speeker_id.setImageResource(R.drawable.icon_voice_1);
					}
				}
				// "Y" spins sy_minus while sending. "N" shows sy_exception with a retry tap. Any
				// other value leaves the status image as it was.
				iv_right_audio_status_id.setVisibility(View.VISIBLE);
				if (msg.getIsCommitting() != null && "Y".equals(msg.getIsCommitting())) {
					Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.tip);
					LinearInterpolator lin = new LinearInterpolator();
					operatingAnim.setInterpolator(lin);
					iv_right_audio_status_id.setImageResource(R.drawable.sy_minus);
					iv_right_audio_status_id.setAnimation(operatingAnim);
				} else if (msg.getIsCommitting() != null && "N".equals(msg.getIsCommitting())) {
					iv_right_audio_new.setVisibility(View.GONE);
					// gno is kept on the tag and read back in the click handler to pass to the
					// send service.
					iv_right_audio_status_id.setTag(msg.getGno());
					iv_right_audio_status_id.setAnimation(null);
					iv_right_audio_status_id.setImageResource(R.drawable.sy_exception);
					iv_right_audio_status_id.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							File amrRoot = new File(Const.AMR_SAVE_PATH);
							File amr = new File(amrRoot, am.getAudio());
							// If the local audio file is gone, the user is told, the temp message
							// is deleted by tmpid and a broadcast is sent. Otherwise the spinner
							// returns and GroupMsgSendAudioService is started for this gno.
							if (!amr.exists()) {
								DialogUtils.showMessage(context, context.getString(R.string.lb_file_broke));
								MsgDao.delTempMsg(BaseFmt.mApp.db, msg.getTmpid());
								Intent playIntent = new Intent("com.dalvadex.shangm.action.ACTION_MSG_AUDIO_FILE_BROKEN");
								LocalBroadcastManager.getInstance(context).sendBroadcast(playIntent);
							} else {
								Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.tip);
								LinearInterpolator lin = new LinearInterpolator();
								operatingAnim.setInterpolator(lin);
								iv_right_audio_status_id.setImageResource(R.drawable.sy_minus);
								iv_right_audio_status_id.setAnimation(operatingAnim);
								Intent sendingIntent = new Intent(context, GroupMsgSendAudioService.class);
								sendingIntent.putExtra("gno", v.getTag().toString());
								context.startService(sendingIntent);
							}
						}
					});
				}
			}

		} else {
			ChatFHeadUtil.setUserAvatar(context, user, gp,msg,forbidden,adminIds, "left", iv_head_bg_left, ll_identy_left, iv_identy_left, tv_identy_left,
					iv_head_left, iv_head_left_f, true, token_type,iv_lt_admin_left);

			tv_name_left.setVisibility(View.GONE);
			ll_left_msg.setVisibility(View.VISIBLE);
			ll_right_msg.setVisibility(View.GONE);
			// On the left side the new dot is decided before am is checked, and without the sender
			// comparison used on the right.
			iv_left_audio_new.setVisibility(View.INVISIBLE);
			// The duration stays hidden unless the audio payload parses.
			tv_left_time_id.setVisibility(View.INVISIBLE);
			if (DoneAudioDao.getRecorder(ViewHolderUtils.getDb(), msg.getGmid()) > 0) {
				iv_left_audio_new.setVisibility(View.INVISIBLE);
			} else {
				long loginSec = LoginDao.getLoginInfo(ViewHolderUtils.getDb()).getLoginTimeStamp();
				if (loginSec > 0) {
					if (msg.getLts() > loginSec) {
						iv_left_audio_new.setVisibility(View.VISIBLE);
					}

				}
			}
			if (am != null) {
				ll_left_audio_id.setTag(am.getAudio());
				ll_left_audio_id.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 设置为已读
						DoneAudioDao.saveRecorder(ViewHolderUtils.getDb(), msg.getGmid());
						iv_left_audio_new.setVisibility(View.INVISIBLE);

                        if (context instanceof GroupChatAct ) {
                            GroupChatAct act = (GroupChatAct) context;
                            act.stopPlayVoice = false;
                        }
                        if (context instanceof ChatAct ) {
                            ChatAct act = (ChatAct) context;
                            act.stopPlayVoice = false;
                        }
						ViewHolderUtils.playAudio(context, am.getAudio().toString(), msg);
					}
				});
				tv_left_time_id.setVisibility(View.VISIBLE);
				tv_left_time_id.setText(String.valueOf(am.getSec()) + "''");

				ViewGroup.LayoutParams lp = ll_left_audio_id.getLayoutParams();
				if (am.getSec() > 10) {
					Float sec = Float.valueOf("" + am.getSec());
					float w = (float) (width / 3.0 + (width / 2.5) * (sec / 60.0));
					if (w > (width - width / 10)) {
						lp.width = width - width / 8;
						ll_left_audio_id.setLayoutParams(lp);
					} else {
						lp.width = (int) w;
						ll_left_audio_id.setLayoutParams(lp);
					}
				} else {
					lp.width = width / 3;
					ll_left_audio_id.setLayoutParams(lp);
				}

				if (msg.getIsPlay() == 1) {
					ll_left_audio_play.setImageResource(R.drawable.icon_chat_audio_pause);
					iv_left_audio_speeker_id.setImageResource(R.drawable.anim_audio_share_speeker);
					AnimationDrawable ad = (AnimationDrawable) iv_left_audio_speeker_id.getDrawable();
					ad.start();
				} else {
					ll_left_audio_play.setImageResource(R.drawable.icon_chat_a_p);
					iv_left_audio_speeker_id.setImageResource(R.drawable.icon_voice_1);
				}
				ll_left_audio_id.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (token_type != null && "anony".equals(token_type)) {
							context.startActivity(new Intent(context, LoginAct.class));
						} else {
							ViewHolderUtils.showMoreDialog(context, msg, user, gp, forbidden, position, adminIds, null, null, token_type);
						}
						return true;
					}
				});
			}
		}
	}
	
}
