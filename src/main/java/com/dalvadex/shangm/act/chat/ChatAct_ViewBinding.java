/*
 * Binds the views of a ChatAct screen to that object's fields and later clears them again. The
 * constructor looks up each view by its resource id under a source view and, for most of them,
 * checks that it has the field's type before storing it. unbind() nulls every one of those fields
 * and drops the target reference, so a binding can be undone once only. The constructor must run
 * after the layout holding these ids exists, and unbind() must not be called twice.
 */
package com.dalvadex.shangm.act.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.slider.library.SliderLayout;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.act.view.WaveView;

/**
 * Holds the bound ChatAct between construction and unbind(); any code that adds a field to the
 * screen needs a matching lookup here and a matching null assignment in unbind().
 */
public class ChatAct_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(); a null value is how unbind() tells that the
   * bindings were already cleared.
   */
  private ChatAct target;

  /**
   * Searches the whole window view tree, so ChatAct's content view must already be set when this
   * runs, or the first required lookup throws.
   */
  @UiThread
  public ChatAct_ViewBinding(ChatAct target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatAct_ViewBinding(ChatAct target, View source) {
    // Stored first so unbind() can reach the target later; if a lookup below throws, the fields
    // assigned before it stay set on the target.
    this.target = target;

    // Each required lookup finds the view with that id under source and casts it to the given
    // class, throwing an IllegalStateException that quotes the field description if the id is
    // absent or the view has another type.
    target.ll_main = Utils.findRequiredViewAsType(source, R.id.ll_main, "field 'll_main'", LinearLayout.class);
    target.rl_main = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rl_main'", FrameLayout.class);
    target.collapsingToolbar = Utils.findRequiredViewAsType(source, R.id.collapsingToolbar, "field 'collapsingToolbar'", CollapsingToolbarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.ll_bt_sq = Utils.findRequiredViewAsType(source, R.id.ll_bt_sq, "field 'll_bt_sq'", LinearLayout.class);
    target.ll_bt_dis = Utils.findRequiredViewAsType(source, R.id.ll_bt_dis, "field 'll_bt_dis'", LinearLayout.class);
    target.iv_left = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'iv_left'", ImageView.class);
    target.iv_code = Utils.findRequiredViewAsType(source, R.id.iv_code, "field 'iv_code'", ImageView.class);
    target.iv_share = Utils.findRequiredViewAsType(source, R.id.iv_share, "field 'iv_share'", ImageView.class);
    target.iv_setting = Utils.findRequiredViewAsType(source, R.id.iv_setting, "field 'iv_setting'", ImageView.class);
    target.iv_top = Utils.findRequiredViewAsType(source, R.id.iv_top, "field 'iv_top'", ImageView.class);
    target.iv_top_slider = Utils.findRequiredViewAsType(source, R.id.iv_top_slider, "field 'iv_top_slider'", SliderLayout.class);
    target.tv_gp_nm = Utils.findRequiredViewAsType(source, R.id.tv_gp_nm, "field 'tv_gp_nm'", TextView.class);
    target.tv_gp_cnt = Utils.findRequiredViewAsType(source, R.id.tv_gp_cnt, "field 'tv_gp_cnt'", TextView.class);
    target.tv_gp_gno = Utils.findRequiredViewAsType(source, R.id.tv_gp_gno, "field 'tv_gp_gno'", TextView.class);
    target.ll_mem = Utils.findRequiredViewAsType(source, R.id.ll_mem, "field 'll_mem'", LinearLayout.class);
    target.tv_lt_cnt = Utils.findRequiredViewAsType(source, R.id.tv_lt_cnt, "field 'tv_lt_cnt'", TextView.class);
    target.ll_commemnnt = Utils.findRequiredViewAsType(source, R.id.ll_commemnnt, "field 'll_commemnnt'", LinearLayout.class);
    target.iv_head = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'iv_head'", ImageView.class);
    target.tv_comment_msg = Utils.findRequiredViewAsType(source, R.id.tv_comment_msg, "field 'tv_comment_msg'", TextView.class);
    target.iv_action_arrow = Utils.findRequiredViewAsType(source, R.id.iv_action_arrow, "field 'iv_action_arrow'", ImageView.class);
    target.et_content_b = Utils.findRequiredViewAsType(source, R.id.et_content_b, "field 'et_content_b'", EditText.class);
    target.tv_send_text = Utils.findRequiredViewAsType(source, R.id.tv_send_text, "field 'tv_send_text'", TextView.class);
    target.ll_audio = Utils.findRequiredViewAsType(source, R.id.ll_audio, "field 'll_audio'", LinearLayout.class);
    target.ll_bt_audio = Utils.findRequiredViewAsType(source, R.id.ll_bt_audio, "field 'll_bt_audio'", LinearLayout.class);
    target.tv_record_sec = Utils.findRequiredViewAsType(source, R.id.tv_record_sec, "field 'tv_record_sec'", TextView.class);
    target.tv_record = Utils.findRequiredViewAsType(source, R.id.tv_record, "field 'tv_record'", ImageView.class);
    target.wave_view = Utils.findRequiredViewAsType(source, R.id.wave_view, "field 'wave_view'", WaveView.class);
    // These two lookups pass no class, so any View type satisfies them; only a missing id makes
    // them fail.
    target.v_audio_pre_bg = Utils.findRequiredView(source, R.id.v_audio_pre_bg, "field 'v_audio_pre_bg'");
    target.v_di_pre_bg = Utils.findRequiredView(source, R.id.v_di_pre_bg, "field 'v_di_pre_bg'");
    target.ll_singPic = Utils.findRequiredViewAsType(source, R.id.ll_singPic, "field 'll_singPic'", LinearLayout.class);
    target.ll_redp = Utils.findRequiredViewAsType(source, R.id.ll_redp, "field 'll_redp'", LinearLayout.class);
    target.ll_location = Utils.findRequiredViewAsType(source, R.id.ll_location, "field 'll_location'", LinearLayout.class);
    target.ll_link = Utils.findRequiredViewAsType(source, R.id.ll_link, "field 'll_link'", LinearLayout.class);
    target.ll_tw = Utils.findRequiredViewAsType(source, R.id.ll_tw, "field 'll_tw'", LinearLayout.class);
    target.ll_video = Utils.findRequiredViewAsType(source, R.id.ll_video, "field 'll_video'", LinearLayout.class);
    target.ll_group_seal = Utils.findRequiredViewAsType(source, R.id.ll_group_seal, "field 'll_group_seal'", LinearLayout.class);
    target.ll_group_seal_back = Utils.findRequiredViewAsType(source, R.id.ll_group_seal_back, "field 'll_group_seal_back'", LinearLayout.class);
    target.ll_group_seal_out = Utils.findRequiredViewAsType(source, R.id.ll_group_seal_out, "field 'll_group_seal_out'", LinearLayout.class);
    target.tv_seal_title = Utils.findRequiredViewAsType(source, R.id.tv_seal_title, "field 'tv_seal_title'", TextView.class);
    // The field name and the id name differ here, so renaming the layout id needs a change to this
    // line, not to the field.
    target.rl_live_ad = Utils.findRequiredViewAsType(source, R.id.rl_live_ad_view, "field 'rl_live_ad'", RelativeLayout.class);
    target.iv_close_ad = Utils.findRequiredViewAsType(source, R.id.iv_close_ad, "field 'iv_close_ad'", ImageView.class);
    // Last lookup; the view under this id must be a RoundAngleFImageView, so swapping it for a
    // plain ImageView in the layout would make binding throw.
    target.rv_ad = Utils.findRequiredViewAsType(source, R.id.rv_ad, "field 'rv_ad'", RoundAngleFImageView.class);
  }

  /**
   * Ends the binding; callers should call it once, when the ChatAct no longer needs its views.
   */
  @Override
  @CallSuper
  public void unbind() {
    ChatAct target = this.target;
    // A second call finds target already null and throws, which surfaces double unbinding instead
    // of silently ignoring it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so this binding object itself stops referencing the activity even
    // if a later step were to fail.
    this.target = null;

    // From here every view field on ChatAct becomes null, so any ChatAct code that still reads
    // them after unbind() must expect null.
    target.ll_main = null;
    target.rl_main = null;
    target.collapsingToolbar = null;
    target.toolbar = null;
    target.tabLayout = null;
    target.appbar = null;
    target.viewpager = null;
    target.ll_bt_sq = null;
    target.ll_bt_dis = null;
    target.iv_left = null;
    target.iv_code = null;
    target.iv_share = null;
    target.iv_setting = null;
    target.iv_top = null;
    target.iv_top_slider = null;
    target.tv_gp_nm = null;
    target.tv_gp_cnt = null;
    target.tv_gp_gno = null;
    target.ll_mem = null;
    target.tv_lt_cnt = null;
    target.ll_commemnnt = null;
    target.iv_head = null;
    target.tv_comment_msg = null;
    target.iv_action_arrow = null;
    target.et_content_b = null;
    target.tv_send_text = null;
    target.ll_audio = null;
    target.ll_bt_audio = null;
    target.tv_record_sec = null;
    target.tv_record = null;
    target.wave_view = null;
    // Nulled like the typed fields even though they were bound without a type check.
    target.v_audio_pre_bg = null;
    target.v_di_pre_bg = null;
    target.ll_singPic = null;
    target.ll_redp = null;
    target.ll_location = null;
    target.ll_link = null;
    target.ll_tw = null;
    target.ll_video = null;
    target.ll_group_seal = null;
    target.ll_group_seal_back = null;
    target.ll_group_seal_out = null;
    target.tv_seal_title = null;
    target.rl_live_ad = null;
    target.iv_close_ad = null;
    // The fields are cleared in the same order they were bound, which makes it easy to check that
    // each bound field is also cleared.
    target.rv_ad = null;
  }
}
