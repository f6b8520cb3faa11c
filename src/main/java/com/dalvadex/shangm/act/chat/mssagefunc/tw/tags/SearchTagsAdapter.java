/*
 * Binds the msgs list owned by SearchTagsAct to a RecyclerView, using one SearchTagItemView row
 * per TagModel and a single view type. The list is read directly, so the activity must call
 * notifyDataSetChanged after changing it.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.tw.tags;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.model.tags.TagModel;

import java.util.List;

public class SearchTagsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    MyApp mApp;
    List<TagModel> msgs;
    SearchTagsAct act;

    public SearchTagsAdapter(MyApp mApp, SearchTagsAct act, List<TagModel> msgs) {
        this.mApp = mApp;
        this.msgs = msgs;
        this.act = act;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemViewType(int position) {

        return 0;
    }

    @Override
    public int getItemCount() {
        return msgs.size();
    }

    /**
     * Returns without binding when the list is empty; otherwise it passes the row its model and
     * the activity, so taps reach clickOnItem.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (msgs == null || msgs.size() == 0) {
            return;
        } else {
            TagModel model = msgs.get(position);
            ((SearchTagItemView) holder).fillData(act, model);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false applies the parent's layout params,
        // while the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(act).inflate(R.layout.layout_tags_item, parent, false);
        SearchTagItemView holder = new SearchTagItemView(v);
        return holder;
    }
}
