/*
 * Acts as a string key/value store on AppConfig rows. save keeps one row per confKey by deleting
 * before inserting, and getData reads a value back. The delete overloads remove one key or
 * everything except three count keys. All errors are logged and swallowed.
 */
package com.dalvadex.shangm.db;

import android.text.TextUtils;
import android.util.Log;

import com.dalvadex.shangm.model.AppConfig;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;

public class SyConfigDao {

    public static void save(DbManager db, AppConfig conf) {

        try {
            // Both key and value must be non-empty. Saving an empty value does not clear the old
            // one; use delete(db, key) for that.
            if (conf != null && !TextUtils.isEmpty(conf.getConfKey()) && !TextUtils.isEmpty(conf.getConfVal())) {

                // The delete-then-save pair keeps confKey unique, so getData's findFirst sees a
                // single row.
                db.delete(AppConfig.class,WhereBuilder.b("confKey","=",conf.getConfKey()));
                db.save(conf);

            }
        } catch (Exception ex) {
            Log.e("DATA", "",ex);
        }
    }

    /**
     * Returns null for an empty key, a missing row, an empty stored value, or a query error.
     */
    public static String getData(DbManager db,String key) {
        AppConfig conf = null;
        String str=null;

        try {
            if(!TextUtils.isEmpty(key)) {
                conf = db.selector(AppConfig.class).where(WhereBuilder.b("confKey", "=", key)).findFirst();
                if(conf!=null && !TextUtils.isEmpty(conf.getConfVal())){
                    str=conf.getConfVal();
                }
            }

        } catch (Exception ex) {
            Log.e("DATA", "",ex);
        }

        return str;

    }

    public static void delete(DbManager db,String key){
        try {

            db.delete(AppConfig.class,WhereBuilder.b("confKey","=",key));

        } catch (Exception ex) {
            Log.e("DATA", "",ex);
        }
    }

    /**
     * Wipes all config rows except FIR_COUNT, SEC_COUNT and THI_COUNT, which survive. Rows whose
     * confKey is NULL also survive, because a comparison with NULL does not evaluate as true.
     */
    public static void delete(DbManager db){
        try {

            db.delete(AppConfig.class,WhereBuilder.b("confKey","<>","FIR_COUNT").and("confKey","<>","SEC_COUNT").and("confKey","<>","THI_COUNT"));

        } catch (Exception ex) {
            Log.e("DATA", "",ex);
        }
    }
}
