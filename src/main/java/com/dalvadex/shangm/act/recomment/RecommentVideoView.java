/*
 * Binds one video post to a RecyclerView row: author avatar and name, post text with tappable
 * markers, a video player with cover, size and duration, a list of replies, and like, share and
 * comment buttons. fillData is the binding entry point. It stores the host and message in fields
 * that the player event listener reads later, and it hides views that a recycled row may still
 * show. The host arrives as a plain Object, and each action that needs it is dispatched by
 * instanceof checks on RecommentAct, BestGroupChatAct or GoodsIntroduceAct. setReply builds the
 * reply rows, getClickableSpan lays out each reply's spans, and updateFv bumps the like count
 * locally before telling the host.
 */
package com.dalvadex.shangm.act.recomment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.best.BestGroupChatAct;
import com.dalvadex.shangm.act.chat.utils.IntentUtils;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.chat.viewholder.MsgConViewAct;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.goods.introduce.GoodsIntroduceAct;
import com.dalvadex.shangm.act.publicfunc.adapter.RecommentTripImageGridAdapter;
import com.dalvadex.shangm.act.recomment.theme.RecommentThemeAct;
import com.dalvadex.shangm.act.share.ShareForPullAct;
import com.dalvadex.shangm.act.view.LinkMovementClickMethod;
import com.dalvadex.shangm.act.web.TourNewsWebActivity;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.TripShare;
import com.dalvadex.shangm.model.msg.TsRp;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.service.LogShareService;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.utils.TextUrlUtil;

import fm.jiecao.jcvideoplayer_lib.JCUserActionStandard;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * Holds the row's views, found once in the constructor, plus the message and host from the last
 * bind so that callbacks created later can reach them.
 */
public class RecommentVideoView extends RecyclerView.ViewHolder {
	public ImageView iv_head;
	public TextView tv_name;
	public View v_line_s;
	public TextView tv_comment_all;
	public TextView tv_comment_show_all;
	public LinearLayout ll_fv;
	public TextView tv_fv_cnt;
	public LinearLayout ll_discuss;
	public LinearLayout ll_share;
	public ImageView iv_fv;
	public LinearLayout ll_share_fv;
	public LinearLayout ll_replys;
	/**
	 * fillData calls setUp on this player on every bind and loads the cover into its
	 * thumbImageView.
	 */
	JCVideoPlayerStandard jcVideoPlayerStandard;
	public TextView tv_size;
	public TextView tv_tm;
	public LinearLayout ll_into_group;
	public RecommentTripImageGridAdapter tigAdapter;
	public File file;
	private View view_bottom;
	private LinearLayout ll_bottom;
	private TextView tv_more_left;
	/**
	 * These are the message and host of this holder's latest fillData call. MyUserActionStandard
	 * reads both fields, not fillData's parameters, when a player event arrives.
	 */
	GMsg msg;
	Object act;

	/**
	 * Every getClickableSpan call reassigns these fields. Each span keeps the listener instance it
	 * was built with, so overwriting the fields does not change spans already attached to earlier
	 * reply rows.
	 */
	OnClickListener replyNameCilck;
	OnClickListener relNameCilck;
	OnClickListener replyContentCilck;

    /**
     * Every id must exist in the inflated item layout. findViewById returns null for a missing id,
     * and a view of another type makes the cast throw ClassCastException.
     */
    public RecommentVideoView(View itemView) {
		super(itemView);
		iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
		tv_name = (TextView) itemView.findViewById(R.id.tv_name);
		v_line_s = itemView.findViewById(R.id.v_line_s);
		tv_comment_all = (TextView) itemView.findViewById(R.id.tv_comment_all);
		tv_comment_show_all = (TextView) itemView.findViewById(R.id.tv_comment_show_all);
		ll_fv = (LinearLayout) itemView.findViewById(R.id.ll_fv);
		tv_fv_cnt = (TextView) itemView.findViewById(R.id.tv_fv_cnt);
		ll_discuss = (LinearLayout) itemView.findViewById(R.id.ll_discuss);
		ll_share = (LinearLayout) itemView.findViewById(R.id.ll_share);
		iv_fv = (ImageView) itemView.findViewById(R.id.iv_fv);
		ll_share_fv = (LinearLayout) itemView.findViewById(R.id.ll_share_fv);
		ll_replys = (LinearLayout) itemView.findViewById(R.id.ll_replys);
		jcVideoPlayerStandard = (JCVideoPlayerStandard) itemView.findViewById(R.id.jiecao_videoplayer_item);
		tv_size = (TextView) itemView.findViewById(R.id.tv_size);
		tv_tm = (TextView) itemView.findViewById(R.id.tv_tm);
		tv_more_left = (TextView) itemView.findViewById(R.id.tv_more_left);
		ll_into_group = (LinearLayout) itemView.findViewById(R.id.ll_into_group);
		ll_bottom = (LinearLayout) itemView.findViewById(R.id.ll_bottom);
		view_bottom = itemView.findViewById(R.id.view_bottom);
	}

	/**
	 * 填充数据
	 * @param mLoader 图片加载器
	 * @param options 普通图片加载配置
	 * @param head_options 头像加载配置
	 */
	public void fillData(final Object act, final Context context, final GMsg msg, String uoid, final ImageLoader mLoader, final
			DisplayImageOptions options, final DisplayImageOptions head_options,
						 final int position, final TripShare ts) {
		// A recycled holder may still show the toggle and divider from an earlier row. Both are
		// hidden here and shown again only when this row needs them; the divider returns only when
		// ts is non-null.
		tv_comment_show_all.setVisibility(View.GONE);
		v_line_s.setVisibility(View.GONE);
		// Stored before any listener is created, because MyUserActionStandard reads these fields
		// rather than the parameters.
		this.act = act;
		this.msg = msg;
		// One DbManager from the shared config serves the login checks, the show-all persistence
		// and the reply name lookups below.
		final DbManager db = x.getDb(MyApp.daoConfig);

		// The click listener reads the message back from this tag. Without a head image the
		// default avatar is set, so a recycled row does not keep another author's picture.
		iv_head.setTag(msg);
		if (!StringUtils.isEmpty(msg.getImg())) {
			String headUrl = StringUtils.getThumbBmpUrl(msg.getImg());
			mLoader.displayImage(headUrl, iv_head, head_options);
		} else {
			iv_head.setImageResource(R.drawable.head_no);
		}

		// Anonymous sessions, with token type "anony", go to login instead of the profile. With no
		// login record or no token type, the profile opens. Either way, a tap on a message that
		// has an oid is traced as TAP_HEAD_TJ.
		iv_head.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GMsg gm = (GMsg) v.getTag();
				if (gm != null) {
					String token_type = null;
					LoginResponse loginResponse = LoginDao.getLoginInfo(db);
					if (loginResponse != null) {
						if (!StringUtils.isEmpty(loginResponse.getToken_type())) {
							token_type = loginResponse.getToken_type();
						}
					}
					if (token_type != null && "anony".equals(token_type)) {
						IntentUtils.enterLogin(context);
					} else {
						Intent intent = new Intent(context, FriendInfoAct.class);
						intent.putExtra("oid", gm.getOid());
						context.startActivity(intent);
					}
					if (msg.getOid() != null) {
						Intent intent = new Intent(context, ClickActionTraceService.class);
						intent.putExtra("act", "TAP_HEAD_TJ");
						intent.putExtra("ext", msg.getOid());
						context.startService(intent);
					}
				}
			}
		});
		// Name binding has three cases. A non-empty name gets the same profile listener as the
		// avatar. An empty name with a known oid still gets the listener, so the name area stays
		// tappable. With neither, the listener is removed and the text cleared, so a recycled row
		// cannot open an earlier author's profile.
		if (!StringUtils.isEmpty(msg.getNm())) {
			tv_name.setTag(msg);
			tv_name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GMsg gm = (GMsg) v.getTag();
					if (gm != null) {
						String token_type = null;
						LoginResponse loginResponse = LoginDao.getLoginInfo(db);
						if (loginResponse != null) {
							if (!StringUtils.isEmpty(loginResponse.getToken_type())) {
								token_type = loginResponse.getToken_type();
							}
						}
						if (token_type != null && "anony".equals(token_type)) {
							IntentUtils.enterLogin(context);
						} else {
							Intent intent = new Intent(context, FriendInfoAct.class);
							intent.putExtra("oid", gm.getOid());
							context.startActivity(intent);
						}
						if (msg.getOid() != null) {
							Intent intent = new Intent(context, ClickActionTraceService.class);
							intent.putExtra("act", "TAP_HEAD_TJ");
							intent.putExtra("ext", msg.getOid());
							context.startService(intent);
						}
					}
				}
			});
			tv_name.setText(msg.getNm());
		} else {
			tv_name.setTag(msg);
			if (!StringUtils.isEmpty(msg.getOid())) {
				tv_name.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						GMsg gm = (GMsg) v.getTag();
						if (gm != null) {
							String token_type = null;
							LoginResponse loginResponse = LoginDao.getLoginInfo(db);
							if (loginResponse != null) {
								if (!StringUtils.isEmpty(loginResponse.getToken_type())) {
									token_type = loginResponse.getToken_type();
								}
							}
							if (token_type != null && "anony".equals(token_type)) {
								IntentUtils.enterLogin(context);
							} else {
								Intent intent = new Intent(context, FriendInfoAct.class);
								intent.putExtra("oid", gm.getOid());
								context.startActivity(intent);
							}
							if (msg.getOid() != null) {
								Intent intent = new Intent(context, ClickActionTraceService.class);
								intent.putExtra("act", "TAP_HEAD_TJ");
								intent.putExtra("ext", msg.getOid());
								context.startService(intent);
							}
						}
					}
				});
				tv_name.setText(msg.getNm());
			} else {
				tv_name.setOnClickListener(null);
				tv_name.setText("");
			}
		}

		// Everything from here on binds only when ts is present: text, video, replies and the
		// action buttons.
		if (ts != null) {
			// The live-room tag is set only when a live group number exists. The listener is
			// always attached, but the button is hidden otherwise.
			if (!StringUtils.isEmpty(ts.getLiveGno())) {
				ll_into_group.setTag(ts.getLiveGno());
				ll_into_group.setVisibility(View.VISIBLE);
			} else {
				ll_into_group.setVisibility(View.GONE);
			}
			ll_into_group.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String gno = (String) v.getTag();
					enterLiveRoom(act, gno);
				}
			});

			//文字处理
			if (msg != null) {
				// A state of 0 means the text has not been measured yet. The pre-draw listener
				// fires after the content set further down has been laid out. It stores the result
				// in the message and, through MsgDao, in the database, so later binds take the
				// switch below without measuring.
				if (msg.getShowAllState() == 0) { // 对于新数据的刷新
					tv_comment_all.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							// Removed first so the check runs once per bind instead of on every
							// frame.
							tv_comment_all.getViewTreeObserver().removeOnPreDrawListener(this);
							// Text that lays out to 9 lines is capped at 6 with the "全文" toggle
							// shown. Text of 6 lines or fewer hides the toggle.
							if (tv_comment_all.getLineCount() > 6) {
								// 超过6行时默认显示6行
								tv_comment_all.setMaxLines(6);
								tv_comment_show_all.setVisibility(View.VISIBLE);
								tv_comment_show_all.setText("全文");
								msg.setShowAllState(Const.TS_TEXT_SHOWALL);
								MsgDao.updateShowAllStateByMid(db, msg.getGno(), msg.getMid(), Const.TS_TEXT_SHOWALL);
							} else {
								tv_comment_show_all.setVisibility(View.GONE);
								msg.setShowAllState(Const.TS_TEXT_NO_SHOWALL);
								MsgDao.updateShowAllStateByMid(db, msg.getGno(), msg.getMid(), Const.TS_TEXT_NO_SHOWALL);
							}
							return true;
						}
					});
				} else {
					// Already measured: 1 caps the text at 6 lines and shows the toggle, while 2
					// and any other value only hide the toggle.
					switch (msg.getShowAllState()) {
						case 1:
							tv_comment_all.setMaxLines(6);
							tv_comment_show_all.setVisibility(View.VISIBLE);
							tv_comment_show_all.setText("全文");
							break;
						case 2:
							tv_comment_show_all.setVisibility(View.GONE);
							break;
						default:
							tv_comment_show_all.setVisibility(View.GONE);
					}
				}
			}

			// dealContent gets the text view and a click callback. The callback receives a string
			// carrying a marker word, and the first marker found, in the order checked, picks the
			// action.
			if (!StringUtils.isEmpty(ts.getCon())) {
				//显示带clickable的内容
				SpannableString s = new SpannableString(ts.getCon());
				TextUrlUtil.dealContent(s, tv_comment_all, R.color.color_3f7ecc, null, new TextUrlUtil.OnClickString() {
					@Override
					public void OnClick(String s) {
						// replace strips every occurrence of the marker, so "subject111Beach"
						// opens the theme screen titled "Beach". The group number is passed only
						// when the message has one.
						if (s.contains("subject111")) {
							String str = s.replace("subject111", "");
							Intent intent = new Intent(context, RecommentThemeAct.class);
							if (!StringUtils.isEmpty(msg.getGno())) {
								intent.putExtra("gno", msg.getGno());
							}
							intent.putExtra("title", str);
							context.startActivity(intent);
						} else if (s.contains("link111")) {
							String str = s.replace("link111", "");
							Intent webIntent = new Intent(context, TourNewsWebActivity.class);
							webIntent.putExtra("url", str);
							webIntent.putExtra("hideShare", "Y");
							context.startActivity(webIntent);
						} else if (s.contains("link112")) {
							String str = s.replace("link112", "");
							Intent webIntent = new Intent(context, TourNewsWebActivity.class);
							webIntent.putExtra("url", str);
							webIntent.putExtra("hideShare", "Y");
							context.startActivity(webIntent);
						} else if (s.contains("fixphone111")) {
							String str = s.replace("fixphone111", "");
							Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
							Uri data = Uri.parse("tel:" + str);
							phoneIntent.setData(data);
							context.startActivity(phoneIntent);
						} else if (s.contains("fixphone112")) {
							String str = s.replace("fixphone112", "");
							Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
							Uri data = Uri.parse("tel:" + str);
							phoneIntent.setData(data);
							context.startActivity(phoneIntent);
						}
						// Every span click is traced as TJ_IN with the message id, whichever
						// marker matched and even when none did.
						if (msg.getMid() != null) {
							Intent traceIntent = new Intent(context, ClickActionTraceService.class);
							traceIntent.putExtra("act", "TJ_IN");
							traceIntent.putExtra("ext", msg.getMid());
							context.startService(traceIntent);
						}
					}
				});
				// Capped at 6 lines on every bind; only the toggle below lifts the cap.
				tv_comment_all.setMaxLines(6);
				if (ts.getCon() != null && ts.getCon().length() > 0) {
					// The raw content is kept in the tag because tapping the text opens
					// MsgConViewAct with the tag's toString(). The empty-content branch below
					// clears the tag.
					tv_comment_all.setTag(ts.getCon());
					tv_comment_all.setVisibility(View.VISIBLE);
				} else {
					tv_comment_all.setVisibility(View.GONE);
				}
				// Works from the toggle's own label. "全文" expands to unlimited lines and relabels
				// to "收起"; any other label collapses back to 6 lines. ts records the choice, and
				// only an expand is traced.
				tv_comment_show_all.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (((String) ((TextView) v).getText()).equals("全文")) {
							tv_comment_all.setMaxLines(Integer.MAX_VALUE);
							tv_comment_show_all.setText("收起");
							ts.setShowAllText(true);
							if (msg.getMid() != null) {
								Intent traceIntent = new Intent(context, ClickActionTraceService.class);
								traceIntent.putExtra("act", "TJ_IN");
								traceIntent.putExtra("ext", msg.getMid());
								context.startService(traceIntent);
							}
						} else {
							tv_comment_all.setMaxLines(6);
							tv_comment_show_all.setText("全文");
							ts.setShowAllText(false);
						}
					}
				});

				tv_comment_all.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, MsgConViewAct.class);
						intent.putExtra("txt", v.getTag().toString());
						context.startActivity(intent);
						if (msg.getMid() != null) {
							Intent traceIntent = new Intent(context, ClickActionTraceService.class);
							traceIntent.putExtra("act", "TJ_IN");
							traceIntent.putExtra("ext", msg.getMid());
							context.startService(traceIntent);
						}
					}
				});
			} else {
				// Cleared as well as hidden, so a recycled row neither shows nor passes on an
				// earlier post's text.
				tv_comment_all.setText("");
				tv_comment_all.setTag(null);
				tv_comment_all.setVisibility(View.GONE);
			}

			// The player is reconfigured on every bind with this row's video source, its size and
			// an empty title.
			jcVideoPlayerStandard.setUp(
					ts.getVideo(), 1,
					"", ts.getSize());
			// Set through a static setter on JCVideoPlayer rather than on this player. The new
			// listener reads this holder's act and msg fields when an event arrives.
			JCVideoPlayer.setJcUserAction(new MyUserActionStandard());
			List<String> imgs = null;
			if (ts.getImgs() != null && ts.getImgs().size() > 0) {
				imgs = ts.getImgs();
			} else if (ts.getPaths() != null && ts.getPaths().size() > 0) {
				imgs = ts.getPaths();
			}
			if (imgs != null && imgs.size() > 0) {
				String url = imgs.get(0);
				if (StringUtils.isHttp(url)) {
					mLoader.displayImage(url, jcVideoPlayerStandard.thumbImageView, options);
				} else {
					if (new File(url).exists()) {
						mLoader.displayImage("file://" + url, jcVideoPlayerStandard.thumbImageView, options);
					} else {
						jcVideoPlayerStandard.thumbImageView.setImageResource(R.drawable.empty);
					}
				}
			} else {
				jcVideoPlayerStandard.thumbImageView.setImageResource(R.drawable.empty);
			}
			// The size is shown as given with an M suffix; no unit conversion happens here.
			if (!StringUtils.isEmpty(ts.getSize())) {
				tv_size.setText(ts.getSize()+"M");
			} else {
				tv_size.setText("");
			}
			if (!StringUtils.isEmpty(ts.getTm())) {
				// The duration is read as seconds, truncated and turned into milliseconds: "12.7"
				// becomes 12 and then 12000 before formatting. A value that Double.valueOf cannot
				// parse throws NumberFormatException here.
				String tm = FormatUitl.getTimeFromMillisecond(Double.valueOf(ts.getTm()).longValue() * 1000);
				if (!StringUtils.isEmpty(tm)) {
					tv_tm.setText(tm);
				}
			} else {
				tv_tm.setText("");
			}
			// setReply rebuilds the reply rows from scratch; with no replies the container is
			// hidden instead.
			ll_replys.setTag(msg);
			if (msg.getRps() != null && msg.getRps().size() > 0) {
				setReply(act, context, uoid, ll_replys, msg.getRps(), position, db);
				ll_replys.setVisibility(View.VISIBLE);
			} else {
				ll_replys.setVisibility(View.GONE);
			}
			tv_fv_cnt.setTag(msg);
			// Counts above 999 are capped in the label, so 1500 shows as 999+.
			if (msg.getFvr() > 999) {
				tv_fv_cnt.setText("999+");
			} else {
				tv_fv_cnt.setText(String.valueOf(msg.getFvr()));
			}
			// A bf of exactly "Y" selects the liked icon and colour; any other value, null
			// included, selects the plain ones.
			if ("Y".equals(msg.getBf())) {
				iv_fv.setImageResource(R.drawable.icon_chat_l_select);
				tv_fv_cnt.setTextColor(context.getResources().getColor(R.color.color_7390F3));
			} else {
				iv_fv.setImageResource(R.drawable.icon_chat_l);
				tv_fv_cnt.setTextColor(context.getResources().getColor(R.color.color_E0DDDB));
			}

			ll_fv.setTag(msg);
			ll_fv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GMsg gm = (GMsg) v.getTag();
					// Likes only go one way: a tap on an already liked message does nothing.
					// updateFv changes the tagged message, which is the same object as msg, so
					// msg.getFvr() already includes the increment. These lines run after updateFv,
					// so their icon and 999+ cap are what stay on screen.
					if (!"Y".equals(gm.getBf())) {
						updateFv(gm, position, act, context);
						if (iv_fv != null) {
							iv_fv.setImageResource(R.drawable.icon_chat_l_select);
						}
						tv_fv_cnt.setTextColor(context.getResources().getColor(R.color.color_7390F3));
						tv_fv_cnt.setTag(msg);
						if (msg.getFvr() > 999) {
							tv_fv_cnt.setText("999+");
						} else {
							tv_fv_cnt.setText(String.valueOf(msg.getFvr()));
						}
					}
				}
			});


			ll_share.setTag(msg);
			ll_share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GMsg gm = (GMsg) v.getTag();
					// Sharing needs a message id. When the post has a live room, its group number
					// overwrites gno on the message object itself before the message goes into the
					// intent.
					if (!StringUtils.isEmpty(gm.getMid())) {
						Intent intent = new Intent(context, ShareForPullAct.class);
						if (!StringUtils.isEmpty(ts.getLiveGno())) {
							gm.setGno(ts.getLiveGno());
						}
						intent.putExtra("msg", gm);
						intent.putExtra("type", "SHARE_TYPE_MSG");
						context.startActivity(intent);
					}
				}
			});
			ll_discuss.setTag(msg);
			ll_discuss.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only an anonymous token sends the user to login. A missing login record or
					// token type falls through to the same comment input as a signed-in user. The
					// view's on-screen y position goes to the host, with null as the reply target,
					// since this comments on the post itself.
					String token_type = null;
					LoginResponse loginResponse = LoginDao.getLoginInfo(db);
					if (loginResponse != null) {
						if (!StringUtils.isEmpty(loginResponse.getToken_type())) {
							token_type = loginResponse.getToken_type();
						}
					}
					if (!StringUtils.isEmpty(token_type)) {
						if ("anony".equals(token_type)) {
							IntentUtils.enterLogin(context);
						} else {
							int[] location = new int[2];
							v.getLocationOnScreen(location);
							if (act instanceof RecommentAct) {
								RecommentAct recommentFmt = (RecommentAct) act;
								recommentFmt.inputCmt(null, position, v, location[1]);
							} else if (act instanceof BestGroupChatAct) {
								BestGroupChatAct bestGroupChatAct = (BestGroupChatAct)act;
								bestGroupChatAct.inputCmt(null, position, v, location[1]);
							}
						}
					} else {
						int[] location = new int[2];
						v.getLocationOnScreen(location);
						if (act instanceof RecommentAct) {
							RecommentAct recommentFmt = (RecommentAct) act;
							recommentFmt.inputCmt(null, position, v, location[1]);
						} else if (act instanceof BestGroupChatAct) {
							BestGroupChatAct bestGroupChatAct = (BestGroupChatAct)act;
							bestGroupChatAct.inputCmt(null, position, v, location[1]);
						}
					}
				}
			});

			// The more-button listener is attached on every bind but acts only for
			// BestGroupChatAct hosts.
			tv_more_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (act instanceof BestGroupChatAct) {
						((BestGroupChatAct) act).showMoreDialog(msg);
					}
				}
			});

			// Host-specific layout: GoodsIntroduceAct hides the action bar and shows the bottom
			// view, while BestGroupChatAct shows the more button.
			if (act instanceof GoodsIntroduceAct) {
				ll_bottom.setVisibility(View.GONE);
				view_bottom.setVisibility(View.VISIBLE);
			} else if (act instanceof BestGroupChatAct) {
				tv_more_left.setVisibility(View.VISIBLE);
			}
			v_line_s.setTag(msg);
			v_line_s.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the container first because the holder is reused, then inflates one row per reply. A
	 * null entry ends the loop, so no reply after it is shown. Each row's TextView carries its
	 * TsRp in the tag, and both the span listeners and the long-press handler read the reply back
	 * from there.
	 */
	private void setReply(final Object act, final Context context, String uoid, LinearLayout ll, List<TsRp> rps, final int position, DbManager db) {
		int size = rps.size();
		ll.removeAllViews();
		for (int i = 0; i < size; i++) {
			final TsRp rp = rps.get(i);
			if (rp != null) {
				final int finalI = i;
				View vReply = LayoutInflater.from(context).inflate(R.layout.list_item_comment_reply, null);
				TextView tv_reply = (TextView) vReply.findViewById(R.id.tv_reply);

				tv_reply.setTag(rp);
				if (!StringUtils.isEmpty(rp.getTxt())) {
					// A reply with no text is left blank but is still added and still answers a
					// long press.
					tv_reply.setText(getClickableSpan(rp, position, i, act, context, UserProfileDao.getLoginUserInfo(db), db));
				}
				// Without this movement method the ClickableSpans in the text receive no taps.
				tv_reply.setMovementMethod(LinkMovementClickMethod.getInstance());

				// A long press passes the reply, the post position and the reply index to the
				// host's comment dialog. Returning false leaves the event unconsumed.
				tv_reply.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						TsRp tsRp = (TsRp) view.getTag();
						if (act instanceof RecommentAct) {
							RecommentAct recommentFmt = (RecommentAct) act;
							recommentFmt.showClickCommentDialog(tsRp, position, finalI);
						} else if (act instanceof BestGroupChatAct) {
							BestGroupChatAct bestGroupChatAct = (BestGroupChatAct) act;
							bestGroupChatAct.showClickCommentDialog(tsRp, position, finalI);
						}
						return false;
					}
				});
				ll.addView(vReply);
			} else {
				break;
			}
		}

	}

	/**
	 * Builds "name + reply label + related name + ： + text" when the reply targets someone,
	 * meaning oidRel and mnRel are both set, and "name + ： + text" otherwise. Both names resolve
	 * the same way. The logged-in user's own id becomes lb_mine, a saved contact with a note shows
	 * the note, and every other case falls back to the name stored on the reply.
	 */
	private SpannableString getClickableSpan(TsRp rp, final int position, final int index, final Object act, final Context context, LoginUser user, DbManager db) {
		String nm = null;
		String nmRel = null;
		String content;
		if (rp != null && rp.getOidRel() != null && rp.getMnRel() != null) {
			if (user != null && !StringUtils.isEmpty(user.getUoid()) && !StringUtils.isEmpty(rp.getOid()) && user.getUoid().equals(rp.getOid())) {
				nm = context.getString(R.string.lb_mine);
			} else {
				Contact contact =  ContactDao.getContactByOid(db, rp.getOid());
				if (contact != null) {
					if (contact.getNote() != null) {
						nm = contact.getNote();
					} else {
						nm = rp.getMn();
					}
				} else {
					nm = rp.getMn();
				}
			}
			if (user != null && !StringUtils.isEmpty(user.getUoid()) && !StringUtils.isEmpty(rp.getOidRel()) && user.getUoid().equals(rp.getOidRel())) {
				nmRel = context.getString(R.string.lb_mine);
			} else {
				Contact contact =  ContactDao.getContactByOid(db, rp.getOidRel());
				if (contact != null) {
					if (contact.getNote() != null) {
						nmRel = contact.getNote();
					} else {
						nmRel = rp.getMnRel();
					}
				} else {
					nmRel = rp.getMnRel();
				}
			}
			content = nm + context.getString(R.string.lb_comment_reply) + nmRel + "：" + rp.getTxt();
		} else {
			if (user != null && !StringUtils.isEmpty(user.getUoid()) && !StringUtils.isEmpty(rp.getOid()) && user.getUoid().equals(rp.getOid())) {
				nm = context.getString(R.string.lb_mine);
			} else {
				Contact contact =  ContactDao.getContactByOid(db, rp.getOid());
				if (contact != null) {
					if (contact.getNote() != null) {
						nm = contact.getNote();
					} else {
						nm = rp.getMn();
					}
				} else {
					nm = rp.getMn();
				}
			}
			content = nm + "：" + rp.getTxt();
		}

		SpannableString spanableInfo = new SpannableString(content);
		// All three listeners read the reply from the tapped view's tag, set in setReply. Name
		// taps open the profile of the author or of the person replied to. A tap on the content
		// opens reply input aimed at this reply, but only for RecommentAct hosts.
		replyNameCilck = new OnClickListener() {
			@Override
			public void onClick(View v) {
				TsRp rp = (TsRp) v.getTag();
				Intent intent = new Intent(context, FriendInfoAct.class);
				intent.putExtra("oid", rp.getOid());
				context.startActivity(intent);
			}
		};
		relNameCilck = new OnClickListener() {
			@Override
			public void onClick(View v) {
				TsRp rp = (TsRp) v.getTag();
				Intent intent = new Intent(context, FriendInfoAct.class);
				intent.putExtra("oid", rp.getOidRel());
				context.startActivity(intent);
			}
		};
		//回复
		replyContentCilck = new OnClickListener() {
			@Override
			public void onClick(View v) {
				TsRp rp = (TsRp) v.getTag();
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				if (act instanceof RecommentAct) {
					RecommentAct recommentFmt = (RecommentAct) act;
					recommentFmt.inputCmt(rp, position, v, location[1]);
				}
			}
		};
		// Span offsets assume lb_comment_reply is exactly two characters. With nm "Ann" and nmRel
		// "Bo", the first name covers 0 to 3 and the related name 5 to 7. The content span runs
		// from 7 to the end, taking in the "：" and the text.
		if (rp != null && rp.getOidRel() != null && rp.getMnRel() != null) {
			int name_start = 0;
			int name_end = nm.length();
			spanableInfo.setSpan(new RecommentMapView.Clickable(replyNameCilck), name_start, name_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_576b95)), name_start, name_end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			int rel_name_start = nm.length() + 2;
			int rel_name_end = nm.length() + 2 + nmRel.length();
			spanableInfo.setSpan(new RecommentMapView.Clickable(relNameCilck), rel_name_start, rel_name_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_576b95)), rel_name_start, rel_name_end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			spanableInfo.setSpan(new RecommentMapView.Clickable(replyContentCilck), nm.length() + 2 + nmRel.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_000000)), nm.length() + 2 + nmRel.length(), content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} else {
			// With no target, the content span starts right after the name, so the "：" belongs to
			// the content span.
			int name_start = 0;
			int name_end = nm.length();
			spanableInfo.setSpan(new RecommentMapView.Clickable(replyNameCilck), name_start, name_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_576b95)), name_start, name_end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			spanableInfo.setSpan(new RecommentMapView.Clickable(replyContentCilck), name_end, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_000000)), name_end, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return spanableInfo;
	}

	/**
	 * Adapts a View.OnClickListener to a ClickableSpan. Clicks go straight to the wrapped
	 * listener, and drawing keeps ClickableSpan's default styling except for the underline.
	 */
	static class Clickable extends ClickableSpan implements View.OnClickListener{
		private final View.OnClickListener mListener;
		public Clickable(View.OnClickListener l){
			mListener=l;
		}

		@Override
		public void onClick(View view) {
			mListener.onClick(view);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Logs each known player event code with its label, the first extra argument as the title
	 * (empty when there is none), the URL and the screen value.
	 */
	public class MyUserActionStandard implements JCUserActionStandard {

		@Override
		public void onEvent(int type, String url, int screen, Object... objects) {
			switch (type) {
				case 0:
					Log.i("USER_EVENT", "ON_CLICK_START_ICON" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
					break;
				case 1:
					Log.i("USER_EVENT", "ON_CLICK_START_ERROR" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
					break;
				case 2:
					Log.i("USER_EVENT", "ON_CLICK_START_AUTO_COMPLETE" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
					break;
				case 3:
					Log.i("USER_EVENT", "ON_CLICK_PAUSE" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
					break;
				case 4:
					Log.i("USER_EVENT", "ON_CLICK_RESUME" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
					break;
				case 5:
					Log.i("USER_EVENT", "ON_SEEK_POSITION" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
					break;
				case 6:
					Log.i("USER_EVENT", "ON_AUTO_COMPLETE" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
					break;
				case 7:
					Log.i("USER_EVENT", "ON_ENTER_FULLSCREEN" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
					break;
				case 8:
					Log.i("USER_EVENT", "ON_QUIT_FULLSCREEN" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
					break;
				case 9:
					Log.i("USER_EVENT", "ON_ENTER_TINYSCREEN" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
					break;
				case 10:
					Log.i("USER_EVENT", "ON_QUIT_TINYSCREEN" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
					break;
				case 11:
					Log.i("USER_EVENT", "ON_TOUCH_SCREEN_SEEK_VOLUME" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
					break;
				case 12:
					Log.i("USER_EVENT", "ON_TOUCH_SCREEN_SEEK_POSITION" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
					break;
				// Beyond logging, a thumb tap records an open_video share action for the message.
				// For RecommentAct hosts, when the message has an id, it also sends a TJ_IN trace.
				// Both use the act and msg values from this holder's last fillData.
				case 101:
					Log.i("USER_EVENT", "ON_CLICK_START_THUMB" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
					logShareAction(act, msg.getMid(), "open_video", msg.getOid());
					if (msg.getMid() != null && act instanceof RecommentAct) {
						RecommentAct recommentFmt = (RecommentAct)act;
						Intent traceIntent = new Intent(recommentFmt, ClickActionTraceService.class);
						traceIntent.putExtra("act", "TJ_IN");
						traceIntent.putExtra("ext", msg.getMid());
						recommentFmt.startService(traceIntent);
					}
					break;
				case 102:
					Log.i("USER_EVENT", "ON_CLICK_BLANK" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
					break;
				default:
					// Any other code is logged without its details.
					Log.i("USER_EVENT", "unknow");
					break;
			}
		}
	}

	/**
	 * Increments the count and sets bf on gm in place before anything else, so the host receives
	 * the updated object. The row's icon and count are refreshed only when the tagged message has
	 * the same non-empty gmid. Counts of 10000 or more go through integer division by 10000 into
	 * lb_start_more_million, so 23456 shows as 2. The host is then told through clickFv; hosts of
	 * other types are not notified.
	 */
	public void updateFv(GMsg gm, int position, Object act, Context context) {
		gm.setFvr(gm.getFvr() + 1);
		gm.setBf("Y");
		GMsg msg = (GMsg) ll_fv.getTag();
		if (msg != null) {
			if (!StringUtils.isEmpty(gm.getGmid())) {
				if (gm.getGmid().equals(msg.getGmid())) {
					ll_fv.setTag(gm);
					if (iv_fv != null) {
						iv_fv.setImageResource(R.drawable.icon_chat_fv_active);
					}
					if (tv_fv_cnt != null) {
						if (gm.getFvr() < 10000) {
							tv_fv_cnt.setText(String.valueOf(gm.getFvr()));
						} else {
							long fvCnt = gm.getFvr() / 10000;
							tv_fv_cnt.setText(context.getString(R.string.lb_start_more_million, "" + fvCnt));
						}
					}
				}
			}
		}

		if (act instanceof RecommentAct) {
			RecommentAct recommentFmt = (RecommentAct) act;
			recommentFmt.clickFv(gm, position);
		} else if (act instanceof BestGroupChatAct) {
			BestGroupChatAct bestGroupChatAct = (BestGroupChatAct)act;
			bestGroupChatAct.clickFv(gm, position);

		} else if (act instanceof GoodsIntroduceAct) {
			GoodsIntroduceAct goodsIntroduceAct = (GoodsIntroduceAct) act;
			goodsIntroduceAct.clickFv(gm, position);
		}
	}

	/**
	 * Opens the live room with the host as the caller; for any other host type nothing happens.
	 * gno comes from the button's tag, which is set only when the post has a live group number.
	 */
	private static void enterLiveRoom(Object act, String gno) {
		if (act instanceof RecommentAct) {
			RecommentAct recommentFmt = (RecommentAct)act;
			LoadChatDataUtils.enterRoom(recommentFmt, gno);
		} else if (act instanceof BestGroupChatAct) {
			BestGroupChatAct bestGroupChatAct = (BestGroupChatAct)act;
			LoadChatDataUtils.enterRoom(bestGroupChatAct, gno);
		} else if (act instanceof GoodsIntroduceAct) {
			GoodsIntroduceAct goodsIntroduceAct = (GoodsIntroduceAct)act;
			LoadChatDataUtils.enterRoom(goodsIntroduceAct, gno);
		}
	}

	/**
	 * Starts LogShareService with the message id and action type, adding the target id only when
	 * it is non-null. Nothing is logged without a message id or for hosts other than RecommentAct
	 * and BestGroupChatAct.
	 */
	private static void logShareAction(Object act, String mid, String tp, String tid) {
		if (!StringUtils.isEmpty(mid)) {
			if (act instanceof RecommentAct) {
				RecommentAct recommentFmt = (RecommentAct) act;
				Intent intent = new Intent(recommentFmt, LogShareService.class);
				intent.putExtra("mid", mid);
				intent.putExtra("tp", tp);
				if (tid != null) {
					intent.putExtra("tid", tid);
				}
				recommentFmt.startService(intent);
			} else if (act instanceof BestGroupChatAct) {
				BestGroupChatAct bestGroupChatAct = (BestGroupChatAct) act;
				Intent intent = new Intent(bestGroupChatAct, LogShareService.class);
				intent.putExtra("mid", mid);
				intent.putExtra("tp", tp);
				if (tid != null) {
					intent.putExtra("tid", tid);
				}
				bestGroupChatAct.startService(intent);
			}
		}
	}
}
