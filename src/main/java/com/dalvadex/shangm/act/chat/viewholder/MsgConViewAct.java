/*
 * Shows the text passed in the "txt" intent extra on a single screen and closes it when the text
 * is tapped twice in quick succession.
 */
package com.dalvadex.shangm.act.chat.viewholder;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.utils.StringUtils;

public class MsgConViewAct extends BaseAct {

    private TextView tv_con;
    private String con;
    private long preClickTime;
    private int clickCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_msg_con_view);
        // When the extra is null or empty, the text view keeps whatever the layout gives it.
        con = getIntent().getStringExtra("txt");
        initView();
    }

    void initView(){
        tv_con = findViewById(R.id.tv_con);
        if(!StringUtils.isEmpty(con)){
            tv_con.setText(con);
        }
        clickCount = 0;
        // a double tap within 500 ms closes the screen
        tv_con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap records the time. The second tap finishes the screen if it comes
                // within 500 ms and resets the counter either way. Taps at 1000 and 1300 ms close
                // the screen; taps at 1000 and 1700 ms reset it, so the third tap counts as a
                // first tap.
                if( clickCount == 0 ){
                    preClickTime = System.currentTimeMillis();
                    clickCount++;
                } else if( clickCount == 1 ){
                    long curTime = System.currentTimeMillis();

                    if( ( curTime - preClickTime ) < 500 ){
                        finish();
                    }

                    clickCount = 0;
                    preClickTime = 0;
                } else {
                    clickCount = 0;
                    preClickTime = 0;
                }
            }
        });
    }

}
