package com.dalvadex.shangm.act.my.Charge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvadex.shangm.R;

public class ChargeAct_ViewBinding implements Unbinder {
  private ChargeAct target;

  @UiThread
  public ChargeAct_ViewBinding(ChargeAct target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChargeAct_ViewBinding(ChargeAct target, View source) {
    this.target = target;

    target.iv_left = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'iv_left'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChargeAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_left = null;
    target.tv_title = null;
  }
}
