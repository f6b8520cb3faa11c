/*
 * Bottom panel for choosing how a vote is published: tapping a row stores its 1-based position,
 * and confirm sends that choice as a local broadcast and closes. Cancel or a tap on the backdrop
 * slides the panel down and finishes after the animation. initView must run before the show
 * animation is applied in onCreate, because it creates both animations.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.vote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.utils.StringUtils;

public class PublicVoteAct extends BaseAct {

    private TextView  tv_cancel;
    private TextView  tv_sure;
    private View      view_bg;

    private ListView  dlv;
    private String[]  func;

    /**
     * Used as the length of both slides and as the delay before finishing, so the close waits out
     * the slide-down.
     */
    private int       aminDuration         = 300;
    private String publish;

    private Animation bShowAction;
    private Animation bHiddenAction;
    private LinearLayout ll_pull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_vote_public);
        initView();
        // bShowAction exists only once initView has run above.
        ll_pull.setAnimation(bShowAction);
        ll_pull.setVisibility(View.VISIBLE);
    }

    public void initView() {
        view_bg = findViewById(R.id.view_bg);
        ll_pull = (LinearLayout) findViewById(R.id.ll_pull);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_sure = (TextView) findViewById(R.id.tv_sure);

        dlv = (ListView) findViewById(R.id.dlv);
        // 资源字符串只能在Activity创建后读取
        func = new String[] { getString(R.string.app_name), getString(R.string.lb_web_fee) };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item_tv, func);
        dlv.setAdapter(adapter);

        dlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String s = String.valueOf(position + 1);
                // A later tap replaces the earlier choice; nothing is stored until a row is
                // tapped.
                publish = String.valueOf(position + 1).toString();
                
            }
        });

        // Show moves the panel from one own height below its place (y 1.0) up to 0; hide is the
        // reverse.
        bShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0);
        bHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);
        bShowAction.setDuration(aminDuration);
        bHiddenAction.setDuration(aminDuration);

        view_bg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hidBtnAndFinish();

            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Also calls finish() right away, without waiting for the delayed finish that
                // hidBtnAndFinish has scheduled.
                hidBtnAndFinish();
                finish();
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no row chosen, confirm just closes and sends no broadcast.
                if (!StringUtils.isEmpty(publish)) {
                    Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_VOTE_PUBLIDH_TO");
                    intent.putExtra("publish", publish);
                    // A local broadcast reaches only receivers in this app registered with
                    // LocalBroadcastManager.
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    finish();
                } else {
                    finish();
                }
            }
        });
        
    }

    private void hidBtnAndFinish() {
        ll_pull.startAnimation(bHiddenAction);
        // Hiding is delayed by the animation length, so the panel slides out before it goes and
        // the activity ends.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ll_pull.setVisibility(View.GONE);
                finish();
            }
        }, aminDuration);
    }

}
