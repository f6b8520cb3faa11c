/*
 * Static DbManager helpers for LRoom rows keyed by gno. Saving replaces any row with the same gno.
 * Reads return one room by gno, all rooms, or rooms matching a search string. The list reads are
 * sorted by sortLetters ascending. Exceptions are caught, and reads then return null.
 */
package com.dalvadex.shangm.db;

import android.util.Log;

import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.model.liveroom.LRoom;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;

public class LRoomDao {

    /**
     * 插入直播讨论组
     *
     * @param dao
     * @param group
     */
    public static void saveLRoom(DbManager dao, LRoom group) {
        try {
            // A room with an empty gno skips the delete and is inserted as an extra row.
            if (!StringUtils.isEmpty(group.getGno())) {
                dao.delete(LRoom.class, WhereBuilder.b("gno", "=", group.getGno()));
            }
            dao.save(group);
        } catch (Exception e) {
            Log.e("DATA", "LRoomDao=>" + e.getMessage(), e);
        }
    }

    public static void saveLRooms(DbManager dao, List<LRoom> groups) {
        try {
            // Each room gets its own delete-then-save. A failure inside saveLRoom, including a
            // null room, is logged there and the loop goes on, while a null list is caught here.
            for (LRoom group : groups) {
                saveLRoom(dao, group);
            }
        } catch (Exception e) {
            Log.e("DATA", "LRoomDao=>" + e.getMessage(), e);
        }
    }

    public static LRoom getLRoom(DbManager dao, String gno) {
        LRoom group = null;
        try {
            group = dao.selector(LRoom.class).where("gno", "=", gno).findFirst();
        } catch (Exception e) {
            // Logs the gno instead of the exception message, then returns null.
            Log.e("DATA", "LRoomDao=>" + gno, e);
        }
        return group;
    }

    /**
     * Removes every LRoom row; exceptions are swallowed without logging.
     */
    public static void deleteGLRoom(DbManager dao) {
        try {
            dao.delete(LRoom.class);
        } catch (Exception e) {
        }
    }

    /**
     * 查找所有讨论组
     *
     * @param dao
     * @return
     */
    public static List<LRoom> getAllLRooms(DbManager dao) {
        List<LRoom> groups = null;
        try {
            groups = dao.selector(LRoom.class).orderBy("sortLetters", false).findAll();
        } catch (Exception e) {
            Log.e("DATA", "LRoomDao=>" + e.getMessage(), e);
        }
        return groups;
    }

    public static List<LRoom> getGLRoomByChar(DbManager dao, String keys) {
        List<LRoom> groups = null;
        try {
            // keys matches anywhere in nm, usrNm, area or tag, but only as the start of the
            // lowercased spelling. A null keys makes toLowerCase throw, and the method then
            // returns null.
            groups = dao.selector(LRoom.class).where(
                    WhereBuilder.b("nm", "LIKE", "%" + keys + "%").or("usrNm", "LIKE", "%" + keys + "%")
                            .or("area", "LIKE", "%" + keys + "%")
                            .or("tag", "LIKE", "%" + keys + "%")
                            .or("spelling", "LIKE", keys.toLowerCase() + "%")
            ).orderBy("sortLetters", false).findAll();
        } catch (Exception e) {
            Log.e("DATA", "LRoomDao=>" + e.getMessage(), e);
        }
        return groups;
    }
}
