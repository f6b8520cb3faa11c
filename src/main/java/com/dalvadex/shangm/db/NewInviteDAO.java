/*
 * Keeps NewInvite rows keyed by oid, with save-by-replace, list, count and delete. Errors are
 * logged and give null or 0.
 */
package com.dalvadex.shangm.db;

import android.util.Log;

import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.model.phonecontacts.NewInvite;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;

public class NewInviteDAO {

    public static NewInvite saveNewInvite(DbManager db, NewInvite n) {
        try {
            // Without an oid nothing is saved, yet n is still returned, so the return value does
            // not show whether the save happened.
            if (n != null && !StringUtils.isEmpty(n.getOid())) {
                db.delete(NewInvite.class, WhereBuilder.b("oid", "=", n.getOid()));
                db.save(n);
            }
        } catch (Exception e) {
            Log.e("DATA", "NewFriendDAO=>" + e.getMessage(), e);
        }
        return n;
    }

    public static List<NewInvite> getNewInviteList(DbManager db) {
        List<NewInvite> list = null;
        try {
            list = db.selector(NewInvite.class).findAll();
        } catch (Exception e) {
            Log.e("DATA", "NewFriendDAO=>" + e.getMessage(), e);
        }
        return list;
    }

    public static long getNewInviteCount(DbManager db) {
        long count = 0;
        try {
            // The count runs in SQL without loading the rows.
            count = db.selector(NewInvite.class).count();
        } catch (Exception e) {
            Log.e("DATA", "NewFriendDAO=>" + e.getMessage(), e);
        }
        return count;
    }


    public static NewInvite delNewInvite(DbManager db, String oid) {
        try {
            db.delete(NewInvite.class, WhereBuilder.b("oid", "=", oid));
        } catch (Exception e) {
            Log.e("DATA", "NewFriendDAO=>" + e.getMessage(), e);
        }
        // Always returns null, whether or not the delete succeeded.
        return null;
    }
}
