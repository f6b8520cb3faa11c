/*
 * Lists the user's own votes, one row per VoteMsg, and wires each row to the vote page, sharing,
 * sending to a chat and a picture viewer. Each row view is built once per position and kept in a
 * map, so later getView calls return the stored view unchanged. Each bind parses the message
 * payload as VoteRes for title, time and status, and re-reads the whole VoteMsg as a GMsg for
 * sharing and images. The bcType extra of the host activity's intent decides whether ongoing votes
 * offer forwarding or sending to the current chat. Replace data only through updateListView, which
 * empties the row cache.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.vote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.publicfunc.adapter.RecommentTripImageGridAdapter;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallAct;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallUtils;
import com.dalvadex.shangm.act.share.ShareForPullAct;
import com.dalvadex.shangm.act.view.MyRcmtGridView;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.TripShare;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.model.picwall.PicWallResp;
import com.dalvadex.shangm.model.vote.VoteMsg;
import com.dalvadex.shangm.model.vote.VoteRes;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCallVoteAdapter extends BaseAdapter {

    private Context              mContext;
    private List<VoteMsg>        list;
    MyCallVoteAct                act;
    /**
     * Read once in the constructor from the host activity's intent; null means plain forwarding,
     * the send action string means sending to the current chat.
     */
    private String               bcType;     // 区分是转发还是转发到正在聊天中的群组或者个人
    public static final String   TYPE_TRIP_VOTE = "TYPE_TRIP_VOTE";

    /**
     * Row views keyed by list position; a cached row is returned as it was first bound, so it
     * shows old data until updateListView clears the map.
     */
    @SuppressLint("UseSparseArrays") HashMap<Integer, View> map                   = new HashMap<Integer, View>();

    public class ViewHolder {

        LinearLayout    ll_vote;                // 整个可以点击的布局
        TextView        tv_vote_end_time;      // 投票的结束时间
        TextView         tv_vote_now_time;      // 投票创建的时间
        TextView        tv_my_vote_content;     // 投票的标题
        TextView        tv_vote_transmit;       // 投票的转发
        TextView        tv_vote_end_or_ing;    // 判断是否进行中，终止
        ImageView       iv_vote_transmit;
        TextView        tv_my_vote_end;         // 结束了投票
        TextView        tv_my_vote_relult;      // 投票没结束的结果
        TextView        tv_vote_to_send; // 投票转发到群或者投票给个人
        public ImageView       iv_photo_1;
        public MyRcmtGridView gv_photo;
    }

    public MyCallVoteAdapter(MyApp mApp, MyCallVoteAct act, List<VoteMsg> list) {
        // The host activity doubles as the context, which is why mContext can later be cast back
        // to MyCallVoteAct.
        this.mContext = act;
        this.list = list;
        bcType = act.getIntent().getStringExtra("bcType");
    }

    public void updateListView(List<VoteMsg> list) {
        // The same list is used for counts and lookups, so it must not be null.
        this.list = list;
        // 缓存的条目视图对应旧数据，需要重建
        map.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams") @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // These parses run on every call, even when the cached row is returned and the results go
        // unused.
        final VoteMsg msg = list.get(position);
        final VoteRes s = VoteRes.fromJson(msg.getMsg());
        // The VoteMsg is turned into JSON and read back as a GMsg so it can be passed to the
        // share, send and picture screens.
        final String jVoteMsg = VoteMsg.toJson(msg);
        final GMsg gMsg = GMsg.fromJson(jVoteMsg);

        View view;

        // convertView is ignored; rows come only from this cache, so each position is inflated
        // once for the adapter's lifetime.
        if (map.get(position) == null) {
            ViewHolder holder = new ViewHolder();
            // Inflated with a null parent, so the root's layout params from XML are not applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.iten_my_call_vote, null);
            holder.tv_vote_end_time = (TextView) view.findViewById(R.id.tv_vote_end_time);
            holder.tv_vote_now_time = (TextView) view.findViewById(R.id.tv_vote_now_time);
            holder.tv_my_vote_content = (TextView) view.findViewById(R.id.tv_my_vote_content);
            holder.tv_vote_transmit = (TextView) view.findViewById(R.id.tv_vote_transmit);
            holder.tv_vote_end_or_ing = (TextView) view.findViewById(R.id.tv_vote_end_or_ing);
            holder.iv_vote_transmit = (ImageView) view.findViewById(R.id.iv_vote_transmit);
            holder.tv_my_vote_end = (TextView) view.findViewById(R.id.tv_my_vote_end);
            holder.tv_my_vote_relult = (TextView) view.findViewById(R.id.tv_my_vote_relult);
            holder.tv_vote_to_send = (TextView) view.findViewById(R.id.tv_vote_to_send);
            holder.ll_vote = (LinearLayout) view.findViewById(R.id.ll_vote);

            holder.iv_photo_1 = (ImageView) view.findViewById(R.id.iv_photo_1);
            holder.gv_photo = (MyRcmtGridView) view.findViewById(R.id.gv_photo);

            map.put(position, view);
            view.setTag(holder);

            // Captured as final so the click listeners below can build their URLs later.
            final String voteUrl = s.getUrl();
            if (!StringUtils.isEmpty(s.getTitle())) {
                holder.tv_my_vote_content.setText(s.getTitle());
            }
            // 创建投票的点击
            holder.ll_vote.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String openid = msg.getOid(); // 自己的oid
                    String url = voteUrl + "&oid=" + openid + "&fromApp=" + mContext.getString(R.string.from_app);
                    Intent intentVote = new Intent(mContext, ResultForVoteAct.class);
                    intentVote.putExtra("url", url);
                    mContext.startActivity(intentVote);
                }
            });

            if (!StringUtils.isEmpty(s.getOt())) {
                holder.tv_vote_now_time.setText(s.getOt());
                // 如需显示应对Data格式做相应处理
            }
            // Both buttons carry the GMsg as their tag; the forward listener reads it back from
            // the clicked view.
            holder.tv_vote_transmit.setTag(gMsg);

            holder.tv_vote_to_send.setTag(gMsg);

            // Y 表示进行 E 表示终止
            if (!StringUtils.isEmpty(s.getSt())) {
                // "Y": orange ongoing label and forward icon. A null bcType shows forward, the
                // send action shows send, any other bcType leaves both buttons as the layout set
                // them.
                if (s.getSt().equals("Y")) {
                    holder.tv_vote_end_or_ing.setText(mContext.getString(R.string.lb_mine_vote_ing));
                    holder.tv_vote_end_or_ing.setTextColor(mContext.getResources().getColor(R.color.color_ff8e1d));
                    holder.iv_vote_transmit.setVisibility(View.VISIBLE);
                    if (bcType == null) {
                        holder.tv_vote_transmit.setVisibility(View.VISIBLE);
                        holder.tv_vote_to_send.setVisibility(View.GONE);
                        // Vote轉發狀況
                        holder.tv_vote_transmit.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                GMsg m = (GMsg) v.getTag();
                                String tid = msg.getMid();
                                Intent intent = new Intent(mContext, ShareForPullAct.class);
                                intent.putExtra("msg", m);
                                intent.putExtra("type", "SHARE_TYPE_MSG");
                                mContext.startActivity(intent);
                            }
                        });
                    } else {
                        if ("com.dalvadex.shangm.action.ACTION_SEND_MSG_VOTE_TO_PERSON_OR_GROPU".equals(bcType)) {
                            holder.tv_vote_to_send.setVisibility(View.VISIBLE);
                            holder.tv_vote_transmit.setVisibility(View.GONE);
                            holder.tv_vote_to_send.setText(mContext.getString(R.string.lb_mine_vote_group_send));
                            holder.tv_vote_to_send.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The vote's mid becomes the id passed to the host activity,
                                    // which does the actual send.
                                    String tid = msg.getMid();
                                    ((MyCallVoteAct) mContext).sendVoteToGroup(tid);
                                }
                            });
                        }
                    }
                } else if (s.getSt().equals("E")) {
                    // "E": status, icon and forward are hidden in favour of the ended label and a
                    // results link; any other status changes nothing.
                    holder.tv_vote_end_or_ing.setVisibility(View.INVISIBLE);
                    holder.iv_vote_transmit.setVisibility(View.INVISIBLE);
                    holder.tv_vote_transmit.setVisibility(View.INVISIBLE);
                    holder.tv_my_vote_end.setVisibility(View.VISIBLE);
                    holder.tv_my_vote_relult.setVisibility(View.VISIBLE);
                    holder.tv_my_vote_relult.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String openid = msg.getOid(); // 自己的oid
                            // Unlike the row click, no fromApp is added here; ResultForVoteAct
                            // appends it when it opens.
                            String url = voteUrl + "&oid=" + openid;
                            Intent intentVote = new Intent(mContext, ResultForVoteAct.class);
                            intentVote.putExtra("url", url);
                            mContext.startActivity(intentVote);
                        }
                    });
                }
            }
            // Both image views start hidden so that only the branch below that fits the image
            // count shows one.
            holder.iv_photo_1.setVisibility(View.GONE);
            holder.gv_photo.setVisibility(View.GONE);
            TripShare tripShare = TripShare.fromJson(gMsg.getMsg());
            ImageLoader mLoader = ImageLoader.getInstance();
            DisplayImageOptions options = ImageUtil.getImageOptionsInstance();
            List<String> imgList = null;
            // Uploaded images win over paths; with neither, an empty list sends the row to the
            // grid branch with nothing to show.
            if (tripShare.getImgs() != null && tripShare.getImgs().size() > 0) {
                imgList = tripShare.getImgs();
            } else if (tripShare.getPaths() != null && tripShare.getPaths().size() > 0) {
                imgList = tripShare.getPaths();

            } else {
                imgList = new ArrayList<String>();
            }
            // Exactly one image goes to the single ImageView; a non-http entry still makes the
            // view visible but loads nothing into it.
            if (imgList != null && imgList.size() == 1) {
                if (StringUtils.isHttp(imgList.get(0))) {
                    mLoader.displayImage(StringUtils.getThumbBmpUrl(imgList.get(0)), holder.iv_photo_1, options);
                }
                holder.iv_photo_1.setVisibility(View.VISIBLE);
                holder.gv_photo.setVisibility(View.GONE);
                // The URL in the tag is what the click handler uses to find this picture's index
                // in the wall.
                holder.iv_photo_1.setTag(imgList.get(0));
                holder.iv_photo_1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The full wall is rebuilt from the GMsg; if the tapped URL is not in the
                        // index map, no "index" extra is sent.
                        String u = v.getTag().toString();
                        // 處理圖片時,預處理顯示所在圖片坐標
                        List<PicWall> pics = new ArrayList<PicWall>();
                        Map<String, Integer> picIdexMap = new HashMap<String, Integer>();
                        PicWallUtils.setPicWallFromMsgTripShare(gMsg, pics, picIdexMap);
                        PicWallResp pwr = new PicWallResp();
                        pwr.setPics(pics);
                        Intent intent = new Intent(mContext, PicWallAct.class);
                        intent.putExtra("pics", pwr);
                        if (!StringUtils.isEmpty(u)) {
                            if (picIdexMap.containsKey(u)) {
                                intent.putExtra("index", picIdexMap.get(u));
                            }
                        }
                        intent.putExtra("type", "TYPE_SHARE");
                        mContext.startActivity(intent);
                    }
                });

            } else if (imgList == null) {
                view = null;
            } else {
                // A blank entry at index 2 lays four images out as two rows of two in the 3-column
                // grid: [a,b,c,d] becomes [a,b,"",c,d].
                if (imgList.size() == 4) {
                    imgList.add(2, "");
                }
                List<PicWall> pics = new ArrayList<PicWall>();
                Map<String, Integer> picIdexMap = new HashMap<String, Integer>();
                PicWallUtils.setPicWallFromMsgTripShare(gMsg, pics, picIdexMap);
                holder.gv_photo.setNumColumns(3);
                holder.iv_photo_1.setVisibility(View.GONE);
                // This adapter is passed in along with the same picture wall data the single-image
                // click builds.
                RecommentTripImageGridAdapter tigAdapter = new RecommentTripImageGridAdapter(this, mContext, gMsg, imgList, options, pics, picIdexMap, "TYPE_SHARE");
                holder.gv_photo.setAdapter(tigAdapter);
                holder.gv_photo.setVisibility(View.VISIBLE);
                holder.gv_photo.setTag(imgList);
            }
        } else {
            // Cached row: returned as is, with no rebinding.
            view = map.get(position);
            ViewHolder holder = (ViewHolder) view.getTag();
        }
        return view;
    }
}
