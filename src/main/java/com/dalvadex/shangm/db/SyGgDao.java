/*
 * Stores AdData rows grouped by their locate value and reads them back by locate. Writes never
 * replace existing rows, so one locate can hold several ads. getAd returns one and getAllAd
 * returns all. Exceptions are logged and swallowed.
 */
package com.dalvadex.shangm.db;

import android.text.TextUtils;
import android.util.Log;

import com.dalvadex.shangm.model.ad.AdData;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;

public class SyGgDao {

    public static void save(DbManager db, AdData ad) {

        try {
            // Requires a non-null ad with a non-empty locate. The row is inserted without removing
            // earlier ads for the same locate.
            if (ad != null && !TextUtils.isEmpty(ad.getLocate())) {


                db.save(ad);

            }
        } catch (Exception ex) {
            Log.e("DATA", "",ex);
        }
    }

    public static AdData getAd(DbManager db,String loc) {
        AdData ad = null;

        try {
            if(!TextUtils.isEmpty(loc)) {

                // Takes the first matching row with no ordering, so with several ads for one
                // locate, which one is returned depends on the database.
                ad = db.selector(AdData.class).where(WhereBuilder.b("locate", "=", loc)).findFirst();

            }

        } catch (Exception ex) {
            Log.e("DATA", "",ex);
        }

        return ad;

    }

    public static List<AdData> getAllAd(DbManager db,String loc) {
        List<AdData> ad = null;

        try {
            // An empty loc returns null, not an empty list.
            if(!TextUtils.isEmpty(loc)) {

                ad = db.selector(AdData.class).where(WhereBuilder.b("locate", "=", loc)).findAll();

            }

        } catch (Exception ex) {
            Log.e("DATA", "",ex);
        }

        return ad;

    }
}
