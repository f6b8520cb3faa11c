/*
 * Binds one TanMu entry to a RecyclerView row as a single line of text, coloring the sender name
 * and its full-width colon when a name is present.
 */
package com.dalvadex.shangm.act.chat.tanmu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.model.tanmu.TanMu;
import com.dalvadex.shangm.utils.StringUtils;

public class GroupTanMuView extends RecyclerView.ViewHolder {

    public TextView tv_content_tanmu;
    public ImageView iv_redp;

    public GroupTanMuView(final View view) {
        super(view);
        tv_content_tanmu = (TextView) view.findViewById(R.id.tv_content_tanmu);
        iv_redp= (ImageView) view.findViewById(R.id.iv_rps);
    }

    /**
     * 填充item具体数据
     *
     * @param mLoader
     * @param tanMu
     * @param position
     */
    public void fillData(final Context mContext, final ImageLoader mLoader, final TanMu tanMu, final int position) {
        // A null entry leaves whatever text the recycled row last showed.
        if (tanMu != null) {
            if (!StringUtils.isEmpty(tanMu.getNm())) {
                // iv_redp is hidden in both branches.
                iv_redp.setVisibility(View.GONE);
                SpannableString sb=new SpannableString(tanMu.getNm()+"："+tanMu.getContent());
                // The span covers the name plus the colon, end exclusive. For example, name "ab"
                // and content "hi" give "ab：hi", with indices 0 to 2 colored.
                sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_ffc03c)),0,(tanMu.getNm()+"：").length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_content_tanmu.setText(sb);
            } else {
                iv_redp.setVisibility(View.GONE);
                // Without a name only the content is shown, uncolored.
                tv_content_tanmu.setText("" + tanMu.getContent());
            }
        }
    }
}
