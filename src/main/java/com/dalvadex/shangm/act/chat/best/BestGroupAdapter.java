/*
 * Feeds a RecyclerView of messages and picks a row kind for each one from its tp code and, for
 * some codes, from fields parsed out of its JSON body. getItemViewType maps each message to one of
 * the type constants. onCreateViewHolder inflates the layout and holder class for that constant.
 * onBindViewHolder repeats the same tp and body tests, casts the holder back and calls its fill
 * method with the shared image options, the viewer's open id and the login user. getItemViewType
 * and onBindViewHolder must classify each message the same way, or the cast in onBindViewHolder
 * fails.
 */
package com.dalvadex.shangm.act.chat.best;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.recomment.RecommentAdView;
import com.dalvadex.shangm.act.recomment.RecommentFileView;
import com.dalvadex.shangm.act.recomment.RecommentGonggeView;
import com.dalvadex.shangm.act.recomment.RecommentGoodsView;
import com.dalvadex.shangm.act.recomment.RecommentLRView;
import com.dalvadex.shangm.act.recomment.RecommentMapView;
import com.dalvadex.shangm.act.recomment.RecommentNewsView;
import com.dalvadex.shangm.act.recomment.RecommentNomalView;
import com.dalvadex.shangm.act.recomment.RecommentNullView;
import com.dalvadex.shangm.act.recomment.RecommentRecordView;
import com.dalvadex.shangm.act.recomment.RecommentVideoView;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.liveroom.LiveRoomNewAd;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.TripShare;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.model.picwall.PicWallResp;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BestGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    int lines = 6;
    private LayoutInflater mInflater;
    private ImageLoader mLoader;
    /**
     * Video holders keyed by message gmid, filled during binding and exposed as a public field.
     */
    public ArrayMap<String, RecommentVideoView> viewMap;
    /**
     * Passed, together with pics, to every goods row so that those rows work on the same map and
     * list instances.
     */
    Map<String, Integer> picIdexMap;

    DisplayImageOptions options;
    DisplayImageOptions head_options;
    Context mContext;
    PicWallResp pwr;
    List<PicWall> pics;
    /**
     * Host object passed unchanged to the holders; some of them check its type before calling into
     * it.
     */
    Object act;
    LoginUser user;
    List<GMsg> msgs;
    /**
     * Open id of the logged-in user, read once in the constructor.
     */
    String uoid;
    MyApp mApp;

    /**
     * View type ids. They must all differ because onCreateViewHolder picks a layout by value. The
     * first four equal the tp codes they stand for, e.g. tp "80" gives 80; the 501 to 509 range
     * covers parsed or fallback kinds.
     */
    public static final int MSG_TYPE_BEST_TEXT = 80; // 文本
    public static final int MSG_TYPE_TRAVEL_FILE = 300; //文件
    public static final int MSG_TYPE_TRAVEL_LIVE = 75;
    public static final int MSG_TYPE_BEST_AUDIO = 190; //语音
    public static final int TRIP_SHARE_NOMAL = 501;// 旅游分享图片格式比较常见，图文集、单图、多图、图文
    public static final int TRIP_SHARE_MAP = 502; // 路径
    public static final int TRIP_SHARE_VIDEO = 503; // 旅游分享视频格式
    public static final int TRIP_SHARE_AD = 504; //旅游分享隐形广告格式
    public static final int TRIP_SHARE_GONGGE = 505; // 旅友公告 长条形广告
    public static final int TRIP_SHARE_GOODS = 506; // 旅游分享出售商品
    public static final int TRIP_SHARE_NEW = 507; // 旅游类新闻
    public static final int TRIP_SHARE_RECORD = 508; //游记
    public static final int TRIP_SHARE_NULL = 509;// 旅游类广告（无确定形式），当没有发现时，将采用此类广告来替代

    /**
     * Image options, loader, inflater, login open id and user profile are all fetched once here,
     * so rows reflect the login state at construction.
     */
    public BestGroupAdapter(MyApp mApp, Object act, Context context,
                            List<GMsg> msgs) {
        this.mApp = mApp;
        this.act = act;
        this.msgs = msgs;
        this.options = ImageUtil.getImageOptionsInstance();
        this.head_options = ImageUtil.getHeadFOptionsInstance();
        this.mLoader = ImageLoader.getInstance();
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.uoid = LoginDao.getOpenId(mApp.db);
        this.pics = new ArrayList<PicWall>();
        this.picIdexMap = new HashMap<String, Integer>();
        this.viewMap = new ArrayMap<String, RecommentVideoView>();
        this.user = UserProfileDao.getLoginUserInfo(mApp.db);
    }

    /**
     * Ids are positions, so an item's id changes when items before it are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return msgs.size();
    }

    /**
     * Example: tp "10" whose body parses to a TripShare with two images and an empty video field
     * returns TRIP_SHARE_NOMAL (501); the same body with a video returns TRIP_SHARE_VIDEO (503).
     */
    @Override
    public int getItemViewType(int position) {
        // Starts as the placeholder type, which is returned for an empty list and for any message
        // no branch below claims.
        int type = TRIP_SHARE_NULL;
        if (msgs == null || (msgs != null && msgs.size() == 0)) {
            return type;
        }
        GMsg msg = msgs.get(position);
        // A tp "10" message with an empty body or no images keeps TRIP_SHARE_NULL, matching the
        // RecommentNullView cast in onBindViewHolder.
        if ("10".equals(msg.getTp())) {
            if (!StringUtils.isEmpty(msg.getMsg())) {
                TripShare ts = TripShare.fromJson(msg.getMsg());
                if (ts != null && ts.getImgs() != null && ts.getImgs().size() > 0) {
                    if (StringUtils.isEmpty(ts.getVideo())) {
                        type = TRIP_SHARE_NOMAL;
                    } else {
                        type = TRIP_SHARE_VIDEO;
                    }
                }
            }
        } else if ("30".equals(msg.getTp())) {
            type = TRIP_SHARE_MAP;
        } else if ("430".equals(msg.getTp())) {
            type = TRIP_SHARE_RECORD;
        } else if ("75".equals(msg.getTp())) {
            type = MSG_TYPE_TRAVEL_LIVE;
        } else if ("300".equals(msg.getTp())) {
            type = MSG_TYPE_TRAVEL_FILE;
        } else if ("80".equals(msg.getTp())) {
            type = MSG_TYPE_BEST_TEXT;
        } else if ("190".equals(msg.getTp())) {
            type = MSG_TYPE_BEST_AUDIO;
        } else {
            //广告栏
            LiveRoomNewAd roomAd = null;
            // Every other tp has its body parsed as a LiveRoomNewAd. The cp tests run before the
            // tp "11" and "90" tests, so a goods or news message whose body has cp "T" or "U"
            // becomes an ad row.
            if (msg != null && msg.getMsg() != null) {
                roomAd = LiveRoomNewAd.fromJson(msg.getMsg());
            }
            if (roomAd != null && roomAd.getCp() != null && (roomAd.getCp().equals("T") || roomAd.getCp().equals("U"))) {
                type = TRIP_SHARE_AD;
            } else if ("11".equals(msg.getTp())) {
                type = TRIP_SHARE_GOODS;
            } else if (roomAd != null && roomAd.getCp() != null && roomAd.getCp().equals("L")) {
                // cp "L" is checked only after tp "11", so a goods message with that cp stays a
                // goods row.
                type = TRIP_SHARE_GONGGE;
            } else if ("90".equals(msg.getTp())) {
                type = TRIP_SHARE_NEW;
            }
        }
        return type;
    }

    /**
     * Repeats the branch order of getItemViewType exactly. Each cast assumes the holder was
     * created for the type that method returned for this position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (msgs == null || (msgs != null && msgs.size() == 0)) {
            return;
        }
        GMsg msg = msgs.get(position);
        if ("10".equals(msg.getTp())) {
            if (!StringUtils.isEmpty(msg.getMsg())) {
                TripShare ts = TripShare.fromJson(msg.getMsg());
                if (ts != null && ts.getImgs() != null && ts.getImgs().size() > 0) {
                    if (StringUtils.isEmpty(ts.getVideo())) {
                        // No video in the parsed share means the normal holder, which also
                        // receives the login user.
                        RecommentNomalView holder = (RecommentNomalView) viewHolder;
                        holder.nomalTripShareFillData(mContext, uoid, act, mLoader, msg, user, position, ts, options, head_options);
                    } else {
                        RecommentVideoView holder = (RecommentVideoView) viewHolder;
                        holder.fillData(act, mContext, msg, uoid, mLoader, options, head_options, position, ts);
                        // Rebinding the same gmid replaces the earlier entry, so the map holds the
                        // last holder bound for each message.
                        viewMap.put(msg.getGmid(), holder);
                    }
                } else {
                    // Parsed share without images, the same case that getItemViewType leaves as
                    // TRIP_SHARE_NULL.
                    RecommentNullView holder = (RecommentNullView) viewHolder;
                    holder.fillData();
                }
            } else {
                RecommentNullView holder = (RecommentNullView) viewHolder;
                holder.fillData();
            }
        } else if ("30".equals(msg.getTp())) {
            RecommentMapView holder = (RecommentMapView) viewHolder;
            holder.fillData(act, mContext, msg, uoid, mLoader, options, head_options, position);
        } else if ("430".equals(msg.getTp())) {
            RecommentRecordView holder = (RecommentRecordView) viewHolder;
            holder.recordTripShareFillData(mContext, uoid, act, mLoader, msg, user, position);
        } else if ("75".equals(msg.getTp())) {
            RecommentLRView holder = (RecommentLRView) viewHolder;
            // Live rows reuse the ad filler and get neither the position nor the context.
            holder.fillAdData(msg, mLoader, options, head_options, act);
        } else if ("300".equals(msg.getTp())) {
            RecommentFileView holder = (RecommentFileView) viewHolder;
            holder.fillData(act, mContext, msg, uoid, mLoader, options, head_options, position);
        } else if ("80".equals(msg.getTp())) {
            BestTextView holder = (BestTextView) viewHolder;
            holder.fillData(act, mContext, msg, uoid, mLoader, options, head_options, position);
        } else if ("190".equals(msg.getTp())) {
            BestAudioView holder = (BestAudioView) viewHolder;
            holder.fillData(act, mContext, msg, uoid, mLoader, options, head_options, position);
        } else {
            // The body is parsed again here rather than cached from getItemViewType, so both
            // methods see the same cp value only if the body is unchanged between the calls.
            LiveRoomNewAd roomAd = null;
            if (msg != null && msg.getMsg() != null) {
                roomAd = LiveRoomNewAd.fromJson(msg.getMsg());
            }
            if (roomAd != null && roomAd.getCp() != null && (roomAd.getCp().equals("T") || roomAd.getCp().equals("U"))) {
                RecommentAdView holder = (RecommentAdView) viewHolder;
                holder.fillAdData(msg, mLoader, options, head_options, mContext, act, position);
            } else if ("11".equals(msg.getTp())) {
                RecommentGoodsView holder = (RecommentGoodsView) viewHolder;
                // Goods rows share the adapter's pics list and picIdexMap across all positions.
                holder.fillData(act, mContext, msg, uoid, mLoader, options, head_options, pics, picIdexMap);
            } else if (roomAd != null && roomAd.getCp() != null && roomAd.getCp().equals("L")) {
                RecommentGonggeView holder = (RecommentGonggeView) viewHolder;
                holder.fillData(act, msg);
            } else if ("90".equals(msg.getTp())) {
                RecommentNewsView holder = (RecommentNewsView) viewHolder;
                holder.fillData(act, mContext, msg, uoid, mLoader, options, head_options, position);
            } else {
                // Messages that match no tp or cp rule get the placeholder, like the default type
                // in getItemViewType.
                RecommentNullView holder = (RecommentNullView) viewHolder;
                holder.fillData();
            }
        }
    }

    /**
     * Each type constant maps to one layout and holder class. A type that matches none, as well as
     * TRIP_SHARE_NULL itself, gets the null placeholder row, so a holder is returned for any
     * viewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder holder = null;
        if (TRIP_SHARE_NOMAL == viewType) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_trip_share, parent, false);
            holder = new RecommentNomalView(view);
        } else if (TRIP_SHARE_MAP == viewType) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_trip_share_map, parent, false);
            holder = new RecommentMapView(view);
        } else if (TRIP_SHARE_VIDEO == viewType) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_trip_share_video, parent, false);
            holder = new RecommentVideoView(view);
        } else if (TRIP_SHARE_AD == viewType) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_trip_share_ad, parent, false);
            holder = new RecommentAdView(view);
        } else if (TRIP_SHARE_GONGGE == viewType) {
            // Notice rows use the act_live_hot_new layout rather than an item_trip_share one.
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.act_live_hot_new, parent, false);
            holder = new RecommentGonggeView(view);
        } else if (TRIP_SHARE_GOODS == viewType) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.act_trip_share_goods, parent, false);
            holder = new RecommentGoodsView(view);
        } else if (TRIP_SHARE_NEW == viewType) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_trip_share_news, parent, false);
            holder = new RecommentNewsView(view);
        } else if (TRIP_SHARE_RECORD == viewType) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_trip_share_record, parent, false);
            holder = new RecommentRecordView(view);
        } else if (MSG_TYPE_TRAVEL_LIVE == viewType) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_trip_share_lr, parent, false);
            holder = new RecommentLRView(view);
        } else if (MSG_TYPE_BEST_TEXT == viewType) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_best_text, parent, false);
            holder = new BestTextView(view);
        } else if (MSG_TYPE_BEST_AUDIO == viewType) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_best_audio, parent, false);
            holder = new BestAudioView(view);
        } else if (TRIP_SHARE_NULL == viewType) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_trip_share_null, parent, false);
            holder = new RecommentNullView(view);
        } else if (MSG_TYPE_TRAVEL_FILE == viewType){
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_trip_share_file, parent, false);
            holder = new RecommentFileView(view);
        } else {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_trip_share_null, parent, false);
            holder = new RecommentNullView(view);
        }
        return holder;
    }
}
