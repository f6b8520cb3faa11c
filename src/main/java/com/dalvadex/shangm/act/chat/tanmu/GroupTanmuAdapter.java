/*
 * Feeds a list of TanMu entries to a RecyclerView with a single view type. Each row inflates
 * act_chat_tanmu_ani and is bound by GroupTanMuView.fillData, using the shared ImageLoader.
 */
package com.dalvadex.shangm.act.chat.tanmu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.model.tanmu.TanMu;

import java.util.List;

public class GroupTanmuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<TanMu> list = null;
    private ImageLoader mLoader;
    private DisplayImageOptions head_options;

    public GroupTanmuAdapter(MyApp mApp, Context context, List<TanMu> list) {
        this.mContext = context;
        // The caller's list is kept by reference, not copied, so the caller must notify the
        // adapter after changing it.
        this.list = list;
        mLoader = ImageLoader.getInstance();
    }
    @Override
    public long getItemId(int position) {
        // The item id is the position, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        // list must be non-null; the count is read straight from it.
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses view type 0, so onCreateViewHolder always takes its default branch.
        return 0;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        TanMu msg = list.get(position);
        // The cast holds because onCreateViewHolder only ever creates GroupTanMuView.
        final GroupTanMuView holder = (GroupTanMuView) viewHolder;
        holder.fillData(mContext, mLoader, msg, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            default:
                // The parent is passed only for layout params; attachToRoot is false because
                // RecyclerView attaches the view itself.
                view = LayoutInflater.from(mContext).inflate(R.layout.act_chat_tanmu_ani, parent, false);
                holder = new GroupTanMuView(view);
                break;
        }
        return holder;
    }
}
