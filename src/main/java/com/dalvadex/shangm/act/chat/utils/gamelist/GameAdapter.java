/*
 * Feeds a RecyclerView from a list of string maps, one row per map, each shown by a GameItemView
 * inflated from the item_game layout. The click listener lives in a field and is read only at bind
 * time, so it must be set before rows are bound for those rows to get click handlers.
 */
package com.dalvadex.shangm.act.chat.utils.gamelist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvadex.shangm.R;

import java.util.List;
import java.util.Map;

public class GameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context mContext;
	private List<Map<String, String>> funcExt;

	public GameAdapter(Context mContext, List<Map<String, String>> funcExt) {
		this.mContext = mContext;
		this.funcExt = funcExt;
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id names a slot in the list, not a particular map, and
		// changes when the list changes.
		return position;
	}

	@Override
	public int getItemCount() {
		return funcExt.size();
	}

	@Override
	public int getItemViewType(int position) {
		// A single view type means every holder comes from onCreateViewHolder, which is what makes
		// the GameItemView cast in onBindViewHolder hold.
		return 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
		final GameItemView holder = (GameItemView) h;
		holder.fillData(mContext, funcExt.get(position), position);
		// With no listener set, no handlers are attached here, but a recycled view keeps any
		// handlers set on it by an earlier bind.
		if (addOnItemOnClickListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					addOnItemOnClickListener.onItemOnClick(holder.itemView, position);
				}
			});
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					addOnItemOnClickListener.onItemLongOnClick(holder.itemView, position);
					// Returning false leaves the long press unconsumed, so on release the view can
					// still perform an ordinary click and onItemOnClick may follow.
					return false;
				}
			});
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// The parent is passed only for layout params; attachToRoot is false because the
		// RecyclerView attaches the row itself.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_game, viewGroup, false);
		RecyclerView.ViewHolder holder = new GameItemView(view);
		return holder;
	}
	
	public interface OnItemOnClickListener {
		void onItemOnClick(View view, int position);
		void onItemLongOnClick(View view, int position);
	}

	private OnItemOnClickListener addOnItemOnClickListener;
	
	public void setOnItemClickListener(final OnItemOnClickListener addOnItemOnClickListener) {
		this.addOnItemOnClickListener = addOnItemOnClickListener;
	}
	
}
