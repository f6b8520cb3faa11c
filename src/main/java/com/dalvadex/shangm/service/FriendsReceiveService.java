/*
 * Keeps the local friend list and friend-invite list in step with the server by running one or two
 * blocking POST requests per intent on the IntentService worker thread. onHandleIntent picks the
 * steps from the "action" extra. updateContact and updateInviteFriend each send a stored "lts"
 * value, store what comes back, save a new lts and then notify screens through local broadcasts.
 * The two requests share only the login token and the AppDao timestamp table, where each API path
 * is its own key. If either request fails, the error is logged and its stored lts stays as it was,
 * so the next run sends the old value again.
 */
package com.dalvadex.shangm.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.AppDao;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.NewInviteDAO;
import com.dalvadex.shangm.db.PhoneContactsDAO;
import com.dalvadex.shangm.model.TimeStamp;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.contacts.ContactResp;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.phonecontacts.NewFriendsResponse;
import com.dalvadex.shangm.model.phonecontacts.PhoneContact;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.SortUtil;
import com.dalvadex.shangm.utils.StringUtils;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class FriendsReceiveService extends IntentService {

    private static final String TAG = "FriendsReceiveService";
    /**
     * Each API path is both appended to the service URL and used as the AppDao key for that
     * request's saved lts.
     */
    private static final String CONTACT_API = "/god/friend/075572";
    private static final String NEW_FRIEND_API = "/god/friend/761208";
    private MyApp mApp;
    private Context mContext;
    /**
     * Cache keys under which updateContact stores the tip texts and icon from the contact
     * response.
     */
    public static final String CONTACT_TIP1 = "CONTACT_TIP1";
    public static final String CONTACT_TIP2 = "CONTACT_TIP2";
    public static final String CONTACT_TIP3 = "CONTACT_TIP3";
    public static final String CONTACT_ICON = "CONTACT_ICON";

    public FriendsReceiveService() {
        super(FriendsReceiveService.class.getName());
        // Kept as the context for every LocalBroadcastManager call below.
        mContext = this;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG,"FriendsReceiveService#onHandleIntent");
        // A missing extra gives null, which matches neither literal and so takes the last branch.
        String action=intent.getStringExtra("action");
        this.mApp = (MyApp) getApplication();
        // "F1" and any unknown action run both syncs; only "F2" and "F3" skip the invite sync.
        if("F1".equals(action)){
            updateContact(action);
            updateInviteFriend();
        } else if("F3".equals(action) || "F2".equals(action)){
            updateContact(action);
        } else {
            updateContact(action);
            updateInviteFriend();
        }

    }

    private void updateContact(String action) {
        // Value saved at the end of the last successful contact sync; it is sent back as the "lts"
        // body parameter.
        String lts = AppDao.getTimeStamp(x.getDb(MyApp.daoConfig), CONTACT_API);
        RequestParams params = new RequestParams(getString(R.string.http_service_url) + CONTACT_API);
        params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        params.setCacheMaxAge(1000 * 30);
        params.setConnectTimeout(60000);
        String token = LoginDao.getToken(x.getDb(MyApp.daoConfig));
        // With no token, nothing is sent and no broadcast goes out.
        if(!StringUtils.isEmpty(token)) {
            params.addBodyParameter("access_token", token);

            LoginResponse loginResponse = LoginDao.getLoginInfo(x.getDb(MyApp.daoConfig));
            // A login whose token type is "anony" skips the contact sync entirely.
            if (loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type()) && ("anony".equals(loginResponse.getToken_type()))) {
                return;
            }

            params.addBodyParameter("lts", lts);
            try {
                // postSync blocks until the response arrives, which works here because
                // onHandleIntent runs off the main thread; any network or parse error jumps to the
                // catch below.
                String resp = (String) x.http().postSync(params, String.class);
                ContactResp res = ContactResp.fromJson(resp);

                if(res.getIsTfAdmin() != null){
                    AppDao.saveData("CONTACT_IS_TFADMIN",res.getIsTfAdmin());
                }

                // The tip and icon values are cached whenever present, even when the error code is
                // not "0".
                if(res != null) {
                    if(res.getTips() != null) {
                        mApp.saveCache(CONTACT_TIP1,res.getTips(), Integer.MAX_VALUE);
                    }
                    if(res.getTips2() != null) {
                        mApp.saveCache(CONTACT_TIP2,res.getTips2(), Integer.MAX_VALUE);
                    }
                    if(res.getTips3() != null) {
                        mApp.saveCache(CONTACT_TIP3,res.getTips3(), Integer.MAX_VALUE);
                    }
                    if(res.getIcon() != null) {
                        mApp.saveCache(CONTACT_ICON,res.getIcon(), Integer.MAX_VALUE);
                    }
                }

                // The contact list is applied only when error is "0" and the list is present;
                // otherwise neither the timestamp nor the reload broadcast changes.
                if(res != null && res.getFds() != null && "0".equals(res.getError()) ){
                    if(res.getFds() != null){
                        // The list is sorted before any contact is saved, so the save order
                        // follows SortUtil's letter order.
                        SortUtil.sortLetter(res.getFds());
                        for(int ii=0;ii<res.getFds().size();ii++){
                            Contact contact=res.getFds().get(ii);
                            ContactDao.saveSingleContact(x.getDb(MyApp.daoConfig),contact);
                            String oid= contact.getOid();
                            String gno = contact.getGno();
                            // Looks up the phone-book entry by telephone number; a match is
                            // overwritten with the server's data and marked as a friend, and a
                            // missing entry is not created.
                            PhoneContact phoneContact= PhoneContactsDAO.getPhoneContact(x.getDb(MyApp.daoConfig),contact.getTel());
                            if(phoneContact != null){
                                phoneContact.setImg(contact.getImg());
                                phoneContact.setNm(contact.getNm());
                                phoneContact.setNo(contact.getNo());
                                phoneContact.setTel(contact.getTel());
                                phoneContact.setOid(contact.getOid());
                                phoneContact.setIsFriend("Y");
                                SortUtil.sortLocalLetter(phoneContact);
                                PhoneContactsDAO.savePhoneContact(x.getDb(MyApp.daoConfig), phoneContact);
                            }
                            // "Y" means added and "N" means removed; any other status still saves
                            // the contact but sends no broadcast.
                            if("Y".equals(contact.getSt())){
                                Intent intentAdd = new Intent("com.dalvadex.shangm.action.ACTION_ADD_FRIEND");
                                intentAdd.putExtra("oid", oid);
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentAdd);
                            } else if("N".equals(contact.getSt())){
                                Intent intentDelete = new Intent("com.dalvadex.shangm.action.ACTION_DELETE_FRIEND");
                                intentDelete.putExtra("oid", oid);
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentDelete);
                                // A removed contact that has a group number also has that group
                                // marked inactive, and the group-delete broadcast goes out.
                                if(!StringUtils.isEmpty(gno)) {
                                    GpDao.updateGroupInactiveSt(x.getDb(MyApp.daoConfig), gno);
                                    Intent inActive = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_DELETE");
                                    inActive.putExtra("gno", gno);
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(inActive);
                                }
                            }
                        }
                    }

                    TimeStamp ts=new TimeStamp();
                    ts.seturl(CONTACT_API);
                    // The saved lts is the current value from DateUtil.getSysTimeSecond() minus
                    // 600000; for example, 2000000 becomes "1400000".
                    ts.setLts(String.valueOf(DateUtil.getSysTimeSecond()-600000));
                    AppDao.saveTimeStamp(x.getDb(MyApp.daoConfig), ts);
                    // Sent after the timestamp is saved, once per successful sync rather than once
                    // per contact.
                    Intent friendIntent = new Intent("com.dalvadex.shangm.action.ACTION_CONTACTS_RELOAD");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(friendIntent);
                }
            } catch (Throwable e) {
                // Failures are only logged; the caller gets no signal.
                Log.i(TAG,"FriendsReceiveService#updateFriend#postSync@Throwable",e);
            }
        }
    }

    // 通讯录通知
    private void updateInviteFriend() {
        // Uses its own lts key, so the two syncs advance independently.
        String lts= AppDao.getTimeStamp(x.getDb(MyApp.daoConfig), NEW_FRIEND_API);
        Log.i(TAG,NEW_FRIEND_API + " LTS=" + lts);
        RequestParams params = new RequestParams(getString(R.string.http_service_url)+NEW_FRIEND_API);
        params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        params.setCacheMaxAge(1000 * 30);
        // Unlike the contact request, this one carries "fromApp" and sets no connect timeout.
        params.addBodyParameter("fromApp", MyApp.fromApp);
        String token = LoginDao.getToken(x.getDb(MyApp.daoConfig));
        if(!StringUtils.isEmpty(token)) {
            params.addBodyParameter("access_token", token);
            params.addBodyParameter("lts", lts);

            try {
                String resp = (String) x.http().postSync(params, String.class);
                NewFriendsResponse res = NewFriendsResponse.fromJson(resp);
                if(res != null && res.getRfs() != null && "0".equals(res.getError()) ){
                    // After the loop this holds the last invite's oid, and only that oid goes into
                    // the broadcast.
                    String oid = null;
                    // An empty invite list saves nothing and leaves the lts and the invite
                    // broadcast untouched.
                    if(res.getRfs() != null && res.getRfs().size() > 0){
                        for(int ii=0,count=res.getRfs().size();ii<count;ii++){
                            oid = res.getRfs().get(ii).getOid();
                            NewInviteDAO.saveNewInvite(x.getDb(MyApp.daoConfig),res.getRfs().get(ii));
                        }
                        TimeStamp ts=new TimeStamp();
                        ts.seturl(NEW_FRIEND_API);
                        // 10*60*1000 is 600000, the same offset the contact sync subtracts.
                        ts.setLts(String.valueOf(DateUtil.getSysTimeSecond()-10*60*1000));
                        AppDao.saveTimeStamp(x.getDb(MyApp.daoConfig), ts);
                        Intent friendIntent = new Intent("com.dalvadex.shangm.action.ACTION_UPDATE_INVITE");
                        friendIntent.putExtra("oid", oid);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(friendIntent);
                    }

                }
                // Sent after any request that returns and parses without throwing, whatever the
                // error code or list contents.
                Intent main_new = new Intent("com.dalvadex.shangm.action.ACTION_MAIN_NEW_FRINED_ADD");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(main_new);
            }catch (Throwable e) {
                Log.i(TAG,"FriendsReceiveService#updateInviteFriend#postSync@Throwable",e);
            }
        }

    }
}
