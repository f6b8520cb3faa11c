package com.dalvadex.shangm.act.chat.mssagefunc.news;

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

/**
 * Butter Knife binding of the CreateNewsAct fields (what its annotation processor makes).
 */
public class CreateNewsAct_ViewBinding implements Unbinder {
  private CreateNewsAct target;

  @UiThread
  public CreateNewsAct_ViewBinding(CreateNewsAct target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateNewsAct_ViewBinding(CreateNewsAct target, View source) {
    this.target = target;

    target.iv_left = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'iv_left'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_right = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tv_right'", TextView.class);
    target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", LinearLayout.class);
    target.tv_tip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tv_tip'", TextView.class);
    target.ll_click = Utils.findRequiredViewAsType(source, R.id.ll_click, "field 'll_click'", LinearLayout.class);
    target.et_title = Utils.findRequiredViewAsType(source, R.id.et_title, "field 'et_title'", EditText.class);
    target.iv_right = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'iv_right'", ImageView.class);
    target.iv_img = Utils.findRequiredViewAsType(source, R.id.iv_img, "field 'iv_img'", ImageView.class);
    target.et_url = Utils.findRequiredViewAsType(source, R.id.et_news_url, "field 'et_url'", EditText.class);
    target.rl_imag = Utils.findRequiredViewAsType(source, R.id.rl_imag, "field 'rl_imag'", RelativeLayout.class);
    target.rl_tag = Utils.findRequiredViewAsType(source, R.id.rl_tag, "field 'rl_tag'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateNewsAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_left = null;
    target.tv_title = null;
    target.tv_right = null;
    target.ll_content = null;
    target.tv_tip = null;
    target.ll_click = null;
    target.et_title = null;
    target.iv_right = null;
    target.iv_img = null;
    target.et_url = null;
    target.rl_imag = null;
    target.rl_tag = null;
  }
}
