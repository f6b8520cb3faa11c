/*
 * Binds CreateGameAct's tv_coin_count field to the R.id.tv_coin_count view, searching the
 * activity's decor view when no source view is given, and clears the field again on unbind. unbind
 * works only once: a second call finds target null and throws IllegalStateException.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.game;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvadex.shangm.R;

/**
 * 创建游戏界面（ViewBinding）
 */
public class CreateGameAct_ViewBinding implements Unbinder {
    private CreateGameAct target;

    @UiThread
    public CreateGameAct_ViewBinding(CreateGameAct target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CreateGameAct_ViewBinding(CreateGameAct target, View source) {
        this.target = target;

        target.tv_coin_count = Utils.findRequiredViewAsType(source, R.id.tv_coin_count, "field 'tv_coin_count'", TextView.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        CreateGameAct target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.tv_coin_count = null;


    }
}
