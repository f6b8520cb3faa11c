package com.dalvadex.shangm.act.chat.setting.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.chat.setting.gpsetting.AdminAdapter;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.group.setting.GpInfo;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.utils.likeUtils.LikeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 群组管理员设置: adds ("edit_type" EditType_Add) or removes (EditType_sub) admins of "gp".
 * The rows are checked admins; a tap marks a row (isSeleted) so it is left out. In add mode the
 * search box opens AdminSearchAct to pick members, whose selection comes back as new checked
 * rows, and the existing admins cannot be unchecked. Confirming sends the checked oids as the
 * new admin list; the answer goes back to the caller as "gpInfo" with RESULT_OK.
 */
public class AdminHandlerAct extends BaseAct {
    private static final int SEARCH_ADMIN = 1;

    private TextView tv_right;
    private String editType;
    private SyLR gp;
    /** The current admins, without the add/remove placeholders of the caller's grid. */
    private List<Contact> admins = new ArrayList<Contact>();
    /** Rows shown: the admins, and in add mode the members picked on the search screen. */
    private List<Contact> mems = new ArrayList<Contact>();
    /** Rows the user unchecked. */
    private List<Contact> seletedList = new ArrayList<Contact>();
    private AdminSubAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_admin_handler);
        editType = getIntent().getStringExtra("edit_type");
        gp = (SyLR) getIntent().getSerializableExtra("gp");
        List<Contact> given = (List<Contact>) getIntent().getSerializableExtra("admins");
        if (given != null) {
            for (Contact c : given) {
                if (c != null) {
                    admins.add(c);
                }
            }
        }
        mems.addAll(admins);
        initView();
    }

    void initView() {
        boolean isAdd = AdminAdapter.EditType_Add.equals(editType);
        super.initView(getString(isAdd ? R.string.lb_add_admin : R.string.lb_remove_admin),
                (TextView) findViewById(R.id.tv_title), (ImageView) findViewById(R.id.iv_left), null, this);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(getString(R.string.lb_sure));
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAdmins();
            }
        });
        LinearLayout ll_search = (LinearLayout) findViewById(R.id.ll_search);
        if (isAdd) {
            ll_search.setVisibility(View.VISIBLE);
            ll_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToSearch();
                }
            });
        } else {
            ll_search.setVisibility(View.GONE);
        }
        adapter = new AdminSubAdapter(this, mems, new AdminSubAdapter.AdminSubHandlerListener() {
            @Override
            public void onItemClick(int position, String word) {
                Contact contact = mems.get(position);
                if (AdminAdapter.EditType_Add.equals(editType) && isAdmin(contact)) {
                    return;
                }
                if (seletedList.contains(contact)) {
                    seletedList.remove(contact);
                } else {
                    seletedList.add(contact);
                }
                adapter.notifyDataSetChanged();
            }
        });
        ((ListView) findViewById(R.id.lv_contacts)).setAdapter(adapter);
    }

    /**
     * 判断是否是管理员用户
     */
    public boolean isAdmin(Contact con) {
        return indexOfOid(admins, con) > -1;
    }

    /**
     * 判断是否是被取消选中的用户
     */
    public boolean isSeleted(Contact con) {
        return seletedList.contains(con);
    }

    private static int indexOfOid(List<Contact> list, Contact con) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getOid() != null && list.get(i).getOid().equals(con.getOid())) {
                return i;
            }
        }
        return -1;
    }

    /** The checked rows. */
    private List<Contact> getChecked() {
        List<Contact> checked = new ArrayList<Contact>();
        for (Contact c : mems) {
            if (!seletedList.contains(c)) {
                checked.add(c);
            }
        }
        return checked;
    }

    private void goToSearch() {
        Intent intent = new Intent(mContext, AdminSearchAct.class);
        intent.putExtra("mems", (Serializable) new ArrayList<Contact>(mems));
        intent.putExtra("selete", (Serializable) getChecked());
        intent.putExtra("admins", (Serializable) admins);
        intent.putExtra("gp", gp);
        startActivityForResult(intent, SEARCH_ADMIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SEARCH_ADMIN && resultCode == RESULT_OK && data != null) {
            List<Contact> selete = (List<Contact>) data.getSerializableExtra("selete");
            if (selete != null) {
                // The search screen may hold one member twice (it toggles by object); one row per oid.
                mems.clear();
                seletedList.clear();
                for (Contact c : selete) {
                    if (indexOfOid(mems, c) < 0) {
                        mems.add(c);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void saveAdmins() {
        List<String> adminIds = new ArrayList<String>();
        for (Contact c : getChecked()) {
            if (!StringUtils.isEmpty(c.getOid())) {
                adminIds.add(c.getOid());
            }
        }
        LikeUtils.addAdmin(mApp, gp, mContext, LikeUtils.getAdminOids(adminIds), new ActionCallbackListener<GpInfo>() {
            @Override
            public void onSuccess(GpInfo data) {
                Intent intent = new Intent();
                intent.putExtra("gpInfo", data);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(String errorCode, String message) {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
            }
        });
    }
}
