/*
 * Stores SharePdu, MyPdu and PublishedPdu rows, each keyed by tid. Every save first deletes rows
 * with the same tid, so each tid keeps one row; a row with a blank tid is saved without that step.
 * SharePdu and MyPdu have matching save, list-save, lookup, count, clear and paged-read methods.
 * MyPdu also has a per-tid delete and an open-flag update. PublishedPdu only stores a row and
 * returns its JSON string. Errors are logged and give null, 0 or no change.
 */
package com.dalvadex.shangm.db;

import android.util.Log;

import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.model.pdu.MyPdu;
import com.dalvadex.shangm.model.pdu.PublishedPdu;
import com.dalvadex.shangm.model.pdu.SharePdu;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;

public class PduDao {

    public static void savePduShare(DbManager db, SharePdu sp) {
        try {
            // Replaces by tid; sp must not be null.
            if (!StringUtils.isEmpty(sp.getTid())) {
                db.delete(SharePdu.class, WhereBuilder.b("tid", "=", sp.getTid()));
            }
            db.save(sp);
        } catch (Exception e) {
            Log.e("DATA", "PduDao=>" + e.getMessage(), e);
        }
    }

    public static SharePdu getPduShare(DbManager db, String tid) {
        SharePdu s = null;
        try {
            // A blank tid returns null without a query.
            if (!StringUtils.isEmpty(tid)) {
                s = db.selector(SharePdu.class).where("tid", "=", tid).findFirst();
            }
        } catch (Exception e) {
            Log.e("DATA", "PduDao=>" + e.getMessage(), e);
        }
        return s;
    }

    public static void savePduShareList(DbManager db, List<SharePdu> sps) {
        try {
            // A null or empty list does nothing. savePduShare catches its own errors, so a failing
            // item does not stop the loop.
            if (sps != null && sps.size() > 0) {
                for (SharePdu s : sps) {
                    PduDao.savePduShare(db, s);
                }
            }
        } catch (Exception e) {
            Log.e("DATA", "PduDao=>" + e.getMessage(), e);
        }

    }

    public static long getAllPduShareCount(DbManager db) {
        long count = 0;
        try {
            // Counts by loading every row and taking the list size; returns 0 when the list is
            // null or on error.
            List<SharePdu> temp = db.findAll(SharePdu.class);
            if (temp != null) {
                count = temp.size();
            }
        } catch (Exception e) {
            Log.e("DATA", "PduDao=>" + e.getMessage(), e);
        }
        return count;
    }

    /**
     * 删除所有的物品单
     */
    public static void deleteAllPduShare(DbManager db) {
        try {
            db.delete(SharePdu.class);
        } catch (Exception e) {
            Log.e("DATA", "PduDao=>" + e.getMessage(), e);
        }
    }

    public static List<SharePdu> getPduByPage(DbManager db, int offset, int limit) {
        List<SharePdu> list = null;
        try {
            // orderBy("tm", true) is descending, newest first. An offset of 20 with a limit of 10
            // returns the 21st to 30th rows.
            list = db.selector(SharePdu.class).orderBy("tm", true).offset(offset).limit(limit).findAll();
        } catch (Exception e) {
            Log.e("DATA", "PduDao=>" + e.getMessage(), e);
        }
        return list;
    }


    public static void saveMyPdu(DbManager db, MyPdu sp) {
        try {
            // Follows the same replace-by-tid rule as savePduShare.
            if (!StringUtils.isEmpty(sp.getTid())) {
                db.delete(MyPdu.class, WhereBuilder.b("tid", "=", sp.getTid()));
            }
            db.save(sp);
        } catch (Exception e) {
            Log.e("DATA", "PduDao=>" + e.getMessage(), e);
        }
    }

    public static MyPdu getMyPdu(DbManager db, String tid) {
        MyPdu s = null;
        try {
            if (!StringUtils.isEmpty(tid)) {
                s = db.selector(MyPdu.class).where("tid", "=", tid).findFirst();
            }
        } catch (Exception e) {
            Log.e("DATA", "PduDao=>" + e.getMessage(), e);
        }
        return s;
    }

    public static void saveMyPduList(DbManager db, List<MyPdu> sps) {
        try {
            if (sps != null && sps.size() > 0) {
                for (MyPdu s : sps) {
                    PduDao.saveMyPdu(db, s);
                }
            }
        } catch (Exception e) {
            Log.e("DATA", "PduDao=>" + e.getMessage(), e);
        }

    }

    public static long getAllMyPduCount(DbManager db) {
        long count = 0;
        try {
            // Loads all MyPdu rows to count them.
            List<MyPdu> temp = db.findAll(MyPdu.class);
            if (temp != null) {
                count = temp.size();
            }
        } catch (Exception e) {
            Log.e("DATA", "PduDao=>" + e.getMessage(), e);
        }
        return count;
    }

    public static void deleteMyPdu(DbManager db) {
        try {
            // Clears every MyPdu row.
            db.delete(MyPdu.class);
        } catch (Exception e) {
            Log.e("DATA", "PduDao=>" + e.getMessage(), e);
        }
    }

    public static List<MyPdu> getMyPduByPage(DbManager db, int offset, int limit) {
        List<MyPdu> list = null;
        try {
            // Pages the same way as getPduByPage: newest tm first, offset rows skipped, at most
            // limit returned.
            list = db.selector(MyPdu.class).orderBy("tm", true).offset(offset).limit(limit).findAll();
        } catch (Exception e) {
            Log.e("DATA", "PduDao=>" + e.getMessage(), e);
        }
        return list;
    }

    public static void delMyPduByTid(DbManager db, String tid) {
        try {
            if (!StringUtils.isEmpty(tid)) {
                // A blank tid skips the delete.
                db.delete(MyPdu.class,WhereBuilder.b("tid","=",tid));
            }
        } catch (Exception e) {
            Log.e("DATA", "PduDao=>" + e.getMessage(), e);
        }
    }

    public static void changeMyPduOpenStateByTid(DbManager db, String tid, String op) {
        try {
            if (!StringUtils.isEmpty(tid) && !StringUtils.isEmpty(op)) {
                // Writes only the open column of rows with this tid. Both tid and op must be
                // non-blank, or nothing changes.
                db.update(MyPdu.class, WhereBuilder.b("tid", "=", tid),
                        new KeyValue("open", op));
            }
        } catch (Exception e) {
            Log.e("DATA", "PduDao=>" + e.getMessage(), e);

        }
    }

    public static void savePublishedPdu(DbManager db, PublishedPdu pp) {
        try {
            // A null pp is ignored. A blank tid saves the row without removing older ones.
            if (pp != null) {
                if (!StringUtils.isEmpty(pp.getTid())) {
                    db.delete(PublishedPdu.class, WhereBuilder.b("tid", "=", pp.getTid()));
                }
                db.save(pp);
            }
        } catch (Exception e) {
            Log.e("DATA", "PduDao=>" + e.getMessage(), e);
        }

    }

    public static String getPublishedPduJson(DbManager db, String tid) {
        PublishedPdu pp = null;
        try {
            if (!StringUtils.isEmpty(tid)) {
                pp = db.selector(PublishedPdu.class).where("tid", "=", tid).findFirst();
            }
            // Returns the stored JSON only when it is non-blank. A missing row, a blank tid, blank
            // JSON or an error gives null.
            if (pp != null && !StringUtils.isEmpty(pp.getJson())) {
                return pp.getJson();
            }
        } catch (Exception e) {
            Log.e("DATA", "PduDao=>" + e.getMessage(), e);
        }
        return null;
    }

}
