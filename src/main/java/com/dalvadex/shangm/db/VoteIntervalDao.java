/*
 * Stores vote-interval records and returns the vTime of the record with the highest id for a given
 * gno. No match or a failed query gives 0.
 */
package com.dalvadex.shangm.db;

import android.util.Log;

import com.dalvadex.shangm.model.vote.VoteInterval;

import org.xutils.DbManager;

/**
 * 拉票频度dao
 */
public class VoteIntervalDao {

	public static void save(DbManager db, VoteInterval item) {
		try {
			db.save(item);
		} catch (Exception ex) {
			Log.e("DATA", "", ex);
		}
	}

	public static long findLastestVote(DbManager db, String gno) {
		long interval = 0L;
		try {
			VoteInterval item = db.selector(VoteInterval.class).where("gno", "=", gno)
					.orderBy("id", true).findFirst();
			if (item != null) {
				interval = item.getvTime();
			}
		} catch (Exception ex) {
			Log.e("DATA", "", ex);
		}
		return interval;
	}
}
