package com.dalvadex.shangm.act.chat.tadgoods;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvadex.shangm.R;

/**
 * Butter Knife binding of the ProdFragment view fields (what its annotation processor makes).
 */
public class ProdFragment_ViewBinding implements Unbinder {
  private ProdFragment target;

  @UiThread
  public ProdFragment_ViewBinding(ProdFragment target, View source) {
    this.target = target;

    target.tv_tips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tv_tips'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.lv_goods_id, "field 'listView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProdFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_tips = null;
    target.listView = null;
  }
}
