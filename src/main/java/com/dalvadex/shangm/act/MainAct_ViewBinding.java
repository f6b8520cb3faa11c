/*
 * Binds the views of MainAct's layout to MainAct's fields and later clears them again. The
 * constructor looks up each view by its resource ID in a source view and stores it on the
 * activity. unbind() reverses that exactly once. Construct it when the layout is in place, and
 * call unbind() when the views are no longer needed.
 */
package com.dalvadex.shangm.act;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvadex.shangm.R;

public class MainAct_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind() runs; null afterwards marks the binding as cleared.
   */
  private MainAct target;

  @UiThread
  public MainAct_ViewBinding(MainAct target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainAct_ViewBinding(MainAct target, View source) {
    this.target = target;

    // Each lookup is required: if an ID is missing from the layout or its view is not of the given
    // class, ButterKnife throws, and the string names the field in that error.
    target.ll_bottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'll_bottom'", LinearLayout.class);
    target.ll_tripshare = Utils.findRequiredViewAsType(source, R.id.ll_tripshare, "field 'll_tripshare'", LinearLayout.class);
    target.iv_tripshare = Utils.findRequiredViewAsType(source, R.id.iv_tripshare, "field 'iv_tripshare'", ImageView.class);
    target.tv_tripshare = Utils.findRequiredViewAsType(source, R.id.tv_tripshare, "field 'tv_tripshare'", TextView.class);
    target.ll_sy = Utils.findRequiredViewAsType(source, R.id.ll_sy, "field 'll_sy'", LinearLayout.class);
    target.iv_sy = Utils.findRequiredViewAsType(source, R.id.iv_sy, "field 'iv_sy'", ImageView.class);
    target.tv_sy = Utils.findRequiredViewAsType(source, R.id.tv_sy, "field 'tv_sy'", TextView.class);
    target.ll_mine = Utils.findRequiredViewAsType(source, R.id.ll_mine, "field 'll_mine'", LinearLayout.class);
    target.iv_mine = Utils.findRequiredViewAsType(source, R.id.iv_mine, "field 'iv_mine'", ImageView.class);
    target.tv_mine = Utils.findRequiredViewAsType(source, R.id.tv_mine, "field 'tv_mine'", TextView.class);
    target.iv_tripshare_new = Utils.findRequiredViewAsType(source, R.id.iv_tripshare_new, "field 'iv_tripshare_new'", ImageView.class);
    target.iv_sy_new = Utils.findRequiredViewAsType(source, R.id.iv_sy_new, "field 'iv_sy_new'", ImageView.class);
    target.iv_mine_new = Utils.findRequiredViewAsType(source, R.id.iv_mine_new, "field 'iv_mine_new'", ImageView.class);
    target.ll_commemnnt = Utils.findRequiredViewAsType(source, R.id.ll_commemnnt, "field 'll_commemnnt'", LinearLayout.class);
    target.iv_head = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'iv_head'", ImageView.class);
    target.iv_action_arrow = Utils.findRequiredViewAsType(source, R.id.iv_action_arrow, "field 'iv_action_arrow'", ImageView.class);
    target.tv_comment_msg = Utils.findRequiredViewAsType(source, R.id.tv_comment_msg, "field 'tv_comment_msg'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainAct target = this.target;
    // A second unbind() call finds the target null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so the binding itself no longer references the
    // activity.
    this.target = null;

    // Nulling every bound field keeps the activity from holding view references after unbind.
    target.ll_bottom = null;
    target.ll_tripshare = null;
    target.iv_tripshare = null;
    target.tv_tripshare = null;
    target.ll_sy = null;
    target.iv_sy = null;
    target.tv_sy = null;
    target.ll_mine = null;
    target.iv_mine = null;
    target.tv_mine = null;
    target.iv_tripshare_new = null;
    target.iv_sy_new = null;
    target.iv_mine_new = null;
    target.ll_commemnnt = null;
    target.iv_head = null;
    target.iv_action_arrow = null;
    target.tv_comment_msg = null;
  }
}
