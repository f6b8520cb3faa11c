/*
 * Binds a chat message that carries a vote to one RecyclerView row, which has a mirrored left
 * layout for others' messages and right layout for the viewer's own. The constructor looks up
 * every child view once. fillData decides whether the date header shows and then hands off to
 * showMsg. showMsg parses the message body into a VoteRes and picks a side with
 * ViewHolderUtils.msgIsRight, then fills the avatar, title, image and up to five option labels and
 * wires the more, share and open-result clicks; only the left side also fills the sender name and
 * the tag avatars through addTag. Rows are recycled, so each bind overwrites texts and images left
 * by the previous message.
 */
package com.dalvadex.shangm.act.chat.viewholder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.mssagefunc.vote.ResultForVoteAct;
import com.dalvadex.shangm.act.share.ShareForPullAct;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.act.view.SquareImageView;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.OrgTags;
import com.dalvadex.shangm.model.vote.VoteRes;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.utils.ChatFHeadUtil;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VoteMessageView extends RecyclerView.ViewHolder implements CommonViewFill {
	public static final String TYPE_TRIP_VOTE = "TYPE_TRIP_VOTE";
	/**
	 * Each left/right pair below belongs to the two mirrored layouts; showMsg shows one side and
	 * sets the other GONE.
	 */
	private ImageView iv_vote_transmit_left;
	public ImageView iv_head_left, iv_head_right;

	public TextView tv_date;
	public TextView tv_name_left, tv_name_right;
	public LinearLayout ll_msg_left, ll_msg_right;
	public LinearLayout ll_nc_left, ll_nc_right;

	private SquareImageView iv_image_vote_right, iv_image_vote_left;
	private TextView tv_group_vote_title_left, tv_group_vote_title_right;
	private TextView tv_group_vote_left, tv_group_vote_right;

	/**
	 * Labels for up to five vote options per side; slots past the option count get an empty
	 * string.
	 */
	private TextView tv_vote_option1_left, tv_vote_option2_left, tv_vote_option3_left,
			tv_vote_option4_left, tv_vote_option5_left;
	private RelativeLayout rl_vote_option3_left, rl_vote_option4_left, rl_vote_option5_left;
	public ImageView iv_head_bg_left;
	public LinearLayout ll_identy_left;
	public ImageView iv_identy_left;
	public TextView tv_identy_left;
	public LinearLayout ll_share_left;
	public LinearLayout ll_more_left;

	private TextView tv_vote_option1_right, tv_vote_option2_right, tv_vote_option3_right,
			tv_vote_option4_right, tv_vote_option5_right;
	private RelativeLayout rl_vote_option3_right, rl_vote_option4_right, rl_vote_option5_right;
	public ImageView iv_head_bg_right;
	public LinearLayout ll_identy_right;
	public ImageView iv_identy_right;
	public TextView tv_identy_right;
	public LinearLayout ll_share_right;
	public LinearLayout ll_more_right;
	/**
	 * Container for the small tag avatars, refilled by addTag on each left-side bind.
	 */
	private LinearLayout ll_tags;

	public RoundAngleFImageView iv_head_left_f;
	public RoundAngleFImageView iv_head_right_f;
	public ImageView iv_lt_admin_right;
	public ImageView iv_lt_admin_left;

	/**
	 * Resolves every child view from the inflated row so later binds only set values; the casts
	 * assume the layout's ids map to these widget types.
	 */
	public VoteMessageView(View view) {
		super(view);
		iv_head_left = (ImageView) view.findViewById(R.id.iv_head_left);
		iv_head_right = (ImageView) view.findViewById(R.id.iv_head_right);

		tv_date = (TextView) view.findViewById(R.id.tv_date);
		tv_name_left = (TextView) view.findViewById(R.id.tv_name_left);
		tv_name_right = (TextView) view.findViewById(R.id.tv_name_right);
		ll_msg_left = (LinearLayout) view.findViewById(R.id.ll_msg_left);
		ll_msg_right = (LinearLayout) view.findViewById(R.id.ll_msg_right);
		ll_nc_left = (LinearLayout) view.findViewById(R.id.ll_nc_left);
		ll_nc_right = (LinearLayout) view.findViewById(R.id.ll_nc_right);

		tv_name_right = (TextView) view.findViewById(R.id.tv_name_right);
		tv_name_left = (TextView) view.findViewById(R.id.tv_name_left);

		iv_image_vote_right = (SquareImageView) view.findViewById(R.id.iv_image_vote_right);
		iv_image_vote_left = (SquareImageView) view.findViewById(R.id.iv_image_vote_left);
		tv_group_vote_title_left = (TextView) view.findViewById(R.id.tv_group_vote_title_left);
		tv_group_vote_title_right = (TextView) view.findViewById(R.id.tv_group_vote_title_right);
		tv_group_vote_left = (TextView) view.findViewById(R.id.tv_group_vote_left);
		tv_group_vote_right = (TextView) view.findViewById(R.id.tv_group_vote_right);


		tv_vote_option1_left = (TextView) view.findViewById(R.id.tv_vote_option1_left);
		tv_vote_option2_left = (TextView) view.findViewById(R.id.tv_vote_option2_left);
		tv_vote_option3_left = (TextView) view.findViewById(R.id.tv_vote_option3_left);
		tv_vote_option4_left = (TextView) view.findViewById(R.id.tv_vote_option4_left);
		tv_vote_option5_left = (TextView) view.findViewById(R.id.tv_vote_option5_left);

		rl_vote_option3_left = (RelativeLayout) view.findViewById(R.id.rl_vote_option5_left);
		rl_vote_option4_left = (RelativeLayout) view.findViewById(R.id.rl_vote_option5_left);
		rl_vote_option5_left = (RelativeLayout) view.findViewById(R.id.rl_vote_option5_left);

		iv_head_bg_left = (ImageView) view.findViewById(R.id.iv_head_bg_left);
		ll_identy_left = (LinearLayout) view.findViewById(R.id.ll_identy_left);
		iv_identy_left = (ImageView) view.findViewById(R.id.iv_identy_left);
		tv_identy_left = (TextView) view.findViewById(R.id.tv_identy_left);
		ll_share_left = (LinearLayout) view.findViewById(R.id.ll_share_left);
		ll_more_left = (LinearLayout) view.findViewById(R.id.ll_more_left);


		tv_vote_option1_right = (TextView) view.findViewById(R.id.tv_vote_option1_right);
		tv_vote_option2_right = (TextView) view.findViewById(R.id.tv_vote_option2_right);
		tv_vote_option3_right = (TextView) view.findViewById(R.id.tv_vote_option3_right);
		tv_vote_option4_right = (TextView) view.findViewById(R.id.tv_vote_option4_right);
		tv_vote_option5_right = (TextView) view.findViewById(R.id.tv_vote_option5_right);


		rl_vote_option3_right = (RelativeLayout) view.findViewById(R.id.rl_vote_option5_right);
		rl_vote_option4_right = (RelativeLayout) view.findViewById(R.id.rl_vote_option5_right);
		rl_vote_option5_right = (RelativeLayout) view.findViewById(R.id.rl_vote_option5_right);

		iv_head_bg_right = (ImageView) view.findViewById(R.id.iv_head_bg_right);
		ll_identy_right = (LinearLayout) view.findViewById(R.id.ll_identy_right);
		iv_identy_right = (ImageView) view.findViewById(R.id.iv_identy_right);
		tv_identy_right = (TextView) view.findViewById(R.id.tv_identy_right);
		ll_share_right = (LinearLayout) view.findViewById(R.id.ll_share_right);
		ll_more_right = (LinearLayout) view.findViewById(R.id.ll_more_right);
		ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);
		iv_head_left_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_left_offical);
		iv_head_right_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_right_offical);
		iv_lt_admin_right = (ImageView) view.findViewById(R.id.iv_lt_admin_right);
		iv_lt_admin_left = (ImageView) view.findViewById(R.id.iv_lt_admin_left);
	}

	/**
	 * Click listeners later read the message back from each view's tag, so the tag must be set on
	 * every bind before a click can arrive.
	 */
	@Override
	public void fillData(final Context act, String uoid, final ImageLoader mLoader, final DisplayImageOptions head_options, final GMsg msg, final LoginUser user,
						 final long lastLts, final SyLR gp, final List<String> adminIds, final String token_type, final GroupForbidden forbidden, final Integer position) {
		// 显示时间
		tv_date.setTag(msg);
		// The header shows only for a positive timestamp and when lastLts is -1 or differs from
		// this message's glts. For example, lastLts -1 with lts 1000 shows it, while lastLts equal
		// to glts hides it.
		if (msg.getLts() > 0 && (lastLts != msg.getGlts() || lastLts == -1l)) {
			tv_date.setVisibility(View.VISIBLE);
			// Messages from today show only the hour and minute; older ones use the full date
			// pattern.
			if (DateUtil
					.isToday(msg.getLts())) {
				tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
			} else {
				tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
			}

		} else {
			tv_date.setVisibility(View.GONE);
		}
		showMsg(act, uoid, mLoader, head_options, msg, user, gp, adminIds, token_type, forbidden, position);
	}

	/**
	 * Does nothing when the message body is empty, so the row keeps whatever the previous bind
	 * left in it.
	 */
	@Override
	public void showMsg(final Context act, String uoid, final ImageLoader mLoader, final DisplayImageOptions head_options, final GMsg msg, final LoginUser user,
						final SyLR gp, final List<String> adminIds, final String token_type, final GroupForbidden forbidden, final Integer position) {
		if (!StringUtils.isEmpty(msg.getMsg())) {
			// The whole vote (title, image, options, result url) comes from the JSON in the
			// message body.
			final VoteRes voteRes = VoteRes.fromJson(msg.getMsg());
			// 判断是不是自己
			if (ViewHolderUtils.msgIsRight(gp, adminIds, msg, uoid)) {
				// 说明是自己
				ll_msg_left.setVisibility(View.GONE);
				// Own message: the left block is hidden and the right one filled; the right side
				// shows no sender name.
				ll_msg_right.setVisibility(View.VISIBLE);

				// 头像等信息
				ChatFHeadUtil.setUserAvatar(act, user, gp, msg, forbidden, adminIds, "right", iv_head_bg_right, ll_identy_right, iv_identy_right, tv_identy_right, iv_head_right, iv_head_right_f, true, token_type, iv_lt_admin_right);
				// The name is cleared and hidden because the viewer's own name is not shown on
				// their own messages.
				tv_name_right.setText("");
				tv_name_right.setVisibility(View.GONE);

				tv_group_vote_title_right.setTag(msg);
				// An empty title is written as "" so a recycled row does not keep the previous
				// vote's title.
				if (!StringUtils.isEmpty(voteRes.getTitle())) {
					tv_group_vote_title_right.setText(voteRes.getTitle());
				} else {
					tv_group_vote_title_right.setText("");
				}
				iv_image_vote_right.setTag(msg);
				// Without an image, any pending load is cancelled and the drawable cleared, so
				// neither the old picture nor a late-arriving one appears in this row.
				if (!StringUtils.isEmpty(voteRes.getImg())) {
					mLoader.displayImage(voteRes.getImg(), iv_image_vote_right, ImageUtil.getImageOptionsInstance());
				} else {
					mLoader.cancelDisplayTask(iv_image_vote_right);
					iv_image_vote_right.setImageDrawable(null);
				}

				tv_vote_option1_right.setTag(msg);
				tv_vote_option2_right.setTag(msg);
				tv_vote_option3_right.setTag(msg);
				tv_vote_option4_right.setTag(msg);
				tv_vote_option5_right.setTag(msg);
				// Fills the option labels from the option list. Options three to five are blanked
				// when missing; with three options, option4 and option5 get "".
				if (voteRes.getOps().size() > 0) {
					tv_vote_option1_right.setText(voteRes.getOps().get(0).toString());
					tv_vote_option2_right.setText(voteRes.getOps().get(1).toString());
					tv_vote_option3_right.setText(voteRes.getOps().size() > 2 ? voteRes.getOps().get(2).toString() : "");
					tv_vote_option4_right.setText(voteRes.getOps().size() > 3 ? voteRes.getOps().get(3).toString() : "");
					tv_vote_option5_right.setText(voteRes.getOps().size() > 4 ? voteRes.getOps().get(4).toString() : "");
				}
				// 更多的公共的方法
				ll_more_right.setTag(msg);
				// Opens the shared more-actions dialog for this message and its list position.
				ll_more_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GMsg tag = (GMsg) v.getTag();
						ViewHolderUtils.showMoreDialog(act, msg, user, gp, forbidden, position, adminIds, null, null, token_type);
					}
				});

				ll_share_right.setTag(msg);
				// Starts the share screen with the message and type SHARE_TYPE_MSG. Messages of
				// type "sq" also pass fromSq=Y and the group.
				ll_share_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GMsg m = (GMsg) v.getTag();
						Intent intent = new Intent(act, ShareForPullAct.class);
						intent.putExtra("msg", m);
						intent.putExtra("type", "SHARE_TYPE_MSG");
						if ("sq".equals(m.getMsgType())) {
							intent.putExtra("fromSq", "Y");
							intent.putExtra("gp", gp);
						}
						act.startActivity(intent);
					}
				});

				ll_nc_right.setTag(msg);
				// The url is captured at bind time, while the message itself is read from the view
				// tag on click.
				final String voteUrl = voteRes.getUrl();
				ll_nc_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GMsg m = (GMsg) v.getTag();
						// Builds the result url at click time from the stored openid. Parameters
						// are appended with '&', so voteUrl is expected to already hold a query
						// string; for example "...?id=7" becomes
						// "...?id=7&oid=<openid>&isapp=Y&fromApp=<from_app>".
						String openid = LoginDao.getOpenId(ViewHolderUtils.getDb());
						String url = voteUrl + "&oid=" + openid + "&isapp=Y&fromApp=" + act.getString(R.string.from_app);
						Intent intent = new Intent(act, ResultForVoteAct.class);
						intent.putExtra("url", url);
						intent.putExtra("msg", m);
						act.startActivity(intent);
						// The click is reported to ClickActionTraceService as MSG_IN with the
						// message id only when that id is non-null.
						if (m.getGmid() != null) {
							Intent intent11 = new Intent(act, ClickActionTraceService.class);
							intent11.putExtra("act", "MSG_IN");
							intent11.putExtra("ext", m.getGmid());
							act.startService(intent11);
						}
					}
				});

			} else {
				// 别人
				ll_msg_left.setVisibility(View.VISIBLE);
				// Message from someone else: the left block is filled, including its tag avatars
				// and sender name.
				ll_msg_right.setVisibility(View.GONE);
				ChatFHeadUtil.setUserAvatar(act, user, gp, msg, forbidden, adminIds, "left", iv_head_bg_left, ll_identy_left, iv_identy_left, tv_identy_left, iv_head_left, iv_head_left_f, true, token_type, iv_lt_admin_left);
				addTag(act, msg);

				// The name comes first from the nickname lookup by the sender's oid, then from the
				// message's own name field; with neither, the text is cleared.
				String nkm = ChatFHeadUtil.getUserNickName(msg.getOid());
				if (!StringUtils.isEmpty(nkm)) {
					tv_name_left.setText(nkm);
					tv_name_left.setVisibility(View.VISIBLE);
				} else if (!StringUtils.isEmpty(msg.getNm())) {
					tv_name_left.setText(msg.getNm());
					tv_name_left.setVisibility(View.VISIBLE);
				} else {
					tv_name_left.setText("");
				}
				// Groups of type "10" hide the sender name whatever it resolved to.
				if (gp.getTp().equals("10")) {
					tv_name_left.setVisibility(View.GONE);
				}

				tv_group_vote_title_left.setTag(msg);
				if (!StringUtils.isEmpty(voteRes.getTitle())) {
					tv_group_vote_title_left.setText(voteRes.getTitle());
				} else {
					tv_group_vote_title_left.setText("");
				}
				iv_image_vote_left.setTag(msg);
				// Same image handling as the right side: load the image, or cancel the load and
				// clear it for a recycled row.
				if (!StringUtils.isEmpty(voteRes.getImg())) {
					mLoader.displayImage(voteRes.getImg(), iv_image_vote_left, ImageUtil.getImageOptionsInstance());
				} else {
					mLoader.cancelDisplayTask(iv_image_vote_left);
					iv_image_vote_left.setImageDrawable(null);
				}
				tv_vote_option1_left.setTag(msg);
				tv_vote_option2_left.setTag(msg);
				tv_vote_option3_left.setTag(msg);
				tv_vote_option4_left.setTag(msg);
				tv_vote_option5_left.setTag(msg);
				// Same option filling as the right side, into the left labels.
				if (voteRes.getOps().size() > 0) {
					tv_vote_option1_left.setText(voteRes.getOps().get(0).toString());
					tv_vote_option2_left.setText(voteRes.getOps().get(1).toString());
					tv_vote_option3_left.setText(voteRes.getOps().size() > 2 ? voteRes.getOps().get(2).toString() : "");
					tv_vote_option4_left.setText(voteRes.getOps().size() > 3 ? voteRes.getOps().get(3).toString() : "");
					tv_vote_option5_left.setText(voteRes.getOps().size() > 4 ? voteRes.getOps().get(4).toString() : "");
				}
				// 更多的公共的方法
				ll_more_left.setTag(msg);
				// Same more-actions dialog as the right side.
				ll_more_left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GMsg tag = (GMsg) v.getTag();
						ViewHolderUtils.showMoreDialog(act, msg, user, gp, forbidden, position, adminIds, null, null, token_type);
					}
				});

				ll_share_left.setTag(msg);
				// Same share intent as the right side, including the extra group data for "sq"
				// messages.
				ll_share_left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GMsg m = (GMsg) v.getTag();
						Intent intent = new Intent(act, ShareForPullAct.class);
						intent.putExtra("msg", m);
						intent.putExtra("type", "SHARE_TYPE_MSG");
						if ("sq".equals(m.getMsgType())) {
							intent.putExtra("fromSq", "Y");
							intent.putExtra("gp", gp);
						}
						act.startActivity(intent);
					}
				});

				ll_nc_left.setTag(msg);
				// Same result opening and click tracing as the right side, using the left
				// container.
				final String voteUrl = voteRes.getUrl();
				ll_nc_left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GMsg m = (GMsg) v.getTag();
						String openid = LoginDao.getOpenId(ViewHolderUtils.getDb());
						String url = voteUrl + "&oid=" + openid + "&isapp=Y&fromApp=" + act.getString(R.string.from_app);
						Intent intent = new Intent(act, ResultForVoteAct.class);
						intent.putExtra("url", url);
						intent.putExtra("msg", m);
						act.startActivity(intent);
						if (m.getGmid() != null) {
							Intent intent11 = new Intent(act, ClickActionTraceService.class);
							intent11.putExtra("act", "MSG_IN");
							intent11.putExtra("ext", m.getGmid());
							act.startService(intent11);
						}
					}
				});

			}
		}
	}

	/**
	 * Rebuilds the tag avatar strip from the message's JSON tag list; an empty tag string leaves
	 * the list empty, so only the cleared strip remains.
	 */
	private void addTag(final Context chatAct, GMsg gMsg) {
		ArrayList<OrgTags> tags = new ArrayList<OrgTags>();
		// The TypeToken supplies the generic list type so Gson can build OrgTags elements instead
		// of untyped maps.
		Type t = new TypeToken<ArrayList<OrgTags>>() {
		}.getType();
		if (!StringUtils.isEmpty(gMsg.getTags()))
			tags = DataGson.getInstance().fromJson(gMsg.getTags(), t);
		// The old avatars are removed first so a recycled row does not pile up tags from earlier
		// messages.
		ll_tags.removeAllViews();
		if (tags != null && tags.size() > 0) {
			int count;
			// At most three tags are drawn: five tags give 3 avatars, two give 2.
			if (tags.size() >= 3) {
				count = 3;
			} else {
				count = tags.size();
			}
			for (int i = 0; i < count; i++) {
				final OrgTags orgTags = tags.get(i);
				// Inflated with attachToRoot false and added by hand below, so each avatar is
				// added exactly once.
				View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, ll_tags, false);
				ImageView mImg = (ImageView) btn.findViewById(R.id.iv_head_offical);
				// Null entries or entries without an image get the placeholder avatar instead of a
				// network load.
				if (orgTags != null && !StringUtils.isEmpty(orgTags.getImg())) {
					ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg, ImageUtil.getHeadFOptionsInstance());
				} else {
					mImg.setImageResource(R.drawable.head_no_f);
				}
				// The avatar is enabled and takes the tag object only when it has a url; otherwise
				// it is disabled.
				if (orgTags != null && !StringUtils.isEmpty(orgTags.getUrl())) {
					mImg.setTag(orgTags);
					mImg.setEnabled(true);
					mImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				} else {
					mImg.setEnabled(false);
				}
				ll_tags.addView(btn);
			}

		}
	}
}
