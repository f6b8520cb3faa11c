/*
 * Keeps one draft message per gno. save replaces the draft by gno, getDraft returns it only when
 * its text is non-empty, and deleteDraft removes it.
 */
package com.dalvadex.shangm.db;

import android.text.TextUtils;
import android.util.Log;

import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.model.msg.DraftMsg;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;

public class DraftMsgDao {
    /**
     * 触发保存草稿
     *
     * @param dao
     * @param draft
     */
    public static void save(DbManager dao, DraftMsg draft) {
        try {
            // A draft with empty text is ignored, so the existing draft for that gno stays.
            // Clearing a draft takes deleteDraft.
            if (draft != null && !TextUtils.isEmpty(draft.getTxt())) {
                dao.delete(DraftMsg.class, WhereBuilder.b("gno", "=", draft.getGno()));
                dao.save(draft);
            }
        } catch (Exception e) {
            Log.e("DATA", "", e);
        }
    }

    /**
     * 获取保存的草稿
     *
     * @param dao
     * @param gno
     * @return
     */
    public static DraftMsg getDraft(DbManager dao, String gno) {
        DraftMsg dm = null;
        try {
            if (!TextUtils.isEmpty(gno)) {
                dm = dao.selector(DraftMsg.class).where(WhereBuilder.b("gno", "=", gno)).findFirst();
                // A stored row whose text is empty counts as no draft, and null is returned for
                // it.
                if (dm != null&& !StringUtils.isEmpty(dm.getTxt())) {
                    return dm;
                }
            }
        } catch (Exception e) {
            Log.e("DATA", "", e);
        }
        return null;
    }

    /**
     * 删除草稿
     *
     * @param dao
     * @param gno
     */
    public static void deleteDraft(DbManager dao, String gno) {
        try {
            // With no match, the delete removes nothing, and any failure is only logged.
            dao.delete(DraftMsg.class, WhereBuilder.b("gno", "=", gno));
        } catch (Exception e) {
            Log.e("DATA", "", e);
        }
    }
}
