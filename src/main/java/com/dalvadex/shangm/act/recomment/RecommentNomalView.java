/*
 * Binds one shared-trip message (a GMsg with its TripShare) into a reused list row, and wires each
 * tap back to the hosting screen. nomalTripShareFillData resets the row and then fills it in
 * order: author head and name, collapsible body text, one image or an image grid, an optional
 * voice clip, a live-group entry, replies, the like count, and the like, share and comment
 * buttons. The host is passed in as an Object and tested with instanceof, so RecommentAct,
 * BestGroupChatAct and GoodsIntroduceAct each get their own calls and other hosts get none. The
 * fields mContext, mInflater and msg are set at bind time, and setReply, getClickableSpan,
 * logShareAction and updateFv read them, so those methods rely on a bind having run first. Several
 * clicks also start logging services and replace the USER_OID_TRIPSHARE config entry in the local
 * database.
 */
package com.dalvadex.shangm.act.recomment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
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
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallAct;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallUtils;
import com.dalvadex.shangm.act.recomment.theme.RecommentThemeAct;
import com.dalvadex.shangm.act.share.ShareForPullAct;
import com.dalvadex.shangm.act.view.LinkMovementClickMethod;
import com.dalvadex.shangm.act.view.MyRcmtGridView;
import com.dalvadex.shangm.act.web.TourNewsWebActivity;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.model.AppConfig;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.TripShare;
import com.dalvadex.shangm.model.msg.TsRp;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.model.picwall.PicWallResp;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.service.LogActionService;
import com.dalvadex.shangm.service.LogShareService;
import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.utils.TextUrlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * Holds the views of one recycled row; every listener is set again on each bind, and most read
 * their message from a view tag, so a reused holder acts on the message it was last bound to.
 */
public class RecommentNomalView extends RecyclerView.ViewHolder {
    public ImageView iv_head;
    public TextView tv_name;
    public TextView tv_comment_all;
    public TextView tv_comment_show_all;
    public ImageView iv_photo_1;
    public MyRcmtGridView gv_photo;
    public View v_line_s;
    public LinearLayout ll_fv;
    public TextView tv_fv_cnt;
    public LinearLayout ll_discuss;
    public LinearLayout ll_share;
    public ImageView iv_fv;
    public LinearLayout ll_share_fv;
    public LinearLayout ll_replys;
    public LinearLayout ll_into_group;
    LinearLayout ll_left_audio_dis_id;
    ImageView iv_left_audio_speeker_id;
    TextView tv_left_audio_time_id;
    TextView tv_more_left;
    public LinearLayout ll_bottom;
    public View view_bottom;
    RecommentTripImageGridAdapter tigAdapter;
    public File file;
    public List<PicWall> pics;
    PicWallResp pwr;
    /**
     * Maps an image URL or path to its position in pics, so a tapped image can open the picture
     * wall at that position.
     */
    public Map<String, Integer> picIdexMap;
    DisplayImageOptions options;
    DisplayImageOptions head_options;
    /**
     * Most body lines shown while the text is collapsed; it is reset to 6 on every bind, before
     * the collapse check reads it.
     */
    int lines = 6;
    Context mContext;
    private LayoutInflater mInflater;
    public GMsg msg;
    ImageView iv_audio_play;
    /**
     * Hold the listeners built by the most recent getClickableSpan call; each reply overwrites
     * them, so after setReply they belong to the last reply.
     */
    View.OnClickListener relNameCilck;
    View.OnClickListener replyContentCilck;
    View.OnClickListener replyNameCilck;

    /**
     * Looks every child view up once, so binds don't repeat findViewById; pics and picIdexMap
     * start empty so they are never null before a bind fills them.
     */
    public RecommentNomalView(View view) {
        super(view);
        iv_head = (ImageView) view.findViewById(R.id.iv_head);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_comment_all = (TextView) view.findViewById(R.id.tv_comment_all);
        tv_comment_show_all = (TextView) view.findViewById(R.id.tv_comment_show_all);
        iv_photo_1 = (ImageView) view.findViewById(R.id.iv_photo_1);
        gv_photo = (MyRcmtGridView) view.findViewById(R.id.gv_photo);
        v_line_s = view.findViewById(R.id.v_line_s);
        ll_fv = (LinearLayout) view.findViewById(R.id.ll_fv);
        tv_fv_cnt = (TextView) view.findViewById(R.id.tv_fv_cnt);
        ll_discuss = (LinearLayout) view.findViewById(R.id.ll_discuss);
        ll_share = (LinearLayout) view.findViewById(R.id.ll_share);
        iv_fv = (ImageView) view.findViewById(R.id.iv_fv);
        ll_share_fv = (LinearLayout) view.findViewById(R.id.ll_share_fv);
        ll_replys = (LinearLayout) view.findViewById(R.id.ll_replys);
        ll_into_group = (LinearLayout) view.findViewById(R.id.ll_into_group);
        ll_left_audio_dis_id = (LinearLayout) view.findViewById(R.id.ll_left_audio_dis_id);
        iv_left_audio_speeker_id = (ImageView) view.findViewById(R.id.iv_left_audio_speeker_id);
        tv_left_audio_time_id = (TextView) view.findViewById(R.id.tv_left_audio_time_id);
        tv_more_left = (TextView) view.findViewById(R.id.tv_more_left);
        ll_bottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
        view_bottom = view.findViewById(R.id.view_bottom);
        pics = new ArrayList<PicWall>();
        picIdexMap = new HashMap<String, Integer>();
        iv_audio_play = (ImageView) view.findViewById(R.id.iv_audio_play);
    }

    /**
     * Fills the row for one message; nothing is reset or rebound when ts is null, so the row keeps
     * whatever it showed before. The steps run in a fixed order: visibilities that later steps
     * depend on are cleared first, then each section sets its own views and listeners. A return in
     * the image step would skip audio, group, replies and buttons. The uoid parameter is not read
     * here; options and head_options are passed through to the image loader and grid adapter.
     */
    public void nomalTripShareFillData(final Context mContext, String uoid, final Object act, ImageLoader mLoader, final GMsg msg, final LoginUser user, final int position, final TripShare ts, DisplayImageOptions options, DisplayImageOptions head_options) {
        if (ts != null) {
            this.mContext = mContext;
            mInflater = LayoutInflater.from(mContext);
            this.msg = msg;
            // One database handle is taken here and captured by every listener below, so clicks
            // read login, contact and config rows through it.
            final DbManager db = x.getDb(MyApp.daoConfig);
            // The single image, the grid and the text toggle start hidden; the holder is reused,
            // so without this reset a row with no images could still show the previous row's
            // pictures.
            iv_photo_1.setVisibility(View.GONE);
            gv_photo.setVisibility(View.GONE);
            tv_comment_show_all.setVisibility(View.GONE);
            // The head and name listeners read the message from the tag instead of a captured
            // variable, so they always open the profile of the current message.
            iv_head.setTag(msg);
            if (!StringUtils.isEmpty(msg.getImg())) {
                String headUrl = StringUtils.getThumbBmpUrl(msg.getImg());
                mLoader.displayImage(headUrl, iv_head, head_options);
            } else {
                iv_head.setImageResource(R.drawable.head_no);
            }
            // deal head click
            iv_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GMsg gm = (GMsg) v.getTag();
                    if (gm != null) {
                        String token_type = null;
                        LoginResponse loginResponse = LoginDao.getLoginInfo(db);
                        if (loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type())) {
                            token_type = loginResponse.getToken_type();
                        }
                        // A missing login row or an empty token type counts as a normal user here,
                        // so the profile opens; only the exact token type "anony" is redirected.
                        if (token_type != null && "anony".equals(token_type)) {
                            IntentUtils.enterLogin(mContext);
                        } else {
                            Intent intent = new Intent(mContext, FriendInfoAct.class);
                            intent.putExtra("oid", gm.getOid());
                            mContext.startActivity(intent);
                        }

                        //  deal friend info statistic
                        if (msg.getOid() != null) {
                            Intent intent1 = new Intent(mContext, ClickActionTraceService.class);
                            intent1.putExtra("act", "TAP_HEAD_TJ");
                            intent1.putExtra("ext", msg.getOid());
                            mContext.startService(intent1);
                        }
                    }
                }
            });
            tv_name.setTag(msg);
            // A name from the message wins. When it is empty and the message belongs to the
            // signed-in user, that user's own name is shown instead; otherwise the name is cleared
            // and made unclickable.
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
                                IntentUtils.enterLogin(mContext);
                            } else {
                                Intent intent = new Intent(mContext, FriendInfoAct.class);
                                intent.putExtra("oid", gm.getOid());
                                mContext.startActivity(intent);
                            }
                            //  deal friend info statistic
                            if (msg.getOid() != null) {
                                Intent intent1 = new Intent(mContext, ClickActionTraceService.class);
                                intent1.putExtra("act", "TAP_HEAD_TJ");
                                intent1.putExtra("ext", msg.getOid());
                                mContext.startService(intent1);
                            }
                        }
                    }
                });
                tv_name.setText(msg.getNm());
            } else {
                // Applies only when user, both oids and the uids are non-empty and equal; any null
                // or empty value falls through to the blank name.
                if (user != null && !StringUtils.isEmpty(msg.getOid()) && !StringUtils.isEmpty(user.getUoid()) && user.getUoid().equals(msg.getOid())) {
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
                                    IntentUtils.enterLogin(mContext);
                                } else {
                                    Intent intent = new Intent(mContext, FriendInfoAct.class);
                                    intent.putExtra("oid", gm.getOid());
                                    mContext.startActivity(intent);
                                }
                                //  deal friend info statistic
                                if (msg.getOid() != null) {
                                    Intent intent1 = new Intent(mContext, ClickActionTraceService.class);
                                    intent1.putExtra("act", "TAP_HEAD_TJ");
                                    intent1.putExtra("ext", msg.getOid());
                                    mContext.startService(intent1);
                                }
                            }
                        }
                    });
                    tv_name.setText(user.getNm());
                } else {
                    // The listener is removed explicitly because the holder may still carry one
                    // from an earlier row.
                    tv_name.setOnClickListener(null);
                    tv_name.setText("");
                }
            }
            if (ts != null) {
                lines = 6;
                // State 0 means this message's text has never been measured. Line count is only
                // known after layout, so a one-shot pre-draw listener measures it and stores the
                // result. Later binds then read the saved state through the switch and skip
                // measuring.
                if (msg != null && msg.getShowAllState() == 0) {
                    tv_comment_all.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself first so it runs for a single frame;
                            // otherwise it would measure and write to the database before every
                            // draw.
                            tv_comment_all.getViewTreeObserver().removeOnPreDrawListener(this);
                            // Example: a body that lays out in 9 lines exceeds 6, so it is clamped
                            // to 6 lines and the toggle appears; a 4-line body hides the toggle.
                            if (tv_comment_all.getLineCount() > lines) {
                                tv_comment_all.setMaxLines(lines);
                                tv_comment_show_all.setVisibility(View.VISIBLE);
                                tv_comment_show_all.setText("\u5168\u6587");
                                // up state
                                msg.setShowAllState(Const.TS_TEXT_SHOWALL);
                                MsgDao.updateShowAllStateByMid(db, msg.getGno(), msg.getMid(), Const.TS_TEXT_SHOWALL);
                            } else {
                                tv_comment_show_all.setVisibility(View.GONE);
                                // up state
                                msg.setShowAllState(Const.TS_TEXT_NO_SHOWALL);
                                MsgDao.updateShowAllStateByMid(db, msg.getGno(), msg.getMid(), Const.TS_TEXT_NO_SHOWALL);
                            }
                            // Returning true lets this frame draw; the text set below is already
                            // in the view by then, because pre-draw runs after this bind returns.
                            return true;
                        }
                    });

                } else {
                    // The switch tests the stored values 1 and 2 by literal; 1 clamps and shows
                    // the toggle, and every other value hides it.
                    switch (msg.getShowAllState()) {
                        case 1:
                            tv_comment_all.setMaxLines(lines);
                            tv_comment_show_all.setVisibility(View.VISIBLE);
                            tv_comment_show_all.setText("\u5168\u6587");
                            break;
                        case 2:
                            tv_comment_show_all.setVisibility(View.GONE);
                            break;
                        default:
                            tv_comment_show_all.setVisibility(View.GONE);
                            break;
                    }
                }
                if (!StringUtils.isEmpty(ts.getCon())) {
                    SpannableString s = new SpannableString(ts.getCon());
                    // TextUrlUtil colours the linkable parts and calls back with a string that
                    // carries a marker. The marker picks the action and is removed to leave the
                    // payload: a theme title, a web URL or a phone number.
                    TextUrlUtil.dealContent(s, tv_comment_all, R.color.color_3f7ecc, null, new TextUrlUtil.OnClickString() {
                        @Override
                        public void OnClick(String s) {
                            // The theme screen gets the title, and it gets the group number only
                            // when the message has one.
                            if (s.contains("subject111")) {
                                String str = s.replace("subject111", "");
                                Intent intent = new Intent(mContext, RecommentThemeAct.class);
                                if (!StringUtils.isEmpty(msg.getGno())) {
                                    intent.putExtra("gno", msg.getGno());
                                }
                                intent.putExtra("title", str);
                                mContext.startActivity(intent);
                            } else if (s.contains("link111")) {
                                String str = s.replace("link111", "");
                                Intent bindIntent = new Intent(mContext, TourNewsWebActivity.class);
                                bindIntent.putExtra("url", str);
                                bindIntent.putExtra("hideShare", "Y");
                                mContext.startActivity(bindIntent);
                            } else if (s.contains("link112")) {
                                String str = s.replace("link112", "");
                                Intent bindIntent = new Intent(mContext, TourNewsWebActivity.class);
                                bindIntent.putExtra("url", str);
                                bindIntent.putExtra("hideShare", "Y");
                                mContext.startActivity(bindIntent);
                            } else if (s.contains("fixphone111")) {
                                String str = s.replace("fixphone111", "");
                                // ACTION_DIAL with a tel: URI opens the dialer with the number
                                // filled in; it does not place the call.
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                Uri data = Uri.parse("tel:" + str);
                                intent.setData(data);
                                mContext.startActivity(intent);
                            } else if (s.contains("fixphone112")) {
                                String str = s.replace("fixphone112", "");
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                Uri data = Uri.parse("tel:" + str);
                                intent.setData(data);
                                mContext.startActivity(intent);
                            }
                        }
                    });
                    // The body is clamped to the collapsed height on every bind, whatever the
                    // stored state, so a recycled row never starts expanded.
                    tv_comment_all.setMaxLines(lines);
                    // The raw text is kept in the tag so the click below can pass the whole body,
                    // not only the clamped part, to the full-text screen.
                    tv_comment_all.setTag(ts.getCon());

                    tv_comment_show_all.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The toggle's own text is its state: the first label means collapsed
                            // and the second means expanded. Changing either label text here or
                            // above breaks the comparison.
                            if (((String) ((TextView) v).getText()).equals("\u5168\u6587")) {
                                // Integer.MAX_VALUE removes the line limit; collapsing restores
                                // the limit of 6.
                                tv_comment_all.setMaxLines(Integer.MAX_VALUE);
                                tv_comment_show_all.setText("\u6536\u8d77");
                                // Only expanding is counted, once per tap, and only when the
                                // message has an id.
                                ts.setShowAllText(true);
                                //  deal msg statistic
                                if (msg.getMid() != null) {
                                    Intent intent1 = new Intent(mContext, ClickActionTraceService.class);
                                    intent1.putExtra("act", "TJ_IN");
                                    intent1.putExtra("ext", msg.getMid());
                                    mContext.startService(intent1);
                                }
                            } else {
                                tv_comment_all.setMaxLines(lines);
                                tv_comment_show_all.setText("\u5168\u6587");
                                ts.setShowAllText(false);
                            }
                        }
                    });
                    // Tapping the body opens the whole text on a separate screen and counts the
                    // view.
                    tv_comment_all.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getTag().toString() != null) {
                                Intent webIntent = new Intent(mContext, MsgConViewAct.class);
                                webIntent.putExtra("txt", v.getTag().toString());
                                mContext.startActivity(webIntent);
                            }
                            //  deal msg statistic
                            if (msg.getMid() != null) {
                                Intent intent1 = new Intent(mContext, ClickActionTraceService.class);
                                intent1.putExtra("act", "TJ_IN");
                                intent1.putExtra("ext", msg.getMid());
                                mContext.startService(intent1);
                            }
                        }
                    });
                } else {
                    // With no body, the tag and listener are cleared so a recycled row doesn't
                    // open the previous message's text.
                    tv_comment_all.setText("");
                    tv_comment_all.setTag(null);
                    tv_comment_all.setOnClickListener(null);
                }
                // Server image URLs take priority over local paths, which are used only when no
                // URL list exists; with neither, the list is empty and goes to the grid branch
                // below.
                List<String> imgs = null;
                if (ts.getImgs() != null && ts.getImgs().size() > 0) {
                    imgs = ts.getImgs();
                } else {
                    if (ts.getPaths() != null && ts.getPaths().size() > 0) {
                        imgs = ts.getPaths();
                    } else {
                        imgs = new ArrayList<>();
                    }
                }
                // One image gets the large single view; any other count, zero included, uses the
                // three-column grid, and with zero the grid is shown with no cells.
                if (imgs != null && imgs.size() == 1) {
                    if (StringUtils.isHttp(imgs.get(0))) {
                        String thumbUrl = StringUtils.getThumbBmpUrl(imgs.get(0));
                        mLoader.displayImage(thumbUrl, iv_photo_1, options);
                    } else {
                        file = new File(imgs.get(0));
                        if (file.exists()) {
                            mLoader.displayImage("file://" + imgs.get(0), iv_photo_1, options);
                        } else {
                            iv_photo_1.setImageResource(R.drawable.head_no);
                        }
                    }
                    iv_photo_1.setVisibility(View.VISIBLE);
                    gv_photo.setVisibility(View.GONE);
                    // The tag holds the original URL or path, not the thumbnail URL, so it can be
                    // found in picIdexMap.
                    iv_photo_1.setTag(imgs.get(0));
                    iv_photo_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String u = v.getTag().toString();
                            // The picture list is rebuilt from the whole message when tapped, not
                            // reused from the bind, so it always matches the current message.
                            pics = new ArrayList<PicWall>();
                            picIdexMap = new HashMap<String, Integer>();
                            PicWallUtils.setPicWallFromMsgTripShare(msg, pics, picIdexMap);
                            // This local broadcast goes out before the picture wall opens, so
                            // in-app receivers hear of the tap first.
                            Intent intentPic1 = new Intent("com.dalvadex.shangm.action.ACTION_MSG_SINGLE_PIC_GLOBAL");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentPic1);
                            pwr = new PicWallResp();
                            pwr.setPics(pics);
                            Intent intent = new Intent(mContext, PicWallAct.class);
                            intent.putExtra("pics", pwr);
                            // The start index is added only when the tapped URL is in the map;
                            // otherwise PicWallAct gets no index extra.
                            if (!StringUtils.isEmpty(u)) {
                                if (picIdexMap.containsKey(u)) {
                                    intent.putExtra("index", picIdexMap.get(u));
                                }
                            }
                            intent.putExtra("type", "TYPE_SHARE");
                            mContext.startActivity(intent);

                            // Share logging runs only for the two feed hosts; the trace count
                            // below runs for every host when the message has an id.
                            if (act instanceof RecommentAct) {
                                logShareAction(msg.getMid(), "open_img", msg.getOid());
                            } else if (act instanceof BestGroupChatAct) {
                                logShareAction(msg.getMid(), "open_img", msg.getOid());
                            }
                            //  deal msg statistic
                            if (msg.getMid() != null) {
                                Intent intent1 = new Intent(mContext, ClickActionTraceService.class);
                                intent1.putExtra("act", "TJ_IN");
                                intent1.putExtra("ext", msg.getMid());
                                mContext.startService(intent1);
                            }
                        }
                    });
                } else if (imgs != null) {
                    // Four images get an empty entry at index 2, so in three columns [a,b,c,d]
                    // becomes [a,b,"",c,d]: a and b on the first row with a blank third cell, c
                    // and d on the second.
                    if (imgs.size() == 4) {
                        imgs.add(2, "");
                    }
                    pics = new ArrayList<PicWall>();
                    picIdexMap = new HashMap<String, Integer>();
                    // pics and picIdexMap are filled from the whole message and given to the
                    // adapter, so a tap in the grid can open the picture wall at the right image.
                    PicWallUtils.setPicWallFromMsgTripShare(msg, pics, picIdexMap);

                    gv_photo.setNumColumns(3);
                    iv_photo_1.setVisibility(View.GONE);
                    tigAdapter = new RecommentTripImageGridAdapter(act, mContext, msg, imgs, options, pics, picIdexMap, "TYPE_SHARE");
                    gv_photo.setAdapter(tigAdapter);
                    gv_photo.setVisibility(View.VISIBLE);
                    gv_photo.setTag(imgs);
                } else {
                    return;
                }
                // The voice block is hidden first and shown only when the share has a voice clip,
                // so recycled rows don't keep another message's player.
                ll_left_audio_dis_id.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(ts.getVc())) {
                    //deal audio in trip share
                    ll_left_audio_dis_id.setVisibility(View.VISIBLE);
                    // A message whose isPlay is 1 is playing, so the row shows the pause icon and
                    // starts the speaker animation; any other value resets to the idle icon.
                    if (1 == msg.getIsPlay()) {
                        iv_audio_play.setImageResource(R.drawable.icon_chat_audio_pause);
                        iv_left_audio_speeker_id.setImageResource(R.drawable.anim_audio_share_speeker);
                        ((AnimationDrawable) iv_left_audio_speeker_id.getDrawable()).start();
                    } else {
                        iv_audio_play.setImageResource(R.drawable.icon_chat_a_p);
                        iv_left_audio_speeker_id.setAnimation(null);
                        iv_left_audio_speeker_id.setImageResource(R.drawable.icon_voice_1);
                    }
                    // The clip length is shown as the second count followed by two apostrophes,
                    // e.g. 12 becomes 12''.
                    tv_left_audio_time_id.setText(ts.getSec() + "''");
                    // Playback belongs to the host screen; the row only forwards the share and
                    // message. The two feed hosts also log the play, and only RecommentAct also
                    // counts it through the trace service.
                    ll_left_audio_dis_id.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (act instanceof RecommentAct) {
                                RecommentAct recommentFmt = (RecommentAct) act;
                                recommentFmt.playAudio(ts, msg);
                                //  deal audio statistic
                                logShareAction(msg.getMid(), "open_voice", msg.getOid());
                                //  deal msg statistic
                                if (msg.getMid() != null) {
                                    Intent intent1 = new Intent(mContext, ClickActionTraceService.class);
                                    intent1.putExtra("act", "TJ_IN");
                                    intent1.putExtra("ext", msg.getMid());
                                    mContext.startService(intent1);
                                }
                            } else if (act instanceof BestGroupChatAct) {
                                BestGroupChatAct bestGroupChatAct = (BestGroupChatAct) act;
                                bestGroupChatAct.playAudio(ts, msg);
                                logShareAction(msg.getMid(), "open_voice", msg.getOid());
                            } else if (act instanceof GoodsIntroduceAct) {
                                GoodsIntroduceAct goodsIntroduceAct = (GoodsIntroduceAct) act;
                                goodsIntroduceAct.playAudio(ts, msg);
                            }
                        }
                    });
                } else {
                    ll_left_audio_dis_id.setVisibility(View.GONE);
                }
                // The join button appears only when the share names a live group; the group number
                // rides in the tag so the click reads the current value.
                if (!StringUtils.isEmpty(ts.getLiveGno())) {
                    ll_into_group.setTag(ts.getLiveGno());
                    ll_into_group.setVisibility(View.VISIBLE);
                } else {
                    ll_into_group.setVisibility(View.GONE);
                }
                // The listener is set even while hidden. On tap it asks the host to enter the
                // room, then records the share author under USER_OID_TRIPSHARE.
                ll_into_group.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String gno = (String) view.getTag();
                        enterLiveRoom(gno, act);

                        //  save data into db
                        if (SyConfigDao.getData(db, "USER_OID_TRIPSHARE") != null) {
                            SyConfigDao.delete(db, "USER_OID_TRIPSHARE");
                        }
                        AppConfig conf = new AppConfig();
                        conf.setConfKey("USER_OID_TRIPSHARE");
                        if (ts != null && !StringUtils.isEmpty(ts.getOid())) {
                            conf.setConfVal(ts.getOid());
                        }
                        SyConfigDao.save(db, conf);
                    }
                });
                ll_replys.setTag(msg);
                // Replies are drawn only when the list is non-empty; the container is hidden
                // otherwise so a recycled row shows none.
                if (msg.getRps() != null && msg.getRps().size() > 0) {
                    setReply(ll_replys, msg.getRps(), position, act, user, db);
                    ll_replys.setVisibility(View.VISIBLE);
                } else {
                    ll_replys.setVisibility(View.GONE);
                }
                tv_fv_cnt.setTag(msg);

                // Counts above 999 are capped for display: 1000 shows "999+", 999 shows "999".
                if (msg.getFvr() > 999) {
                    tv_fv_cnt.setText("999+");
                } else {
                    tv_fv_cnt.setText(String.valueOf(msg.getFvr()));
                }

                // "Y" in bf marks a message the user has already liked; it picks both the icon and
                // the count colour.
                if ("Y".equals(msg.getBf())) {
                    iv_fv.setImageResource(R.drawable.icon_chat_l_select);
                    tv_fv_cnt.setTextColor(mContext.getResources().getColor(R.color.color_7390F3));
                } else {
                    iv_fv.setImageResource(R.drawable.icon_chat_l);
                    tv_fv_cnt.setTextColor(mContext.getResources().getColor(R.color.color_E0DDDB));
                }
                ll_fv.setTag(msg);
                // The like button reads its message from the tag, which updateFv replaces with the
                // liked message.
                ll_fv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GMsg gm = (GMsg) v.getTag();
                        // A like is sent only once: an already-liked message skips updateFv, and
                        // there is no unlike. The config save and the click log below run either
                        // way.
                        if (!"Y".equals(gm.getBf())) {
                            updateFv(gm, position, act);
                        }
                        // save data into db
                        if (SyConfigDao.getData(db, "USER_OID_TRIPSHARE") != null) {
                            SyConfigDao.delete(db, "USER_OID_TRIPSHARE");
                        }
                        AppConfig conf = new AppConfig();
                        conf.setConfKey("USER_OID_TRIPSHARE");
                        if (ts != null && !StringUtils.isEmpty(ts.getOid())) {
                            conf.setConfVal(ts.getOid());
                        }
                        SyConfigDao.save(db, conf);

                        //  deal clicking statistic
                        Intent intent = new Intent(mContext, LogActionService.class);
                        intent.putExtra("act", "PHOTO_100001");
                        if (msg != null && !StringUtils.isEmpty(msg.getGno())) {
                            intent.putExtra("gno", msg.getGno());
                        }
                        if (msg != null && !StringUtils.isEmpty(msg.getGmid())) {
                            intent.putExtra("gmid", msg.getGmid());
                        }
                        if (ts != null && !StringUtils.isEmpty(ts.getSta())) {
                            intent.putExtra("sta", ts.getSta());
                        }
                        if (ts != null) {
                            intent.putExtra("lng", ts.getLng());
                            intent.putExtra("lat", ts.getLat());
                        }
                        mContext.startService(intent);
                    }
                });
                // deal share click
                ll_share.setTag(msg);
                // Sharing opens only for messages with an id. With a live group present, the
                // message's group number is set to that group before sending, which changes the
                // message object bound to this row.
                ll_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GMsg gm = (GMsg) v.getTag();
                        if (!StringUtils.isEmpty(gm.getMid())) {
                            Intent intent = new Intent(mContext, ShareForPullAct.class);
                            if (!StringUtils.isEmpty(ts.getLiveGno())) {
                                gm.setGno(ts.getLiveGno());
                            }
                            intent.putExtra("msg", gm);
                            intent.putExtra("type", "SHARE_TYPE_MSG");
                            mContext.startActivity(intent);
                        }
                        //save data into db
                        if (SyConfigDao.getData(db, "USER_OID_TRIPSHARE") != null) {
                            SyConfigDao.delete(db, "USER_OID_TRIPSHARE");
                        }
                        AppConfig conf = new AppConfig();
                        conf.setConfKey("USER_OID_TRIPSHARE");
                        if (ts != null && !StringUtils.isEmpty(ts.getOid())) {
                            conf.setConfVal(ts.getOid());
                        }
                        SyConfigDao.save(db, conf);

                        //  deal clicking statistic
                        Intent intent = new Intent(mContext, LogActionService.class);
                        intent.putExtra("act", "PHOTO_100001");
                        if (msg != null && !StringUtils.isEmpty(msg.getGno())) {
                            intent.putExtra("gno", msg.getGno());
                        }
                        if (msg != null && !StringUtils.isEmpty(msg.getGmid())) {
                            intent.putExtra("gmid", msg.getGmid());
                        }
                        if (ts != null && !StringUtils.isEmpty(ts.getSta())) {
                            intent.putExtra("sta", ts.getSta());
                        }
                        if (ts != null) {
                            intent.putExtra("lng", ts.getLng());
                            intent.putExtra("lat", ts.getLat());
                        }
                        mContext.startService(intent);
                    }
                });
                // deal discuss click
                ll_discuss.setTag(msg);
                // New comments on the message are started here by the host with no reply target;
                // tapping a reply passes that reply instead.
                ll_discuss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String token_type = null;
                        LoginResponse loginResponse = LoginDao.getLoginInfo(db);
                        if (loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type())) {
                            token_type = loginResponse.getToken_type();
                        }
                        // Anonymous users are sent to login and the author config is not saved,
                        // but the click is still logged below.
                        if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                            IntentUtils.enterLogin(mContext);
                        } else { // normal user
                            // The button's on-screen y position goes to the host, which can use it
                            // to place or scroll to the comment input.
                            int[] location = new int[2];
                            v.getLocationOnScreen(location);
                            if (act instanceof RecommentAct) {
                                RecommentAct recommentFmt = (RecommentAct) act;
                                recommentFmt.inputCmt(null, position, v, location[1]);
                            } else if (act instanceof BestGroupChatAct) {
                                BestGroupChatAct bestGroupChatAct = (BestGroupChatAct) act;
                                bestGroupChatAct.inputCmt(null, position, v, location[1]);
                            }
                            // save data into db
                            if (SyConfigDao.getData(db, "USER_OID_TRIPSHARE") != null) {
                                SyConfigDao.delete(db, "USER_OID_TRIPSHARE");
                            }
                            AppConfig conf = new AppConfig();
                            conf.setConfKey("USER_OID_TRIPSHARE");
                            if (ts != null && !StringUtils.isEmpty(ts.getOid())) {
                                conf.setConfVal(ts.getOid());
                            }
                            SyConfigDao.save(db, conf);
                        }
                        //  deal clicking statistic
                        Intent intent = new Intent(mContext, LogActionService.class);
                        intent.putExtra("act", "PHOTO_100001");
                        if (msg != null && !StringUtils.isEmpty(msg.getGno())) {
                            intent.putExtra("gno", msg.getGno());
                        }
                        if (msg != null && !StringUtils.isEmpty(msg.getGmid())) {
                            intent.putExtra("gmid", msg.getGmid());
                        }
                        if (ts != null && !StringUtils.isEmpty(ts.getSta())) {
                            intent.putExtra("sta", ts.getSta());
                        }
                        if (ts != null) {
                            intent.putExtra("lng", ts.getLng());
                            intent.putExtra("lat", ts.getLat());
                        }
                        mContext.startService(intent);
                    }
                });
                //deal msg options
                tv_more_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (act instanceof BestGroupChatAct) {
                            BestGroupChatAct bestGroupChatAct = (BestGroupChatAct) act;
                            bestGroupChatAct.showMoreDialog(msg);
                        }
                    }
                });
                // These visibilities are set only for the two named hosts and never reset
                // otherwise, so each host's rows keep one layout.
                if (act instanceof GoodsIntroduceAct) {
                    ll_bottom.setVisibility(View.GONE);
                    view_bottom.setVisibility(View.VISIBLE);
                } else if (act instanceof BestGroupChatAct) {
                    tv_more_left.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Sends one share action to LogShareService; nothing is sent when the message id is empty, and
     * the target id is added only when not null.
     */
    private void logShareAction(String mid, String tp, String tid) {
        if (!StringUtils.isEmpty(mid)) {
            // log the share action
            Intent intent = new Intent(mContext, LogShareService.class);
            intent.putExtra("mid", mid);
            intent.putExtra("tp", tp);
            if (tid != null) {
                intent.putExtra("tid", tid);
            }
            mContext.startService(intent);
        }
    }

    /**
     * Rebuilds the reply list from scratch for each bind: one inflated row per reply, with the
     * reply in its tag and clickable name and text spans.
     */
    private void setReply(LinearLayout ll, List<TsRp> rps, int position, Object act, LoginUser user, DbManager db) {
        int size = rps.size();
        // Old reply rows are removed first because the container is reused between messages.
        ll.removeAllViews();
        for (int i = 0; i < size; i++) {
            TsRp rp = rps.get(i);
            // A null reply ends the loop, so replies after it are not shown.
            if (rp == null) {
                break;
            }
            // Inflating with a null parent keeps the layout from attaching itself; the row is
            // added by hand below.
            View vReply = mInflater.inflate(R.layout.list_item_comment_reply, null);
            TextView tv_reply = (TextView) vReply.findViewById(R.id.tv_reply);
            tv_reply.setTag(rp);
            if (!StringUtils.isEmpty(rp.getTxt())) {
                tv_reply.setText(getClickableSpan(rp, position, i, user, db, act));
            }
            // Without a link movement method the spans would draw but not take taps.
            tv_reply.setMovementMethod(LinkMovementClickMethod.getInstance());
            // The index is copied to a final local so the long-press listener can report which
            // reply was pressed.
            final int finalI = i;
            tv_reply.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    TsRp rp = (TsRp) view.getTag();
                    if (act instanceof RecommentAct) {
                        RecommentAct recommentFmt = (RecommentAct) act;
                        recommentFmt.showClickCommentDialog(rp, position, finalI);
                    } else if (act instanceof BestGroupChatAct) {
                        BestGroupChatAct bestGroupChatAct = (BestGroupChatAct) act;
                        bestGroupChatAct.showClickCommentDialog(rp, position, finalI);
                    }
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
            ll.addView(vReply);
        }
    }

    /**
     * Builds the reply text: either "name", reply label, "other name", colon, text, or "name",
     * colon, text. It then marks each name and the text as separate tap targets.
     */
    private SpannableString getClickableSpan(TsRp rp, int position, int index, LoginUser user, DbManager db, Object act) {
        String content;
        String nm = "";
        String nmRel = null;
        // A reply addressed to someone has both a target oid and target name; only then is the
        // two-name form used.
        if (rp != null && rp.getOidRel() != null && rp.getMnRel() != null) {
            // Name choice, in order: the current user gets the "mine" label, a saved contact with
            // a note gets that note, and anyone else gets the name sent with the reply.
            if (user != null && !StringUtils.isEmpty(user.getUoid()) && !StringUtils.isEmpty(rp.getOid()) && user.getUoid().equals(rp.getOid())) {
                nm = mContext.getString(R.string.lb_mine);
            } else {
                Contact contact = ContactDao.getContactByOid(db, rp.getOid());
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
                nmRel = mContext.getString(R.string.lb_mine);
            } else {
                Contact contact = ContactDao.getContactByOid(db, rp.getOidRel());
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
            // The reply label sits between the two names; the span offsets below rely on its
            // length.
            content = nm + mContext.getString(R.string.lb_comment_reply) + nmRel + "：" + rp.getTxt();
        } else {
            if (user != null && !StringUtils.isEmpty(user.getUoid()) && !StringUtils.isEmpty(rp.getOid()) && user.getUoid().equals(rp.getOid())) {
                nm = mContext.getString(R.string.lb_mine);
            } else {
                Contact contact = ContactDao.getContactByOid(db, rp.getOid());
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
            // Without a target, the text is just the author name, a full-width colon and the reply
            // text.
            content = nm + "：" + rp.getTxt();
        }
        SpannableString spanableInfo = new SpannableString(content);
        // The span listeners get the reply TextView and read the reply from its tag, which
        // setReply set before calling here.
        View.OnClickListener replyNameCilck = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TsRp rp = (TsRp) v.getTag();
                Intent intent = new Intent(mContext, FriendInfoAct.class);
                intent.putExtra("oid", rp.getOid());
                mContext.startActivity(intent);
            }
        };
        this.replyNameCilck = replyNameCilck;
        View.OnClickListener relNameCilck = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TsRp rp = (TsRp) v.getTag();
                Intent intent = new Intent(mContext, FriendInfoAct.class);
                intent.putExtra("oid", rp.getOidRel());
                mContext.startActivity(intent);
            }
        };
        this.relNameCilck = relNameCilck;
        // Tapping the reply text starts a comment answering this reply, placed at the tapped
        // view's on-screen y.
        View.OnClickListener replyContentCilck = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TsRp rp = (TsRp) v.getTag();
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                if (act instanceof RecommentAct) {
                    RecommentAct recommentFmt = (RecommentAct) act;
                    recommentFmt.inputCmt(rp, position, v, location[1]);
                } else if (act instanceof BestGroupChatAct) {
                    BestGroupChatAct bestGroupChatAct = (BestGroupChatAct) act;
                    bestGroupChatAct.inputCmt(rp, position, v, location[1]);
                }
            }
        };
        this.replyContentCilck = replyContentCilck;
        // Spans use the same test as the content build, so offsets match the string form chosen
        // above.
        if (rp != null && rp.getOidRel() != null && rp.getMnRel() != null) {
            int name_start = 0;
            int name_end = nm.length();
            spanableInfo.setSpan(new Clickable(replyNameCilck), name_start, name_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_576b95)), name_start, name_end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The target name starts after the author name plus 2, the length assumed for the
            // reply label. With nm "abc" and nmRel "xyz", the target name spans 5 to 8. A label of
            // another length shifts every later span.
            int rel_name_start = nm.length() + 2;
            int rel_name_end = nm.length() + 2 + nmRel.length();
            spanableInfo.setSpan(new Clickable(relNameCilck), rel_name_start, rel_name_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_576b95)), rel_name_start, rel_name_end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The text span starts right after the target name, so it includes the colon as well
            // as the reply text.
            spanableInfo.setSpan(new Clickable(replyContentCilck), nm.length() + 2 + nmRel.length(), content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_000000)), nm.length() + 2 + nmRel.length(), content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            int name_start = 0;
            int name_end = nm.length();
            spanableInfo.setSpan(new Clickable(replyNameCilck), name_start, name_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_576b95)), name_start, name_end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // In the short form the text span runs from the end of the author name to the end,
            // colon included.
            spanableInfo.setSpan(new Clickable(replyContentCilck), name_end, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_000000)), name_end, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spanableInfo;
    }

    /**
     * Asks the host screen to open the live room; hosts of any other type do nothing.
     */
    private void enterLiveRoom(String gno, Object act) {
        if (act instanceof RecommentAct) {
            RecommentAct recommentFmt = (RecommentAct) act;
            LoadChatDataUtils.enterRoom(recommentFmt, gno);
        } else if (act instanceof BestGroupChatAct) {
            BestGroupChatAct bestGroupChatAct = (BestGroupChatAct) act;
            LoadChatDataUtils.enterRoom(bestGroupChatAct, gno);
        } else if (act instanceof GoodsIntroduceAct) {
            GoodsIntroduceAct goodsIntroduceAct = (GoodsIntroduceAct) act;
            LoadChatDataUtils.enterRoom(goodsIntroduceAct, gno);
        }
    }

    /**
     * Marks the message liked and raises its count locally, refreshes this row only if it still
     * shows that message, then tells the host so it can handle the like further.
     */
    public void updateFv(final GMsg gm, final int position, Object act) {
        // update data
        gm.setFvr(gm.getFvr() + 1);
        gm.setBf("Y");
        //show data
        GMsg msg = (GMsg) ll_fv.getTag();
        // The row may have been rebound to another message since the tap; matching group message
        // ids makes sure only the row still showing it is updated.
        if (msg != null && !StringUtils.isEmpty(gm.getGmid()) && gm.getGmid().equals(msg.getGmid())) {
            ll_fv.setTag(gm);
            if (iv_fv != null) {
                iv_fv.setImageResource(R.drawable.icon_chat_l_select);
            }
            tv_fv_cnt.setTextColor(mContext.getResources().getColor(R.color.color_7390F3));
            // The shown count is read from the message in the tag, not from gm.
            tv_fv_cnt.setTag(msg);
            if (msg.getFvr() > 999) {
                tv_fv_cnt.setText("999+");
            } else {
                tv_fv_cnt.setText(String.valueOf(msg.getFvr()));
            }
        }
        // The host gets the message and its list position; hosts of other types get no call.
        if (act instanceof RecommentAct) {
            RecommentAct recommentFmt = (RecommentAct) act;
            recommentFmt.clickFv(gm, position);
        } else if (act instanceof BestGroupChatAct) {
            BestGroupChatAct bestGroupChatAct = (BestGroupChatAct) act;
            bestGroupChatAct.clickFv(gm, position);
        } else if (act instanceof GoodsIntroduceAct) {
            GoodsIntroduceAct goodsIntroduceAct = (GoodsIntroduceAct) act;
            goodsIntroduceAct.clickFv(gm, position);
        }
    }

    /**
     * Wraps a plain click listener as a text span, so reply names and text can reuse the same
     * listeners as views.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        /**
         * 重写父类点击事件
         */
        @Override
        public void onClick(View v) {
            // ClickableSpan.onClick(View) and View.OnClickListener.onClick(View) share a
            // signature, so this one method serves both; for a span the view passed is the
            // TextView, whose tag holds the reply.
            mListener.onClick(v);
        }

        /**
         * 去掉下划线
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Colour comes from the ForegroundColorSpan applied over the same range, not from the
            // default link colour.
            ds.setUnderlineText(false);
        }
    }
}
