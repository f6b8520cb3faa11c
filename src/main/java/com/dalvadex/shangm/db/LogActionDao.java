/*
 * Stores LogAction entries, pages through them by sTm, and purges those at or before a given time.
 * Every exception is swallowed without logging.
 */
package com.dalvadex.shangm.db;

import com.dalvadex.shangm.model.logging.LogAction;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;

public class LogActionDao {
    /*记录*/
    public static void save(DbManager dao,  LogAction logAction){
        try {
            dao.save(logAction);
        } catch (Exception e) {
        } finally {
        }
    }

    public static List<LogAction> getLogActionsPage(DbManager dao, int offset, int length){
        List<LogAction> tasks = null;
        try {
            // Sorted by sTm ascending. Offset 0 and length 20 return the twenty smallest sTm
            // values, and the result is null on failure.
            tasks = dao.selector(LogAction.class).orderBy("sTm",false).offset(offset).limit(length).findAll();
        } catch (Exception e) {
        } finally {
        }
        return tasks;
    }

    /*删除*/
    public static void deleteLogAction(DbManager dao, long time){
        try {
            // Deletes entries whose sTm is less than or equal to time, so an entry stamped exactly
            // at time is also removed.
            dao.delete(LogAction.class, WhereBuilder.b("sTm","<=",time));
        } catch (Exception e) {
        } finally {
        }
    }
}
