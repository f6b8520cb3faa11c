/*
 * Binds a chat message whose body is a JSON live-room record into one RecyclerView row. fillData
 * shows or hides the date header, then hands off to showMsg. showMsg picks the left or right
 * bubble and shows the room name and images, either as one thumbnail or as an auto-cycling slider.
 * It also wires taps to open the room and long presses to open the message options dialog. Both
 * methods parse the message body through LRoom.fromJson and change nothing beyond the date tag
 * when it yields null. The only state kept across binds is the view references and the transformer
 * pool the sliders draw from.
 */
package com.dalvadex.shangm.act.chat.viewholder;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.publicfunc.adapter.TripImageGridAdapter;
import com.dalvadex.shangm.act.view.ChildAnimationExample;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.liveroom.LRoom;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.utils.ChatFHeadUtil;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * One item view holds both a left and a right layout; every bind shows one side and sets the other
 * to GONE, so a recycled holder never shows both.
 */
public class LRMessageView extends RecyclerView.ViewHolder implements CommonViewFill {

    //左侧
    public ImageView iv_head_left; //头像
    public TextView tv_date; //时间显示
    public LinearLayout ll_msg_left; //总体
    public LinearLayout ll_cmt_left; //内容
    public ImageView iv_head_bg_left,iv_identy_left; //头像背景
    public LinearLayout ll_identy_left;
    public TextView tv_identy_left;
    public RoundAngleFImageView iv_head_left_f; //头像
    public SliderLayout slider_left;
    public TextView tv_bt_gno_left;

    //右侧
    public TextView tv_name_right; //名称
    public LinearLayout ll_msg_right; //总体
    public LinearLayout ll_live_right; //内容
    public ImageView iv_head_bg_right,iv_identy_right; //头像背景

    public LinearLayout ll_identy_right;
    public TextView tv_identy_right;
    public RoundAngleFImageView iv_head_right_f; //头像
    public ImageView iv_head_right; //头像
    public View v_top_right;
    public View v_top_left;
    public SliderLayout slider;
    public TextView tv_bt_gno;
    public ImageView iv_intro_pic_right;
    public ImageView iv_intro_pic_left;

    public ImageView iv_lt_admin_right,iv_lt_admin_left;

    public ImageView iv_ad_left,iv_ad_right;

    public TripImageGridAdapter tigAdapter;
    public List<PicWall> pics;
    public Map<String,Integer> picIdexMap;

    /**
     * Pool of 14 slider page transformers filled in the constructor; each slider's page-change
     * listener draws from it at random.
     */
    public  List<SliderLayout.Transformer> aniList;

    /**
     * Looks up every child view once per holder so binds do not search the tree again; note
     * ll_live_right is bound to R.id.ll_cmt_right and the *_f fields to the *_offical ids.
     */
    public LRMessageView(final View itemView) {
        super(itemView);
        //左侧
        iv_head_left = itemView.findViewById(R.id.iv_head_left);
        iv_head_right = itemView.findViewById(R.id.iv_head_right);
        tv_date = itemView.findViewById(R.id.tv_date);
        ll_msg_left = itemView.findViewById(R.id.ll_msg_left);
        ll_cmt_left = itemView.findViewById(R.id.ll_cmt_left);
        iv_head_bg_left = itemView.findViewById(R.id.iv_head_bg_left);
        ll_identy_left = itemView.findViewById(R.id.ll_identy_left);
        iv_identy_left = itemView.findViewById(R.id.iv_identy_left);
        tv_identy_left = itemView.findViewById(R.id.tv_identy_left);
        iv_head_left_f = itemView.findViewById(R.id.iv_head_left_offical);
        slider_left = itemView.findViewById(R.id.slider_left);
        tv_bt_gno_left = itemView.findViewById(R.id.tv_bt_gno_left);

        //右侧
        tv_name_right = itemView.findViewById(R.id.tv_name_right);
        ll_msg_right = itemView.findViewById(R.id.ll_msg_right);
        ll_live_right = itemView.findViewById(R.id.ll_cmt_right);
        iv_head_bg_right = itemView.findViewById(R.id.iv_head_bg_right);
        ll_identy_right = itemView.findViewById(R.id.ll_identy_right);
        iv_identy_right = itemView.findViewById(R.id.iv_identy_right);
        tv_identy_right = itemView.findViewById(R.id.tv_identy_right);
        iv_head_right_f = itemView.findViewById(R.id.iv_head_right_offical);
        v_top_right = itemView.findViewById(R.id.v_top_right);
        v_top_left = itemView.findViewById(R.id.v_top_left);
        slider = itemView.findViewById(R.id.slider);
        tv_bt_gno = itemView.findViewById(R.id.tv_bt_gno);
        iv_intro_pic_right = itemView.findViewById(R.id.iv_intro_pic_right);
        iv_intro_pic_left = itemView.findViewById(R.id.iv_intro_pic_left);

        iv_lt_admin_right = itemView.findViewById(R.id.iv_lt_admin_right);
        iv_lt_admin_left = itemView.findViewById(R.id.iv_lt_admin_left);

        iv_ad_left = itemView.findViewById(R.id.iv_ad_left);
        iv_ad_right = itemView.findViewById(R.id.iv_ad_right);

        // Created per holder, so these collections are never shared between rows.
        pics = new ArrayList<PicWall>();
        picIdexMap = new HashMap<>();
        aniList = new ArrayList<>();
        aniList.add(SliderLayout.Transformer.Accordion);
        aniList.add(SliderLayout.Transformer.Background2Foreground);
        aniList.add(SliderLayout.Transformer.CubeIn);
        aniList.add(SliderLayout.Transformer.DepthPage);
        aniList.add(SliderLayout.Transformer.Fade);
        aniList.add(SliderLayout.Transformer.FlipHorizontal);
        aniList.add(SliderLayout.Transformer.Foreground2Background);
        aniList.add(SliderLayout.Transformer.RotateDown);
        aniList.add(SliderLayout.Transformer.RotateUp);
        aniList.add(SliderLayout.Transformer.Stack);
        aniList.add(SliderLayout.Transformer.Tablet);
        aniList.add(SliderLayout.Transformer.ZoomIn);
        aniList.add(SliderLayout.Transformer.ZoomOutSlide);
        aniList.add(SliderLayout.Transformer.ZoomOut);
    }

    @Override
    public void fillData(Context act,String uoid, ImageLoader mLoader, DisplayImageOptions head_options, GMsg msg, LoginUser user, long lastLts, SyLR gp,
                            List<String> adminIds,String token_type, GroupForbidden forbidden, Integer position) {
        // The tag is set before the body is parsed, so it reflects this message even when parsing
        // fails and the rest of the row keeps what the previous bind put there.
        tv_date.setTag(msg);
        // A null room skips both the date header and showMsg entirely.
        LRoom room = LRoom.fromJson(msg.getMsg());
        if (room != null) {
            // 时间
            if (msg.getLts()>0&&(lastLts != msg.getGlts() || lastLts==-1)) {
                tv_date.setVisibility(View.VISIBLE);

                if(DateUtil.isToday(msg.getLts())){ //如果是当天的，显示具体时间，否则显示日期和时间
                    tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
                } else {
                    tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
                }
            } else {
                tv_date.setVisibility(View.GONE);
            }
            // The room is parsed again inside showMsg rather than passed along.
            showMsg(act,uoid,  mLoader, head_options, msg, user, gp, adminIds,token_type, forbidden, position);
        }
    }

    /**
     * Both branches below mirror each other on separate view sets; each one sets visibility
     * explicitly for its badge, thumbnail and slider so recycled rows are reset.
     */
    @Override
    public void showMsg(final Context act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, final GMsg msg, final LoginUser user, final SyLR gp,
                        List<String> adminIds, String token_type, final GroupForbidden forbidden, final Integer position) {
        final LRoom room = LRoom.fromJson(msg.getMsg());
        if (room != null) {
            // 左侧显示还是右侧显示
            if (ViewHolderUtils.msgIsRight(gp, adminIds, msg, uoid)) {
                ll_msg_left.setVisibility(View.GONE);
                ll_msg_right.setVisibility(View.VISIBLE);
                // The "right" side string together with the right-hand view set makes
                // ChatFHeadUtil fill the avatar, identity badge and admin icon for this side.
                ChatFHeadUtil.setUserAvatar(act, user, gp, msg, forbidden, adminIds, "right", iv_head_bg_right, ll_identy_right, iv_identy_right, tv_identy_right, iv_head_right, iv_head_right_f, true,token_type,iv_lt_admin_right);
                // The right-side name label is always cleared and hidden for this message type.
                tv_name_right.setText("");
                tv_name_right.setVisibility(View.GONE);

                // The name is written only when non-empty; an empty name leaves whatever text the
                // view already holds.
                if (!StringUtils.isEmpty(room.getNm())) {
                    tv_bt_gno.setText(room.getNm());
                }
                // Only an oid equal to the literal "8888" shows iv_ad_right; every other value
                // hides it.
                if("8888".equals(msg.getOid())){
                    iv_ad_right.setVisibility(View.VISIBLE);
                } else {
                    iv_ad_right.setVisibility(View.GONE);
                }

                // Copies the room's image URLs into a fresh list; a null or empty list from
                // getIgs() yields an empty list here.
                List<String> imgs = new ArrayList<>();
                if(room.getIgs()!=null&&room.getIgs().size()>0){
                    for(int i=0;i<room.getIgs().size();i++){
                        imgs.add(room.getIgs().get(i));
                    }
                }

                // Three cases are handled: no images hides both views, one image shows a
                // thumbnail, and two or more images fill the slider.
                if(imgs != null&&imgs.size()>0){
                    if(imgs.size() == 1){
                        iv_intro_pic_right.setVisibility(View.VISIBLE);
                        slider.setVisibility(View.GONE);
                        // The single image is shown through the URL returned by
                        // StringUtils.getThumbBmpUrl, loaded with the high-quality display
                        // options.
                        String thumbUrl = StringUtils.getThumbBmpUrl(imgs.get(0));
                        ImageLoader.getInstance().displayImage(thumbUrl, iv_intro_pic_right, ImageUtil.getHighImageOptionsInstance());
                    } else {
                        iv_intro_pic_right.setVisibility(View.GONE);
                        slider.setVisibility(View.VISIBLE);
                        // Clears slides from a previous bind before adding this room's, since the
                        // holder is reused.
                        slider.removeAllSliders();

                        // Keys are index strings "0", "1", and so on. Slides are added in HashMap
                        // key iteration order, which is not tied to insertion order. Each slide
                        // carries its index as both its description and its "extra" bundle value.
                        HashMap<String,String> url_maps = new HashMap<String, String>();
                        for (int i=0;i<imgs.size();i++) {
                            url_maps.put(i+"",imgs.get(i));
                        }

                        for(String name : url_maps.keySet()){
                            TextSliderView textSliderView = new TextSliderView(act);
                            textSliderView
                                    .description(name)
                                    .image(url_maps.get(name))
                                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                                    .setOnSliderClickListener(null);

                            //add your extra information
                            textSliderView.bundle(new Bundle());
                            // The "extra" entry stores the same index string used as the
                            // description.
                            textSliderView.getBundle()
                                    .putString("extra",name);

                            slider.addSlider(textSliderView);
                        }

                        // Each bind resets the slider to the Accordion transformer, a
                        // bottom-centre indicator and ChildAnimationExample. It also sets a 5000
                        // ms cycle duration.
                        slider.setPresetTransformer(SliderLayout.Transformer.Accordion);
                        slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                        slider.setCustomAnimation(new ChildAnimationExample());
                        slider.setDuration(5000);
                        // Only page selection does anything here; the scroll callbacks are empty.
                        slider.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                // When the pool is empty the current transformer is kept;
                                // otherwise nextInt(size) returns an index from 0 to size-1, which
                                // is 0 to 13 for the 14 entries added in the constructor.
                                if(aniList != null && aniList.size()>0){
                                    int index =  new Random().nextInt(aniList.size());
                                    slider.setPresetTransformer(aniList.get(index));
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                    }
                } else {
                    // No images: both the thumbnail and the slider are hidden so a recycled row
                    // shows neither.
                    iv_intro_pic_right.setVisibility(View.GONE);
                    slider.setVisibility(View.GONE);
                }

                // Returning true consumes the long press, so the click listener does not also
                // run on release.
                ll_live_right.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The long-press handler opens the options dialog through
                        // ViewHolderUtils.showMoreDialog.
                        ViewHolderUtils.showMoreDialog(act,msg,user,gp,forbidden,position,adminIds, null, null,token_type);
                        return true;
                    }
                });

                // The click handler reads the room back from the view's tag, so it always acts on
                // the room stored by the latest bind.
                ll_live_right.setTag(room);
                ll_live_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LRoom rm = (LRoom) v.getTag();
                        if(rm!=null){
                            // A room whose isService is "Y" opens through enterLiveRoomProAct with
                            // the whole room; any other value calls enterRoom with only its gno. A
                            // null tag does nothing.
                            if("Y".equals(rm.getIsService())){
                                LoadChatDataUtils.enterLiveRoomProAct(act,rm);
                            } else {
                                LoadChatDataUtils.enterRoom(act, rm.getGno());
                            }

                        }
                    }
                });

                // The top area routes taps exactly like the bubble, so either area opens the same
                // room.
                v_top_right.setTag(room);
                v_top_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LRoom rm = (LRoom) v.getTag();
                        if(rm!=null){
                            if("Y".equals(rm.getIsService())){
                                LoadChatDataUtils.enterLiveRoomProAct(act,rm);
                            } else {
                                LoadChatDataUtils.enterRoom(act, rm.getGno());
                            }
                        }
                    }
                });

                // Long press on the top area opens the same options dialog as the bubble.
                v_top_right.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ViewHolderUtils.showMoreDialog(act,msg,user,gp,forbidden,position,adminIds, null, null,token_type);
                        return true;
                    }
                });

            } else {
                // Left side: the same flow as the right, using the *_left views, but with no name
                // label to clear.
                ll_msg_left.setVisibility(View.VISIBLE);
                ll_msg_right.setVisibility(View.GONE);
                // 用户头像
                ChatFHeadUtil.setUserAvatar(act, user, gp, msg, forbidden, adminIds,"left", iv_head_bg_left, ll_identy_left, iv_identy_left, tv_identy_left, iv_head_left, iv_head_left_f, true,token_type,iv_lt_admin_left);

                // As on the right, an empty room name leaves tv_bt_gno_left unchanged.
                if (!StringUtils.isEmpty(room.getNm())) {
                    tv_bt_gno_left.setText(room.getNm());
                }
                // The same "8888" oid check drives iv_ad_left.
                if("8888".equals(msg.getOid())){
                    iv_ad_left.setVisibility(View.VISIBLE);
                } else {
                    iv_ad_left.setVisibility(View.GONE);
                }
                List<String> imgs = new ArrayList<>();
                if(room.getIgs()!=null&&room.getIgs().size()>0){
                    for(int i=0;i<room.getIgs().size();i++){
                        imgs.add(room.getIgs().get(i));
                    }
                }

                // Same zero, one and many image cases as the right side, applied to
                // iv_intro_pic_left and slider_left.
                if(imgs != null&&imgs.size()>0){
                    if(imgs.size() == 1){
                        iv_intro_pic_left.setVisibility(View.VISIBLE);
                        slider_left.setVisibility(View.GONE);
                        String thumbUrl = StringUtils.getThumbBmpUrl(imgs.get(0));
                        ImageLoader.getInstance().displayImage(thumbUrl, iv_intro_pic_left, ImageUtil.getHighImageOptionsInstance());
                    } else {
                        iv_intro_pic_left.setVisibility(View.GONE);
                        slider_left.setVisibility(View.VISIBLE);
                        // Clears the previous bind's slides from the recycled left slider before
                        // adding new ones.
                        slider_left.removeAllSliders();

                        HashMap<String,String> url_maps = new HashMap<String, String>();
                        for (int i=0;i<imgs.size();i++) {
                            url_maps.put(i+"",imgs.get(i));
                        }

                        for(String name : url_maps.keySet()){
                            TextSliderView textSliderView = new TextSliderView(act);
                            textSliderView
                                    .description(name)
                                    .image(url_maps.get(name))
                                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                                    .setOnSliderClickListener(null);

                            //add your extra information
                            textSliderView.bundle(new Bundle());
                            textSliderView.getBundle()
                                    .putString("extra",name);

                            slider_left.addSlider(textSliderView);
                        }

                        slider_left.setPresetTransformer(SliderLayout.Transformer.Accordion);
                        slider_left.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                        slider_left.setCustomAnimation(new ChildAnimationExample());
                        // Same fixed 5000 ms cycle and bottom-centre indicator as the right
                        // slider.
                        slider_left.setDuration(5000);
                        slider_left.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                // Picks a random transformer from the shared pool for the left
                                // slider on each selected page.
                                if(aniList != null && aniList.size()>0){
                                    int index =  new Random().nextInt(aniList.size());
                                    slider_left.setPresetTransformer(aniList.get(index));
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                    }
                } else {
                    iv_intro_pic_left.setVisibility(View.GONE);
                    slider_left.setVisibility(View.GONE);
                }



                // Returning true consumes the long press, so the click listener does not also
                // run on release.
                ll_cmt_left.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ViewHolderUtils.showMoreDialog(act,msg,user,gp,forbidden,position,adminIds, null, null,token_type);
                        return true;
                    }
                });

                // The tag lets the click handler below read the bound room at tap time.
                ll_cmt_left.setTag(room);
                ll_cmt_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LRoom rm = (LRoom) v.getTag();
                        if(rm!=null){
                            // A room whose isService is "Y" opens through enterLiveRoomProAct; any
                            // other value opens by gno through enterRoom.
                            if("Y".equals(rm.getIsService())){
                                LoadChatDataUtils.enterLiveRoomProAct(act,rm);
                            } else {
                                LoadChatDataUtils.enterRoom(act, rm.getGno());
                            }
                        }
                    }
                });

                // The left top area opens the room the same way as the left bubble.
                v_top_left.setTag(room);
                v_top_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LRoom rm = (LRoom) v.getTag();
                        if(rm!=null){
                            if("Y".equals(rm.getIsService())){
                                LoadChatDataUtils.enterLiveRoomProAct(act,rm);
                            } else {
                                LoadChatDataUtils.enterRoom(act, rm.getGno());
                            }
                        }
                    }
                });

                // Long press on the left top area opens the same options dialog.
                v_top_left.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ViewHolderUtils.showMoreDialog(act,msg,user,gp,forbidden,position,adminIds, null, null,token_type);
                        return true;
                    }
                });

            }
        }
    }
}
