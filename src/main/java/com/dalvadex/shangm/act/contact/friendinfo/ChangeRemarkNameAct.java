package com.dalvadex.shangm.act.contact.friendinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.utils.StringUtils;

/**
 * 设置备注: edits my remark name for the friend "oid" (current remark in "note"). The remark is
 * stored with the friend and the contact, and ACTION_REMARK_NOTE (with "oid" and "name") tells
 * the profile and the contact list to redraw.
 */
public class ChangeRemarkNameAct extends BaseAct {

    private EditText et_content;
    private String oid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_gp_my_nickname);
        oid = getIntent().getStringExtra("oid");
        String note = getIntent().getStringExtra("note");
        super.initView(getString(R.string.lb_remark_name), (TextView) findViewById(R.id.tv_title),
                (ImageView) findViewById(R.id.iv_left), null, this);
        findViewById(R.id.iv_right).setVisibility(View.GONE);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getString(R.string.lb_complete));
        et_content = (EditText) findViewById(R.id.et_content);
        if (!StringUtils.isEmpty(note)) {
            et_content.setText(note);
            et_content.setSelection(note.length());
        }
        findViewById(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_content.setText("");
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRemark(et_content.getText().toString().trim());
            }
        });
    }

    private void saveRemark(String name) {
        ContactDao.saveMyFriendNote(mApp.db, oid, name);
        Contact cnt = ContactDao.getContactByOid(mApp.db, oid);
        if (cnt != null) {
            cnt.setNote(name);
            ContactDao.saveContactFriendNote(mApp.db, cnt);
        }
        Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_REMARK_NOTE");
        intent.putExtra("oid", oid);
        intent.putExtra("name", name);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        finish();
    }
}
