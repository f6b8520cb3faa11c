/*
 * Looks up fifteen views of a FollowAct screen by id, stores them in the activity's fields, and
 * clears those fields again on unbind. The one-argument constructor searches the window's decor
 * view, while the two-argument one accepts any root view. Every lookup is required, so a missing
 * id or a view of the wrong class fails during construction instead of later at use. unbind may
 * run only once per binding.
 */
package com.dalvadex.shangm.act.follow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;

public class FollowAct_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind can reach the activity; setting it to null there marks this binding as
   * cleared.
   */
  private FollowAct target;

  @UiThread
  public FollowAct_ViewBinding(FollowAct target) {
    // Searches the whole window, so the activity's content view must already be set before this
    // constructor runs, or every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FollowAct_ViewBinding(FollowAct target, View source) {
    this.target = target;

    // The quoted text names the field in the error thrown when the id is absent or the view has
    // another class.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.iv_right = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'iv_right'", ImageView.class);
    target.iv_recomment = Utils.findRequiredViewAsType(source, R.id.iv_recomment, "field 'iv_recomment'", ImageView.class);
    // The layout must supply a RoundAngleFImageView here; a plain ImageView would fail the type
    // check.
    target.iv_head_left = Utils.findRequiredViewAsType(source, R.id.iv_head_left, "field 'iv_head_left'", RoundAngleFImageView.class);
    target.lv_group = Utils.findRequiredViewAsType(source, R.id.lv_group, "field 'lv_group'", RecyclerView.class);
    target.ll_no_network = Utils.findRequiredViewAsType(source, R.id.ll_no_network, "field 'll_no_network'", LinearLayout.class);
    target.activity_dl = Utils.findRequiredViewAsType(source, R.id.activity_dl, "field 'activity_dl'", DrawerLayout.class);
    target.follow_nav = Utils.findRequiredViewAsType(source, R.id.follow_nav, "field 'follow_nav'", NavigationView.class);
    target.iv_new = Utils.findRequiredViewAsType(source, R.id.iv_new, "field 'iv_new'", ImageView.class);
    target.ll_commemnnt = Utils.findRequiredViewAsType(source, R.id.ll_commemnnt, "field 'll_commemnnt'", LinearLayout.class);
    target.iv_head = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'iv_head'", ImageView.class);
    target.iv_action_arrow = Utils.findRequiredViewAsType(source, R.id.iv_action_arrow, "field 'iv_action_arrow'", ImageView.class);
    target.tv_comment_msg = Utils.findRequiredViewAsType(source, R.id.tv_comment_msg, "field 'tv_comment_msg'", TextView.class);
    target.tv_num = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tv_num'", TextView.class);
    target.ll_top_create_lr = Utils.findRequiredViewAsType(source, R.id.ll_top_create_lr, "field 'll_top_create_lr'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FollowAct target = this.target;
    // A second call throws here instead of silently nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the reference first makes the check above fail on any later call.
    this.target = null;

    // After this the activity's view fields read null, so code touching them after unbind must
    // expect that.
    target.tv_title = null;
    target.iv_right = null;
    target.iv_recomment = null;
    target.iv_head_left = null;
    target.lv_group = null;
    target.ll_no_network = null;
    target.activity_dl = null;
    target.follow_nav = null;
    target.iv_new = null;
    target.ll_commemnnt = null;
    target.iv_head = null;
    target.iv_action_arrow = null;
    target.tv_comment_msg = null;
    target.tv_num = null;
    target.ll_top_create_lr = null;
  }
}
