/*
 * Stores and reads TsComment rows in the xUtils database set up by MyApp.daoConfig, using the iid
 * column as a 1-based position so that pages of 20 can be picked by range. Every method logs any
 * exception instead of throwing, so readers return null when a query fails.
 */
package com.dalvadex.shangm.act.recomment.commentList;

import android.util.Log;

import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.model.TsComment.TsComment;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;

public class TScommentDao {

	public static void saveTScomment(TsComment msg) {
		DbManager db = x.getDb(MyApp.daoConfig);
		try {
			db.save(msg);
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
		}
	}
	
	public static void delAllTScomment() {
		DbManager db = x.getDb(MyApp.daoConfig);
		try {
			db.delete(TsComment.class, null);
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
		}
	}

	/**
	 * Returns every row with iid up to rank, highest iid first; with rank 20 that is rows 20 down
	 * to 1.
	 */
	public static List<TsComment> getTScomment(long rank) {
		DbManager db = x.getDb(MyApp.daoConfig);
		List<TsComment> datas = null;
		try {
			 datas = db.selector(TsComment.class).where("iid", "<=", rank)
					.orderBy("iid", false).findAll();
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
		}
		return datas;
	}
	
	public static List<TsComment> getNextTScomment(long page) {
		DbManager db = x.getDb(MyApp.daoConfig);
		List<TsComment> datas = null;
		try {
			 // Page n covers iid in (20(n-1), 20n]: page 2 gives iids 40 down to 21.
			 datas = db.selector(TsComment.class).where("iid", "<=", page*20)
					 .and("iid", ">", (page-1)*20)
					.orderBy("iid", false).findAll();
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
		}
		return datas;
	}
	
	public static TsComment getMinIidGMs() {
		DbManager db = x.getDb(MyApp.daoConfig);
		TsComment ent = null;
		try {
			List<TsComment> gms = db.selector(TsComment.class)
					.orderBy("iid", false).findAll();
			// The list is sorted descending, so its last entry holds the smallest iid; null when
			// the table is empty.
			if (gms != null && gms.size() > 0) {
				ent = gms.get(gms.size() - 1);
			}
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
		}
		return ent;
	}
	
}
