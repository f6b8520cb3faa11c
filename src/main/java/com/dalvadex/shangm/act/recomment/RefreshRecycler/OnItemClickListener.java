/*
 * Callback for a click on one list row, given the row's view and its position.
 */
package com.dalvadex.shangm.act.recomment.RefreshRecycler;

import android.view.View;

public interface OnItemClickListener {

	public void onItemClick(View view, int position);

}
