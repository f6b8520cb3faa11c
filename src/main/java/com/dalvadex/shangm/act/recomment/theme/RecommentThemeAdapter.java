/*
 * Binds a list of GMsg posts to list rows. Each post carries a JSON payload that is parsed into a
 * TripShare and, for type "30", also into a MsgLocation. getView picks the row layout by message
 * type and reuses a ViewHolder, then fillData resets the row's visibility and fills in the author,
 * collapsible text, images, video or location preview, voice clip, date, replies and the like,
 * share and comment buttons. Taps start other activities, call back into RecommentThemeAct
 * (clickFv, inputCmt), send local broadcasts, or log the action through LogShareService. Reply
 * lines are built by setReply and getClickableSpan as SpannableStrings whose name and text parts
 * are separately clickable through the inner Clickable span.
 */
package com.dalvadex.shangm.act.recomment.theme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.mssagefunc.location.LocationDetailAct;
import com.dalvadex.shangm.act.chat.mssagefunc.video.PlayVideoSurfaceAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.publicfunc.adapter.RecommentTripImageGridAdapter;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallAct;
import com.dalvadex.shangm.act.share.ShareForPullAct;
import com.dalvadex.shangm.act.view.MyGridView;
import com.dalvadex.shangm.act.view.RectImageView;
import com.dalvadex.shangm.act.view.RoundProgressBar;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.AppConfig;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.liveroom.LiveRoomNewAd;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.MsgLocation;
import com.dalvadex.shangm.model.msg.TripShare;
import com.dalvadex.shangm.model.msg.TsRp;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.model.picwall.PicWallResp;
import com.dalvadex.shangm.service.LogShareService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shown items come straight from the msgs list passed in. getCount and getItem read it on every
 * call, so changes to that list show up after the owning activity refreshes the list view.
 */
public class RecommentThemeAdapter extends BaseAdapter{
	private List<GMsg> msgs;
	private Context mContext;
	private ImageLoader mLoader;
	private LoginUser user;
	private MyApp mApp;
	private LayoutInflater mInflater;
	private DisplayImageOptions options, head_options;
	private RecommentThemeAct act;
	/**
	 * Maps an image URL to its index in pics for the picture wall. This class never adds to either
	 * collection itself: it hands them to each RecommentTripImageGridAdapter and reads them in the
	 * single-image click.
	 */
	public Map<String, Integer> picIdexMap;
	public List<PicWall> pics;
	/**
	 * Maps a message's gmid to the row view last bound for it. An entry is overwritten each time
	 * that gmid is bound, and nothing here removes entries.
	 */
	public  ArrayMap<String, View> viewMap;
	private String uoid;
	private PicWallResp pwr;
    /**
     * Only types "10" and "30" reach fillData, and each assigns this field before it is copied
     * into maxLines, so the initial 6 matters only until the first bind.
     */
    private int lines = 6;//图文混排内容显示的行数
    /**
     * These three listeners are reassigned on every getClickableSpan call. Each Clickable keeps
     * the instance it was built with, so reassigning them does not change spans already created.
     */
    View.OnClickListener relNameCilck;
    View.OnClickListener replyContentCilck;
    View.OnClickListener replyNameCilck;

	public RecommentThemeAdapter(MyApp mApp, RecommentThemeAct act, List<GMsg> msgs) {
		super();
		this.mApp = mApp;
		this.act = act;
		this.msgs = msgs;
		this.options = ImageUtil.getImageOptionsInstance();
		this.head_options = ImageUtil.getHeadFOptionsInstance();
		mLoader = ImageLoader.getInstance();
		mContext = act;
		mInflater = LayoutInflater.from(act);
		this.uoid = LoginDao.getOpenId(mApp.db);
		pics = new ArrayList<PicWall>();
		picIdexMap = new HashMap<String, Integer>();
		viewMap = new ArrayMap<String, View>();
		// The login user is read once here and cached. It is used to show the poster's own name
		// when the message carries none and to label the user's own replies as "mine".
		user = UserProfileDao.getLoginUserInfo(mApp.db);
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final GMsg msg = msgs.get(position);
		if(msg != null && msg.getMsg() != null){
			LiveRoomNewAd.fromJson(msg.getMsg());
		}
		// Only types "10" and "30" get the full trip-share row. Any other type gets a fresh
		// placeholder view with no tag.
		if (("10".equals(msg.getTp())) || ("30".equals(msg.getTp()))) {
			if (convertView == null) {
				// 如果convertView为空就inflate布局文件
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_theme_trip_share, null);
					holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
					holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					holder.tv_comment_text_limit = (TextView) convertView.findViewById(R.id.tv_comment_text_limit);
					holder.tv_comment_all = (TextView) convertView.findViewById(R.id.tv_comment_all);
					holder.tv_comment_show_all = (TextView) convertView.findViewById(R.id.tv_comment_show_all);
					holder.iv_photo_1 = (ImageView) convertView.findViewById(R.id.iv_photo_1);
					holder.gv_photo = (MyGridView) convertView.findViewById(R.id.gv_photo);
					holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
					holder.v_line_s = convertView.findViewById(R.id.v_line_s);
					holder.ll_fv = (LinearLayout) convertView.findViewById(R.id.ll_fv);
					holder.tv_fv_cnt = (TextView) convertView.findViewById(R.id.tv_fv_cnt);
					holder.ll_discuss = (LinearLayout) convertView.findViewById(R.id.ll_discuss);
					holder.ll_share = (LinearLayout) convertView.findViewById(R.id.ll_share);
					holder.iv_fv = (ImageView) convertView.findViewById(R.id.iv_fv);
					holder.ll_loading = (LinearLayout) convertView.findViewById(R.id.ll_loading);
					holder.iv_roll = (ImageView) convertView.findViewById(R.id.iv_roll);
					holder.ll_share_fv = (LinearLayout) convertView.findViewById(R.id.ll_share_fv);
					holder.ll_replys = (LinearLayout) convertView.findViewById(R.id.ll_replys);
					holder.ll_loc = (LinearLayout) convertView.findViewById(R.id.ll_loc);
					holder.ll_into_group = (LinearLayout) convertView.findViewById(R.id.ll_into_group);
					holder.ll_left_audio_dis_id = (LinearLayout) convertView.findViewById(R.id.ll_left_audio_dis_id);
					holder.iv_left_audio_speeker_id = (ImageView) convertView.findViewById(R.id.iv_left_audio_speeker_id);
					holder.tv_left_audio_time_id = (TextView) convertView.findViewById(R.id.tv_left_audio_time_id);
					holder.rl_play = (RelativeLayout) convertView.findViewById(R.id.rl_play);
					holder.iv_video_pic = (ImageView) convertView.findViewById(R.id.iv_video_pic);
					holder.iv_video_play = (ImageView) convertView.findViewById(R.id.iv_video_play);
					holder.tv_desc_location = (TextView) convertView.findViewById(R.id.tv_desc_location);
					holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
					holder.tv_tm = (TextView) convertView.findViewById(R.id.tv_tm);
					holder.fl_play_progress = (RelativeLayout) convertView.findViewById(R.id.rl_video_progress);
					holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);
					holder.iv_play_pause = (ImageView) convertView.findViewById(R.id.iv_video_play_pause);
					convertView.setTag(holder);
			}else {
				// A recycled view whose tag is not a ViewHolder is a placeholder row from another
				// type. It cannot be reused, so a full row is inflated in its place.
				if (convertView.getTag() instanceof ViewHolder) {
					holder = (ViewHolder) convertView.getTag();
				}else{
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.item_theme_trip_share, null);
					holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
					holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					holder.tv_comment_text_limit = (TextView) convertView.findViewById(R.id.tv_comment_text_limit);
					holder.tv_comment_all = (TextView) convertView.findViewById(R.id.tv_comment_all);
					holder.tv_comment_show_all = (TextView) convertView.findViewById(R.id.tv_comment_show_all);
					holder.iv_photo_1 = (ImageView) convertView.findViewById(R.id.iv_photo_1);
					holder.gv_photo = (MyGridView) convertView.findViewById(R.id.gv_photo);
					holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
					holder.v_line_s = convertView.findViewById(R.id.v_line_s);
					holder.ll_fv = (LinearLayout) convertView.findViewById(R.id.ll_fv);
					holder.tv_fv_cnt = (TextView) convertView.findViewById(R.id.tv_fv_cnt);
					holder.ll_discuss = (LinearLayout) convertView.findViewById(R.id.ll_discuss);
					holder.ll_share = (LinearLayout) convertView.findViewById(R.id.ll_share);
					holder.iv_fv = (ImageView) convertView.findViewById(R.id.iv_fv);
					holder.ll_loading = (LinearLayout) convertView.findViewById(R.id.ll_loading);
					holder.iv_roll = (ImageView) convertView.findViewById(R.id.iv_roll);
					holder.ll_share_fv = (LinearLayout) convertView.findViewById(R.id.ll_share_fv);
					holder.ll_replys = (LinearLayout) convertView.findViewById(R.id.ll_replys);
					holder.ll_loc = (LinearLayout) convertView.findViewById(R.id.ll_loc);
					holder.ll_into_group = (LinearLayout) convertView.findViewById(R.id.ll_into_group);
					holder.ll_left_audio_dis_id = (LinearLayout) convertView.findViewById(R.id.ll_left_audio_dis_id);
					holder.iv_left_audio_speeker_id = (ImageView) convertView.findViewById(R.id.iv_left_audio_speeker_id);
					holder.tv_left_audio_time_id = (TextView) convertView.findViewById(R.id.tv_left_audio_time_id);
					holder.rl_play = (RelativeLayout) convertView.findViewById(R.id.rl_play);
					holder.iv_video_pic = (RectImageView) convertView.findViewById(R.id.iv_video_pic);
					holder.iv_video_play = (ImageView) convertView.findViewById(R.id.iv_video_play);
					holder.tv_desc_location = (TextView) convertView.findViewById(R.id.tv_desc_location);
					holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
					holder.tv_tm = (TextView) convertView.findViewById(R.id.tv_tm);
					holder.fl_play_progress = (RelativeLayout) convertView.findViewById(R.id.rl_video_progress);
					holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);
					holder.iv_play_pause = (ImageView) convertView.findViewById(R.id.iv_video_play_pause);
					convertView.setTag(holder);
				}

			}
			// fillData gets the view as well as the holder so it can record the row in viewMap
			// under the message's gmid.
			fillData(holder, convertView,position, msg);
		}else{
			// The placeholder is inflated anew on every call and ignores convertView, so it is
			// never reused.
			convertView = mInflater.inflate(R.layout.item_trip_share_null, null);
		}
		return convertView;
	}
	
	/**
	 * Returns early when the payload fails to parse, or when a type "30" message with no video has
	 * no location. Either way, the rows below that point are not rebound.
	 */
	private void fillData(final ViewHolder holder, View convertView, final int position, final GMsg msg) {

		// Rows are recycled, so every optional section is hidden first. Each branch below then
		// shows only what this message has.
		holder.iv_photo_1.setVisibility(View.GONE);
		holder.gv_photo.setVisibility(View.GONE);
		holder.tv_comment_text_limit.setVisibility(View.GONE);
		holder.tv_comment_all.setVisibility(View.GONE);
		holder.tv_comment_show_all.setVisibility(View.GONE);
		holder.tv_desc_location.setVisibility(View.GONE);
		holder.v_line_s.setVisibility(View.GONE);
		if (msg != null) {
			viewMap.put(msg.getGmid(), convertView);
			TripShare ts = null;
			// An empty payload leaves ts null. Only the head and name are then bound, and the
			// method returns at the final else.
			if (!StringUtils.isEmpty(msg.getMsg())) {
				ts = TripShare.fromJson(msg.getMsg());
			}


			// The click handler reads the message from the tag rather than a captured variable, so
			// a recycled row opens the profile of the message it currently shows.
			holder.iv_head.setTag(msg);
			if (!StringUtils.isEmpty(msg.getImg())) {
				mLoader.displayImage(msg.getImg(), holder.iv_head, head_options);
			} else {
				holder.iv_head.setImageResource(R.drawable.head_no);
			}
			holder.iv_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GMsg gm = (GMsg) v.getTag();
					Intent intent = new Intent(act, FriendInfoAct.class);
					intent.putExtra("oid", gm.getOid());
					act.startActivity(intent);
				}
			});

			if (!StringUtils.isEmpty(msg.getNm())) {
				holder.tv_name.setTag(msg);
				holder.tv_name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GMsg s = (GMsg) v.getTag();
						Intent intent = new Intent(act, FriendInfoAct.class);
						intent.putExtra("oid", s.getOid());
						act.startActivity(intent);
					}
				});
				holder.tv_name.setText(msg.getNm());
			} else {
				holder.tv_name.setTag(msg);
				if (user != null && !StringUtils.isEmpty(msg.getOid()) && !StringUtils.isEmpty(user.getUoid()) && user.getUoid().equals(msg.getOid())) {
					holder.tv_name.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							GMsg s = (GMsg) v.getTag();
							Intent intent = new Intent(act, FriendInfoAct.class);
							intent.putExtra("oid", s.getOid());
							act.startActivity(intent);
						}
					});
					holder.tv_name.setText(user.getNm());
				} else {
					// Clearing the listener stops a recycled row from opening the profile of the
					// message it showed before.
					holder.tv_name.setOnClickListener(null);
					holder.tv_name.setText("");
				}
			}
			if (ts != null) {
				final TripShare share = ts;

				// The gno stored in the tag is what the click handler below uses. For type "30"
				// location rows the tag may later be overwritten with the location's gno.
				if (!StringUtils.isEmpty(ts.getLiveGno())) {
					holder.ll_into_group.setTag(ts.getLiveGno());
					holder.ll_into_group.setVisibility(View.VISIBLE);
				} else {
					holder.ll_into_group.setVisibility(View.GONE);
				}
				final TripShare share2 = ts;
				// Tapping enters the live room for the gno in the tag. It then replaces the stored
				// USER_OID_TRIPSHARE entry with the sharer's oid; when the oid is empty, an entry
				// with no value is still saved.
				holder.ll_into_group.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String gno = (String) v.getTag();
						enterLiveRoom(gno);
						if(SyConfigDao.getData(mApp.db, "USER_OID_TRIPSHARE") != null){
							SyConfigDao.delete(mApp.db, "USER_OID_TRIPSHARE");
						}
						AppConfig appConf = new AppConfig();
						appConf.setConfKey("USER_OID_TRIPSHARE");
						if (share2 != null && !StringUtils.isEmpty(share2.getOid())) {
							appConf.setConfVal(share2.getOid());
						}
						SyConfigDao.save(mApp.db, appConf);
					}
				});


				holder.tv_comment_text_limit.setText("");
				holder.tv_comment_all.setText("");

				// The full-text view is made INVISIBLE rather than GONE so it still lays out and
				// can report its line count to the runnable posted below.
				if (!StringUtils.isEmpty(ts.getCon())) {
					holder.tv_comment_text_limit.setText(ts.getCon());
					holder.tv_comment_all.setText(ts.getCon());
					holder.tv_comment_text_limit.setVisibility(View.VISIBLE);
					holder.tv_comment_all.setVisibility(View.INVISIBLE);
				}
				if (msg.getTp().equals("30")) {
					// lines is a field, so the posted runnable compares against a copy taken when
					// this row is bound. Type "30" caps the collapsed text at
					// 4 lines and type "10" at 6.
					lines = 4;
					holder.tv_comment_text_limit.setMaxLines(4);
				} else if (msg.getTp().equals("10")) {
					lines = 6;
					holder.tv_comment_text_limit.setMaxLines(6);
				}
				final int maxLines = lines;
				// Posting defers the check until after layout, when getLineCount reflects
				// wrapping. For example, type "10" text that wraps to 8 lines exceeds 6, so the
				// toggle appears; 5 lines hide both the toggle and the full view. The full view's
				// text is read when the runnable runs, so a location description set later in this
				// bind is what gets measured.
				holder.tv_comment_all.post(new Runnable() {
					public void run() {
						if (holder.tv_comment_all.getLineCount() <= maxLines) {
							holder.tv_comment_show_all.setVisibility(View.GONE);
							holder.tv_comment_all.setVisibility(View.GONE);
						} else {
							holder.tv_comment_show_all.setText(mContext.getString(R.string.lb_all_text));
							holder.tv_comment_show_all.setVisibility(View.VISIBLE);
							// The expanded state is kept on the TripShare object, so a row bound
							// again from the same object keeps its state.
							if (share != null && share.isShowAllText()) {
								holder.tv_comment_all.setVisibility(View.VISIBLE);
								holder.tv_comment_text_limit.setVisibility(View.GONE);
								holder.tv_comment_show_all.setText(mContext.getString(R.string.lb_pack_up));
							} else {
								holder.tv_comment_text_limit.setVisibility(View.VISIBLE);
								holder.tv_comment_all.setVisibility(View.GONE);
								holder.tv_comment_show_all.setText(mContext.getString(R.string.lb_all_text));
							}
							// The toggle decides which way to switch by comparing its own label
							// with the "all text" string. Both texts must therefore come from the
							// same string resources used above.
							holder.tv_comment_show_all.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String text = (String) ((TextView) v).getText();
									if (text.equals(mContext.getString(R.string.lb_all_text))) {
										holder.tv_comment_all.setVisibility(View.VISIBLE);
										holder.tv_comment_text_limit.setVisibility(View.GONE);
										((TextView) v).setText(mContext.getString(R.string.lb_pack_up));
										share.setShowAllText(true);
									} else {
										holder.tv_comment_all.setVisibility(View.GONE);
										holder.tv_comment_text_limit.setVisibility(View.VISIBLE);
										((TextView) v).setText(mContext.getString(R.string.lb_all_text));
										share.setShowAllText(false);
									}
								}
							});

						}
					}
				});

                // Uploaded image URLs (imgs) take precedence; local paths are used only when there
                // are none.
                List<String> imgs = null;
			    if(ts.getImgs()  != null && ts.getImgs().size() > 0){
			    	imgs = ts.getImgs();
			    }else if(ts.getPaths() != null && ts.getPaths().size() > 0){
			    	imgs = ts.getPaths();
			    }
				// A post without a video shows its images. For type "30" it shows a location
				// preview instead.
				if (StringUtils.isEmpty(ts.getVideo())) {
					if (imgs != null && imgs.size() > 0) {

						if (imgs.size() == 1) {
							if (StringUtils.isHttp(imgs.get(0))) {
								mLoader.displayImage(StringUtils.getThumbBmpUrl(imgs.get(0)), holder.iv_photo_1, options);
							} else {
								holder.file = new File(imgs.get(0));
								if (holder.file.exists()) {
									mLoader.displayImage("file://" + imgs.get(0), holder.iv_photo_1, options);
								} else {
									holder.iv_photo_1.setImageResource(R.drawable.head_no);
								}
							}
							holder.iv_photo_1.setVisibility(View.VISIBLE);
							holder.gv_photo.setVisibility(View.GONE);
							holder.iv_photo_1.setTag(imgs.get(0));
							holder.iv_photo_1.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Opens the picture wall with the shared pics list. The index
									// extra is added only when this URL has been recorded in
									// picIdexMap; otherwise it is left out.
									String u = v.getTag().toString();
								    pwr = new PicWallResp();
									pwr.setPics(pics);
									Intent intent = new Intent(mContext, PicWallAct.class);
									intent.putExtra("pics", pwr);
									if (!StringUtils.isEmpty(u)) {
										if (picIdexMap.containsKey(u)) {
											intent.putExtra("index", picIdexMap.get(u));
										}
									}
									intent.putExtra("type", "PIC_TYPE_TRIPSHARE");
									mContext.startActivity(intent);
									logShareAction(act, msg.getMid(), "open_img", msg.getOid());
								}
							});
						} else {
						// Four images are padded with an empty entry at index 2. The 3-column grid
						// then shows 0 and 1 in the first row next to a blank cell, and 2 and 3 in
						// the second row, giving a 2x2 look. The padding modifies the TripShare's
						// own list.
						if (imgs.size() == 4) {
							imgs.add(2, "");
						}
						holder.gv_photo.setNumColumns(3);
						holder.iv_photo_1.setVisibility(View.GONE);
						// A new grid adapter is created on every bind and keeps the holder's
						// reference. It receives the shared pics and picIdexMap for the picture
						// wall.
						holder.tigAdapter = new RecommentTripImageGridAdapter(RecommentThemeAdapter.this, mContext, msg, imgs, options, pics, picIdexMap, "PIC_TYPE_TRIPSHARE");
						holder.gv_photo.setAdapter(holder.tigAdapter);

						holder.gv_photo.setVisibility(View.VISIBLE);

					}
					holder.rl_play.setVisibility(View.GONE);
					}else{
						// For type "30" the same JSON payload is parsed a second time as a
						// MsgLocation, and the video area is reused as a map preview without its
						// play button.
						if ("30".equals(msg.getTp())) {
							MsgLocation location = null;
							if (!StringUtils.isEmpty(msg.getMsg())) {
								location = MsgLocation.fromJson(msg.getMsg());
							}
							if (location == null) {
								// Returning here skips all binding below, including the audio,
								// date, replies, like count and action buttons.
								return;
							}
							holder.rl_play.setVisibility(View.VISIBLE);
							holder.iv_video_play.setVisibility(View.GONE);

							if (!StringUtils.isEmpty(location.getGno())) {
								// The click handler reads the location's gno from the tag.
								holder.ll_into_group.setTag(location.getGno());
								holder.ll_into_group.setVisibility(View.VISIBLE);
							} else {
								holder.ll_into_group.setVisibility(View.GONE);
							}
							// A location description replaces the text shown earlier from the
							// TripShare content.
							if (!StringUtils.isEmpty(location.getDes())) {
								holder.tv_comment_text_limit.setText(location.getDes());
								holder.tv_comment_all.setText(location.getDes());
								holder.tv_comment_text_limit.setVisibility(View.VISIBLE);
								holder.tv_comment_all.setVisibility(View.INVISIBLE);
							}
							if (!StringUtils.isEmpty(location.getStr())) {
								holder.tv_desc_location.setVisibility(View.VISIBLE);
								holder.tv_desc_location.setText(location.getStr());
							} else {
								holder.tv_desc_location.setVisibility(View.GONE);
							}
							if (!StringUtils.isEmpty(location.getImg())) {
								if (StringUtils.isHttp(location.getImg())) {
									String thumbUrl = StringUtils.getThumbBmpUrl(location.getImg());
									mLoader.displayImage(thumbUrl, holder.iv_video_pic, ImageUtil.getFOptionsInstance());
								} else {
									File file = new File(location.getImg());
									if (file.exists()) {
										mLoader.displayImage("file://" + location.getImg(), holder.iv_video_pic, ImageUtil.getFOptionsInstance());
									} else {
										holder.iv_video_pic.setImageResource(R.drawable.empty);
									}
								}
								// Anonymous users (token_type "anony") are sent to login instead
								// of the location detail. A successful open is logged as
								// "open_nav".
								holder.iv_video_pic.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										if (!StringUtils.isEmpty(act.token_type) && "anony".equals(act.token_type)) {
											act.startActivity(new Intent(act, LoginAct.class));
										} else {
											pushToDetail(msg, act);
											logShareAction(act, msg.getMid(), "open_nav", msg.getOid());
										}
									}
								});
							} else {
								holder.iv_video_pic.setImageResource(R.drawable.empty);
							}

						}else{
							// A type "10" post with no video and no images ends up with no media
							// section at all.
							holder.rl_play.setVisibility(View.GONE);
						}
						holder.iv_photo_1.setVisibility(View.GONE);
						holder.gv_photo.setVisibility(View.GONE);
				    }

				} else {
					if (imgs != null && imgs.size() > 0) {
						String url = imgs.get(0);
						if (StringUtils.isHttp(url)) {
							String thumbUrl = StringUtils.getThumbBmpUrl(url);
							mLoader.displayImage(thumbUrl, holder.iv_video_pic, options);
						} else {
							File file = new File(url);
							if (file.exists()) {
								mLoader.displayImage("file://" + url, holder.iv_video_pic, options);
							} else {
								holder.iv_video_pic.setImageResource(R.drawable.empty);
							}
						}
					} else {
						holder.iv_video_pic.setImageResource(R.drawable.empty);
					}
					holder.iv_video_play.setTag(ts.getVideo());
					// The network check runs before any playback. An http URL plays fullscreen in
					// the JC player. A bare file name with no slash opens PlayVideoSurfaceAct,
					// taking its url from the tag, and an empty URL reports a broken file. A value
					// that has a slash but does not start with http matches no branch. The action
					// is logged in every case, even when offline.
					holder.iv_video_play.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (!MyApp.getInstance().isNetworkConnected()) {
								DialogUtils.showMessage(act, act.getString(R.string.msg_err_1000));
							} else {
								String url = share.getVideo();
								if (!MyApp.getInstance().isNetworkConnected()) {
									DialogUtils.showMessage(act, act.getString(R.string.msg_err_1000));
								} else {
									if (url.startsWith("http")) {
										JCVideoPlayerStandard.startFullscreen(act, JCVideoPlayerStandard.class, url, "");
									} else if (url.lastIndexOf("/") < 0) {
										if (StringUtils.isEmpty(url)) {
											DialogUtils.showMessage(act, act.getString(R.string.lb_file_broke));
											return;
										} else {
											File vrcRoot = new File(Const.VCR_SAVE_PATH);
											if (!vrcRoot.exists()) {
												vrcRoot.mkdirs();
											}
											File amrFile = new File(vrcRoot, url);
											amrFile.getAbsolutePath();
											Intent Intent1 = new Intent(act, PlayVideoSurfaceAct.class);
											Intent1.putExtra("url", v.getTag().toString());
											Intent1.putExtra("type", "SMALL_VIDEO");
											Intent1.putExtra("msg", msg);
											act.startActivity(Intent1);
										}
									}
								}


							}
							logShareAction(act, msg.getMid(), "open_video", msg.getOid());
						}
					});


					// The rank field serves as download progress. While the overlay is visible, a
					// rank from 1 to 100 drives the bar (for example, 40 shows 40). A rank above
					// 100 restores the play button and resets the bar.
					if (holder.fl_play_progress.getVisibility() == View.VISIBLE && msg.getRank() > 0) {
						if (msg.getRank() <= 100) {
							holder.iv_video_play.setVisibility(View.GONE);
							holder.fl_play_progress.setVisibility(View.VISIBLE);
							holder.progressBar.setProgress(msg.getRank());
						} else {
							holder.iv_video_play.setVisibility(View.VISIBLE);
							holder.fl_play_progress.setVisibility(View.GONE);
							holder.progressBar.clearAnimation();//停止动画
							holder.progressBar.setProgress(0);
						}

					}
					// A rank of exactly 100 counts as finished whatever the overlay state. It ends
					// with the play button showing, even after the block above set the bar to 100.
					if (msg.getRank() == 100) {
						holder.iv_video_play.setVisibility(View.VISIBLE);
						holder.fl_play_progress.setVisibility(View.GONE);
						holder.progressBar.clearAnimation();//停止动画
						holder.progressBar.setProgress(0);
					}
					holder.iv_video_pic.setTag(msg);
					// The empty listener replaces any location-detail listener left on this
					// recycled preview image by a type "30" row.
					holder.iv_video_pic.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}});
					holder.iv_photo_1.setVisibility(View.GONE);
					holder.gv_photo.setVisibility(View.GONE);
					holder.rl_play.setVisibility(View.VISIBLE);
				}
				// Hidden first so a recycled row that showed a voice clip does not keep it when
				// this message has none.
				holder.ll_left_audio_dis_id.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(ts.getVc())) {
					holder.ll_left_audio_dis_id.setVisibility(View.VISIBLE);

					if (1 == msg.getIsPlay()) { // 1:播放中; 0:停止
						holder.iv_left_audio_speeker_id.setImageResource(R.drawable.anim_audio_share_speeker);
						// Reading the drawable back as an AnimationDrawable relies on that
						// drawable resource being an animation list.
						AnimationDrawable dd = (AnimationDrawable) holder.iv_left_audio_speeker_id.getDrawable();
						dd.start();
					} else {
						holder.iv_left_audio_speeker_id.setAnimation(null);
						holder.iv_left_audio_speeker_id.setImageResource(R.drawable.icon_voice03);
					}
					// The duration is shown in seconds with a double-quote mark, e.g. 12 becomes
					// 12''.
					holder.tv_left_audio_time_id.setText(ts.getSec() + "''");
					holder.ll_left_audio_dis_id.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Playback is not done here. A local broadcast passes the voice URI
							// and gmid to whatever receiver is registered for this action, and the
							// tap is logged as "open_voice".
							Intent player = new Intent("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_PLAY");
							player.putExtra("amrUri", share.getVc());
							player.putExtra("gmid", msg.getGmid());
							LocalBroadcastManager.getInstance(act).sendBroadcast(player);
							logShareAction(act, msg.getMid(), "open_voice", msg.getOid());
						}
					});

				}
				// Any formatting failure is logged and leaves the date blank, because the text is
				// cleared first.
				try {
					holder.tv_date.setText("");
					if (msg.getLts() > 0) {
						holder.tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_MMDDHHMM));
					}
				} catch (Exception e) {
					Log.e("DATA", e.getMessage(), e);
				}

				// Reply rows are rebuilt from scratch on each bind; setReply removes the old ones
				// first.
				if ((msg.getRps() != null) && (msg.getRps().size() > 0)) {
					setReply(holder.ll_replys, msg.getRps(), position);
					holder.ll_replys.setVisibility(View.VISIBLE);
				} else {
					holder.ll_replys.setVisibility(View.GONE);
				}

				// Counts of 10000 and above are shown in units of ten thousand with integer
				// division. For example, 25300 gives 2, which fills the lb_start_more_million
				// format.
				if (msg.getFvr() < 10000) {
					holder.tv_fv_cnt.setText(String.valueOf(msg.getFvr()));
				} else {
					long fvCnt = msg.getFvr() / 10000;
					holder.tv_fv_cnt.setText(act.getString(R.string.lb_start_more_million, "" + fvCnt));
				}
				if ("Y".equals(msg.getBf())) {//已点赞
					holder.iv_fv.setImageResource(R.drawable.icon_chat_fv_active);
				} else {
					holder.iv_fv.setImageResource(R.drawable.icon_chat_fv);
				}
				holder.ll_fv.setTag(msg);
				// A message already liked ("Y") ignores taps. Otherwise the activity handles the
				// like, using the row position.
				holder.ll_fv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GMsg gm = (GMsg) v.getTag();
						if (!"Y".equals(gm.getBf())) {
							act.clickFv(gm, position);
						}
					}
				});
				holder.ll_share.setTag(msg);
				// Sharing needs a mid; without one the tap does nothing.
				holder.ll_share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GMsg gm = (GMsg) v.getTag();
						if (!StringUtils.isEmpty(gm.getMid())) {
							Intent intent = new Intent(act, ShareForPullAct.class);
							intent.putExtra("msg", gm);
							intent.putExtra("type", "SHARE_TYPE_MSG");
							act.startActivity(intent);
						}
					}
				});
				holder.ll_discuss.setTag(msg);
				// Anonymous users are sent to login. Others open the comment input with no reply
				// target, along with the button's on-screen Y position, which the activity
				// receives.
				holder.ll_discuss.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!StringUtils.isEmpty(act.token_type) && "anony".equals(act.token_type)) {
							act.startActivity(new Intent(act, LoginAct.class));
						} else {
							int[] location = new int[2];
							v.getLocationOnScreen(location);
							act.inputCmt(null, position, v, location[1]);
						}
					}
				});
					// The size is shown as given with an "M" suffix.
					if (!StringUtils.isEmpty(ts.getSize())) {
						holder.tv_size.setText(ts.getSize() + "M");
					} else {
						holder.tv_size.setText("");
					}
					// tm is parsed as seconds, possibly fractional, and truncated before
					// conversion. For example, "12.7" becomes 12, which is 12000 ms before
					// formatting.
					if (!StringUtils.isEmpty(ts.getTm())) {
						String tm = FormatUitl.getTimeFromMillisecond(Double.valueOf(ts.getTm()).longValue() * 1000);
						if (!StringUtils.isEmpty(tm)) {
							holder.tv_tm.setText(tm);
						}
					} else {
						holder.tv_tm.setText("");
					}
				// The divider is shown under every row except the last.
				if (position < msgs.size()-1) {
					holder.v_line_s.setVisibility(View.VISIBLE);
				}else{
					holder.v_line_s.setVisibility(View.GONE);
				}
			} else {
				return;
			}
		}
	}
	/**
	 * Opens the location detail screen with the whole message as a Serializable extra. Null
	 * arguments do nothing.
	 */
	static void pushToDetail(GMsg msg, RecommentThemeAct act) {
		if (msg == null || act == null) {
			return;
		}

		Bundle b = new Bundle();
		b.putSerializable("msg", msg);
		Intent intent = new Intent(act, LocationDetailAct.class);
		intent.putExtras(b);
		act.startActivity(intent);
	}

	/**
	 * Holds the row's views so recycled rows skip findViewById. The file field keeps the last
	 * local image checked for a single-image post.
	 */
	public class ViewHolder {
		public ImageView iv_head,  iv_photo_1;
		public TextView tv_name, tv_comment_text_limit, tv_comment_all, tv_comment_show_all, tv_date,tv_desc_location,tv_size,tv_tm;
		public File file;
		public MyGridView gv_photo;
		public LinearLayout ll_discuss, ll_share, ll_fv, ll_loading,ll_loc,ll_into_group;
		public ImageView iv_fv, iv_roll;
		public TextView tv_fv_cnt;
		public LinearLayout ll_share_fv;
		public LinearLayout ll_replys;
		public View v_line_s;
		public LinearLayout ll_left_audio_dis_id;// 左边的语音
		public ImageView iv_left_audio_speeker_id;// 是否播放
		public TextView tv_left_audio_time_id;// 左边的语音播放时间
		public RelativeLayout rl_play;
		public ImageView iv_video_pic, iv_video_play;
		private ImageView iv_play_pause;
		private RelativeLayout fl_play_progress;
		private RoundProgressBar progressBar;
		RecommentTripImageGridAdapter tigAdapter;
	}

	/**
	 * Switches the row to its progress overlay at once, then asks a local broadcast receiver to
	 * download the message's video in "global" mode.
	 */
	private static void DownType(RecommentThemeAct act,GMsg msg,final ViewHolder holder) {
		holder.iv_video_play.setVisibility(View.GONE);
		if(holder.fl_play_progress != null){
			holder.fl_play_progress.setVisibility(View.VISIBLE);
		}
		Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_VIDEO_DOWN");
		intent.putExtra("type", "TYPE_SHARE_VIDEO");
		intent.putExtra("dType", "global");
		intent.putExtra("msg", msg);
		LocalBroadcastManager.getInstance(act).sendBroadcast(intent);

	}
    /**
     * Asks the user to confirm a video download of the given size, and calls DownType only on
     * confirm. The url parameter is not used in the body.
     */
    private static void showDownDialog(final RecommentThemeAct act, final GMsg msg, final ViewHolder holder, String size, final String url) {
        final AlertDialog downDialog = new AlertDialog.Builder(act).create();
        // The dialog is shown before its content view is set, because AlertDialog installs its own
        // layout when shown and would replace content set earlier. The transparent background lets
        // the custom layout supply its own.
        downDialog.show();
        downDialog.getWindow().setContentView(R.layout.dialog_confirm);
        downDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        TextView tv_content = (TextView) downDialog.findViewById(R.id.tv_content);
        TextView tv_cancel = (TextView) downDialog.getWindow().findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) downDialog.getWindow().findViewById(R.id.tv_sure);
        tv_sure.setText(R.string.lb_sure);
        tv_cancel.setText(R.string.lb_cancel);
        tv_content.setText(act.getString(R.string.msg_down_vedio_tip, size));
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downDialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				DownType(act,msg,holder);
				downDialog.dismiss();
            }
        });
    }
	/**
	 * Fills the container with one inflated row per reply. Processing stops at the first null
	 * reply, so replies after it are not shown.
	 */
	private void setReply(LinearLayout ll, List<TsRp> rps, int position) {
		int size = rps.size();
		ll.removeAllViews();
		for (int i = 0; i < size; i++) {
			TsRp rp = rps.get(i);
			if (rp == null) {
				break;
			}

			View vReply = mInflater.inflate(R.layout.list_item_comment_reply, null);
			TextView tv_reply = (TextView) vReply.findViewById(R.id.tv_reply);

			String name ="";
			if (!StringUtils.isEmpty(rp.getMn())) {
				name = rp.getMn();
			}
			if (user != null && !StringUtils.isEmpty(user.getUoid()) && !StringUtils.isEmpty(rp.getOid()) && user.getUoid().equals(rp.getOid())) {
				name = mContext.getString(R.string.lb_mine);
			}

			tv_reply.setTag(rp);
			// A reply with empty text leaves the inflated row's default text. Its tag still holds
			// the reply, which the span listeners read.
			if (!StringUtils.isEmpty(rp.getTxt())) {
				// The login user is read from the database again for each reply rather than taken
				// from the cached field.
				tv_reply.setText(getClickableSpan(rp,position,i,act,UserProfileDao.getLoginUserInfo(mApp.db)));
			}
			// LinkMovementMethod is needed for the ClickableSpans in the text to receive taps.
			tv_reply.setMovementMethod(LinkMovementMethod.getInstance());
			ll.addView(vReply);
		}
	}
	/**
	 * Builds "name: text", or "name" + lb_comment_reply + "target: text" when the reply has a
	 * target oid and name. Each name becomes a clickable, colored span and the rest opens the
	 * reply input. Names resolve to "mine" for the login user, then to the contact's note when one
	 * exists, then to the name carried by the reply.
	 */
	private SpannableString getClickableSpan(final TsRp rp, int position,final int index,final RecommentThemeAct act,LoginUser user) {
		String nm ="";
		String nmRel = null;
		String content;
		SpannableString spanableInfo;
		if (rp != null && rp.getOidRel() != null && rp.getMnRel() != null) {
			if (user != null && !StringUtils.isEmpty(user.getUoid()) && !StringUtils.isEmpty(rp.getOid()) && user.getUoid().equals(rp.getOid())) {
				nm = act.getString(R.string.lb_mine);
			}else{
				Contact contact = ContactDao.getContactByOid(mApp.db,rp.getOid());
				if (contact != null) {
					if (contact.getNote() != null) {
						nm = contact.getNote();
					} else {
						nm = rp.getMn();
					}
				}else{
					nm = rp.getMn();
				}
			}
			if (user != null && !StringUtils.isEmpty(user.getUoid()) && !StringUtils.isEmpty(rp.getOidRel()) && user.getUoid().equals(rp.getOidRel())) {
				nmRel = act.getString(R.string.lb_mine);
			}else{
				Contact contact = ContactDao.getContactByOid(mApp.db,rp.getOidRel());
				if (contact != null) {
					if (contact.getNote() != null) {
						nmRel = contact.getNote();
					} else {
						nmRel = rp.getMnRel();
					}
				}else{
					nmRel = rp.getMnRel();
				}
			}
			// The name in the reply may be null, so it is replaced with "" to keep the text and
			// span offsets valid.
			if (nm == null) {
				nm = "";
			}
			content = nm + act.getString(R.string.lb_comment_reply) + nmRel + "："+rp.getTxt();
			spanableInfo = new SpannableString(content);



		}else{
			if (user != null && !StringUtils.isEmpty(user.getUoid()) && !StringUtils.isEmpty(rp.getOid()) && user.getUoid().equals(rp.getOid())) {
				nm = act.getString(R.string.lb_mine);
			}else{
				Contact contact = ContactDao.getContactByOid(mApp.db,rp.getOid());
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
			if (nm == null) {
				nm = "";
			}
			content = nm   + "："+rp.getTxt();
			spanableInfo = new SpannableString(content);
		}
		 // A ClickableSpan gets the TextView as its view, so getTag returns the TsRp set on it in
		 // setReply, not the rp captured here.
		 replyNameCilck= new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TsRp rp = (TsRp) v.getTag();
					Intent intent = new Intent(act, FriendInfoAct.class);
					intent.putExtra("oid", rp.getOid());
					act.startActivity(intent);
				}};
		 relNameCilck= new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TsRp rp = (TsRp) v.getTag();
				Intent intent = new Intent(act, FriendInfoAct.class);
				intent.putExtra("oid", rp.getOidRel());
				act.startActivity(intent);
			}};
		 replyContentCilck= new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TsRp rp = (TsRp) v.getTag();
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					act.inputCmt(rp, position, v, location[1]);
				}};
		// The offsets assume lb_comment_reply is exactly two characters. For example, with "Ann"
		// and "Bo" the name spans 0–3, the target name 5–7, and the reply-text span runs from 7 to
		// the end, taking in the colon.
		if (rp != null && rp.getOidRel() != null && rp.getMnRel() != null) {
			int name_start = 0;
			int name_end = name_start +nm.length();
			spanableInfo.setSpan(new Clickable(replyNameCilck), name_start, name_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new ForegroundColorSpan(act.getResources().getColor(R.color.color_576b95)), name_start, name_end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			int rel_name_start = name_end+2;
			int rel_name_end =  rel_name_start+nmRel.length();
			spanableInfo.setSpan(new Clickable(relNameCilck), rel_name_start, rel_name_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new ForegroundColorSpan(act.getResources().getColor(R.color.color_576b95)), rel_name_start, rel_name_end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new Clickable(replyContentCilck), nm.length()+2+nmRel.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new ForegroundColorSpan(act.getResources().getColor(R.color.color_000000)), nm.length()+2+nmRel.length(), content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


		}else{
			// Without a target the text span starts right after the name, e.g. at 3 for "Ann", and
			// runs to the end.
			int name_start = 0;
			int name_end = name_start+nm.length();
			//点击进入个人信息
			spanableInfo.setSpan(new Clickable(replyNameCilck), name_start, name_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			//设置字体颜色
			spanableInfo.setSpan(new ForegroundColorSpan(act.getResources().getColor(R.color.color_576b95)), name_start, name_end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			//点击回复评论进入评论框
			spanableInfo.setSpan(new Clickable(replyContentCilck), name_end, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new ForegroundColorSpan(act.getResources().getColor(R.color.color_000000)), name_end, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return spanableInfo;
	}

	/**
	 * Delegates to LoadChatDataUtils with the hosting activity.
	 */
	private void enterLiveRoom(String gno) {
		LoadChatDataUtils.enterRoom(act, gno);
	}

	/**
	 * Wraps a plain click listener as a ClickableSpan. Its onClick(View) satisfies both types at
	 * once.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}
		/**
		 * Keeps the link color from the base class but drops the underline. The
		 * ForegroundColorSpans added alongside set the visible colors.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			//去掉下划线
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Starts LogShareService to record an action of the given type ("open_img", "open_video",
	 * "open_voice", "open_nav") for the message. Nothing is logged without a mid, and tid is added
	 * only when non-null.
	 */
	private static void logShareAction(RecommentThemeAct act, String mid, String tp, String tid) {
		if (StringUtils.isEmpty(mid)) {
			return;
		}

		Intent intent = new Intent(act, LogShareService.class);
		intent.putExtra("mid", mid);
		intent.putExtra("tp", tp);
		if (tid != null) {
			intent.putExtra("tid", tid);
		}
		act.startService(intent);
	}
}
