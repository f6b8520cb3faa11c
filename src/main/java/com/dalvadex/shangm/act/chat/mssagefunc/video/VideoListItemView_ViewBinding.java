package com.dalvadex.shangm.act.chat.mssagefunc.video;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvadex.shangm.R;

/**
 * Butter Knife binding of the VideoListItemView fields (what its annotation processor makes).
 */
public class VideoListItemView_ViewBinding implements Unbinder {
  private VideoListItemView target;

  @UiThread
  public VideoListItemView_ViewBinding(VideoListItemView target, View source) {
    this.target = target;

    target.iv_img = Utils.findRequiredViewAsType(source, R.id.iv_img, "field 'iv_img'", ImageView.class);
    target.iv_delete = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'iv_delete'", ImageView.class);
    target.fl_video = Utils.findRequiredViewAsType(source, R.id.fl_video, "field 'fl_video'", FrameLayout.class);
    target.tv_send = Utils.findRequiredViewAsType(source, R.id.tv_send, "field 'tv_send'", TextView.class);
    target.sfv_play_view = Utils.findRequiredViewAsType(source, R.id.sfv_play_view, "field 'sfv_play_view'", SurfaceView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoListItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_img = null;
    target.iv_delete = null;
    target.fl_video = null;
    target.tv_send = null;
    target.sfv_play_view = null;
  }
}
