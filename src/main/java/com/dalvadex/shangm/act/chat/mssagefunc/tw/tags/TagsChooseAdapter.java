/*
 * Supplies the server tag rows to the RecyclerView in TagsChooseAct, one TagsItemView per
 * TagModel, reading the same list object the activity edits, so the activity's
 * notifyDataSetChanged calls are what refresh it.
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

public class TagsChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	MyApp mApp;

	List<TagModel> msgs;
	TagsChooseAct act;
	public TagsChooseAdapter(MyApp mApp, TagsChooseAct act, List<TagModel> msgs) {
		this.mApp = mApp;
		this.msgs = msgs;
		this.act = act;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever the rows are replaced.
		return position;
	}

	@Override
	public int getItemCount() {
		return msgs.size();
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder view, int position) {
		// The guard skips binding while the shared list is empty.
		if (msgs != null && msgs.size() != 0) {
			TagModel model = msgs.get(position);
			TagsItemView itemView = (TagsItemView) view;
			itemView.fillData(act, model);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// The activity serves as the inflation context, with a single row layout since every view
		// type is 0.
		View view = LayoutInflater.from(act).inflate(R.layout.layout_tags_item, viewGroup, false);
		TagsItemView viewHolder = new TagsItemView(view);
		return viewHolder;
	}
}
