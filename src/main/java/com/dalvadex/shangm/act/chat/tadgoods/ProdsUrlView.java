/*
 * Binds one SyGoods item, a shared product link, to a RecyclerView row and wires up its clicks.
 * fillData fills the avatar, name, first picture, text, and tag icon and label. The avatar opens
 * FriendInfoAct, or the login screen for an "anony" token. The name reports "INTRO" to the
 * adapter's listener, and the row opens TourNewsWebActivity with the goods url. When a message is
 * attached, iv_off is made visible only for a matching oid; it confirms, deletes the message and
 * broadcasts the removal. Handlers read the bound item back from view tags, and several clicks
 * start ClickActionTraceService or LogShareService to record the action.
 */
package com.dalvadex.shangm.act.chat.tadgoods;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.utils.IntentUtils;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.chat.viewholder.ViewHolderUtils;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.act.web.TourNewsWebActivity;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.service.LogShareService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 该类是获取商品的url 的上下架
 *
 */
public class ProdsUrlView extends RecyclerView.ViewHolder {

    /**
     * Child views are looked up once in the constructor and reused by every later fillData call,
     * since rows are recycled.
     */
    public ImageView iv_head;
    public TextView tv_name;
    public ImageView iv_image;
    public TextView tv_title;

    public ImageView iv_tag_img;
    public TextView tv_tag_title;

    public ImageView iv_off;
    public LinearLayout ll_item;


    public ProdsUrlView(View view) {
        super(view);
        iv_head = (ImageView)view.findViewById(R.id.iv_head);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        iv_image = (ImageView)view.findViewById(R.id.iv_image);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        iv_tag_img = (ImageView)view.findViewById(R.id.iv_tag_img);
        tv_tag_title = (TextView) view.findViewById(R.id.tv_tag_title);
        iv_off = (ImageView) view.findViewById(R.id.iv_off);
        ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
    }

    /**
     * goods must be non-null, as getImg is called before any null check. position is handed back
     * to clickGoodsListListener, and oid decides whether the take-down button shows.
     */
    public void fillData(final Context mContext, final SyGoods goods, final ProdsAdapter.IClickGoodsListListener clickGoodsListListener, final String miaosha, List<PicWall> pics, Map<String, Integer> picIdexMap, LoginUser loginUser, final int position, final String oid) {

        if (!StringUtils.isEmpty(goods.getImg())) {
            ImageLoader.getInstance().displayImage(goods.getImg(), iv_head, ImageUtil.getHeadFOptionsInstance());
        } else {
            iv_head.setImageResource(R.drawable.head_no);
        }
        // The tag lets the click handler read the item bound to this row at click time rather than
        // a captured one.
        iv_head.setTag(goods);
        iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyGoods gm = (SyGoods) v.getTag();
                if (gm != null) {
                    // With gm already non-null, this reduces to requiring a message, whose oid the
                    // profile intent and the trace both read.
                    if (gm==null||gm!=null&&gm.getgMsg()!=null) {
                        // Stays null when no login info is stored or its token type is empty,
                        // which leads to the profile branch.
                        String token_type=null;
                        LoginResponse loginResponse = LoginDao.getLoginInfo(ViewHolderUtils.getDb());
                        if (loginResponse != null) {
                            if (!StringUtils.isEmpty(loginResponse.getToken_type())) {
                                token_type = loginResponse.getToken_type();
                            }
                        }
                        //游客模式
                        if (token_type != null && "anony".equals(token_type)) {
                            IntentUtils.enterLogin(mContext);
                        } else {
                            Intent intent = new Intent(mContext, FriendInfoAct.class);
                            intent.putExtra("oid", gm.getgMsg().getOid());
                            mContext.startActivity(intent);
                        }
                        // Runs after either branch, so the head tap is traced even in anonymous
                        // mode, but only when the goods has its own oid. It records the message's
                        // oid as ext.
                        if (goods.getOid() != null) {
                            Intent intent1 = new Intent(mContext, ClickActionTraceService.class);
                            intent1.putExtra("act", "TAP_HEAD_TJ");
                            intent1.putExtra("ext", gm.getgMsg().getOid());
                            mContext.startService(intent1);
                        }
                    }
                }
            }
        });


        if (!TextUtils.isEmpty(goods.getNm())) {
            tv_name.setText(goods.getNm());
            tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickGoodsListListener != null) {
                        clickGoodsListListener.onItemClick(position, "INTRO");
                    }
                }
            });
        } else {
            // Clears both text and listener so a recycled row keeps no earlier name or click.
            tv_name.setText("");
            tv_name.setOnClickListener(null);
        }
        // Cancels any pending load and blanks the view first, so a previous row's picture cannot
        // appear here. If pics is empty the image stays blank.
        ImageLoader.getInstance().cancelDisplayTask(iv_image);
        iv_image.setImageDrawable(null);
        if (goods != null&&!StringUtils.isEmpty(goods.getPics())){
            List<String> imgs=new ArrayList<String>();
            Type type = new TypeToken<ArrayList<String>>() {}.getType();
            // pics holds a JSON array of URLs and only the first is shown, e.g. ["a.jpg","b.jpg"]
            // displays a.jpg.
            imgs=DataGson.getInstance().fromJson(goods.getPics(),type);
            if (imgs!=null&&imgs.size()>0){
                ImageLoader.getInstance().displayImage(imgs.get(0), iv_image, ImageUtil.getImageOptionsInstance());
            }
        }

        if (goods!=null&&goods.getCon()!=null){
            tv_title.setText(goods.getCon());
        }else{
            tv_title.setText("");
        }

        // The tag icon is hidden with GONE when ls is null, so it takes no space.
        if (goods.getLs()!=null){
            ImageLoader.getInstance().displayImage(goods.getLs(),iv_tag_img,ImageUtil.getImageOptionsInstance());
            iv_tag_img.setVisibility(View.VISIBLE);
        }else{
            iv_tag_img.setVisibility(View.GONE);
        }
        if (goods.getLm()!=null){
            tv_tag_title.setText(goods.getLm());
        }else{
            // Falls back to the fixed label meaning web link when lm is null.
            tv_tag_title.setText("网页链接");
        }

        ll_item.setTag(goods);
        ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyGoods good= (SyGoods) v.getTag();
                if (good!=null&&good.getUrl()!=null) {
                    Intent intent = new Intent(mContext, TourNewsWebActivity.class);
                    intent.putExtra("msg",good.getgMsg());
                    if (good.getUrl().indexOf("access_token")>0&&StringUtils.isServiceHost(mContext,good.getUrl())){
                        intent.putExtra("url",good.getUrl()+ LoginDao.getToken(ViewHolderUtils.getDb()));
                    }else{
                        intent.putExtra("url",good.getUrl());
                    }
                    mContext.startActivity(intent);
                    if (good.getgMsg()!=null&&good.getgMsg().getMid()!=null){
                        logShareAction(mContext,good.getgMsg().getMid(),"open_web",good.getOid());
                    }

                    // Records MSG_IN with the message gmid, separate from the share logs around
                    // it.
                    if (good.getgMsg()!=null&&good.getgMsg().getGmid()!=null){
                        Intent intent1 = new Intent(mContext, ClickActionTraceService.class);
                        intent1.putExtra("act", "MSG_IN");
                        intent1.putExtra("ext", good.getgMsg().getGmid());
                        mContext.startService(intent1);
                    }

                    if (good.getgMsg()!=null&&good.getgMsg().getMid()!=null){
                        logShareAction(mContext,good.getgMsg().getMid(),"open_web",good.getgMsg().getOid());
                    }

                }
            }
        });





        // iv_off's visibility and listener are set only when a message is attached; INVISIBLE
        // keeps its layout space for other users' items.
        if (goods.getgMsg()!=null){
            if (oid!=null&&oid.equals(LoginDao.getOpenId(ViewHolderUtils.getDb()))){
                iv_off.setVisibility(View.VISIBLE);
            }else {
                iv_off.setVisibility(View.INVISIBLE);
            }

            iv_off.setTag(goods.getgMsg());
            iv_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final GMsg gMsg= (GMsg) v.getTag();
                    // The delete runs only after the user confirms in this dialog, which is
                    // dismissed before the request starts.
                    DialogUtils.showNomalDelDialog(mContext,"确定要下架这个产品推荐？",new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtils.disNomalDialog();
                            // 删除
                            LoadChatDataUtils.deleteMsg(mContext,gMsg,gMsg.getGno(),new ActionCallbackListener<EntityData>() {
                                @Override
                                public void onSuccess(EntityData data) {
                                    // The action name ends with the group number, so only
                                    // receivers registered for that group get it. gmid tells them
                                    // which item to remove. Failures are silently ignored.
                                    Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_CHAT_DEL_NEW_PRO"+gMsg.getGno());
                                    intent.putExtra("gmid",gMsg.getGmid());
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                }

                                @Override
                                public void onFailure(String errorEvent, String message) {
                                }
                            });
                        }
                    });
                }
            });
        }


    }

    /**
     * 启动 LogShareService 记录消息 mid 的行为 tp，tid 非空时一并传入
     */
    private void logShareAction(Context act,String mid,String tp,String tid){
        // An empty mid starts no service; tid is added to the intent only when non-null.
        if (!StringUtils.isEmpty(mid)){
            Intent intent=new Intent(act, LogShareService.class);
            intent.putExtra("mid",mid);
            intent.putExtra("tp",tp);
            if (tid!=null){
                intent.putExtra("tid",tid);
            }
            act.startService(intent);
        }
    }

}
