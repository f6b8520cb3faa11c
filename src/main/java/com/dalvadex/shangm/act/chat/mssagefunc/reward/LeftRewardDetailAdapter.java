/*
 * Binds SendReward entries into item_send_reward_left rows, each showing a sender avatar and name,
 * an amount, and a receiver avatar and name. Views are looked up once in onCreateViewHolder and
 * kept on the holder, so onBindViewHolder only sets text and loads images through the ImageLoader
 * singleton, falling back to head_no when an image URL is empty.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.reward;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.model.reward.SendReward;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

public class LeftRewardDetailAdapter extends RecyclerView.Adapter<LeftRewardDetailAdapter.LeftRewardDetailViewHolder> {

    private Context mContext;
    private List<SendReward> list = null;

    /**
     * The MyApp argument is not stored; the list is kept by reference and must be non-null because
     * getItemCount reads its size.
     */
    public LeftRewardDetailAdapter(MyApp mApp, Context mContext, List<SendReward> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(LeftRewardDetailViewHolder holder, int position) {
        SendReward gp = list.get(position);
        holder.position = position;
        if (!StringUtils.isEmpty(gp.getImg())) {
            ImageLoader.getInstance().displayImage(gp.getImg(), holder.iv_head_img_1, ImageUtil.getHeadFOptionsInstance());
        } else {
            holder.iv_head_img_1.setImageResource(R.drawable.head_no);
        }
        if (gp.getNm() != null) {
            holder.iv_head_name_1.setText(gp.getNm());
        }
        // The amount is only shown when getRwd() is non-null and cleared otherwise, but its text
        // comes from getRwdStrLst().
        if (gp.getRwd() != null) {
            holder.iv_head_amount_2.setText(gp.getRwdStrLst());
        } else {
            holder.iv_head_amount_2.setText("");
        }
        // Unlike the sender image, the receiver image URL goes through StringUtils.getThumbBmpUrl
        // before loading.
        if (!StringUtils.isEmpty(gp.getToImg())) {
            ImageLoader.getInstance().displayImage(StringUtils.getThumbBmpUrl(gp.getToImg()), holder.iv_head_img_3, ImageUtil.getHeadFOptionsInstance());
        } else {
            holder.iv_head_img_3.setImageResource(R.drawable.head_no);
        }
        if (gp.getToNm() != null) {
            holder.iv_head_name_3.setText(gp.getToNm());
        }
    }

    @Override
    public LeftRewardDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        view = layoutInflater.inflate(R.layout.item_send_reward_left, null);
        LeftRewardDetailViewHolder holder = new LeftRewardDetailViewHolder(view);
        holder.iv_head_img_1 = (ImageView) view.findViewById(R.id.iv_head_img_1);
        holder.iv_head_name_1 = (TextView) view.findViewById(R.id.iv_head_name_1);
        holder.iv_head_amount_2 = (TextView) view.findViewById(R.id.iv_head_amount_2);
        holder.iv_head_img_3 = (ImageView) view.findViewById(R.id.iv_head_img_3);
        holder.iv_head_name_3 = (TextView) view.findViewById(R.id.iv_head_name_3);

        return holder;
    }

    /**
     * Plain holder whose view fields are assigned by onCreateViewHolder rather than by its
     * constructor.
     */
    class LeftRewardDetailViewHolder extends RecyclerView.ViewHolder {
        public LeftRewardDetailViewHolder(View itemView) {
            super(itemView);
        }

        ImageView iv_head_img_1;
        TextView iv_head_name_1;
        TextView iv_head_amount_2;
        ImageView iv_head_img_3;
        TextView iv_head_name_3;
        /**
         * Set to the bound position on each bind; nothing in this adapter reads it.
         */
        public int position;
    }
}
