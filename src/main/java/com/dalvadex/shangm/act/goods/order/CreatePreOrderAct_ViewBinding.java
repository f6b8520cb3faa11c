/*
 * Binds the views of a CreatePreOrderAct screen to that activity's fields, then clears them again.
 * The constructor looks up each view by resource id under a root view and assigns it to the
 * matching field. Butter Knife's Utils throws an IllegalStateException when a required id is
 * missing, and the typed lookups also throw when the view is of a different class. unbind() nulls
 * every field that was assigned and drops the target, so binding must come first and unbind may
 * run only once.
 */
package com.dalvadex.shangm.act.goods.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvadex.shangm.R;

public class CreatePreOrderAct_ViewBinding implements Unbinder {
  /**
   * Holds the activity from construction until unbind(); a null value here marks the bindings as
   * already cleared.
   */
  private CreatePreOrderAct target;

  @UiThread
  public CreatePreOrderAct_ViewBinding(CreatePreOrderAct target) {
    // Uses the window's decor view as the search root, so every id is looked up across the whole
    // activity layout. The content view must therefore already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreatePreOrderAct_ViewBinding(CreatePreOrderAct target, View source) {
    // The target is stored before the lookups so that unbind() can later reach the same activity.
    this.target = target;

    // The quoted string only names the field in the exception message raised when the id is absent
    // or has the wrong view type.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.iv_right = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'iv_right'", ImageView.class);
    target.iv_left = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'iv_left'", ImageView.class);
    target.ll_order_address = Utils.findRequiredViewAsType(source, R.id.ll_order_address, "field 'll_order_address'", LinearLayout.class);
    target.tv_order_name = Utils.findRequiredViewAsType(source, R.id.tv_order_name, "field 'tv_order_name'", TextView.class);
    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
    // The field name and the layout id differ here: tv_detail_address is filled from the view with
    // id tv_address_detail.
    target.tv_detail_address = Utils.findRequiredViewAsType(source, R.id.tv_address_detail, "field 'tv_detail_address'", TextView.class);
    // Untyped lookup: the field receives a plain View with no cast, so only View methods are
    // available on it.
    target.v_address_line = Utils.findRequiredView(source, R.id.v_address_line, "field 'v_address_line'");
    target.et_order_amount = Utils.findRequiredViewAsType(source, R.id.et_order_amount, "field 'et_order_amount'", EditText.class);
    target.et_order_fee = Utils.findRequiredViewAsType(source, R.id.et_order_fee, "field 'et_order_fee'", EditText.class);
    target.tv_profit_id = Utils.findRequiredViewAsType(source, R.id.tv_profit_id, "field 'tv_profit_id'", TextView.class);
    target.tv_pay_user = Utils.findRequiredViewAsType(source, R.id.tv_pay_user, "field 'tv_pay_user'", TextView.class);
    target.rl_select_mem = Utils.findRequiredViewAsType(source, R.id.rl_select_mem, "field 'rl_select_mem'", RelativeLayout.class);
    target.ll_address = Utils.findRequiredViewAsType(source, R.id.ll_address, "field 'll_address'", LinearLayout.class);
    target.et_order_address_id = Utils.findRequiredViewAsType(source, R.id.et_order_address_id, "field 'et_order_address_id'", EditText.class);
    target.et_order_post_id = Utils.findRequiredViewAsType(source, R.id.et_order_post_id, "field 'et_order_post_id'", EditText.class);
    target.et_order_phone_id = Utils.findRequiredViewAsType(source, R.id.et_order_phone_id, "field 'et_order_phone_id'", EditText.class);
    target.tv_send_order_id = Utils.findRequiredViewAsType(source, R.id.tv_send_order_id, "field 'tv_send_order_id'", TextView.class);
    target.iv_photo_first = Utils.findRequiredViewAsType(source, R.id.iv_photo_first, "field 'iv_photo_first'", ImageView.class);
    target.tv_title_id = Utils.findRequiredViewAsType(source, R.id.tv_title_id, "field 'tv_title_id'", TextView.class);
    // Although the field is named like an edit box, the view is looked up and cast only as
    // TextView, so the field's declared type must accept a TextView.
    target.et_post_fee = Utils.findRequiredViewAsType(source, R.id.et_post_fee, "field 'et_post_fee'", TextView.class);
    target.tv_price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tv_price'", TextView.class);
    target.rl_goods_m_price_id = Utils.findRequiredViewAsType(source, R.id.rl_goods_m_price_id, "field 'rl_goods_m_price_id'", RelativeLayout.class);
    target.tv_goods_m_price_id = Utils.findRequiredViewAsType(source, R.id.tv_goods_m_price_id, "field 'tv_goods_m_price_id'", TextView.class);
    target.rl_goods_price_id = Utils.findRequiredViewAsType(source, R.id.rl_goods_price_id, "field 'rl_goods_price_id'", RelativeLayout.class);
    target.tv_goods_price_id = Utils.findRequiredViewAsType(source, R.id.tv_goods_price_id, "field 'tv_goods_price_id'", TextView.class);
    target.rl_goods_discount_id = Utils.findRequiredViewAsType(source, R.id.rl_goods_discount_id, "field 'rl_goods_discount_id'", RelativeLayout.class);
    target.tv_goods_discount_id = Utils.findRequiredViewAsType(source, R.id.tv_goods_discount_id, "field 'tv_goods_discount_id'", TextView.class);
    target.rl_goods_amount_id = Utils.findRequiredViewAsType(source, R.id.rl_goods_amount_id, "field 'rl_goods_amount_id'", RelativeLayout.class);
    target.tv_goods_amount_id = Utils.findRequiredViewAsType(source, R.id.tv_goods_amount_id, "field 'tv_goods_amount_id'", TextView.class);
    // Like et_post_fee, this note field is cast as TextView rather than EditText.
    target.et_order_note_id = Utils.findRequiredViewAsType(source, R.id.et_order_note_id, "field 'et_order_note_id'", TextView.class);
    target.tv_goods_type = Utils.findRequiredViewAsType(source, R.id.tv_goods_type, "field 'tv_goods_type'", TextView.class);
    target.rl_select_type = Utils.findRequiredViewAsType(source, R.id.rl_select_type, "field 'rl_select_type'", RelativeLayout.class);
    // These two views are bound as plain View objects, without a type check, the same way as
    // v_address_line.
    target.v_select_type_bottom = Utils.findRequiredView(source, R.id.v_select_type_bottom, "field 'v_select_type_bottom'");
    target.v_select_type_top = Utils.findRequiredView(source, R.id.v_select_type_top, "field 'v_select_type_top'");
    target.tv_order_tip = Utils.findRequiredViewAsType(source, R.id.tv_order_tip, "field 'tv_order_tip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreatePreOrderAct target = this.target;
    // A second call to unbind() fails here with an IllegalStateException, so unbinding is
    // one-shot.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared before the fields, so this binding keeps no hold on the
    // activity afterwards.
    this.target = null;

    // Every bound field is set back to null, so the activity drops its view references. Any code
    // that reads these fields after unbind() gets null.
    target.tv_title = null;
    target.iv_right = null;
    target.iv_left = null;
    target.ll_order_address = null;
    target.tv_order_name = null;
    target.tv_phone = null;
    target.tv_detail_address = null;
    target.v_address_line = null;
    target.et_order_amount = null;
    target.et_order_fee = null;
    target.tv_profit_id = null;
    target.tv_pay_user = null;
    target.rl_select_mem = null;
    target.ll_address = null;
    target.et_order_address_id = null;
    target.et_order_post_id = null;
    target.et_order_phone_id = null;
    target.tv_send_order_id = null;
    target.iv_photo_first = null;
    target.tv_title_id = null;
    target.et_post_fee = null;
    target.tv_price = null;
    target.rl_goods_m_price_id = null;
    target.tv_goods_m_price_id = null;
    target.rl_goods_price_id = null;
    target.tv_goods_price_id = null;
    target.rl_goods_discount_id = null;
    target.tv_goods_discount_id = null;
    target.rl_goods_amount_id = null;
    target.tv_goods_amount_id = null;
    target.et_order_note_id = null;
    target.tv_goods_type = null;
    target.rl_select_type = null;
    target.v_select_type_bottom = null;
    target.v_select_type_top = null;
    target.tv_order_tip = null;
  }
}
