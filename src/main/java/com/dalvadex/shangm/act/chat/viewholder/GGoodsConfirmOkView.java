/*
 * Binds a purchase-success chat message. It shows the timestamp header under the same rule as the
 * other rows and parses the body as SyGoodsPaySuccessful. Its order code becomes a tappable label.
 * A tap opens MyWebAct on the order's confirm URL with the stored access token appended, then
 * starts ClickActionTraceService when the message has a gmid.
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
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.Date;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;

public class GGoodsConfirmOkView extends RecyclerView.ViewHolder implements CommonViewFill {
    public TextView tv_date;
    public TextView tv_id;

    public GGoodsConfirmOkView(View itemView) {
        super(itemView);
        tv_date = (TextView) itemView.findViewById(R.id.tv_date);
        tv_id = (TextView) itemView.findViewById(R.id.tv_id);
    }

    /**
     * Reads the token from the xUtils database on every call and appends it with "&" when the URL
     * already has a query or "?" otherwise; e.g. "/order?id=1" becomes
     * "/order?id=1&access_token=T" and "/order" becomes "/order?access_token=T".
     */
    private String getUrlsplitToken(String url) {
        StringBuilder sb = new StringBuilder(url);
        DbManager db = x.getDb(MyApp.daoConfig);
        //拼接query
        if (url.indexOf("?") > -1) {
            sb.append("&access_token=").append(LoginDao.getToken(db));
        } else {
            sb.append("?access_token=").append(LoginDao.getToken(db));
        }
        return sb.toString();
    }

    @Override
    public void fillData(final Context act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, final GMsg msg, LoginUser user, long lastLts, SyLR gp, final List<String> adminIds, String token_type, GroupForbidden forbidden, Integer position) {
        // Same header rule as the other rows: positive lts, and lastLts either differing from glts
        // or equal to -1.
        if(msg.getLts() > 0 && (!(lastLts == msg.getGlts()) || lastLts == -1)){
            tv_date.setVisibility(View.VISIBLE);
            if(DateUtil.isToday(msg.getLts())){//是否今天
                tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            }else{
                tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        }else{
            tv_date.setVisibility(View.GONE);
        }
        //购买成功
        SyGoodsPaySuccessful pm = SyGoodsPaySuccessful.fromJson(msg.getMsg());
        // A body that fails to parse leaves tv_id as a recycled row left it.
        if (pm != null) {
            // An empty order code clears the text, tag and listener, so a reused row cannot open
            // an earlier order.
            if(!StringUtils.isEmpty(pm.getOrderCode())){
                tv_id.setTag(pm);
                tv_id.setText(pm.getOrderCode());
                tv_id.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The order is read back from the view's tag set during binding, not from
                        // the local pm.
                        SyGoodsPaySuccessful xgps = (SyGoodsPaySuccessful) v.getTag();
                        Intent intent = new Intent(act, MyWebAct.class);
                        intent.putExtra("url", getUrlsplitToken(xgps.getConfirmUrl()));
                        intent.putExtra("title", act.getString(R.string.lb_order_details));
                        act.startActivity(intent);
                        if (msg.getGmid() != null) {
                            Intent sintent = new Intent(act, ClickActionTraceService.class);
                            sintent.putExtra("act", "MSG_IN");
                            sintent.putExtra("ext", msg.getGmid());
                            act.startService(sintent);
                        }
                    }
                });
            }else{
                tv_id.setText("");
                tv_id.setTag(null);
                tv_id.setOnClickListener(null);
            }
        }
    }

    /**
     * All binding happens in fillData, so this stays empty.
     */
    @Override
    public void showMsg(Context context, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, GMsg msg, LoginUser user, SyLR gp, List<String> adminIds, String token_type, GroupForbidden forbidden, Integer position) {

    }
}
