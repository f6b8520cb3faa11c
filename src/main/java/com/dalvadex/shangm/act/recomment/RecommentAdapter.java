/*
 * Drives a RecyclerView feed of GMsg messages by turning each message's tp code, and for some
 * codes its parsed JSON payload, into one of eleven view types, each with its own layout and
 * holder class. getItemViewType picks the type, onCreateViewHolder inflates the layout for it, and
 * onBindViewHolder repeats the same checks in the same order, then casts the holder to the class
 * that type implies before handing it the data. The two decision chains must stay in step, or a
 * bind will cast a holder to the wrong class. Image options, the loader, the user's open id and
 * the login profile are fetched once in the constructor and handed to the holders on every bind.
 */
package com.dalvadex.shangm.act.recomment;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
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

public class RecommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    MyApp mApp;
    /**
     * Held as a plain Object and passed unchanged to the holders; the adapter itself never calls
     * anything on it.
     */
    Object act;
    List<GMsg> msgs;
    DisplayImageOptions options;
    DisplayImageOptions head_options;
    private ImageLoader mLoader;
    Context mContext;
    private LayoutInflater mInflater;

    String uoid;
    int lines = 6;

    /**
     * Created empty in the constructor, and the same list and map instances go to every goods
     * holder, so whatever one goods row stores in them is visible to the others.
     */
    List<PicWall> pics;
    PicWallResp pwr;
    Map<String,Integer> picIdexMap;

    /**
     * Maps a message's gmid to the video holder most recently bound for it; binding another video
     * row with the same gmid replaces the entry. It is public so code outside the adapter can
     * reach the bound video views.
     */
    public ArrayMap<String, RecommentVideoView> viewMap;

    LoginUser user;

    /**
     * View type ids start at 501 so they cannot collide with 75 and 300, which are used both as tp
     * codes and directly as view types.
     */
    public static final int TRIP_SHARE_NOMAL = 501;
    public static final int TRIP_SHARE_MAP = 502;
    public static final int TRIP_SHARE_VIDEO = 503;
    public static final int TRIP_SHARE_AD = 504;
    public static final int TRIP_SHARE_GONGGE = 505;
    public static final int TRIP_SHARE_GOODS = 506;
    public static final int TRIP_SHARE_NEW = 507;
    public static final int TRIP_SHARE_RECORD = 508;
    public static final int TRIP_SHARE_NULL = 509;
    public static final int MSG_TYPE_TRAVEL_LIVE = 75;
    public static final int MSG_TYPE_TRAVEL_FILE = 300;

    public RecommentAdapter(MyApp mApp,Object act,Context context,List<GMsg> msgs)
    {
        this.mApp = mApp;
        this.act = act;
        this.msgs = msgs;
        options = ImageUtil.getHighImageOptionsInstance();
        head_options = ImageUtil.getHeadFOptionsInstance();
        mLoader = ImageLoader.getInstance();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The open id and login user are read from the database only here, so later changes in the
        // database are not seen by this adapter instance.
        uoid = LoginDao.getOpenId(mApp.db);
        pics = new ArrayList<PicWall>();
        picIdexMap = new HashMap<String,Integer>();
        viewMap = new ArrayMap<>();
        user = UserProfileDao.getLoginUserInfo(mApp.db);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is simply the adapter position, so an item's id changes whenever items before it
        // are inserted or removed.
        return position;
    }

    @Override
    public int getItemCount()
    {
        // The adapter keeps the caller's list by reference, so changes to it show up once the
        // caller notifies the adapter.
        return msgs.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // An empty list yields the placeholder type; onBindViewHolder returns early under the same
        // condition.
        if(msgs == null || (msgs != null && msgs.size() == 0))
        {
            return TRIP_SHARE_NULL;
        }
        GMsg msg = msgs.get(position);

        //行程分享（普通，视频）
        if("10".equals(msg.getTp())){
            if(StringUtils.isEmpty(msg.getMsg()))
            {
                return TRIP_SHARE_NULL;
            }
            // The payload is parsed again on each call rather than cached. A share whose image
            // list is null or empty falls to the placeholder even when it carries a video.
            TripShare ts = TripShare.fromJson(msg.getMsg());
            if(ts == null || ts.getImgs() == null || ts.getImgs().size() <= 0)
            {
                return TRIP_SHARE_NULL;
            }
            // For example, tp "10" with two images and a non-empty video string gives
            // TRIP_SHARE_VIDEO; the same message with an empty video string gives
            // TRIP_SHARE_NOMAL.
            if(!StringUtils.isEmpty(ts.getVideo()))
            {
                return TRIP_SHARE_VIDEO;
            }

            return TRIP_SHARE_NOMAL;
        }
        else if("30".equals(msg.getTp()))
        {
            return TRIP_SHARE_MAP;
        }
        else if("430".equals(msg.getTp()))
        {
            return TRIP_SHARE_RECORD;
        }
        else if((MSG_TYPE_TRAVEL_LIVE+"").equals(msg.getTp()))
        {
            return MSG_TYPE_TRAVEL_LIVE;
        }
        else if((MSG_TYPE_TRAVEL_FILE+"").equals(msg.getTp()))
        {
            return MSG_TYPE_TRAVEL_FILE;
        }
        else
        {
            // Every remaining tp has its payload tried as an ad, and the ad test runs before the
            // tp "11" test. So tp "11" with cp "U" becomes TRIP_SHARE_AD rather than goods, and tp
            // "90" with cp "L" becomes TRIP_SHARE_GONGGE rather than news. When the payload is
            // null, ad stays null and only the tp checks decide.
            LiveRoomNewAd ad = null;
            if (msg != null && msg.getMsg() != null)
            {
                ad = LiveRoomNewAd.fromJson(msg.getMsg());
            }
            //广告
            if(ad != null && ad.getCp() != null && (ad.getCp().equals("T") || ad.getCp().equals("U")))
            {
                return TRIP_SHARE_AD;
            }
            //商品
            if("11".equals(msg.getTp()))
            {
                return TRIP_SHARE_GOODS;
            }
            //公告
            if(ad != null && ad.getCp() != null && ad.getCp().equals("L"))
            {
                return TRIP_SHARE_GONGGE;
            }
            //新闻
            else if("90".equals(msg.getTp()))
            {
                return TRIP_SHARE_NEW;
            }
            else
            {
                return TRIP_SHARE_NULL;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,int position)
    {
        if(msgs == null || (msgs != null && msgs.size() == 0))
        {
            return;
        }
        // Each branch below must repeat the test that produced this position's view type, because
        // the cast assumes the holder came from the matching onCreateViewHolder case.
        GMsg msg = msgs.get(position);
        if("10".equals(msg.getTp())){
            if(StringUtils.isEmpty(msg.getMsg()))
            {
                RecommentNullView holder = (RecommentNullView)viewHolder;
                holder.fillData();
                return;
            }
            // Same empty-image rule as in getItemViewType, so the placeholder holder is what was
            // created here.
            TripShare ts = TripShare.fromJson(msg.getMsg());
            if(ts == null || ts.getImgs() == null || ts.getImgs().size() <= 0)
            {
                RecommentNullView holder = (RecommentNullView)viewHolder;
                holder.fillData();
                return;
            }
            if(StringUtils.isEmpty(ts.getVideo()))
            {
                RecommentNomalView holder = (RecommentNomalView)viewHolder;
                // Normal shares get the login user as well; the video branch below does not
                // receive it.
                holder.nomalTripShareFillData(mContext, uoid, act, mLoader, msg, user, position, ts, options, head_options);
                return;
            }
            else
            {
                RecommentVideoView holder = (RecommentVideoView)viewHolder;
                holder.fillData(act,mContext,msg,uoid,mLoader,options,head_options,position,ts);
                // Registered after filling so the map points at a holder that already shows this
                // message.
                viewMap.put(msg.getGmid(),holder);
                return;
            }
        }
        else if("30".equals(msg.getTp()))
        {
            RecommentMapView holder = (RecommentMapView)viewHolder;
            holder.fillData(act,mContext,msg,uoid,mLoader,options,head_options,position);
            return;
        }
        else if("430".equals(msg.getTp()))
        {
            RecommentRecordView holder = (RecommentRecordView)viewHolder;
            holder.recordTripShareFillData(mContext, uoid, act, mLoader, msg, user , position);
            return;
        }
        else if((MSG_TYPE_TRAVEL_LIVE+"").equals(msg.getTp()))
        {
            RecommentLRView holder = (RecommentLRView)viewHolder;
            holder.fillAdData(msg,mLoader,options,head_options,act);
            return;
        }
        else if((MSG_TYPE_TRAVEL_FILE+"").equals(msg.getTp()))
        {
            RecommentFileView holder = (RecommentFileView)viewHolder;
            holder.fillData(act,mContext,msg,uoid,mLoader,options,head_options,position);
            return;
        }
        else
        {
            // Same parse and check order as getItemViewType: ad first, then goods, then
            // announcement, then news, then the placeholder.
            LiveRoomNewAd ad = null;
            if (msg != null && msg.getMsg() != null)
            {
                ad = LiveRoomNewAd.fromJson(msg.getMsg());
            }
            //广告
            if(ad != null && ad.getCp() != null && (ad.getCp().equals("T") || ad.getCp().equals("U")))
            {
                RecommentAdView holder = (RecommentAdView)viewHolder;
                holder.fillAdData(msg,mLoader,options,head_options,mContext,act,position);
                return;
            }
            //商品
            if("11".equals(msg.getTp()))
            {
                RecommentGoodsView holder = (RecommentGoodsView)viewHolder;
                // Goods rows are the only ones that receive the shared picture list and index map.
                holder.fillData(act,mContext,msg,uoid,mLoader,options,head_options,pics,picIdexMap);
                return;
            }
            //公告
            if(ad != null && ad.getCp() != null && ad.getCp().equals("L"))
            {
                RecommentGonggeView holder = (RecommentGonggeView)viewHolder;
                // Announcement rows receive only the act object and the message, without the
                // loader or image options.
                holder.fillData(act,msg);
                return;
            }
            if("90".equals(msg.getTp()))
            {
                RecommentNewsView holder = (RecommentNewsView)viewHolder;
                holder.fillData(act,mContext,msg,uoid,mLoader,options,head_options,position);
                return;
            }
            else
            {
                RecommentNullView holder = (RecommentNullView)viewHolder;
                holder.fillData();
                return;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        if(TRIP_SHARE_NOMAL == viewType)
        {
            // Inflating with attachToRoot false lets the RecyclerView attach the view itself while
            // still applying the parent's layout params.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_trip_share,parent,false);
            holder = new RecommentNomalView(view);
        }
        else if(TRIP_SHARE_MAP == viewType)
        {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_trip_share_map,parent,false);
            holder = new RecommentMapView(view);
        }
        else if(TRIP_SHARE_VIDEO == viewType)
        {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_trip_share_video,parent,false);
            holder = new RecommentVideoView(view);
        }
        else if(TRIP_SHARE_AD == viewType)
        {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_trip_share_ad,parent,false);
            holder = new RecommentAdView(view);
        }
        else if(TRIP_SHARE_GONGGE == viewType)
        {
            view = LayoutInflater.from(mContext).inflate(R.layout.act_live_hot_new,parent,false);
            holder = new RecommentGonggeView(view);
        }
        else if(TRIP_SHARE_GOODS == viewType)
        {
            view = LayoutInflater.from(mContext).inflate(R.layout.act_trip_share_goods,parent,false);
            holder = new RecommentGoodsView(view);
        }
        else if(TRIP_SHARE_NEW == viewType)
        {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_trip_share_news,parent,false);
            holder = new RecommentNewsView(view);
        }
        else if(TRIP_SHARE_RECORD == viewType)
        {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_trip_share_record,parent,false);
            holder = new RecommentRecordView(view);
        }
        else if(MSG_TYPE_TRAVEL_LIVE == viewType)
        {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_trip_share_lr,parent,false);
            holder = new RecommentLRView(view);
        }
        else if(TRIP_SHARE_NULL == viewType)
        {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_trip_share_null,parent,false);
            holder = new RecommentNullView(view);
        }
        else if(MSG_TYPE_TRAVEL_FILE == viewType)
        {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_trip_share_file,parent,false);
            holder = new RecommentFileView(view);
        }
        else
        {
            // Any view type not matched above, including ones getItemViewType never returns, gets
            // the placeholder layout and holder, so this method never returns null.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_trip_share_null,parent,false);
            holder = new RecommentNullView(view);
        }



        return holder;
    }

}
