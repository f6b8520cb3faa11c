/*
 * Appends location samples as LocationData rows and reads back the one with the highest id.
 * getLatestCity applies the same ordering but skips samples without a city. Exceptions are caught
 * and logged, and reads then return null.
 */
package com.dalvadex.shangm.db;

import android.util.Log;

import com.dalvadex.shangm.model.location.LocationData;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;

public class LocationDataDao {
    public static void save( DbManager dao,  LocationData location){
        try {
            // Each call inserts a new row; older samples remain until delAllData.
            dao.save( location);
        } catch (Exception e) {
            Log.e("DATA", "", e);
        }
    }
    public static void delAllData( DbManager dao){
        try {
            dao.delete(LocationData.class);
        } catch (Exception e) {
            Log.e("DATA", "LoginDao=>" + e.getMessage(), e);
        }
    }
    public static LocationData getLatestLocation(DbManager dao){
        LocationData data = null;
        try {
            // orderBy id with descending true returns the row with the highest id. The result is
            // null on an empty table or an error.
            data = dao.selector(LocationData.class).orderBy("id",true).findFirst();
        } catch (Exception e) {
            Log.e("DATA", "", e);
        }
        return data;
    }

    /**
     * 查询最后一次有值的城市
     * @param dao
     * @return
     */
    public static LocationData getLatestCity(DbManager dao){
        LocationData data = null;
        try {
            // Rows with a null city and rows with an empty city are both excluded. For example, if
            // the highest-id sample has city "", the next highest sample that has a city is
            // returned.
            data = dao.selector(LocationData.class)
                    .where(WhereBuilder.b("city","<>",null).and("city","<>","")).orderBy("id",true).findFirst();
        } catch (Exception e) {
            Log.e("DATA", "", e);
        }
        return data;
    }
}
