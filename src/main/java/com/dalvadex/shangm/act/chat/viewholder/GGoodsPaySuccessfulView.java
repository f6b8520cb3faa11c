/*
 * Fills a chat row announcing a completed goods payment. fillData first decides whether to show a
 * time header. It then parses the message body into a SyGoodsPaySuccessful and writes the order
 * code, coin amount and notice text from it. The order-code view keeps the parsed object as its
 * tag, so its click handler can build the order-details URL through getUrl and open MyWebAct.
 * showMsg is empty, and fillData does not call it.
 */
package com.dalvadex.shangm.act.chat.viewholder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.web.MyWebAct;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.goods.SyGoodsPaySuccessful;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.Date;
import java.util.List;

import org.xutils.x;

/**
 * 商品购买成功
 */

public class GGoodsPaySuccessfulView extends RecyclerView.ViewHolder implements CommonViewFill {

    /**
     * Looked up once in the constructor and rewritten on each bind, because RecyclerView reuses
     * this holder for other messages.
     */
    public TextView tv_date,tv_notify,tv_id,tv_price;

    public GGoodsPaySuccessfulView(View itemView) {
        super(itemView);
        tv_date=((TextView) itemView.findViewById(R.id.tv_date));
        tv_notify= (TextView) itemView.findViewById(R.id.tv_notify);
        tv_id = (TextView) itemView.findViewById(R.id.tv_id);
        tv_price = (TextView) itemView.findViewById(R.id.tv_price);
    }

    @Override
    public void fillData(final Context act, String uoid, ImageLoader mLoader, final DisplayImageOptions head_options, GMsg msg,
                         LoginUser user, long lastLts, SyLR gp, List<String> adminIds, String token_type, GroupForbidden forbidden, Integer position) {
        // The header shows only when lts is positive and lastLts either differs from this
        // message's glts or is -1. For example, lastLts -1 with lts 1000 shows it, while lastLts
        // equal to glts (and not -1) hides it.
        if(msg.getLts()>0&&(lastLts!=msg.getGlts()||lastLts==-1)) {
            tv_date.setVisibility(View.VISIBLE);
            // Messages from today show only hour and minute; older ones use the date-and-time
            // format.
            if (DateUtil.isToday(msg.getLts())) {
                tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            } else {
                tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        }else{
            tv_date.setVisibility(View.GONE);
        }
        // When parsing yields null, none of the order, price or notice views are touched on this
        // bind.
        final SyGoodsPaySuccessful pm =  SyGoodsPaySuccessful.fromJson(msg.getMsg());
        if(pm!=null) {
            if(!StringUtils.isEmpty(pm.getOrdCode())){
                // The tag hands the parsed payment to the click listener, which reads it back from
                // the clicked view instead of capturing pm.
                tv_id.setTag(pm);
                tv_id.setText(pm.getOrdCode());
                tv_id.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SyGoodsPaySuccessful xgps = (SyGoodsPaySuccessful) v.getTag();
                        Intent intent = new Intent(act, MyWebAct.class);
                        // Without an ordId the details activity still opens with its title, but
                        // with no url extra.
                        if(xgps!=null&&!StringUtils.isEmpty(xgps.getOrdId())){
                            String url = getUrl(act.getString(R.string.http_share_url),xgps.getOrdId());
                            intent.putExtra("url", url);
                        }
                        intent.putExtra("title",act.getString(R.string.lb_order_details));
                        act.startActivity(intent);
                    }
                });
            }else{
                // Clearing text, tag and listener stops a recycled row from keeping the previous
                // message's order link.
                tv_id.setText("");
                tv_id.setTag(null);
                tv_id.setOnClickListener(null);
            }
            // intValue drops any fraction, so an amount of 12.9 is shown as 12 inside the
            // lb_coin_pay text.
            tv_price.setText(act.getString(R.string.lb_coin_pay,String.valueOf(pm.getAmt().intValue())));
            // The notice is tips, a space, then recName, so "A" and "B" give "A B". If either part
            // is empty, the notice is cleared.
            if(!StringUtils.isEmpty(pm.getTips())&&!StringUtils.isEmpty(pm.getRecName())){
                StringBuilder sb = new StringBuilder(pm.getTips());
                sb.append(" ").append(pm.getRecName());
                tv_notify.setText(sb.toString());
            }else{
                tv_notify.setText("");
            }
        }
    }

    @Override
    public void showMsg(Context context, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, GMsg msg, LoginUser user, SyLR gp, List<String> adminIds, String token_type, GroupForbidden forbidden, Integer position) {

    }

    /**
     * Builds the URL by appending to the base a fixed path, the order id and the access token read
     * from the local login database. Base B with oid 42 and token T gives
     * B/god/orderSuccess/567923?ordid=42&access_token=T.
     */
    private static String getUrl(String url,String oid){
        StringBuilder sb = new StringBuilder(url);
        sb.append("/god/orderSuccess/567923")
                .append("?ordid=")
                .append(oid)
                .append("&access_token=")
                .append(LoginDao.getToken(x.getDb(MyApp.daoConfig)));
        return sb.toString();
    }

}
