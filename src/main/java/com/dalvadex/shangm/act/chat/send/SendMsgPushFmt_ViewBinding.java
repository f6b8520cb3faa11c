/*
 * Binds the views of a SendMsgPushFmt layout to that fragment's fields, and later clears them. The
 * constructor looks up each view by id inside the given source view and writes it straight into
 * the matching field of the target. unbind then drops the target and nulls the same fields. The
 * constructor must run once the layout exists, and unbind may run only once after that, because a
 * second call finds no target and throws.
 */
package com.dalvadex.shangm.act.chat.send;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvadex.shangm.R;

/**
 * Implements ButterKnife's Unbinder, so calling unbind is how the fragment's bound view fields get
 * released.
 */
public class SendMsgPushFmt_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. It is set in the constructor and set back to null by unbind, and
   * that null is how a repeated unbind is detected.
   */
  private SendMsgPushFmt target;

  /**
   * Must run on the UI thread. Each lookup below is required: if an id is missing from source, or
   * its view is not of the requested class, ButterKnife throws, and the quoted field text names
   * that field in the message.
   */
  @UiThread
  public SendMsgPushFmt_ViewBinding(SendMsgPushFmt target, View source) {
    this.target = target;

    target.iv_hidden = Utils.findRequiredViewAsType(source, R.id.iv_hidden, "field 'iv_hidden'", ImageView.class);
    target.ll_push_content = Utils.findRequiredViewAsType(source, R.id.ll_push_content, "field 'll_push_content'", LinearLayout.class);
    target.ll_title = Utils.findRequiredViewAsType(source, R.id.ll_title, "field 'll_title'", LinearLayout.class);
    target.ll_push = Utils.findRequiredViewAsType(source, R.id.ll_push, "field 'll_push'", LinearLayout.class);
    // view_hide and view_site are fetched as plain Views with no cast, so a view of any type under
    // those ids is accepted.
    target.view_hide = Utils.findRequiredView(source, R.id.view_hide, "field 'view_hide'");
    target.et_content = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'et_content'", EditText.class);
    target.iv_more_type = Utils.findRequiredViewAsType(source, R.id.iv_more_type, "field 'iv_more_type'", ImageView.class);
    target.tv_send_text = Utils.findRequiredViewAsType(source, R.id.tv_send_text, "field 'tv_send_text'", TextView.class);
    target.iv_face = Utils.findRequiredViewAsType(source, R.id.iv_face, "field 'iv_face'", ImageView.class);
    target.ll_common = Utils.findRequiredViewAsType(source, R.id.ll_common, "field 'll_common'", LinearLayout.class);
    target.iv_common = Utils.findRequiredViewAsType(source, R.id.iv_common, "field 'iv_common'", ImageView.class);
    target.tv_common = Utils.findRequiredViewAsType(source, R.id.tv_common, "field 'tv_common'", TextView.class);
    target.ll_pdu = Utils.findRequiredViewAsType(source, R.id.ll_pdu, "field 'll_pdu'", LinearLayout.class);
    target.iv_pdu = Utils.findRequiredViewAsType(source, R.id.iv_pdu, "field 'iv_pdu'", ImageView.class);
    target.tv_pdu = Utils.findRequiredViewAsType(source, R.id.tv_pdu, "field 'tv_pdu'", TextView.class);
    target.ll_disport = Utils.findRequiredViewAsType(source, R.id.ll_disport, "field 'll_disport'", LinearLayout.class);
    target.iv_disport = Utils.findRequiredViewAsType(source, R.id.iv_disport, "field 'iv_disport'", ImageView.class);
    target.tv_disport = Utils.findRequiredViewAsType(source, R.id.tv_disport, "field 'tv_disport'", TextView.class);
    target.ll_ent_cmt = Utils.findRequiredViewAsType(source, R.id.ll_ent_cmt, "field 'll_ent_cmt'", LinearLayout.class);
    target.iv_ent_cmt = Utils.findRequiredViewAsType(source, R.id.iv_ent_cmt, "field 'iv_ent_cmt'", ImageView.class);
    target.tv_ent_cmt = Utils.findRequiredViewAsType(source, R.id.tv_ent_cmt, "field 'tv_ent_cmt'", TextView.class);
    target.view_site = Utils.findRequiredView(source, R.id.view_site, "field 'view_site'");
    target.ll_chat_board = Utils.findRequiredViewAsType(source, R.id.ll_chat_board, "field 'll_chat_board'", LinearLayout.class);
    target.iv_audio_switch_id = Utils.findRequiredViewAsType(source, R.id.iv_audio_switch_id, "field 'iv_audio_switch_id'", ImageView.class);
    target.et_content_audio_id = Utils.findRequiredViewAsType(source, R.id.et_content_audio_id, "field 'et_content_audio_id'", TextView.class);
    target.ll_face_container = Utils.findRequiredViewAsType(source, R.id.ll_face_container, "field 'll_face_container'", LinearLayout.class);
    target.vPager = Utils.findRequiredViewAsType(source, R.id.vPager, "field 'vPager'", ViewPager.class);
    target.ll_expressions = Utils.findRequiredViewAsType(source, R.id.ll_expressions, "field 'll_expressions'", LinearLayout.class);
    target.ll_dot = Utils.findRequiredViewAsType(source, R.id.ll_dot, "field 'll_dot'", LinearLayout.class);
    target.ll_push_nomal_temp = Utils.findRequiredViewAsType(source, R.id.ll_push_nomal_temp, "field 'll_push_nomal_temp'", LinearLayout.class);
  }

  /**
   * A subclass that overrides unbind must call this implementation, or the target's fields stay
   * set.
   */
  @Override
  @CallSuper
  public void unbind() {
    SendMsgPushFmt target = this.target;
    // Guards against a second unbind: the first call clears the target, so a later call fails at
    // once instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clears the reference before the fields are nulled, so this object no longer holds the
    // fragment; the local copy is still used below.
    this.target = null;

    // Nulls every field the constructor assigned, in the same order, so the fragment keeps no
    // views from a destroyed layout. Any field added to the constructor needs a matching line
    // here.
    target.iv_hidden = null;
    target.ll_push_content = null;
    target.ll_title = null;
    target.ll_push = null;
    target.view_hide = null;
    target.et_content = null;
    target.iv_more_type = null;
    target.tv_send_text = null;
    target.iv_face = null;
    target.ll_common = null;
    target.iv_common = null;
    target.tv_common = null;
    target.ll_pdu = null;
    target.iv_pdu = null;
    target.tv_pdu = null;
    target.ll_disport = null;
    target.iv_disport = null;
    target.tv_disport = null;
    target.ll_ent_cmt = null;
    target.iv_ent_cmt = null;
    target.tv_ent_cmt = null;
    target.view_site = null;
    target.ll_chat_board = null;
    target.iv_audio_switch_id = null;
    target.et_content_audio_id = null;
    target.ll_face_container = null;
    target.vPager = null;
    target.ll_expressions = null;
    target.ll_dot = null;
    target.ll_push_nomal_temp = null;
  }
}
