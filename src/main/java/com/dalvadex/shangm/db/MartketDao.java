/*
 * Stores and edits PduBookLink rows. saveBookLink replaces a link that already has a tid or an id,
 * then returns the last row of a full read. editBookLink rewrites three columns. Errors are logged
 * and give a null result.
 */
package com.dalvadex.shangm.db;

import android.util.Log;

import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.model.pdu.PduBookLink;

import java.util.List;

import org.xutils.DbManager;

public class MartketDao {
    /**
     * Private constructor: the class is used only through its static methods.
     */
    private MartketDao() {

    }

    public static List<PduBookLink> getBookLinks(DbManager db) {
        List<PduBookLink> list = null;
        try {
            list = db.selector(PduBookLink.class).findAll();
        } catch (Exception e) {
            Log.e("DATA", "MARKETDAO=>" + e.getMessage(), e);
        }
        return list;
    }

    public static PduBookLink saveBookLink(DbManager db, PduBookLink pbl) {
        PduBookLink p = null;
        try {
            // A tid or a positive id means the link may already be stored, so it is deleted first
            // and the save does not leave two copies.
            if (!StringUtils.isEmpty(pbl.getTid()) || pbl.getId() > 0) {
                db.delete(pbl);
            }
            db.save(pbl);
            // The result is the last element of findAll, not necessarily pbl. It is null if the
            // list is empty or on error.
            p = getLastBookLink(db);
        } catch (Exception e) {
            Log.e("DATA", "MARKETDAO=>" + e.getMessage(), e);
        }
        return p;
    }

    public static PduBookLink editBookLink(DbManager db, PduBookLink pbl) {
        try {
            // Only tid, name and url are written; other columns keep their stored values. Returns
            // pbl, or null on failure.
            db.update(pbl, "tid", "name", "url");
        } catch (Exception e) {
            Log.e("DATA", "MARKETDAO=>" + e.getMessage(), e);
            pbl = null;
        }
        return pbl;
    }

    public static void delBookLink(DbManager db, PduBookLink pbl) {
        try {
            db.delete(pbl);
        } catch (Exception e) {
            Log.e("DATA", "MARKETDAO=>" + e.getMessage(), e);
        }

    }


    public static PduBookLink getLastBookLink(DbManager db) {
        PduBookLink p = null;
        List<PduBookLink> lists = getBookLinks(db);
        if (lists != null && lists.size() > 0) {
            p = lists.get(lists.size() - 1);
        }
        return p;
    }
}
