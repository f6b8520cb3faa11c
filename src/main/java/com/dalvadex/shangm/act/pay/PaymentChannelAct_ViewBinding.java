/*
 * Binds the views of a PaymentChannelAct screen to that activity's fields and later clears them.
 * The constructor looks up each view by resource id under a source view and assigns it to the
 * matching field. unbind drops the stored target and nulls every field the constructor set. A
 * binding can be cleared once: after the first unbind the target is null, so a second call throws.
 */
package com.dalvadex.shangm.act.pay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvadex.shangm.R;

public class PaymentChannelAct_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value marks the binding as already
   * cleared.
   */
  private PaymentChannelAct target;

  @UiThread
  public PaymentChannelAct_ViewBinding(PaymentChannelAct target) {
    // Uses the window's decor view as the search root, so every id must be somewhere in the
    // activity's window; call this only after the content view is set, or the required lookups
    // fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PaymentChannelAct_ViewBinding(PaymentChannelAct target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view cannot be cast to the given class, and
    // the quoted text names the field in that error.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.iv_right = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'iv_right'", ImageView.class);
    target.iv_left = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'iv_left'", ImageView.class);
    target.tv_pay_amount_id = Utils.findRequiredViewAsType(source, R.id.tv_pay_amount_id, "field 'tv_pay_amount_id'",
        TextView.class);
    target.tv_pay_ord_name = Utils.findRequiredViewAsType(source, R.id.tv_pay_ord_name, "field 'tv_pay_ord_name'",
        TextView.class);
    target.tv_did_pay_action = Utils.findRequiredViewAsType(source, R.id.tv_did_pay_action, "field 'tv_did_pay_action'",
        TextView.class);
    target.tv_wall_left_id = Utils.findRequiredViewAsType(source, R.id.tv_wall_left_id, "field 'tv_wall_left_id'",
        TextView.class);
    target.tv_car_left_id = Utils.findRequiredViewAsType(source, R.id.tv_car_left_id, "field 'tv_car_left_id'",
        TextView.class);
    // The option rows are RelativeLayouts, each paired with the ImageView bound just after it.
    target.ll_opt_wall_id = Utils.findRequiredViewAsType(source, R.id.ll_opt_wall_id, "field 'll_opt_wall_id'",
        RelativeLayout.class);
    target.iv_opt_wall_id = Utils.findRequiredViewAsType(source, R.id.iv_opt_wall_id, "field 'iv_opt_wall_id'",
        ImageView.class);
    target.ll_opt_car_id = Utils.findRequiredViewAsType(source, R.id.ll_opt_car_id, "field 'll_opt_car_id'",
        RelativeLayout.class);
    target.iv_opt_car_id = Utils.findRequiredViewAsType(source, R.id.iv_opt_car_id, "field 'iv_opt_car_id'",
        ImageView.class);
    target.ll_opt_wechat_id = Utils.findRequiredViewAsType(source, R.id.ll_opt_wechat_id, "field 'll_opt_wechat_id'",
        RelativeLayout.class);
    target.iv_opt_wechat_id = Utils.findRequiredViewAsType(source, R.id.iv_opt_wechat_id, "field 'iv_opt_wechat_id'",
        ImageView.class);
    target.ll_opt_alipay_id = Utils.findRequiredViewAsType(source, R.id.ll_opt_alipay_id, "field 'll_opt_alipay_id'",
        RelativeLayout.class);
    target.iv_opt_alipay_id = Utils.findRequiredViewAsType(source, R.id.iv_opt_alipay_id, "field 'iv_opt_alipay_id'",
        ImageView.class);
    target.ll_opt_unionpay_id = Utils.findRequiredViewAsType(source, R.id.ll_opt_unionpay_id,
        "field 'll_opt_unionpay_id'", RelativeLayout.class);
    target.iv_opt_unionpay_id = Utils.findRequiredViewAsType(source, R.id.iv_opt_unionpay_id,
        "field 'iv_opt_unionpay_id'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentChannelAct target = this.target;
    // Guards against a second unbind, since the first call has already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that this binding no longer keeps a reference to the activity.
    this.target = null;

    // Nulls exactly the fields the constructor set, so the activity stops referencing its views
    // after unbind.
    target.tv_title = null;
    target.iv_right = null;
    target.iv_left = null;
    target.tv_pay_amount_id = null;
    target.tv_pay_ord_name = null;
    target.tv_did_pay_action = null;
    target.tv_wall_left_id = null;
    target.tv_car_left_id = null;
    target.ll_opt_wall_id = null;
    target.iv_opt_wall_id = null;
    target.ll_opt_car_id = null;
    target.iv_opt_car_id = null;
    target.ll_opt_wechat_id = null;
    target.iv_opt_wechat_id = null;
    target.ll_opt_alipay_id = null;
    target.iv_opt_alipay_id = null;
    target.ll_opt_unionpay_id = null;
    target.iv_opt_unionpay_id = null;
  }
}
