/*
 * Static helpers over the FileInfo table that match rows by gmid, with the DbManager passed in on
 * each call. insert, delete and get log or print a DbException and carry on, get returning null in
 * that case. The two updates silently drop any Exception, and isExits answers false on an error.
 */
package com.dalvadex.lib_breakpointdownload;

import android.util.Log;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * Fileinfo-Dao
 */

public class FileInfoDao {

    /**
     * 存FileInfo
     */
    public static void insert(DbManager db, FileInfo info){
        try {
            db.save(info);
        } catch (DbException e) {
            Log.e("DATA", "GroupDao=>saveGpTag", e);
        }
    }

    /**
     * 删除FileInfo
     * @param gmid
     */
    public static void delete(DbManager db,String gmid) {
        // A null gmid does nothing, so no rows are deleted.
        if (gmid!=null) {
            try {
                db.delete(FileInfo.class, WhereBuilder.b("gmid", "=",gmid));
            } catch (DbException e) {
                Log.e("DATA", "GroupDao=>modTagSelectSta", e);
            }
        }
    }

    /**
     * 修改FileInfo
     * @param gmid
     * @param now
     */
    public static void updateNow(DbManager db,String gmid,int now) {
        if (gmid!=null){
            try {
                // Changes only the now column, on every row with this gmid.
                db.update(FileInfo.class, WhereBuilder.b("gmid", "=",gmid), new KeyValue("now",now));

            }catch (Exception e){

            }
        }

    }

    /**
     * 修改FileInfo
     * @param gmid
     * @param finished
     */
    public static void updateFinished(DbManager db, String gmid,String finished) {
        if (gmid!=null){
            try {
                db.update(FileInfo.class, WhereBuilder.b("gmid", "=",gmid), new KeyValue("finished",finished));

            }catch (Exception e){

            }
        }

    }

    /**
     * 获取FileInfo
     *
     * @param gmid
     * @return
     */
    public static List<FileInfo> get(DbManager db, String gmid) {
        List<FileInfo> fileInfoList = null;
        try {
            // The caller treats a null result and an empty list the same, as no saved download.
            fileInfoList = db.selector(FileInfo.class).where("gmid", "=", gmid).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return fileInfoList;
    }

    /**
     * 判断是否已经存在FileInfo
     * @param gmid
     * @return
     */
    public static boolean isExits(DbManager db,String gmid) {
        FileInfo info = null;
        // A null gmid skips the query and returns false.
        if (gmid!=null) {
            try {
                info = db.selector(FileInfo.class).where("gmid", "=",gmid).findFirst();
            } catch (Exception e) {
                Log.e("DATA", "GroupDao=>isExistGp", e);
                return false;
            }
        }
        if (info != null) {
            return true;
        }
        return false;
    }

}
