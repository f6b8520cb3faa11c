/*
 * Butter Knife view binding for LiveRoomSettingAct. The constructor looks up five views in the
 * source view and assigns them to the activity's fields; the required lookups throw if a view is
 * absent or has the wrong type. unbind nulls those fields and clears target, so a second unbind
 * throws IllegalStateException.
 */
package com.dalvadex.shangm.act.chat.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvadex.shangm.R;

public class LiveRoomSettingAct_ViewBinding implements Unbinder {
  private LiveRoomSettingAct target;

  @UiThread
  public LiveRoomSettingAct_ViewBinding(LiveRoomSettingAct target) {
    // The default source is the window's decor view, so the content view must already be set for
    // the lookups to succeed.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LiveRoomSettingAct_ViewBinding(LiveRoomSettingAct target, View source) {
    this.target = target;

    target.ll_group_wxservice = Utils.findRequiredViewAsType(source, R.id.ll_group_wxservice, "field 'll_group_wxservice'", LinearLayout.class);
    target.tv_group_wxservice = Utils.findRequiredViewAsType(source, R.id.tv_group_wxservice, "field 'tv_group_wxservice'", TextView.class);
    target.tv_wxservice_content = Utils.findRequiredViewAsType(source, R.id.tv_wxservice_content, "field 'tv_wxservice_content'", TextView.class);
    target.v_wx_service_1 = Utils.findRequiredView(source, R.id.v_wx_service_1, "field 'v_wx_service_1'");
    target.v_wx_service_2 = Utils.findRequiredView(source, R.id.v_wx_service_2, "field 'v_wx_service_2'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveRoomSettingAct target = this.target;
    // The nulled target marks the binding as released, which makes a repeated unbind fail loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_group_wxservice = null;
    target.tv_group_wxservice = null;
    target.tv_wxservice_content = null;
    target.v_wx_service_1 = null;
    target.v_wx_service_2 = null;
  }
}
