package com.dalvadex.shangm.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.DaoMaster;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.oss.FederationToken;
import com.dalvadex.shangm.utils.NetUtils;
import com.dalvadex.shangm.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import org.xutils.DbManager;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The application: sets up xUtils and the database, the image loader, WeChat, QQ, the OSS client
 * and JPush, and keeps the state the screens share (a small key/value cache, the last share, the
 * screens to close when a chat is entered).
 */
public class MyApp extends Application {

    private static final String DB_NAME = "shangm.db";
    private static final String CACHE_NAME = "app_cache";
    private static final String CACHE_DEADLINE = "_deadline";

    private static MyApp instance;

    public static DbManager.DaoConfig daoConfig;
    /** The from_app string sent with every request. */
    public static String fromApp;

    public DbManager db;
    public IWXAPI api;
    public Tencent mTencent;
    public OSS oss;

    /** Mini-program key fetched by LoadChatDataUtils.getProgramId. */
    public String wxAppKey;
    /** The last share (content id, channel, goods id), logged when the share comes back. */
    public String shareMid;
    public String shareTp;
    public String tid;
    public boolean showFootballResult;
    public boolean showActFootballResult;
    public boolean no_permission_nofication;

    private final List<Activity> registered = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        fromApp = getString(R.string.from_app);

        x.Ext.init(this);
        // xUtils keeps one DbManager per name and folder; the folder is this app's own database
        // folder, named so that a fresh data folder gets a fresh DbManager.
        daoConfig = new DbManager.DaoConfig()
                .setDbName(DB_NAME)
                .setDbDir(getDatabasePath(DB_NAME).getParentFile())
                .setDbVersion(1);
        db = x.getDb(daoConfig);

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_appid), true);
        api.registerApp(getString(R.string.wx_appid));
        mTencent = Tencent.createInstance(getString(R.string.qq_appid), this);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(30 * 1000);
        conf.setSocketTimeout(30 * 1000);
        conf.setMaxConcurrentRequest(6);
        conf.setMaxErrorRetry(3);
        oss = new OSSClient(this, getString(R.string.oss_host_id), new StsCredentialProvider(), conf);

        JPushInterface.init(this);
    }

    public static MyApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public boolean isNetworkConnected() {
        return NetUtils.isNetworkConnected(this);
    }

    /**
     * Drops the login and every table of the signed-in user, so the next start has no token.
     */
    public static void loginOut() {
        DaoMaster.deleteLoginTable(instance.db);
        DaoMaster.deleteDataTable(instance.db);
    }

    public static boolean isQQClientAvailable(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isWBClientAvailable(Context context) {
        return isInstalled(context, "com.sina.weibo");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Remembers a screen of the share/search/chat flow, to be closed by intentToChat.
     */
    public void register(Activity activity) {
        Iterator<Activity> it = registered.iterator();
        while (it.hasNext()) {
            if (it.next().isFinishing()) {
                it.remove();
            }
        }
        registered.add(activity);
    }

    /**
     * Closes every registered screen, so that the chat being opened is left on top of home.
     */
    public void intentToChat(Context context) {
        for (Activity activity : registered) {
            activity.finish();
        }
        registered.clear();
    }

    public String getShareMid() {
        return shareMid;
    }

    public String getShareTp() {
        return shareTp;
    }

    public String getTid() {
        return tid;
    }

    public void saveCache(String key, String value) {
        saveCache(key, value, 0);
    }

    /**
     * Keeps value under key; with saveTime > 0 it expires after that many seconds.
     */
    public void saveCache(String key, String value, int saveTime) {
        SharedPreferences.Editor editor = getSharedPreferences(CACHE_NAME, MODE_PRIVATE).edit()
                .putString(key, value);
        if (saveTime > 0) {
            editor.putLong(key + CACHE_DEADLINE, System.currentTimeMillis() + saveTime * 1000L);
        } else {
            editor.remove(key + CACHE_DEADLINE);
        }
        editor.apply();
    }

    /**
     * The cached value, or null when there is none or it has expired.
     */
    public String getCacheString(String key) {
        SharedPreferences sp = getSharedPreferences(CACHE_NAME, MODE_PRIVATE);
        long deadline = sp.getLong(key + CACHE_DEADLINE, 0);
        if (deadline > 0 && deadline < System.currentTimeMillis()) {
            removeCache(key);
            return null;
        }
        return sp.getString(key, null);
    }

    public void removeCache(String key) {
        getSharedPreferences(CACHE_NAME, MODE_PRIVATE).edit()
                .remove(key).remove(key + CACHE_DEADLINE).apply();
    }

    /**
     * Asks the backend for an STS token whenever the OSS SDK needs credentials (on the SDK's own
     * thread). The stored login token is used, else the TEMP_TOKEN of a sign-up in progress.
     * Without a token, or when the backend refuses, the SDK gets a ClientException and the
     * upload fails.
     */
    private class StsCredentialProvider extends OSSFederationCredentialProvider {
        @Override
        public OSSFederationToken getFederationToken() throws ClientException {
            String token = LoginDao.getToken(db);
            if (StringUtils.isEmpty(token)) {
                token = getCacheString(Const.TEMP_TOKEN);
            }
            if (StringUtils.isEmpty(token)) {
                throw new ClientException("no access token for the OSS STS token");
            }
            String answer;
            try {
                RequestParams params = new RequestParams(getString(R.string.http_ssl_service_url) + "/base/aliy/oss/gStsTk");
                params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                params.addBodyParameter("fromApp", fromApp);
                params.addBodyParameter("access_token", token);
                answer = x.http().postSync(params, String.class);
            } catch (Throwable e) {
                throw new ClientException("gStsTk request failed", e);
            }
            FederationToken ft = FederationToken.fromJson(answer);
            if (ft == null || !"0".equals(ft.getError())) {
                throw new ClientException("gStsTk answered " + answer);
            }
            return new OSSFederationToken(ft.getAccessKeyId(), ft.getAccessKeySecret(),
                    ft.getSecurityToken(), ft.getExpiration());
        }
    }
}
