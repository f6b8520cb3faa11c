/*
 * Keeps vote messages in the local database. It covers counting, saving one or many messages,
 * wiping them all and reading them in pages ordered by mid, highest first. Saving a message first
 * removes MyPdu rows whose tid equals the message's gmid.
 */
package com.dalvadex.shangm.db;

import android.util.Log;

import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.model.pdu.MyPdu;
import com.dalvadex.shangm.model.vote.VoteMsg;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;

public class VoteMsgDao {

	/**
	 * 查询拉票消息总数
	 */
	public static long getAllVoteMessage(DbManager db) {
		long voteCount = 0;

		try {
			voteCount = db.selector(VoteMsg.class).count();
		} catch (Exception ex) {
			Log.e("DATA", "VoteMsgDao=>" + ex.getMessage(), ex);
		}
		return voteCount;
	}
	/**
	 * 保存拉票数据
	 */
	public static void saveMyAllVoteMessage(DbManager db,List<VoteMsg> voteInfos) {
		try {
			// A null or empty list saves nothing. Each message's failure is caught inside
			// saveMyVote, so one bad message does not stop the rest.
			if(voteInfos != null && voteInfos.size() > 0){
				for (VoteMsg voteMsg : voteInfos) {
					saveMyVote(db,voteMsg);
				}
			}
			
		} catch (Exception ex) {
			Log.e("DATA", "VoteMsgDao=>" + ex.getMessage(), ex);
		}
		
	}
	
	public static void saveMyVote(DbManager db,VoteMsg item) {
		try {
			// A null item throws here, and the error is only logged.
			if (!StringUtils.isEmpty(item.getGmid())) {
				db.delete(MyPdu.class, WhereBuilder.b("tid", "=", item.getGmid()));
			}
			db.save(item);
		} catch (Exception ex) {
			Log.e("DATA", "VoteMsgDao=>" + ex.getMessage(), ex);
		}
	}
	
	public static void deleteMyVote(DbManager db) {
		Log.i("DATA", "deleteMyVote");
		try {
			
			
			db.delete(VoteMsg.class);
			
			
		} catch (Exception ex) {
			Log.e("DATA", "VoteMsgDao=>" + ex.getMessage(), ex);
		}
	}
	
	
	

	public static long getAllMyVote(DbManager db) {
		long voteCount = 0L;
		try {
			// Counts by loading every row; the result matches getAllVoteMessage's count query.
			List<VoteMsg> temp = db.findAll(VoteMsg.class);
			if (temp != null) {
				voteCount = temp.size();
			}
		} catch (Exception ex) {
			Log.e("DATA", "VoteMsgDao=>" + ex.getMessage(), ex);
		}
		return voteCount;
	}

	

	public static List<VoteMsg> getNewsGMsgvote(DbManager db, int start, int count) {
		List<VoteMsg> listTemp = null;
		try {
			// start is a row offset and count is the page size. Example: start 20, count 10
			// returns the 21st to 30th rows by descending mid. The result is null on failure.
			listTemp = db.selector(VoteMsg.class).orderBy("mid", true).offset(start).limit(count).findAll();
		} catch (Exception ex) {
			Log.e("DATA", "VoteMsgDao=>" + ex.getMessage(), ex);
		}

		return listTemp;
	}

	
	

}
