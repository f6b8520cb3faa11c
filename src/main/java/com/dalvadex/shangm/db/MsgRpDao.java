/*
 * Stores TsRp rows, identified by their mid and cid pair, and lists them by mid or by cid. saveRp
 * saves without checking for duplicates; isExitsRp looks up the same pair, and delRp removes it.
 * The list methods return only rows with st "Y", and delAllRpStN removes rows with st "N".
 */
package com.dalvadex.shangm.db;

import android.util.Log;

import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.model.msg.TsRp;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;

public class MsgRpDao {
    public static void saveRps(DbManager db, List<TsRp> rps) {
        // rps must not be null. Each item goes through saveRp, which catches its own errors, so
        // one failing item does not stop the rest.
        for (TsRp rp : rps) {
            saveRp(db, rp);
        }
    }

    public static void saveRp(DbManager db, TsRp rp) {
        try {

            db.save(rp);
        } catch (Exception e) {
            Log.e("DATA", "MsgRpDao=>" + e.getMessage(), e);
        }
    }

    //mid cid 判断是否重复
    public static boolean isExitsRp(DbManager db, TsRp rp) {
        TsRp rpT = null;
        try {
            // Without both mid and cid no lookup runs and the result is false; a database error
            // also gives false.
            if (rp != null && !StringUtils.isEmpty(rp.getMid())
                    && !StringUtils.isEmpty(rp.getCid())) {
                rpT = db.selector(TsRp.class).where("mid", "=", rp.getMid())
                        .and("cid", "=", rp.getCid()).findFirst();
            }
        } catch (Exception e) {
            Log.e("DATA", "MsgRpDao=>" + e.getMessage(), e);
            return false;
        }
        return rpT != null;
    }

    public static void delRp(DbManager db, TsRp rp) {
        try {
            // Deletes only when both mid and cid are present, so the condition always names a
            // single pair.
            if (rp != null && !StringUtils.isEmpty(rp.getMid())
                    && !StringUtils.isEmpty(rp.getCid())) {
                db.delete(TsRp.class,
                        WhereBuilder.b("mid", "=", rp.getMid()).and("cid", "=", rp.getCid()));
            }

        } catch (Exception e) {
            Log.e("DATA", "MsgRpDao=>" + e.getMessage(), e);
        }
    }

    public static void delRpWithCid(DbManager db, String cid) {
        try {

            // A blank cid skips the delete.
            if (!StringUtils.isEmpty(cid)) {
                db.delete(TsRp.class,
                        WhereBuilder.b("cid", "=", cid));
            }

        } catch (Exception e) {
            Log.e("DATA", "MsgRpDao=>" + e.getMessage(), e);
        }
    }

    public static List<TsRp> getTsRpsByGmid(DbManager db, String mid) {
        List<TsRp> rps = null;
        try {
            // Filters on the mid column; orderBy with false gives ascending lts. Returns null on
            // error.
            rps = db.selector(TsRp.class).where("mid", "=", mid)
                    .and("st", "=", "Y")
                    .orderBy("lts", false)
                    .findAll();
        } catch (Exception e) {
            Log.e("DATA", "MsgRpDao=>" + e.getMessage(), e);
        }
        return rps;
    }

    public static List<TsRp> getTsRpsByCid(DbManager db, String cid) {
        List<TsRp> rps = null;
        try {
            // Works like getTsRpsByGmid but filters on cid.
            rps = db.selector(TsRp.class).where("cid", "=", cid)
                    .and("st", "=", "Y")
                    .orderBy("lts", false)
                    .findAll();
        } catch (Exception e) {
            Log.e("DATA", "MsgRpDao=>" + e.getMessage(), e);
        }
        return rps;
    }

    /**
     * 删除状态为N的评论
     */
    public static void delAllRpStN(DbManager db) {
        try {
            db.delete(TsRp.class, WhereBuilder.b("st", "=", "N"));
        } catch (Exception e) {
            Log.e("DATA", "MsgRpDao=>" + e.getMessage(), e);
        }
    }
}
