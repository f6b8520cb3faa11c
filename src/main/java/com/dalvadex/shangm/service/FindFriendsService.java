package com.dalvadex.shangm.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.PhoneContactsDAO;
import com.dalvadex.shangm.model.phonecontacts.PhoneContact;
import com.dalvadex.shangm.utils.PermissionUtils;
import com.dalvadex.shangm.utils.SortUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Runs on an IntentService worker thread, so the synchronous HTTP post below does not block the
 * UI.
 */
public class FindFriendsService extends IntentService {
    private static final String TAG = "FindFriendsService";
    private Context context = this;

    public FindFriendsService() {
        super(FindFriendsService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        findContact();
    }

    private void findContact() {
        // Without contacts permission, nothing is imported or uploaded.
        if (!PermissionUtils.checkPermissionContacts(context)) {
            Log.i(TAG, "无权限");
        } else {
            // 1.得到ContentResolver对象
            ContentResolver resolver = context.getContentResolver();
            // 2.取得电话本中开始一项的光标
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            // Incremental import: only phone rows with _id above the largest stored contact id are
            // read, in ascending order.
            long existedId = PhoneContactsDAO.findMaxPhoneContact(x.getDb(MyApp.daoConfig));
            String[] fields = {"_id", "display_name", "data1"};
            Cursor cursor = resolver.query(uri, fields, "_id >?", new String[]{String.valueOf(existedId)}, "_id asc");
            // 3.向下移动光标
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String phone = StringUtils.extactMobile(cursor.getString(2));
                    // Rows that yield no valid mobile number are skipped.
                    if (phone == null || !StringUtils.isMobilePhone(phone)) {
                        continue;
                    }
                    PhoneContact mContact = new PhoneContact();
                    mContact.setName(cursor.getString(1));
                    mContact.setTel(phone);
                    // New contacts start as not friends, with dType 2.
                    mContact.setIsFriend("N");
                    mContact.setContactId(cursor.getLong(0));
                    mContact.setdType(2);
                    SortUtil.sortLocalLetter(mContact);
                    PhoneContactsDAO.savePhoneContact(x.getDb(MyApp.daoConfig), mContact);
                }
                cursor.close();
                try {
                    StringBuffer sb = new StringBuffer();
                    // mbs is a comma-joined list with a trailing comma, e.g. two contacts give
                    // "n1,n2,". It is empty when none are unmatched.
                    List<PhoneContact> contacts = PhoneContactsDAO.getUnMatchContacts(x.getDb(MyApp.daoConfig));
                    if (contacts != null && contacts.size() > 0) {
                        for (int ii = 0; ii < contacts.size(); ii++) {
                            sb.append(contacts.get(ii).getTel()).append(",");
                        }
                    }
                    RequestParams params = new RequestParams(getString(R.string.http_ssl_service_url) + "/god/friend/a/211572");
                    params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    params.setCacheMaxAge(30 * 1000);
                    params.setConnectTimeout(60 * 1000);
                    String token = LoginDao.getToken(x.getDb(MyApp.daoConfig));
                    params.addBodyParameter("fromApp", MyApp.fromApp);
                    // Nothing is posted without a stored token. The response is not read.
                    if (!StringUtils.isEmpty(token)) {
                        params.addBodyParameter("access_token", token);
                        params.addBodyParameter("mbs", sb.toString());
                        x.http().postSync(params, String.class);

                    }

                } catch (Throwable e) {
                    // Network and database failures end the run quietly.
                    Log.i(TAG, "Throwable", e);
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "FindFriendsService@onDestroy");
        super.onDestroy();
    }


}
