/*
 * Binds a system notice to a RecyclerView row. fillData shows or hides the date header and then
 * sets the notice text from the message body parsed as SysMsg. showMsg does nothing, so fillData
 * sets every view in this holder.
 */
package com.dalvadex.shangm.act.chat.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.SysMsg;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.FormatUitl;

import java.util.Date;
import java.util.List;

public class SystemMsgView extends RecyclerView.ViewHolder implements CommonViewFill {
    TextView tv_date;
    TextView tv_notify;

    public SystemMsgView(View view) {
        super(view);
        this.tv_date = (TextView) view.findViewById(R.id.tv_date);
        this.tv_notify = (TextView) view.findViewById(R.id.tv_notify);
    }

    @Override
    public void fillData(Context act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, GMsg msg, LoginUser user, long lastLts, SyLR gp, List<String> adminIds, String token_type, GroupForbidden forbidden, Integer position) {
        // The header uses the same rule as the reward row: lts must be positive, and lastLts must
        // be -1 or differ from this message's glts.
        if (msg.getLts() > 0 && (lastLts != msg.getGlts() || lastLts == -1)) {
            tv_date.setVisibility(View.VISIBLE);
            if (DateUtil.isToday(msg.getLts())) {
                tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            } else {
                tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        } else {
            tv_date.setVisibility(View.GONE);
        }

        // The whole body is read as SysMsg JSON, and only its notify field is shown.
        SysMsg sysMsg = SysMsg.fromJson(msg.getMsg());
        tv_notify.setText(sysMsg.getNotify());
    }

    @Override
    public void showMsg(Context context, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, GMsg msg, LoginUser user, SyLR gp, List<String> adminIds, String token_type, GroupForbidden forbidden, Integer position) {

    }
}
