/*
 * Saves LogStat rows, reads the latest lvDate and counts rows per gno and day. Each method returns
 * 0 or does nothing when the database call fails.
 */
package com.dalvadex.shangm.db;

import android.util.Log;

import com.dalvadex.shangm.model.logging.LogStat;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;

public class LogStatDao {


    public static void save(DbManager db, LogStat ll) {
        try {
            db.save(ll);
        } catch (Exception e) {
            Log.e("DATA", "", e);
        }
    }
    public static long selectTime(DbManager db){
        long time = 0;
        try {
            // Descending order on lvDate makes findFirst the latest day. A result of 0 means no
            // rows, no positive lvDate, or an error.
            LogStat ls = db.selector(LogStat.class)
                    .orderBy("lvDate", true)
                    .findFirst();
            if(ls != null && ls.getLvDate()>0){
                time = ls.getLvDate();
            }
        } catch (Exception e) {
            Log.e("DATA", "", e);
        }
        return time;
    }
    public static long selectCount(DbManager db,String gno,long lvt){
        long count = 0;
        try {
            // Counts rows with this exact gno and lvDate.
            count = db.selector(LogStat.class)
                    .where(WhereBuilder.b("gno", "=", gno)
                    .and("lvDate", "=", lvt))
                    .count();
        } catch (Exception e) {
            Log.e("DATA", "", e);
        }
        return count;
    }

}
