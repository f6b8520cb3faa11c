/*
 * Records gmid values as DoneAudio rows and counts rows per gmid. Each save inserts without
 * checking for an existing row, so a count above one is possible for the same gmid.
 */
package com.dalvadex.shangm.db;

import android.util.Log;

import com.dalvadex.shangm.model.audio.DoneAudio;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;

public class DoneAudioDao {
    /**
     * 查询记录
     *
     * @param dao
     * @param gmid
     * @return
     */
    public static long getRecorder(DbManager dao, String gmid) {
        try {
            long count = 0;
            try {
                // Returns 0 both when no row matches and when the query throws.
                count = dao.selector(DoneAudio.class).where(WhereBuilder.b("gmid", "=", gmid)).count();
            } catch (Exception e) {
                Log.e("DATA", "DoneAudioDao=>" + e.getMessage(), e);
            }
            return count;
        } finally {
        }
    }

    /**
     * 添加记录
     *
     * @param dao
     * @param gmid
     */
    public static void saveRecorder(DbManager dao, String gmid) {
        try {
            try {
                // A new row is inserted on every call, including for a gmid that is already
                // recorded.
                DoneAudio da = new DoneAudio();
                da.setGmid(gmid);
                dao.save(da);
            } catch (Exception e) {
                Log.e("DATA", "DoneAudioDao=>" + e.getMessage(), e);
            }
        } finally {
        }
    }
}
