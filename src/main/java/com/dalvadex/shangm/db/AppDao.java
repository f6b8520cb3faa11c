/*
 * Static helpers over an xUtils DbManager that keep an app id in the AppInfo table and timestamp
 * strings keyed by url in the TimeStamp table. A small key/value store is also reached through
 * SyConfigDao. Every database method here catches all exceptions and logs them under the DATA tag.
 * A failure therefore shows up only as a missing write or as the default return value.
 * saveTimeStamp deletes earlier rows for the same url before inserting, so getTimeStamp normally
 * reads the latest value for that url.
 */
package com.dalvadex.shangm.db;

import android.util.Log;

import com.dalvadex.shangm.act.chat.viewholder.ViewHolderUtils;
import com.dalvadex.shangm.model.AppConfig;
import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.model.TimeStamp;
import com.dalvadex.shangm.model.appinfo.AppInfo;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;

public class AppDao {
    /**
     * Only the first AppInfo row is reused and overwritten, and a new row is created only when the
     * table is empty. Repeated calls therefore update one row rather than adding rows.
     */
    public static void saveAppId(DbManager dao, String appId) {
        try {
            List<AppInfo> infos = dao.findAll(AppInfo.class);
            AppInfo appInfo;
            if (infos!=null && infos.size()!=0) {
                appInfo = infos.get(0);
                appInfo.setAppId(appId);
            } else {
                appInfo = new AppInfo();
                appInfo.setAppId(appId);
            }
            dao.saveOrUpdate(appInfo);
        } catch (Exception e) {
            Log.e("DATA", "AppDao=>" + e.getMessage(), e);
        }
    }

    /**
     * Returns null when the table is empty, when the query throws, or when the first row holds no
     * id.
     */
    public static String getAppId(DbManager dao) {
        String appid = null;
        try {
            List<AppInfo> infos = dao.findAll(AppInfo.class);
            if (infos!=null && infos.size()>0) {
                AppInfo appInfo = infos.get(0);
                appid = appInfo.getAppId();
            }
        } catch (Exception e) {
            Log.e("DATA", "AppDao=>" + e.getMessage(), e);
        }
        return appid;
    }

    public static void saveTimeStamp(DbManager dao, TimeStamp ts) {
        try {
            // An empty or null url skips the delete, so such timestamps are added as extra rows
            // instead of replacing one.
            if(!StringUtils.isEmpty(ts.getUrl())) {
                dao.delete(TimeStamp.class, WhereBuilder.b("url", "=", ts.getUrl()));
            }
            dao.save(ts);
        } catch (Exception e) {
            Log.e("DATA", "AppDao=>" + e.getMessage(), e);
        }
    }

    public static void delTimeStamp(DbManager dao, String url) {
        try {
            if(!StringUtils.isEmpty(url)) {
                dao.delete(TimeStamp.class, WhereBuilder.b("url", "=", url));
            }
        } catch (Exception e) {
            Log.e("DATA", "AppDao=>" + e.getMessage(), e);
        }
    }

    public static void delTimeStamp(DbManager dao) {
        try {
            dao.delete(TimeStamp.class);
        } catch (Exception e) {
            Log.e("DATA", "AppDao=>" + e.getMessage(), e);
        }
    }

    public static String getTimeStamp(DbManager dao, String url) {
        // Defaults to "0" when no row matches, when the row's lts is null, or when the query
        // throws, so callers always get a non-null string.
        String lts = "0";
        try {
            TimeStamp tss = dao.selector(TimeStamp.class).where("url", "=", url).findFirst();
            if(tss!=null && tss.getLts()!=null) {
                lts = tss.getLts();
            }
        } catch (Exception e) {
            Log.e("DATA", "AppDao=>" + e.getMessage(), e);
        }
        return lts;
    }

    /**
     * Uses the shared database from ViewHolderUtils.getDb() instead of a caller-supplied
     * DbManager. There is no try/catch here, unlike the methods above.
     */
    public static void saveData(String key, String ts) {
        AppConfig  config = new AppConfig();
        config.setConfKey(key);
        config.setConfVal(ts);
        SyConfigDao.save(ViewHolderUtils.getDb(), config);
    }
    public static String getData(String key) {
        return SyConfigDao.getData(ViewHolderUtils.getDb(), key);
    }
}
