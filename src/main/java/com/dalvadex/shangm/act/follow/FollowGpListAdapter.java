/*
 * Feeds a list of SyLR items to a RecyclerView as item_group_chat rows, each filled through
 * FollowItemView together with the logged-in user. That user is read from the app database once,
 * in the constructor. Every row has one view type, and click and long-click both go to a single
 * listener with the row view and position. The listener must be set before rows are bound, since
 * handlers are attached only while binding.
 */
package com.dalvadex.shangm.act.follow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;

import java.util.List;

public class FollowGpListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

	private Context mContext;
	/**
	 * Kept as given; getItemCount reads its size each time, so a null list fails there.
	 */
	private List<SyLR> list = null;  
	private OnItemOnClickListener addOnItemOnClickListener;//点击事件监听
	private MyApp mApp;
	private String myOpenId;
	private LoginUser user;

	public FollowGpListAdapter(MyApp mApp,Context mContext, List<SyLR> list) {
		super();
		this.mContext = mContext;
		this.list = list;
		this.mApp=mApp;

		// Read once, so rows bound later still see this user even if the stored login changes.
		user = UserProfileDao.getLoginUserInfo(mApp.db);

	}

	@Override
	public long getItemId(int position) {
		// Using the position as the id means an item's id shifts whenever items before it are
		// inserted or removed.
		return position;
	}


	@Override
	public int getItemCount() {
		return list.size();
	}

	@Override
	public int getItemViewType(int position) {
		// With one type, onCreateViewHolder can ignore viewType.
		return 0;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
         ((FollowItemView)holder).fillData(mContext, list.get(position),position,user);

		//判断是否设置了监听器
		if(addOnItemOnClickListener != null){
			//为ItemView设置监听器
			((FollowItemView)holder).itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reports the position captured when this row was bound, which can be stale if
					// items moved without the row being rebound.
					addOnItemOnClickListener.onItemOnClick(holder.itemView,position);
				}
			});
			((FollowItemView)holder).itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					addOnItemOnClickListener.onItemLongOnClick(holder.itemView,position);
					// Returning false leaves the long click unconsumed, so the view may also
					// deliver a normal click afterwards.
					return false;
				}
			});

		}


	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(mContext).inflate(R.layout.item_group_chat, parent,
				false);
		// onBindViewHolder casts every holder to FollowItemView, which holds only because this is
		// the sole holder created.
		FollowItemView gcv = new FollowItemView(view);
		return gcv;
	}

	public interface OnItemOnClickListener{
		void onItemOnClick(View view, int position);
		void onItemLongOnClick(View view, int position);

	}

	/**
	 * Replaces any earlier listener; rows already bound keep handlers that call the old one.
	 */
	public void setOnItemClickListener(OnItemOnClickListener listener){
		this.addOnItemOnClickListener = listener;
	}



}
