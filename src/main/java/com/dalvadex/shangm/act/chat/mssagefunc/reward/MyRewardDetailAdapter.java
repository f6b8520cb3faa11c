/*
 * Adapts a SendReward list to MyRewardItemView rows with one view type, leaving each row's content
 * to MyRewardItemView.fillCmtData with a shared ImageLoader.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.reward;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.recomment.commentList.MyRewardItemView;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.model.reward.SendReward;

import java.util.List;

public class MyRewardDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ImageLoader mLoader;
    private List<SendReward> list = null;
    private DisplayImageOptions head_options;

    /**
     * The MyApp argument is not kept; the list must be non-null since getItemCount reads its size.
     */
    public MyRewardDetailAdapter(MyApp mApp, Context mContext, List<SendReward> list) {
        this.mContext = mContext;
        this.list = list;
        mLoader = ImageLoader.getInstance();
    }


    @Override
    public long getItemId(int position) {
        // Item ids equal positions, so they identify slots rather than rewards.
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SendReward msg = list.get(position);
        MyRewardItemView holder = (MyRewardItemView) viewHolder;
        // The cast holds because onCreateViewHolder only creates MyRewardItemView holders; the
        // position is passed along with the data.
        holder.fillCmtData(mContext, mLoader, msg, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Inflated against the parent without attaching, so the layout's params apply and
        // RecyclerView adds the view itself.
        View view = layoutInflater.inflate(R.layout.item_my_reward_detail, parent, false);
        RecyclerView.ViewHolder holder = new MyRewardItemView(view);
        return holder;
    }

}
