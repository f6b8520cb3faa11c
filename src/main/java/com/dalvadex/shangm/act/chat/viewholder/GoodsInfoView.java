/*
 * Binds a chat message that carries a goods item to a row with mirrored left and right bubbles,
 * and only one bubble is shown per message. fillData first decides whether to show a timestamp,
 * then calls showMsg. showMsg parses the message body as goods JSON, picks the side with
 * ViewHolderUtils.msgIsRight, fills in the thumbnail, text and price, and sets up two tap targets.
 * The order area leads to a stock message, the login screen or the pre-order screen. The content
 * area goes through toINtro, which makes sure a local group record exists for the product before
 * it opens the intro screen after a short delay.
 */
package com.dalvadex.shangm.act.chat.viewholder;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.goods.introduce.GoodsIntroduceAct;
import com.dalvadex.shangm.act.goods.order.CreatePreOrderAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.utils.ChatFHeadUtil;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * One holder keeps references to both the left and the right widgets of the same row, and showMsg
 * makes exactly one of ll_msg_left or ll_msg_right visible. Because holders are reused, each bind
 * rewrites the image, text and price of the side it shows, clearing them when the data is missing.
 */
public class GoodsInfoView extends RecyclerView.ViewHolder implements CommonViewFill{
    /**
     * 左边信息
     */
    public ImageView iv_head_left;
    public TextView tv_date;
    public TextView tv_ctn_left;
    public LinearLayout ll_msg_left;
    public ImageView iv_head_bg_left;
    public LinearLayout ll_identy_left;
    public ImageView iv_identy_left;
    public TextView tv_identy_left;
    public LinearLayout ll_cmt_left;
    public RoundAngleFImageView iv_head_left_f;
    public ImageView iv_goods_img_left;
    public TextView tv_con_left;

    TextView tv_id_price_left;

    /**
     * Tap target for ordering. showMsg stores the bound goods in its tag, and the click handler
     * reads the goods back from that tag.
     */
    LinearLayout ll_order_id_left;

    public ImageView iv_head_right;
    public RoundAngleFImageView iv_head_right_f;
    public ImageView iv_head_bg_right;
    public LinearLayout ll_identy_right;
    public ImageView iv_identy_right;
    public TextView tv_identy_right;
    public TextView tv_name_right;
    public LinearLayout ll_msg_right;
    /**
     * 右边信息
     */
    public LinearLayout ll_cmt_right;
    public ImageView iv_goods_img_right;
    public TextView tv_con_right;
    TextView tv_id_price_right;
    /**
     * Right-side tap target for ordering; it carries the goods tag just like its left-side
     * counterpart.
     */
    LinearLayout ll_order_id_right;

    /**
     * Admin badge views, handed to ChatFHeadUtil.setUserAvatar as its last argument for the
     * matching side.
     */
    public ImageView iv_lt_admin_right;
    public ImageView iv_lt_admin_left;

    /**
     * Every widget is looked up once here and reused for every later bind. If the inflated layout
     * lacks an id, findViewById returns null, and the first call on that field would throw.
     */
    public GoodsInfoView(View itemView) {
        super(itemView);
        iv_head_left = (ImageView) itemView.findViewById(R.id.iv_head_left);

        tv_date = (TextView) itemView.findViewById(R.id.tv_date);
        tv_ctn_left = (TextView) itemView.findViewById(R.id.tv_ctn_left);
        ll_msg_left = (LinearLayout) itemView.findViewById(R.id.ll_msg_left);
        iv_head_bg_left = (ImageView) itemView.findViewById(R.id.iv_head_bg_left);//头像背景
        ll_identy_left = (LinearLayout) itemView.findViewById(R.id.ll_identy_left);
        iv_identy_left = (ImageView) itemView.findViewById(R.id.iv_identy_left);
        tv_identy_left = (TextView) itemView.findViewById(R.id.tv_identy_left);
        ll_cmt_left = (LinearLayout) itemView.findViewById(R.id.ll_cmt_left);

        iv_head_left_f = (RoundAngleFImageView) itemView.findViewById(R.id.iv_head_left_offical);
        iv_goods_img_left = (ImageView) itemView.findViewById(R.id.iv_goods_img_left);
        tv_con_left = (TextView) itemView.findViewById(R.id.tv_con_left);
        tv_id_price_left = (TextView) itemView.findViewById(R.id.tv_id_price_left);
        ll_order_id_left = (LinearLayout) itemView.findViewById(R.id.ll_order_id_left);

        iv_head_right = (ImageView) itemView.findViewById(R.id.iv_head_right);

        iv_head_right_f = (RoundAngleFImageView) itemView.findViewById(R.id.iv_head_right_offical);
        iv_head_bg_right = (ImageView) itemView.findViewById(R.id.iv_head_bg_right);//头像背景
        ll_identy_right = (LinearLayout) itemView.findViewById(R.id.ll_identy_right);
        iv_identy_right = (ImageView) itemView.findViewById(R.id.iv_identy_right);
        tv_identy_right = (TextView) itemView.findViewById(R.id.tv_identy_right);
        tv_name_right = (TextView) itemView.findViewById(R.id.tv_name_right);
        ll_msg_right = (LinearLayout) itemView.findViewById(R.id.ll_msg_right);
        ll_cmt_right = (LinearLayout) itemView.findViewById(R.id.ll_cmt_right);

        iv_goods_img_right = (ImageView) itemView.findViewById(R.id.iv_goods_img_right);
        tv_con_right = (TextView) itemView.findViewById(R.id.tv_con_right);
        tv_id_price_right = (TextView) itemView.findViewById(R.id.tv_id_price_right);
        ll_order_id_right = (LinearLayout) itemView.findViewById(R.id.ll_order_id_right);

        iv_lt_admin_right = (ImageView)itemView.findViewById(R.id.iv_lt_admin_right);
        iv_lt_admin_left = (ImageView)itemView.findViewById(R.id.iv_lt_admin_left);
    }

    public Map<String, Integer> picIdexMap = null;


    @Override
    public void fillData(final Context act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, GMsg msg, LoginUser user, long lts, SyLR gp, List<String> admin_uoids, String token_type, GroupForbidden forbidden, Integer position) {
        // Stores the bound message on the date view as its tag, so anything holding the view can
        // get the message back.
        tv_date.setTag(msg);

        // The date shows only when the message has a positive lts and the caller's lts is either
        // -1 or different from the message's glts. For example, caller lts -1 with message lts
        // 1000 shows the date, while caller lts equal to glts hides it.
        if(msg.getLts()>0 && (lts != msg.getGlts()||lts==-1)){
            tv_date.setVisibility(View.VISIBLE);
            // A timestamp from today shows only hours and minutes. Any other day is formatted with
            // sdf_YYYYMMDD_HHSS through FormatUitl.
            if(DateUtil.isToday(msg.getLts())){
                tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            }else{
                tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        }else{
            tv_date.setVisibility(View.GONE);
        }
        // The content binding runs after the date decision and gets the same arguments, except for
        // the caller's lts.
        showMsg(act,uoid,mLoader,head_options,msg,user,gp,admin_uoids,token_type,forbidden,position);


    }

    @Override
    public void showMsg(final Context act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, GMsg msg, LoginUser user, SyLR gp, List<String> admin_uoids, String token_type, GroupForbidden forbidden, Integer position) {
        // With an empty body nothing below runs. Neither bubble's visibility is changed, so the
        // row keeps whatever the previous bind left in it.
        if (!StringUtils.isEmpty(msg.getMsg())) {
            // goods is final so the click listeners created below can capture it.
            final SyGoods goods = SyGoods.fromJson(msg.getMsg());

            String currencyMb = "元";

            // The unit suffix depends only on the pay way. "WALLET" gets the points label, and
            // anything else, including a null pay way, gets the yuan label, since equals is called
            // on the constant.
            if(!"WALLET".equals(goods.getPayWay()))
                currencyMb="元";
            else currencyMb="积分";

            // A true result puts the message in the right-hand bubble, and false puts it on the
            // left.
            boolean itemIsRigth = ViewHolderUtils.msgIsRight(gp, admin_uoids, msg, uoid);
            if (itemIsRigth) {

                ll_msg_left.setVisibility(View.GONE);
                ll_msg_right.setVisibility(View.VISIBLE);
                /* 头像 名称*/
                ChatFHeadUtil.setUserAvatar(act,user,gp,msg,forbidden,admin_uoids,"right",iv_head_bg_right,ll_identy_right,iv_identy_right,tv_identy_right,iv_head_right,iv_head_right_f,true,token_type,iv_lt_admin_right);
                tv_name_right.setText("");
                tv_name_right.setVisibility(View.GONE);
                // Only the first image is shown, so imgs must contain at least one entry. An empty
                // URL falls back to the empty_ad drawable, which also clears any image from an
                // earlier bind.
                String img = goods.getImgs().get(0);
                if (!StringUtils.isEmpty(img)) {
                    // A thumbnail URL derived from the stored image path is loaded, using the
                    // shared ad display options.
                    mLoader.displayImage(StringUtils.getThumbBmpUrl(img), iv_goods_img_right, ImageUtil.getAdOptionsInstance());
                } else {
                    iv_goods_img_right.setImageResource(R.drawable.empty_ad);
                }

                // When the goods text is empty, the text view is cleared.
                if (!StringUtils.isEmpty(goods.getCon()))
                    tv_con_right.setText(goods.getCon());
                else
                    tv_con_right.setText("");

                String suggestPrice;
                // A zero or negative price clears the field. A positive price is truncated by
                // intValue, not rounded. For example, 128.6 with the points unit becomes "128积分".
                if (goods.getSuggestPrice() > 0) {
                    suggestPrice = String.valueOf(Double.valueOf(goods.getSuggestPrice()).intValue()) + currencyMb;
                    tv_id_price_right.setText(suggestPrice);

                    SpannableString spannableString = new SpannableString(suggestPrice);
                    // The span covers only the unit suffix. For "128积分" the length is 5 and the
                    // unit length is 2, so indices 3 to 5 are drawn at 70% size while the digits
                    // keep their full size.
                    spannableString.setSpan(new RelativeSizeSpan(0.7f), suggestPrice.length() - currencyMb.length(), suggestPrice.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体大小
                    tv_id_price_right.setText(spannableString);
                } else {
                    tv_id_price_right.setText("");
                }
                tv_name_right.setText("");
                tv_name_right.setVisibility(View.GONE);
                // The goods goes into the view tag so the listener below can read it back from the
                // clicked view.
                ll_order_id_right.setTag(goods);

                ll_order_id_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checks run in a fixed order: stock first, then an anonymous token,
                        // then empty goods. Out-of-stock goods show the "can't buy" message even
                        // to anonymous users.
                        if(goods.getStoreCnt()<=0){
                            DialogUtils.showMessage(act,act.getResources().getString(R.string.lb_goods_un_buy));
                        }else {
                            SyGoods tagGoods = (SyGoods) v.getTag();
                            // An "anony" token type sends the user to the login screen instead of
                            // ordering.
                            if (token_type != null && ("anony".equals(token_type))) {
                                // 登录
                                act.startActivity(new Intent(act, LoginAct.class));
                            } else {
                                if (SyGoods.goodsIsEmpty(tagGoods)) {
                                    DialogUtils.showMessage(act, act.getResources().getString(R.string.lb_goods_un_buy));
                                } else {
                                    Intent intent = new Intent(act, CreatePreOrderAct.class);
                                    // suggestOid is added only when the group type is "10" and the
                                    // message has a non-empty oid. Otherwise the pre-order screen
                                    // receives just the goods under "prod".
                                    if (gp.getTp() != null && gp.getTp().equals("10") && !StringUtils.isEmpty(msg.getOid())) {
                                        intent.putExtra("suggestOid", msg.getOid());
                                    }
                                    intent.putExtra("prod", tagGoods);
                                    act.startActivity(intent);
                                }
                            }
                        }
                    }
                });

                ll_cmt_right.setTag(goods);
                // Tapping the content area opens the product intro through toINtro, using the
                // goods stored in the tag.
                ll_cmt_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SyGoods goods = (SyGoods) v.getTag();
                        toINtro(act, goods);
                    }
                });

            } else {
                ll_msg_left.setVisibility(View.VISIBLE);
                ll_msg_right.setVisibility(View.GONE);
                // 左侧头像
                ChatFHeadUtil.setUserAvatar(act,user,gp,msg,forbidden,admin_uoids,"left",iv_head_bg_left,ll_identy_left,iv_identy_left,tv_identy_left,iv_head_left,iv_head_left_f,true,token_type,iv_lt_admin_left);
                // Same image rule as the right side: the first entry is used, and an empty one
                // shows the placeholder.
                final String img = goods.getImgs().get(0);
                if (!StringUtils.isEmpty(img)) {
                    mLoader.displayImage(StringUtils.getThumbBmpUrl(img), iv_goods_img_left, ImageUtil.getAdOptionsInstance());
                } else {
                    iv_goods_img_left.setImageResource(R.drawable.empty_ad);
                }
                if (!StringUtils.isEmpty(goods.getCon()))
                    tv_con_left.setText(goods.getCon());
                else
                    tv_con_left.setText("");

                String suggestPrice;
                // Same price rule as the right side: truncated whole number plus the unit, with
                // the unit shrunk to 70%.
                if (goods.getSuggestPrice() > 0) {
                    suggestPrice = String.valueOf(Double.valueOf(goods.getSuggestPrice()).intValue()) + currencyMb;
                    tv_id_price_left.setText(suggestPrice);

                    SpannableString spannableString = new SpannableString(suggestPrice);
                    spannableString.setSpan(new RelativeSizeSpan(0.7f), suggestPrice.length() - currencyMb.length(), suggestPrice.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体大小
                    tv_id_price_left.setText(spannableString);
                } else {
                    tv_id_price_left.setText("");
                }
                tv_name_right.setText("");
                tv_name_right.setVisibility(View.GONE);
                ll_order_id_left.setTag(goods);
                // Same order of checks as the right-side handler: stock, anonymous token, empty
                // goods, then the pre-order screen with an optional suggestOid.
                ll_order_id_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(goods.getStoreCnt()<=0){
                            DialogUtils.showMessage(act,act.getResources().getString(R.string.lb_goods_un_buy));
                        }else {
                            SyGoods tagGoods = (SyGoods) v.getTag();
                            if (token_type != null && ("anony".equals(token_type))) {
                                // 登录
                                act.startActivity(new Intent(act, LoginAct.class));
                            } else {
                                if (SyGoods.goodsIsEmpty(tagGoods)) {
                                    DialogUtils.showMessage(act, act.getResources().getString(R.string.lb_goods_un_buy));
                                } else {
                                    Intent intent = new Intent(act, CreatePreOrderAct.class);

                                    if (gp.getTp() != null && gp.getTp().equals("10") && !StringUtils.isEmpty(msg.getOid())) {
                                        intent.putExtra("suggestOid", msg.getOid());
                                    }
                                    intent.putExtra("prod", tagGoods);
                                    act.startActivity(intent);
                                }
                            }
                        }
                    }
                });

                // The left content area carries the goods as its tag for the intro click handler.
                ll_cmt_left.setTag(goods);

                ll_cmt_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SyGoods goods = (SyGoods) v.getTag();
                        toINtro(act, goods);
                    }
                });


            }

        }
    }

    /**
     * Looks up the local group record by product id. If none exists, it creates one with the
     * product id as gno, the goods text as name and fixed flag values, then saves it. When a
     * record already exists, the otp assignment after the if changes only the in-memory object and
     * is not saved by this method.
     */
    private static void toINtro(final Context act, final SyGoods goods) {
        SyLR syLR = GpDao.getSyGp(ViewHolderUtils.getDb(),goods.getProdId());
        if(syLR==null){
            syLR = new SyLR();
            syLR.setGno(goods.getProdId());
            syLR.setEp("Y");
            syLR.setNm(goods.getCon());
            syLR.setSt("N");
            syLR.setTp("20");
            syLR.setOtp("BS");
            GpDao.saveSyGp(ViewHolderUtils.getDb(),syLR);
        }
        syLR.setOtp("BS");

        // Handler() ties itself to the calling thread's Looper. That works here because the method
        // is reached from click callbacks on the UI thread. After 500 ms the intro screen starts
        // with the product id under "gno" and the goods under "prod".
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(act,GoodsIntroduceAct.class);
                intent.putExtra("gno", goods.getProdId());
                intent.putExtra("prod",goods);
                act.startActivity(intent);
            }
        },500);

    }
}
