/*
 * Stores GMsgBest rows keyed by gmid and lists them per gno. saveGmsg replaces any row with the
 * same gmid, sets a blank status to "Y" and fills the glts bucket from lts before saving.
 * getGMsgBests returns only rows with status "Y" and tp 30, 230 or 10, so a row saved with another
 * status or type is kept but not listed.
 */
package com.dalvadex.shangm.db;

import android.util.Log;

import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.model.msg.GMsgBest;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;

public class MsgBestDao {

    public static void saveGmsg(DbManager db, GMsgBest gmb) {
        try {
            if (gmb != null && !StringUtils.isEmpty(gmb.getGmid())) {
                // Deleting by gmid first means a save replaces the row rather than duplicating it.
                db.delete(GMsgBest.class, WhereBuilder.b("gmid", "=", gmb.getGmid()));
            }
            // A blank status becomes "Y", which getGMsgBests needs in order to list the row.
            if (StringUtils.isEmpty(gmb.getSt())) {
                gmb.setSt("Y");
            }
            if (gmb.getLts() > 0) {
                // group timestamps into 5-minute spans
                gmb.setGlts(gmb.getLts() / 300000L);
            }
            db.save(gmb);
        } catch (Exception e) {
            Log.e("DATA", "MsgBestDao=>" + e.getMessage(), e);
        }
    }

    public static void delGMsgBest(DbManager db, String gmid) {
        try {
            db.delete(GMsgBest.class, WhereBuilder.b("gmid", "=", gmid));
        } catch (Exception e) {
            Log.e("DATA", "MsgBestDao=>" + e.getMessage(), e);
        }
    }

    public static GMsgBest getGMsgBest(DbManager db, String gmid) {
        GMsgBest gmb = null;
        try {
            gmb = db.selector(GMsgBest.class)
                    .where(WhereBuilder.b("gmid", "=", gmid))
                    .findFirst();
        } catch (Exception e) {
            Log.e("DATA", "MsgBestDao=>" + e.getMessage(), e);
        }
        return gmb;
    }

    public static long getGMsgBestCount(DbManager db, String gmid) {
        long count = 0;
        try {
            // Counts rows for this gmid; returns 0 on error.
            count = db.selector(GMsgBest.class)
                    .where(WhereBuilder.b("gmid", "=", gmid))
                    .count();
        } catch (Exception e) {
            Log.e("DATA", "MsgBestDao=>" + e.getMessage(), e);
        }
        return count;
    }

    public static List<GMsgBest> getGMsgBests(DbManager db, String gno) {
        List<GMsgBest> list = null;
        try {
            // orderBy("lts", false) sorts ascending, oldest first. Returns null on error.
            list = db.selector(GMsgBest.class)
                    .where("gno", "=", gno)
                    .and("st", "=", "Y")
                    .and(WhereBuilder.b("tp", "=", "30")
                            .or("tp", "=", "230")
                            .or("tp", "=", "10"))
                    .orderBy("lts", false)
                    .findAll();
        } catch (Exception e) {
            Log.e("DATA", "MsgBestDao=>" + e.getMessage(), e);
            list = null;
        }
        return list;
    }

    public static void delMsgByGno(DbManager db,String gno){
        try {
            // A blank gno skips the delete.
            if(!StringUtils.isEmpty(gno)) {
                db.delete(GMsgBest.class,WhereBuilder.b("gno","=",gno));
            }
        } catch (Exception e) {
            Log.e("DATA", "MsgBestDao=>" + e.getMessage(), e);
        }
    }
}
