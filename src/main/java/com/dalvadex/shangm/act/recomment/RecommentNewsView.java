/*
 * Binds one news-style recommendation card in a RecyclerView list. The constructor looks up the
 * card's child views once, and fillData fills them from a GMsg whose msg field holds NewsMsg JSON.
 * fillData sets the avatar, name, title, picture, like count and replies, and attaches handlers
 * that open a profile, the news page, sharing or comment input, sending anonymous sessions to
 * login first. setReply builds one row per TsRp and uses getClickableSpan to split each row's text
 * into clickable name and content ranges. Likes go through updateFv, which changes the GMsg in
 * place; comment, reply and like actions call back into the host only when the passed act is a
 * RecommentAct.
 */
package com.dalvadex.shangm.act.recomment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.best.BestGroupChatAct;
import com.dalvadex.shangm.act.chat.utils.IntentUtils;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.publicfunc.adapter.TripImageGridAdapter;
import com.dalvadex.shangm.act.share.ShareForPullAct;
import com.dalvadex.shangm.act.view.LinkMovementClickMethod;
import com.dalvadex.shangm.act.web.TourNewsWebActivity;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.TsRp;
import com.dalvadex.shangm.model.news.NewsMsg;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.service.LogShareService;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.File;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * 资讯样式
 *
 */
public class RecommentNewsView extends RecyclerView.ViewHolder {
	public ImageView iv_head;
	public TextView tv_name;
	public View v_line_s;
	public LinearLayout ll_fv;
	public TextView tv_fv_cnt;
	public LinearLayout ll_discuss;
	public LinearLayout ll_share;
	public ImageView iv_fv;
	public LinearLayout ll_share_fv;
	public LinearLayout ll_replys;
	public ImageView iv_img;
	public TextView tv_content;

	public TripImageGridAdapter tigAdapter;
	/**
	 * Each call to getClickableSpan replaces these three listeners, but each span keeps the
	 * listener it was built with, so earlier reply rows are not affected by later ones.
	 */
	View.OnClickListener replyContentCilck;
	View.OnClickListener replyNameCilck;
	View.OnClickListener relNameCilck;
	public File file;

	public LinearLayout ll_url;

	/**
	 * Looks up every child view once, so each fillData call on a recycled holder only rebinds
	 * them; tv_content comes from R.id.tv_con.
	 */
	public RecommentNewsView(View view) {
		super(view);
		iv_head = (ImageView) view.findViewById(R.id.iv_head);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		v_line_s = view.findViewById(R.id.v_line_s);
		ll_fv = (LinearLayout) view.findViewById(R.id.ll_fv);
		tv_fv_cnt = (TextView) view.findViewById(R.id.tv_fv_cnt);
		ll_discuss = (LinearLayout) view.findViewById(R.id.ll_discuss);
		ll_share = (LinearLayout) view.findViewById(R.id.ll_share);
		iv_fv = (ImageView) view.findViewById(R.id.iv_fv);
		ll_share_fv = (LinearLayout) view.findViewById(R.id.ll_share_fv);
		ll_replys = (LinearLayout) view.findViewById(R.id.ll_replys);
		iv_img = (ImageView) view.findViewById(R.id.iv_img);
		tv_content = (TextView) view.findViewById(R.id.tv_con);
		ll_url = (LinearLayout) view.findViewById(R.id.ll_url);
	}

	/**
	 * msg must be non-null, since its msg field is read first. If that field is empty or
	 * NewsMsg.fromJson gives null, no view is touched, and the holder keeps what its previous
	 * binding left. position is the card's index in the list and is passed on to the host
	 * callbacks.
	 */
	public void fillData(final Object act, final Context context, final GMsg msg, final String uoid,
			ImageLoader mLoader, DisplayImageOptions options, DisplayImageOptions head_options,
			final int position) {
		NewsMsg news = null;
		if (!StringUtils.isEmpty(msg.getMsg())) {
			news = NewsMsg.fromJson(msg.getMsg());
		}
		if (news != null) {

			// Kept for the click listeners, which read the login record when clicked rather than
			// at bind time, so a login after binding takes effect.
			final DbManager db = x.getDb(MyApp.daoConfig);
			// The listener reads the message back from this tag.
			iv_head.setTag(msg);
			if (!StringUtils.isEmpty(msg.getImg())) {
				mLoader.displayImage(msg.getImg(), iv_head, head_options);
			} else {
				iv_head.setImageResource(R.drawable.head_no);
			}
			iv_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An "anony" token type sends the user to login; any other type, or no login
					// record, opens FriendInfoAct for the tagged message's oid. The trace service
					// is started in both cases whenever the message has an oid.
					GMsg gm = (GMsg) v.getTag();
					if (gm != null) {
						String token_type = null;
						LoginResponse loginResponse = LoginDao.getLoginInfo(db);
						if (loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type())) {
							token_type = loginResponse.getToken_type();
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
							// act 行为追踪点击头像进入用户详情
							intent.putExtra("act", "TAP_HEAD_TJ");
							intent.putExtra("ext", msg.getOid());
							context.startService(intent);
						}
					}
				}
			});
			// Replies are shown only when the list is non-empty; otherwise the container is hidden
			// so rows from a recycled card don't show.
			if (msg.getRps() != null && msg.getRps().size() > 0) {
				setReply(act, context, uoid, ll_replys, msg.getRps(), position);
				ll_replys.setVisibility(View.VISIBLE);
			} else {
				ll_replys.setVisibility(View.GONE);
			}
			if (msg != null) {
				tv_name.setTag(msg);
			}
			// A sender name takes priority; without one the card falls back to the news publisher,
			// and the name is clickable only when the message has an oid.
			if (!StringUtils.isEmpty(msg.getNm())) {
				tv_name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GMsg gm = (GMsg) v.getTag();
						if (gm != null) {
							String token_type = null;
							LoginResponse loginResponse = LoginDao.getLoginInfo(db);
							if (loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type())) {
								token_type = loginResponse.getToken_type();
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
								// act 行为追踪点击头像进入用户详情
								intent.putExtra("act", "TAP_HEAD_TJ");
								intent.putExtra("ext", msg.getOid());
								context.startService(intent);
							}
						}
					}
				});
				tv_name.setText(msg.getNm());
			} else {
				if (!StringUtils.isEmpty(news.getPub())) {
					tv_name.setText(news.getPub());
				}
				if (!StringUtils.isEmpty(msg.getOid())) {
					tv_name.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							GMsg gm = (GMsg) v.getTag();
							if (gm != null) {
								String token_type = null;
								LoginResponse loginResponse = LoginDao
										.getLoginInfo(db);
								if (loginResponse != null
										&& !StringUtils.isEmpty(loginResponse
												.getToken_type())) {
									token_type = loginResponse.getToken_type();
								}
								if (token_type != null
										&& "anony".equals(token_type)) {
									IntentUtils.enterLogin(context);
								} else {
									Intent intent = new Intent(context,
											FriendInfoAct.class);
									intent.putExtra("oid", gm.getOid());
									context.startActivity(intent);
								}
								if (msg.getOid() != null) {
									Intent intent = new Intent(context,
											ClickActionTraceService.class);
									// act 行为追踪点击头像进入用户详情
									intent.putExtra("act", "TAP_HEAD_TJ");
									intent.putExtra("ext", msg.getOid());
									context.startService(intent);
								}
							}
						}
					});
				} else {
					// Cleared because the holder is reused and may still carry the previous card's
					// listener and text.
					tv_name.setOnClickListener(null);
					tv_name.setText("");
				}
			}

			// The card body opens the web page only for a non-empty URL that passes
			// StringUtils.isHttp2; otherwise the listener is removed for the same reuse reason.
			if (!StringUtils.isEmpty(news.getUrl()) && StringUtils.isHttp2(news.getUrl())) {
				final NewsMsg msg1 = news;
				ll_url.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, TourNewsWebActivity.class);
						intent.putExtra("msg", msg);
						// When the URL contains "access_token" past its first character and points
						// at the service host, the stored token is appended directly to the end of
						// the URL with no separator added.
						if (msg1.getUrl().indexOf("access_token") > 0 && StringUtils.isServiceHost(context, msg1.getUrl())) {
							DbManager db = x.getDb(MyApp.daoConfig);
							intent.putExtra("url", msg1.getUrl() + LoginDao.getToken(db));
						} else {
							intent.putExtra("url", msg1.getUrl());
						}
						// The news gno, when present, travels with the intent as "gno".
						if (!StringUtils.isEmpty(msg1.getGno()))
							intent.putExtra("gno", msg1.getGno());
						context.startActivity(intent);
						// Opening the page is reported twice: to LogShareService as "open_web"
						// (skipped for an empty mid) and to the trace service as "TJ_IN" (skipped
						// for a null mid).
						logShareAction(context, msg.getMid(), "open_web");
						if (msg.getMid() != null) {
							Intent intent1 = new Intent(context, ClickActionTraceService.class);
							// act 行为追踪点击推荐卡片进入推荐详情页进行展示
							intent1.putExtra("act", "TJ_IN");
							intent1.putExtra("ext", msg.getMid());
							context.startService(intent1);
						}
					}
				});
			} else {
				ll_url.setOnClickListener(null);
			}
			// Title, picture and like text are always overwritten, including with empty values, so
			// nothing from a recycled card survives.
			if (!StringUtils.isEmpty(news.getTitle())) {
				tv_content.setText(news.getTitle());
			} else {
				tv_content.setText("");
			}
			if (!StringUtils.isEmpty(news.getPic())) {
				mLoader.displayImage(news.getPic(), iv_img, options);
			} else {
				iv_img.setImageResource(R.drawable.empty);
			}

			tv_fv_cnt.setTag(msg);
			// Counts above 999 are capped for display: 1200 shows "999+", 999 shows "999".
			if (msg.getFvr() > 999) {
				tv_fv_cnt.setText("999+");
			} else {
				tv_fv_cnt.setText(String.valueOf(msg.getFvr()));
			}
			// bf equal to "Y" marks the message as already liked; updateFv sets it after a like.
			if ("Y".equals(msg.getBf())) {
				iv_fv.setImageResource(R.drawable.icon_chat_l_select);
				tv_fv_cnt.setTextColor(context.getResources().getColor(R.color.color_7390F3));
			} else {
				iv_fv.setImageResource(R.drawable.icon_chat_l);
				tv_fv_cnt.setTextColor(context.getResources().getColor(R.color.color_E0DDDB));
			}
			ll_fv.setTag(msg);
			ll_fv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GMsg gm = (GMsg) v.getTag();
					// A like is applied only once; clicks on an already liked card do nothing.
					// updateFv raises the count on the tagged object, which is the same msg
					// object, so the text set below already includes the new like. With 999 likes,
					// updateFv writes "1000" and this block then replaces it with "999+".
					if (!"Y".equals(gm.getBf())) {
						updateFv(gm, position, act, context);
						if (iv_fv != null)
							iv_fv.setImageResource(R.drawable.icon_chat_l_select);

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
			final NewsMsg msg1 = news;
			ll_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GMsg gm = (GMsg) v.getTag();
					// Sharing needs a mid; the news gno is copied onto the message itself before
					// it is passed to ShareForPullAct.
					if (!StringUtils.isEmpty(gm.getMid())) {
						Intent intent = new Intent(context, ShareForPullAct.class);
						if (!StringUtils.isEmpty(msg1.getGno()))
							gm.setGno(msg1.getGno());
						intent.putExtra("msg", gm);
						intent.putExtra("type", "SHARE_TYPE_MSG");
						context.startActivity(intent);
					}
				}
			});
			ll_discuss.setTag(msg);
			ll_discuss.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String token_type = null;
					LoginResponse loginResponse = LoginDao.getLoginInfo(db);
					if (loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type())) {
						token_type = loginResponse.getToken_type();
					}
					// Anonymous users are sent to login; others get comment input placed using the
					// button's on-screen y position. null is passed here, where reply rows pass
					// their TsRp.
					if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
						IntentUtils.enterLogin(context);
					} else {
						int[] location = new int[2];
						v.getLocationOnScreen(location);
						if (act instanceof RecommentAct) {
							RecommentAct recommentFmt = (RecommentAct) act;
							recommentFmt.inputCmt(null, position, v, location[1]);
						} else if (act instanceof BestGroupChatAct) {
						}
					}
				}
			});
			v_line_s.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the reply rows from scratch; uoid is not read here.
	 */
	private void setReply(final Object act, final Context context, String uoid, LinearLayout ll, List<TsRp> rps,
			final int position) {
		int size = rps.size();
		// Needed because a recycled holder still holds the previous card's rows.
		ll.removeAllViews();
		for (int i = 0; i < size; i++) {
			final TsRp rp = rps.get(i);
			// A null entry ends the loop, so later replies are not shown; this also guarantees
			// getClickableSpan never receives a null rp.
			if (rp == null) {
				break;
			}
			View vReply = LayoutInflater.from(context).inflate(R.layout.list_item_comment_reply, null);
			// 可点击的
			TextView tv_reply = (TextView) vReply.findViewById(R.id.tv_reply);
			tv_reply.setTag(rp);
			if (!StringUtils.isEmpty(rp.getTxt())) {
				// A reply with empty text gets no span and keeps the inflated layout's text. The
				// logged-in user profile is read once per reply row.
				tv_reply.setText(getClickableSpan(rp, position, i, act, context,
						UserProfileDao.getLoginUserInfo(x.getDb(MyApp.daoConfig))));
			}
			tv_reply.setMovementMethod(LinkMovementClickMethod.getInstance());
			// Captures the row index for the long-press callback, which the host uses to locate
			// this reply.
			final int finalI = i;
			tv_reply.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					TsRp tsRp = (TsRp) view.getTag();
					if (act instanceof RecommentAct) {
						RecommentAct recommentFmt = (RecommentAct) act;
						recommentFmt.showClickCommentDialog(tsRp, position, finalI);
					} else if (act instanceof BestGroupChatAct) {
					}
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
			ll.addView(vReply);
		}
	}

	/**
	 * Builds "name：text" for a plain reply, or "name + reply label + related name：text" when both
	 * oidRel and mnRel are set. Each name resolves as: the logged-in user becomes
	 * R.string.lb_mine, a contact with a note shows the note, and anyone else shows the name
	 * carried in the reply.
	 */
	private SpannableString getClickableSpan(TsRp rp, final int position, final int index, final Object act,
			final Context context, LoginUser user) {
		String nm;
		String nmRel = null;
		String content;
		if (rp == null || rp.getOidRel() == null || rp.getMnRel() == null) {
			if (user != null && !StringUtils.isEmpty(user.getUoid()) && !StringUtils.isEmpty(rp.getOid())
					&& user.getUoid().equals(rp.getOid())) {
				nm = context.getString(R.string.lb_mine);
			} else {
				Contact contact = ContactDao.getContactByOid(x.getDb(MyApp.daoConfig), rp.getOid());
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
		} else {
			if (user != null && !StringUtils.isEmpty(user.getUoid()) && !StringUtils.isEmpty(rp.getOid())
					&& user.getUoid().equals(rp.getOid())) {
				nm = context.getString(R.string.lb_mine);
			} else {
				Contact contact = ContactDao.getContactByOid(x.getDb(MyApp.daoConfig), rp.getOid());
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
			if (user != null && !StringUtils.isEmpty(user.getUoid()) && !StringUtils.isEmpty(rp.getOidRel())
					&& user.getUoid().equals(rp.getOidRel())) {
				nmRel = context.getString(R.string.lb_mine);
			} else {
				Contact contact = ContactDao.getContactByOid(x.getDb(MyApp.daoConfig), rp.getOidRel());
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
		}
		SpannableString spanableInfo = new SpannableString(content);

		// The name listeners open FriendInfoAct for the replier or the replied-to user. The
		// content listener opens reply input at the tapped view's height. All of them read the
		// TsRp from the clicked view's tag, which setReply sets on tv_reply.
		replyNameCilck = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TsRp rp = (TsRp) v.getTag();
				Intent intent = new Intent(context, FriendInfoAct.class);
				intent.putExtra("oid", rp.getOid());
				context.startActivity(intent);
			}
		};
		relNameCilck = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TsRp rp = (TsRp) v.getTag();
				Intent intent = new Intent(context, FriendInfoAct.class);
				intent.putExtra("oid", rp.getOidRel());
				context.startActivity(intent);
			}
		};
		replyContentCilck = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TsRp rp = (TsRp) v.getTag();
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				if (act instanceof RecommentAct) {
					RecommentAct recommentFmt = (RecommentAct) act;
					recommentFmt.inputCmt(rp, position, v, location[1]);
				} else if (act instanceof BestGroupChatAct) {
				}
			}
		};
		// Plain reply: the name is blue and opens the profile; everything from the colon onward is
		// black and opens reply input. For nm "Ann" and text "hi", content is "Ann：hi", the name
		// span covers 0–3 and the content span 3–6.
		if (rp == null || rp.getOidRel() == null || rp.getMnRel() == null) {
			int name_start = 0;
			int name_end = nm.length();
			spanableInfo.setSpan(new RecommentMapView.Clickable(replyNameCilck), name_start, name_end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_576b95)),
					name_start, name_end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new RecommentMapView.Clickable(replyContentCilck), name_end, content.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_000000)),
					name_end, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} else {
			// 设置部分文字点击事件
			int name_start = 0;
			int name_end = nm.length();
			spanableInfo.setSpan(new RecommentMapView.Clickable(replyNameCilck), name_start, name_end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_576b95)),
					name_start, name_end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// These offsets count the reply label as exactly two characters. For nm "Ann" and
			// nmRel "Bo", the related name spans 5–7 and the content span runs from 7, the colon,
			// to the end.
			int rel_name_start = nm.length() + 2;
			int rel_name_end = nm.length() + 2 + nmRel.length();
			spanableInfo.setSpan(new RecommentMapView.Clickable(relNameCilck), rel_name_start, rel_name_end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_576b95)),
					rel_name_start, rel_name_end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new RecommentMapView.Clickable(replyContentCilck), nm.length() + 2 + nmRel.length(),
					content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_000000)),
					nm.length() + 2 + nmRel.length(), content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		}
		return spanableInfo;
	}

	/**
	 * 赞，第二个参数标识gmsg 在list中的position
	 */
	public void updateFv(GMsg gm, int position, Object act, Context context) {
		// Marks gm as liked and raises its count by one in place. The views are updated only when
		// ll_fv still shows the same message, matched by a non-empty gmid, so a holder rebound to
		// another card is left alone. The host RecommentAct then gets gm and its list position.
		gm.setFvr(gm.getFvr() + 1);
		gm.setBf("Y");
		GMsg msg = (GMsg) ll_fv.getTag();
		if (msg != null && !StringUtils.isEmpty(gm.getGmid()) && gm.getGmid().equals(msg.getGmid())) {
			ll_fv.setTag(gm);
			if (iv_fv != null)
				iv_fv.setImageResource(R.drawable.icon_chat_fv_active);
			if (tv_fv_cnt != null) {
				// Counts below 10000 are shown whole; larger counts are divided by 10000 with
				// integer division and fed to the lb_start_more_million format, so 25000 passes 2.
				if (gm.getFvr() < 10000)
					tv_fv_cnt.setText(String.valueOf(gm.getFvr()));
				else {
					long fvCnt = gm.getFvr() / 10000;
					tv_fv_cnt.setText(context.getString(R.string.lb_start_more_million, fvCnt + ""));
				}
			}
		}
		if (act instanceof RecommentAct) {
			RecommentAct recommentFmt = (RecommentAct) act;
			recommentFmt.clickFv(gm, position);
		} else if (act instanceof BestGroupChatAct) {
		}
	}

	/**
	 * Does nothing for an empty mid; otherwise starts LogShareService with the message id and the
	 * action type.
	 */
	private void logShareAction(Context context, String mid, String tp) {
		if (!StringUtils.isEmpty(mid)) {
			Intent intent = new Intent(context, LogShareService.class);
			intent.putExtra("mid", mid);
			intent.putExtra("tp", tp);
			context.startService(intent);
		}
	}

	/**
	 * Click span that forwards the click to a wrapped listener and draws the text without an
	 * underline.
	 */
	static class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Called after the superclass draw-state update so the underline it applies is turned
			// off, while the colour comes from any ForegroundColorSpan on the same range.
			ds.setUnderlineText(false);
		}
	}
}
