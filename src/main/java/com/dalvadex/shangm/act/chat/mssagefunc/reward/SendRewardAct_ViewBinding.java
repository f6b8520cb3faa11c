package com.dalvadex.shangm.act.chat.mssagefunc.reward;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvadex.shangm.R;

/**
 * Butter Knife binding of the SendRewardAct fields (what its annotation processor makes).
 */
public class SendRewardAct_ViewBinding implements Unbinder {
  private SendRewardAct target;

  @UiThread
  public SendRewardAct_ViewBinding(SendRewardAct target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SendRewardAct_ViewBinding(SendRewardAct target, View source) {
    this.target = target;

    target.tv_coin = Utils.findRequiredViewAsType(source, R.id.tv_coin, "field 'tv_coin'", TextView.class);
    target.tv_coin_amount = Utils.findRequiredViewAsType(source, R.id.tv_coin_amount, "field 'tv_coin_amount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SendRewardAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_coin = null;
    target.tv_coin_amount = null;
  }
}
