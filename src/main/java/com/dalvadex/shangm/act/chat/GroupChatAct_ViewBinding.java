/*
 * Binds the views of GroupChatAct's layout to the activity's fields by id, and clears them again
 * on unbind. The constructor looks up each id under the source view and fails with an exception
 * naming the field if a required view is missing or has the wrong type. unbind sets every bound
 * field back to null and works only once per binding, because it drops the target reference first.
 */
package com.dalvadex.shangm.act.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.utils.AutoHorizontalScrollTextView;

public class GroupChatAct_ViewBinding implements Unbinder {
  private GroupChatAct target;

  @UiThread
  public GroupChatAct_ViewBinding(GroupChatAct target) {
    // Searches from the window's decor view, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupChatAct_ViewBinding(GroupChatAct target, View source) {
    this.target = target;

    target.iv_left = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'iv_left'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", AutoHorizontalScrollTextView.class);
    target.iv_right = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'iv_right'", ImageView.class);
    target.ll_commemnnt = Utils.findRequiredViewAsType(source, R.id.ll_commemnnt, "field 'll_commemnnt'", LinearLayout.class);
    target.iv_head = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'iv_head'", ImageView.class);
    target.tv_comment_msg = Utils.findRequiredViewAsType(source, R.id.tv_comment_msg, "field 'tv_comment_msg'", TextView.class);
    target.iv_action_arrow = Utils.findRequiredViewAsType(source, R.id.iv_action_arrow, "field 'iv_action_arrow'", ImageView.class);
    target.fl_main = Utils.findRequiredViewAsType(source, R.id.fl_main, "field 'fl_main'", FrameLayout.class);
    // The two dividers are looked up as plain Views, with no type check.
    target.v_divider = Utils.findRequiredView(source, R.id.v_divider, "field 'v_divider'");
    target.v_divider1 = Utils.findRequiredView(source, R.id.v_divider1, "field 'v_divider1'");
    target.ll_main_content = Utils.findRequiredViewAsType(source, R.id.ll_main_content, "field 'll_main_content'", FrameLayout.class);
    // The field name listView and the id lv_group differ; the id is what the lookup uses.
    target.listView = Utils.findRequiredViewAsType(source, R.id.lv_group, "field 'listView'", RecyclerView.class);
    target.ll_group_seal = Utils.findRequiredViewAsType(source, R.id.ll_group_seal, "field 'll_group_seal'", LinearLayout.class);
    target.ll_group_seal_back = Utils.findRequiredViewAsType(source, R.id.ll_group_seal_back, "field 'll_group_seal_back'", LinearLayout.class);
    target.ll_group_seal_out = Utils.findRequiredViewAsType(source, R.id.ll_group_seal_out, "field 'll_group_seal_out'", LinearLayout.class);
    target.tv_seal_title = Utils.findRequiredViewAsType(source, R.id.tv_seal_title, "field 'tv_seal_title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupChatAct target = this.target;
    // Because target is nulled just below, a second unbind reaches this check and throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on, GroupChatAct sees null in each of these fields, so any later use of them fails
    // with a NullPointerException.
    target.iv_left = null;
    target.tv_title = null;
    target.iv_right = null;
    target.ll_commemnnt = null;
    target.iv_head = null;
    target.tv_comment_msg = null;
    target.iv_action_arrow = null;
    target.fl_main = null;
    target.v_divider = null;
    target.v_divider1 = null;
    target.ll_main_content = null;
    target.listView = null;
    target.ll_group_seal = null;
    target.ll_group_seal_back = null;
    target.ll_group_seal_out = null;
    target.tv_seal_title = null;
  }
}
