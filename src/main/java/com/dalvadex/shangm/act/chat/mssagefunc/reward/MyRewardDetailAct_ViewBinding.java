package com.dalvadex.shangm.act.chat.mssagefunc.reward;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvadex.shangm.R;

/**
 * Butter Knife binding of the MyRewardDetailAct fields (what its annotation processor makes).
 */
public class MyRewardDetailAct_ViewBinding implements Unbinder {
  private MyRewardDetailAct target;

  @UiThread
  public MyRewardDetailAct_ViewBinding(MyRewardDetailAct target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyRewardDetailAct_ViewBinding(MyRewardDetailAct target, View source) {
    this.target = target;

    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.iv_right = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'iv_right'", ImageView.class);
    target.iv_left = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'iv_left'", ImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.ry_list, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyRewardDetailAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.iv_right = null;
    target.iv_left = null;
    target.recyclerView = null;
  }
}
