/*
 * Lets the user search a group's members on the server and tick which ones to make administrators,
 * then returns the full ticked list to the caller. The caller's intent supplies the group, its
 * member list, the current admins and the contacts already selected. A keyboard search action
 * posts the keyword to the server, searchHandler fills showList from the reply, and
 * AdminSearchAdapter draws the rows using isAdmin and isSeleted. Row taps come back through
 * AdminSearchLister, which edits seletedList and newSeleteList and repaints the tapped row, and
 * the top-right button hands seletedList back as the result.
 */
package com.dalvadex.shangm.act.chat.setting.admin;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.mems.GpMember;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 群组管理员设置 -- 搜索好友界面
 * 
 */
public class AdminSearchAct extends BaseAct implements HttpUtil.HttpCallBack {
    /**
     * Passed as the key to every DialogUtils progress show and dismiss call in this screen.
     */
    private static final String TAG = "AdminSearchAct";

    private ImageView iv_del;
    private EditText et_search;
    private TextView tv_cancel;
    private ListView lv_contacts;
    private View v_add;

    /**
     * Group being edited; searchMember sends its gno and will not search when the group or its gno
     * is null.
     */
    private SyLR gp;
    /**
     * Group members handed in by the caller; only filterData reads them.
     */
    List<Contact> mems;
    /**
     * Current administrators; their rows are drawn disabled and taps on them are ignored.
     */
    List<Contact> admins;
    /**
     * Rows on screen; the adapter holds this same list object, so it has to be changed in place
     * with clear and addAll and followed by notifyDataSetChanged, never replaced.
     */
    List<Contact> showList;
    //记录所有选中的数据（包括原始数据和新增的）
    List<Contact> seletedList;
    //记录新增的选中数据
    List<Contact> newSeleteList;
    private boolean isNewSelete = false;
    AdminSearchAdapter adapter;
    /**
     * Holder of the row last tapped, taken from the row view's tag so its checkbox can be
     * repainted without rebinding the whole list.
     */
    AdminSearchAdapter.SearchViewHolder v_holder;
    MyProgressDialog progressDialog;
    /**
     * Handle of the in-flight server request, set through getHttp; the progress dialog's dismiss
     * listener and onDestroy cancel it and then null it.
     */
    org.xutils.common.Callback.Cancelable canceable;

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_admin_search);
        initView();
    }

    /**
     * 初始化
     */
    void initView() {
        // The lists are created before the adapter so it binds to a non-null showList, and
        // seletedList starts empty so the caller's selection can be appended to it.
        showList = new ArrayList<>();
        seletedList = new ArrayList<>();
        newSeleteList = new ArrayList<>();
        et_search = (EditText) findViewById(R.id.et_search);
        iv_del = (ImageView) findViewById(R.id.iv_del);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        lv_contacts = (ListView) findViewById(R.id.lv_contacts);
        mems = (ArrayList<Contact>) getIntent().getSerializableExtra("mems");
        // Copies the caller's selection into a new list, so changes made here reach the caller
        // only through the result intent; the caller must supply the "selete" extra, because
        // addAll rejects null.
        seletedList.addAll((ArrayList<Contact>) getIntent().getSerializableExtra("selete"));
        admins = (ArrayList<Contact>) getIntent().getSerializableExtra("admins");
        gp = (SyLR) getIntent().getSerializableExtra("gp");
        // The adapter calls back into isAdmin and isSeleted while drawing rows, so admins and
        // seletedList must be set before the list is shown.
        adapter = new AdminSearchAdapter(mApp, this, showList, new AdminSearchLister());
        lv_contacts.setAdapter(adapter);
        et_search.setFocusableInTouchMode(true);
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        //监听软键盘搜索按钮
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            private String etSearchContent;

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Old results and any open progress dialog are cleared before each new search.
                showList.clear();
                adapter.notifyDataSetChanged();
                DialogUtils.disProgress(TAG);
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                //取出editText中的内容
                etSearchContent = et_search.getText().toString().trim();
                if (etSearchContent != null) {
                    // An empty keyword is still searched; only the clear icon's visibility depends
                    // on the keyword's length.
                    searchMember(etSearchContent);
                    if (etSearchContent.length() == 0) {
                        iv_del.setVisibility(View.INVISIBLE);
                    } else {
                        iv_del.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns the whole selection, original plus new, with RESULT_OK whatever the
                // button currently reads, so the caller receives seletedList even when nothing
                // changed.
                intent.putExtra("selete", (Serializable) seletedList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empties the field; results stay on screen until the next search action.
                et_search.setText("");
            }
        });
    }

    /**
     * 搜索群成员
     */
    private void searchMember(String keyword) {
        // Needs a network connection and a group number; otherwise the user sees the msg_err_600
        // message and nothing is sent.
        if (mApp.isNetworkConnected() && (gp != null) && (gp.getGno() != null)) {
            RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/group/325168");
            params.addBodyParameter("gno", gp.getGno());
            // Always requests page 1, so only the first page of matches is shown.
            params.addBodyParameter("pn", "1");
            params.addBodyParameter("nm", keyword);
            // The dialog is kept in progressDialog so the dismiss listener can be attached to it
            // before the request starts.
            progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
            setProgressDialogDismissListen();
            HttpUtil.getInstance().HttpPost(params, searchHandler, null, this);
        } else {
            DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
        }
    }

    /**
     * 判断是否是管理员用户
     *
     * @param con Contact
     * @return
     */
    public boolean isAdmin(Contact con) {
        boolean found = false;
        if (admins != null) {
            for (int i = 0; i < admins.size(); i++) {
                Contact contact = admins.get(i);
                if ((contact != null) && (contact.getOid() != null) && (contact.getOid().equals(con.getOid()))) {
                    return true;
                }
            }
        }
        return found;
    }

    /**
     * 判断群成员是否是选中用户
     *
     * @param con Contact
     * @return
     */
    public boolean isSeleted(Contact con) {
        boolean found = false;
        if (seletedList != null) {
            for (int i = 0; i < seletedList.size(); i++) {
                Contact contact = seletedList.get(i);
                if ((contact != null) && (contact.getOid() != null) && (contact.getOid().equals(con.getOid()))) {
                    return true;
                }
            }
        }
        return found;
    }

    /**
     * Filters the local mems list by substring of name or spelling on the HttpUtil executor, away
     * from the calling thread; an empty filter or an empty member list only clears the rows.
     * Results go to searchHandler with what 0 for matches and 1 for none.
     */
    public void filterData(String filterStr) {
        showList.clear();
        adapter.notifyDataSetChanged();
        //若筛选为空，则不筛选
        if (StringUtils.isEmpty(filterStr)) {
            return;
        } else {
            if (mems == null || mems.size() <= 0) {
                return;
            }
        }
        DialogUtils.showProgress(TAG, mContext, "", false);
        HttpUtil.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                List<Contact> temp = new ArrayList<Contact>();
                for (Contact m : mems) {
                    // indexOf is case-sensitive: the filter "li" matches the spelling "zhangli"
                    // but not "ZHANGLI".
                    if (((!StringUtils.isEmpty(m.getNm())) && (m.getNm().indexOf(filterStr) > -1)) ||
                            ((!StringUtils.isEmpty(m.getSpelling())) && (m.getSpelling().indexOf(filterStr) > -1))) {
                        temp.add(m);
                    }
                }
                if (temp.size() > 0) {
                    // The worker thread must not touch views, so the list is posted to
                    // searchHandler, which was created on the main thread.
                    searchHandler.obtainMessage(0, temp).sendToTarget();
                } else {
                    searchHandler.obtainMessage(1, null).sendToTarget();
                }
            }
        });
    }

    /**
     * 设置对话框取消监听
     */
    private void setProgressDialogDismissListen() {
        // Only the dialog from searchMember gets this listener; dismissing that dialog cancels the
        // pending request through canceable.
        if (progressDialog != null) {
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (canceable != null) {
                        canceable.cancel();
                        canceable = null;
                    }
                }
            });
        }
    }

    /**
     * 群搜索
     * 返回消息解析完成后执行
     */
    Handler searchHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                switch (msg.what) {
                    case 0:
                        GpMember member = GpMember.fromJson(msg.obj.toString());
                        if (member != null) {
                            List<Contact> temp = member.getMem();
                            if (temp != null && temp.size() > 0) {
                                showList.clear();
                                showList.addAll(temp);
                                adapter.notifyDataSetChanged();
                            } else {
                                DialogUtils.ShowConfirmDialog(mContext, getString(R.string.lb_search_result_isempty));
                            }
                        } else {
                            // A reply that does not parse only closes the progress dialog.
                            DialogUtils.disProgress(TAG);
                            return;
                        }
                        break;
                }
            }
            DialogUtils.disProgress(TAG);
        }
    };

    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {
        DialogUtils.disProgress(TAG);
        DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
    }

    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {
        HttpUtil.getInstance().HttpPost(params, handler, respData, this);
    }

    @Override
    public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
        // HttpUtil reports the request handle here so the dismiss listener and onDestroy can
        // cancel it.
        this.canceable = canceable;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes both the stored dialog and any tagged one and cancels the request, so nothing is
        // left open after the screen is gone.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        DialogUtils.disProgress(TAG);
        if (canceable != null) {
            canceable.cancel();
            canceable = null;
        }
    }

    /**
     * Handles row taps from the adapter: admins are ignored, other contacts toggle in and out of
     * seletedList, and the tapped row's checkbox is repainted directly through adapter.viewMap.
     */
    class AdminSearchLister implements AdminSearchAdapter.AdminSearchHandlerListener {
        @Override
        public void onItemClick(int position, String action) {
            Contact contact = showList.get(position);
            if ((contact != null) && !isAdmin(contact)) {
                v_add = adapter.viewMap.get(contact.getOid());
                v_holder = (AdminSearchAdapter.SearchViewHolder) v_add.getTag();
                if ((v_add != null) && (v_holder != null)) {
                    // Example: the caller passed [A]. Tapping A removes it from seletedList only,
                    // and the button still reads cancel. Tapping B adds it to both lists and the
                    // button reads sure. Tapping B again removes it from both lists and the label
                    // goes back to cancel.
                    if (seletedList.contains(contact)) {
                        if (newSeleteList.contains(contact)) {
                            newSeleteList.remove(contact);
                        }
                        seletedList.remove(contact);
                        v_holder.iv_selete.setImageResource(R.drawable.icon_checkbox);
                    } else {
                        if (!newSeleteList.contains(contact)) {
                            newSeleteList.add(contact);
                        }
                        seletedList.add(contact);
                        v_holder.iv_selete.setImageResource(R.drawable.icon_admin_checkbox_selected);
                    }
                    // The label tracks only newly added contacts, so removing an originally
                    // selected one does not switch it to sure, though the returned result still
                    // reflects the removal.
                    if (newSeleteList != null && newSeleteList.size() > 0) {
                        tv_cancel.setText(getString(R.string.lb_sure));
                    } else {
                        tv_cancel.setText(getString(R.string.msg_cancel));
                    }
                }
            }
        }
    }
}
