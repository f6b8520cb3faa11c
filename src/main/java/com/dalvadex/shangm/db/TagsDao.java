/*
 * Saves TagModel rows one at a time, deletes them all, and reads them as a full list, a fixed-size
 * page, or a name search. Results are in ascending id order. Exceptions are caught; saveData
 * ignores them, while the other methods log them and reads return null.
 */
package com.dalvadex.shangm.db;

import android.util.Log;

import com.dalvadex.shangm.model.tags.TagModel;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;

public class TagsDao {

    public static void saveData(DbManager db, TagModel model) {

        try {

            // Plain insert. Any exception is swallowed without a log entry.
            db.save(model);

        }catch (Exception ex){

        }
    }

    public static void delAllData(DbManager db){
        try {

            // Deletes every TagModel row.
            db.delete(TagModel.class);

        }catch (Exception ex){
            Log.e("DATA", "LoginDao=>" + ex.getMessage(), ex);
        }
    }

    public static List<TagModel> getAllData(DbManager db) {

        List<TagModel> list = null;

        try {

            list = db.selector(TagModel.class).orderBy("id", false).findAll();

        } catch (Exception ex) {
            Log.e("DATA", "MsgDao=>" + ex.getMessage(), ex);
        }

        return list;
    }
    public static List<TagModel> getDataWithPage(DbManager db, int offset) {

        List<TagModel> list = null;

        try {

            // offset is a row count, not a page number: offset 0 returns the first 10 rows by
            // ascending id, and offset 10 returns rows 11 to 20. The caller advances it by 10.
            list = db.selector(TagModel.class).orderBy("id", false).offset(offset).limit(10)
                    .findAll();

        } catch (Exception ex) {
            Log.e("DATA", "MsgDao=>" + ex.getMessage(), ex);
        }

        return list;
    }

    //条件查询对应条件的模糊查询，可以查询标签名
    public static List<TagModel> searchByChar(DbManager db, String searchStr){
        List<TagModel> listTags = null;
        try{
            // Substring match on tagNm only. A null searchStr becomes the pattern "%null%" through
            // string concatenation and so matches names containing "null".
            listTags=db.selector(TagModel.class)
                    .where(WhereBuilder.b("tagNm","LIKE","%"+searchStr+"%"))
                    .findAll();
        }catch (Exception e){
            Log.e("DATA","=>",e);
        }
        return listTags;
    }
}
