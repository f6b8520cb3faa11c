/*
 * Stores and queries chat messages (GMsg rows) through an xUtils DbManager that each caller passes
 * in, so the class itself holds no state. Rows are grouped by gno and ordered by the lts
 * timestamp, and most reads keep only rows whose st is "Y". Rows with a non-empty tmpid are
 * treated as not yet uploaded, while rows with a gmid are treated as committed. Several methods
 * work on fixed gno values set aside for special lists, such as the shared live list ordered by
 * rank. Every method catches any exception and logs it under the "DATA" tag. On failure it returns
 * 0, null, an empty list, or does nothing.
 */
package com.dalvadex.shangm.db;

import android.util.Log;

import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.model.msg.GMsg;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;

public class MsgDao {

	public static final String MSG_LTS_TAG = "MSG_LTS_TAG";//暂时存储最大的消息时间
	
	/**
	 * Saves a message and replaces any stored row with the same gmid and msgType. The old row is
	 * read before it is deleted so that an "N" status survives the replace. Without the select
	 * first, the old st would be lost. A null m throws inside the try and is only logged.
	 */
	public static void saveGmsg(DbManager db, GMsg m) {
        try {
            if (m != null && !StringUtils.isEmpty(m.getGmid())) {
                GMsg dbmsg = db.selector(GMsg.class).where("gmid", "=", m.getGmid()).and("msgType", "=", m.getMsgType()).findFirst();
                db.delete(GMsg.class, WhereBuilder.b("gmid", "=", m.getGmid()).and("msgType", "=", m.getMsgType()));
                if (dbmsg != null && "N".equals(dbmsg.getSt())) {
                	m.setSt("N");
                }
            }
            // An empty st, including on a message with no gmid, defaults to "Y". That keeps it
            // visible to the many readers that filter on st "Y".
            if (StringUtils.isEmpty(m.getSt())) {
                m.setSt("Y");
            }
            // glts is the integer 5-minute bucket of lts: 600000 and 899999 both give 2, while
            // 900000 gives 3. A zero or negative lts leaves glts untouched.
            if (m.getLts() > 0) {
                m.setGlts(m.getLts() / (5 * 60 * 1000));//以5分钟分组
            }
            db.save(m);
        } catch (Exception e) {
            Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
        }
    }
	
	/**
	 * 保存临时消息（先删除相同tmpid的消息）
	 */
	public static void saveTempGmsg(DbManager db, GMsg m) {
	    // Unlike saveGmsg, this replaces rows by tmpid and does not carry over an old st.
	    try {
	        if (m != null && !StringUtils.isEmpty(m.getTmpid())) {
	            db.delete(GMsg.class, WhereBuilder.b("tmpid", "=", m.getTmpid()));
	        }
	        if (m.getLts() > 0) {
               m.setGlts(m.getLts() / (5 * 60 * 1000));//以5分钟分组
            }
	        db.save(m);
	    } catch (Exception e) {
	        Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
	    }
	}
	
	/**
	 * 获取所在的聊天室消息总数
	 */
	public static int getGMsgCnt(DbManager db, String gno, long tag) {
		// When tag is positive, only rows at or before tag are counted. Otherwise the whole room
		// is counted. The long count is narrowed to int.
		try {
			if (tag > 0) {
				return (int) db.selector(GMsg.class).where("gno", "=", gno).and("st", "=", "Y").and("lts", "<=", tag).count();
            } else {
            	return (int) db.selector(GMsg.class).where("gno", "=", gno).and("st", "=", "Y").count();
            }
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
		}

		return 0;
	}

	/**
	 * 获取小于ts的消息总数
	 */
	public static int getGMsgCntThanSmall(DbManager db, String gno,String msgType ,String st,long lts,boolean isDesc) {
		try {
			// A non-positive lts returns 0 without querying. The comparison is strict, and the
			// ordering has no effect on the count.
			if (lts > 0) {
				return (int) db.selector(GMsg.class).where("gno", "=", gno).and("st", "=", st).and("msgType", "=", msgType).and("lts", "<",lts).orderBy("lts", isDesc).count();
			}
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
		}

		return 0;
	}
	
	/**
     * 获取小于ts的可以显示的消息总数
     */
    public static int getShowGMsgCntThanSmall(DbManager db, String gno,String msgType ,String st,long lts,boolean isDesc) {
        try {
            // Same as getGMsgCntThanSmall, but rows whose isShow is "N" are also dropped.
            if (lts > 0) {
                return (int) db.selector(GMsg.class).where("gno", "=", gno).and("st", "=", st).and("msgType", "=", msgType).and("lts", "<",lts).and("isShow", "<>", "N").orderBy("lts", isDesc).count();
            }
        } catch (Exception e) {
            Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
        }

        return 0;
    }
	
	/**
	 * 获取所有大于ts的消息总数
	 */
	public static int getGMsgCntThanBig(DbManager db, String gno,String msgType ,String st,long lts,boolean isDesc) {
		try {
			// Mirror of getGMsgCntThanSmall with a strict "newer than lts" comparison. A
			// non-positive lts again gives 0.
			if (lts > 0) {
				return (int) db.selector(GMsg.class).where("gno", "=", gno).and("st", "=", st).and("msgType", "=", msgType).and("lts", ">",lts).orderBy("lts", isDesc).count();
			}
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
		}

		return 0;
	}
	
	/**
     * 获取所有大于ts的消息数（可显示）
     */
    public static int getShowGMsgCntThanBig(DbManager db, String gno,String msgType ,String st,long lts,boolean isDesc) {
        try {
            // The visible-only form of getGMsgCntThanBig.
            if (lts > 0) {
                return (int) db.selector(GMsg.class).where("gno", "=", gno).and("st", "=", st).and("msgType", "=", msgType).and("lts", ">",lts).and("isShow", "<>", "N").orderBy("lts", isDesc).count();
            }
        } catch (Exception e) {
            Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
        }

        return 0;
    }
	
	/**
	 * 分页获取聊天记录
	 */
	public static List<GMsg> getGMsgByPage(DbManager db, String gno, int pageno, int pagecnt, long tag, boolean isDesc) {
		try {
			// tag is always applied as an upper bound, with no zero check as in getGMsgCnt. pageno
			// goes straight into offset, so it counts rows skipped, not pages.
			return db.selector(GMsg.class).where("gno", "=", gno).and("st", "=", "Y").and("lts", "<=", tag).orderBy("lts", isDesc).offset(pageno).limit(pagecnt).findAll();
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
		}

		return null;
	}
	
	
	/**
	 * 分页获取聊天记录(按时间戳小于)
	 */
	public static List<GMsg> getGMsgByMsgTypeAndPage(DbManager db, String gno,String msgType, String st, long lts, int pageno, int pagecnt, boolean isDesc) {
		List<GMsg> tmp = null;
		try {
			// On an exception the caller gets an empty list instead of null. Callers of this
			// family can iterate without a null check on that path.
			tmp = db.selector(GMsg.class).where("gno", "=", gno).and("st", "=", st).and("msgType", "=", msgType).and("lts", "<",lts).orderBy("lts", isDesc).offset(pageno).limit(pagecnt).findAll();
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
			tmp = new ArrayList<GMsg>();
		}

		return tmp;
	}
	
	/**
     * 分页获取可显示的聊天记录(按时间戳小于)
     */
    public static List<GMsg> getShowGMsgByMsgTypeAndPage(DbManager db, String gno,String msgType, String st, long lts, int pageno, int pagecnt, boolean isDesc) {
        List<GMsg> tmp = null;
        try {
            // Visible-only form of getGMsgByMsgTypeAndPage, with the same empty-list fallback.
            tmp = db.selector(GMsg.class).where("gno", "=", gno).and("st", "=", st).and("msgType", "=", msgType).and("lts", "<",lts).and("isShow", "<>", "N").orderBy("lts", isDesc).offset(pageno).limit(pagecnt).findAll();
        } catch (Exception e) {
            Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
            tmp = new ArrayList<GMsg>();
        }

        return tmp;
    }
	
	
	/**
	 * 分页获取聊天信息(按时间戳大于)
	 */
	public static List<GMsg> getNewGMsgByMsgTypeAndPage(DbManager db, String gno,String msgType, String st, long lts, int pageno, int pagecnt, boolean isDesc) {
		List<GMsg> tmp = null;
		try {
			// Pages rows strictly newer than lts. An exception yields an empty list.
			tmp = db.selector(GMsg.class).where("gno", "=", gno).and("st", "=", st).and("msgType", "=", msgType).and("lts", ">",lts).orderBy("lts", isDesc).offset(pageno).limit(pagecnt).findAll();
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
			tmp = new ArrayList<GMsg>();
		}

		return tmp;
	}
	
	/**
	 * 获取指定类型的一条消息记录（按时间升序的第一条）
	 */
	public static GMsg getLastestMsgByType(DbManager db, String gno,String msgType) {
		try {
			// Ascending order makes findFirst return the oldest matching row, or null if there is
			// none.
			return db.selector(GMsg.class).where("gno", "=", gno).and("st", "=", "Y").and("msgType", "=", msgType).orderBy("lts", false).findFirst();
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
		}

		return null;
	}
	
	/**
     * 分页获取可显示的最新消息记录 (可显示的实时消息)
     */
    public static List<GMsg> getNewShowGMsgByMsgTypeAndPage(DbManager db, String gno,String msgType, String st, long lts, int pageno, int pagecnt, boolean isDesc) {
        List<GMsg> tmp = null;
        try {
            // Visible-only form of getNewGMsgByMsgTypeAndPage, with the same empty-list fallback.
            tmp = db.selector(GMsg.class).where("gno", "=", gno).and("st", "=", st).and("msgType", "=", msgType).and("lts", ">",lts).and("isShow", "<>", "N").orderBy("lts", isDesc).offset(pageno).limit(pagecnt).findAll();
        } catch (Exception e) {
            Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
            tmp = new ArrayList<GMsg>();
        }

        return tmp;
    }
	
	/**
	 * 取比tag更新的消息，tag<=0时取全部
	 */
	public static List<GMsg> getLastestMsgByPage(DbManager db, String gno, long tag, boolean isDesc) {
		try {
			if (tag > 0) {
				// A positive tag returns rows strictly newer than tag. Otherwise every "Y" row of
				// the room is returned.
				return db.selector(GMsg.class).where("gno", "=", gno).and("st", "=", "Y").and("lts", ">", tag).orderBy("lts", isDesc).findAll();
			} else {
				return db.selector(GMsg.class).where("gno", "=", gno).and("st", "=", "Y").orderBy("lts", isDesc).findAll();
			}

		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
		}

		return null;
	}
	
	  /**
     * 取比tag更新的消息(大于)
     */
    public static List<GMsg> getLastestMsgByLt(DbManager db, String gno, long tag, boolean isDesc) {
        List<GMsg> tmp = null;
        try {
            // Unlike getLastestMsgByPage, a non-positive tag returns null without querying.
            if (tag > 0) {
                tmp = db.selector(GMsg.class).where("gno", "=", gno).and("st", "=", "Y").and("lts", ">", tag).orderBy("lts", isDesc).findAll();
            }

        } catch (Exception e) {
            Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
        }

        return tmp;
    }
	

	/**
	 * 获取最新的消息记录
	 */
	public static GMsg getLastestMsg(DbManager db, String gno) {
		try {
			// Descending order on lts makes findFirst the newest "Y" row, or null for an empty
			// room.
			return db.selector(GMsg.class).where("gno", "=", gno).and("st", "=", "Y").orderBy("lts", true).findFirst();
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
		}

		return null;
	}
	
	
	public static List<GMsg> getAllMsg(DbManager db,String gno) {
		try {
			// Newest first. Null is returned only when the query throws.
			return db.selector(GMsg.class).where("gno", "=", gno).and("st", "=", "Y").orderBy("lts",true).findAll();
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
			return null;
		}
	}
	
	/**
     * 获取最后一条默认显示的消息
     */
    public static GMsg getLastGMsgWithShow(DbManager db,String gno) {
        try {
            // Newest "Y" row whose isShow is not "N".
            return db.selector(GMsg.class).where("gno", "=", gno).and("st", "=", "Y").and("isShow", "<>", "N").orderBy("lts", true).findFirst();
        } catch (Exception e) {
            Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
            return null;
        }
    }
	
	/**
	 * 以时间范围获取最新的消息记录（小于）来确定最新的消息记录
	 */
	public static GMsg getLastestMsg(DbManager db, String gno, long ts) {
		GMsg tmp = null;
		try {
			// Newest row strictly older than ts, or null if there is none.
			tmp = db.selector(GMsg.class).where("gno", "=", gno).and("st", "=", "Y").and("lts", "<", ts).orderBy("lts", true).findFirst();
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
		}

		return tmp;
	}
	
	/**
	 * 获取除了虚拟数据之外的最新的消息记录
	 */
	public static GMsg getLastestMsgExceptVir(DbManager db, String gno, String oid){
		GMsg tmp = null;
		try {
			// Limited to one oid, and rows whose gmid is either placeholder id are skipped, so
			// only real messages are considered.
			tmp = db.selector(GMsg.class).where("gno", "=", gno).and("st", "=", "Y").and("oid", "=", oid).and("gmid", "<>", "virtual_id").and("gmid", "<>", "virtual_lr_id").orderBy("lts", true).findFirst();
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
		}

		return tmp;
	}
	
	/**
	 * @param db
     * @return 最大时间戳即最新消息的时间戳值
     */
	public static Long findLastestTimeStamp(DbManager db, String roomid){
		GMsg msg = null;
		// Never returns null: 0 stands for both an empty room and a failed query.
		Long lastMsgLts = (long) 0;
		try {
			msg = db.selector(GMsg.class).where("st", "=", "Y").and("gno", "=", roomid).orderBy("lts", true).findFirst();

			if (msg == null) {
				lastMsgLts = (long) 0;
			} else {
				lastMsgLts = msg.getLts();
			}
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>findLastestTimeStamp", e);
		}
		
		return lastMsgLts;
	}
	
	/**
	 * 删除暂时的消息
	 */
	public static void delTempMsg(DbManager db,String gmid){
		try {
			// The argument is matched against the tmpid column, not gmid.
			if (!StringUtils.isEmpty(gmid)) {  
			    db.delete(GMsg.class, WhereBuilder.b("tmpid", "=", gmid));
	        }
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
		}
	}
	
	/**
	 * 删除本地暂时的消息(针对同一个gno的所有暂存消息)
	 */
	public static void delAllTempMsg(DbManager db,String gno){
		try {
			if (!StringUtils.isEmpty(gno)) {  
			    // Removes every row in the room whose tmpid is not empty, meaning all unuploaded
			    // local rows.
			    db.delete(GMsg.class, WhereBuilder.b("tmpid", "<>", "").and("gno", "=", gno));
	        }
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
		}
	}
	
	/**
     * 更新指定gmid消息的状态
     */
    public static void setGMsgSt(DbManager db, String gmid, String st) {
        try {
            // No empty check. Every row with that gmid is updated, whatever its msgType.
            db.update(GMsg.class, WhereBuilder.b("gmid", "=", gmid), new KeyValue("st", st));
        } catch (Exception e) {
            Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
        }
    }

	
	/**
	 * 删除某个gno的所有聊天消息
	 */
	public static void delAllMsgByGno(DbManager db, String gno) {
		try {
			if (!StringUtils.isEmpty(gno)) {
				db.delete(GMsg.class, WhereBuilder.b("gno", "=", gno));
			}
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
		}
	}
	
	/**
	 * 删除其他人的分享消息
	 */
	public static void delShareMsg(DbManager db,String gno, String mid) {
		try {
			// Only mid is checked for emptiness. gno is used as given.
			if (!StringUtils.isEmpty(mid)) {
				db.delete(GMsg.class, WhereBuilder.b("gno", "=", gno).and("mid", "=", mid));
			}
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
		}
	}
	
	/**
	 * 删除自己的分享消息
	 */
	public static void delMyTsMsg(DbManager db, GMsg gmsg) {
		try {
			// Both mid and oid must be present. The delete is not limited to one gno.
			if ((gmsg!=null) && (!StringUtils.isEmpty(gmsg.getMid())) && (!StringUtils.isEmpty(gmsg.getOid()))) {
				
				db.delete(GMsg.class, WhereBuilder.b("mid","=",gmsg.getMid()).and("oid", "=", gmsg.getOid()));
			}
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
		}
	}

	/**
	 * 更新最后回复时间戳
	 */
	public static void updateMsgLastRpLst(DbManager db,String mid, long ts) {
		try {
			// Every row with this mid gets the new rlts. A non-positive ts is ignored.
			if (!StringUtils.isEmpty(mid) && ts > 0) {
 				db.update(GMsg.class, WhereBuilder.b("mid", "=", mid), new KeyValue("rlts", ts));
			}
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
		}
		
	}
	
	/**
	 * 获取新闻的消息
	 */
	public static List<GMsg> getNewsGMsgDesc(DbManager db,String gno, String oid, long ltag,int pno) {
		try {
			// Newest-first page of at most 10 type "10" rows from one oid, at or before ltag. pno
			// is a row offset.
			return db.selector(GMsg.class).where("gno", "=", gno).and("lts", "<=", ltag).and("oid", "=", oid).and("st", "=", "Y").and("tp", "=", "10").orderBy("lts", true).offset(pno).limit(10).findAll();
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
		}

		return null;
	}
	
	/**
	 * 获取最新的消息时间戳
	 */
	public static Long findLastestMessageTime(DbManager db,String gno, String oid) {
		GMsg msg = null;
		Long lastMsgLts = (long) 0;
		try {
			// Same as findLastestTimeStamp, narrowed to one oid. It likewise returns 0 for no rows
			// or an error.
			msg = db.selector(GMsg.class).where("st", "=", "Y").and("gno", "=", gno).and("oid","=",oid).orderBy("lts",true).findFirst();

			if (msg == null) {
				lastMsgLts = (long) 0;
			} else {
				lastMsgLts = msg.getLts();
			}
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>findLastestTimeStamp", e);
		}
		
		return lastMsgLts;
	}

	/**
	 * 删除新闻消息
	 */
	public static void delNewsMsg(DbManager db,String mid, String gno) {
		try {
			if (!StringUtils.isEmpty(mid)) {
				// mid is compared with the gmid column inside the given room.
				db.delete(GMsg.class, WhereBuilder.b("gmid", "=", mid).and("gno", "=", gno));
			}
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
		}
	}

	/**
	 * 删除分享行程的消息
	 */
	public static void delShareMsgByMid(DbManager db,String mid) {
		try {
			if (!StringUtils.isEmpty(mid)) {
				// The room is always the fixed trip-share gno, whatever the caller's context.
				db.delete(GMsg.class, WhereBuilder.b("gno", "=", "LOC_MY_TRIPSHARE").and("mid", "=", mid));
			}
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
		}
	}

	/**
	 * 删除某个gno中已有gmid的消息
	 */
	public static void delAllCommitedMsgByGno(DbManager db, String gno) {
		try {
			if (!StringUtils.isEmpty(gno)) {
				// Removes rows that have a non-empty gmid and keeps the local ones still waiting
				// for one.
				db.delete(GMsg.class, WhereBuilder.b("gno", "=", gno).and("gmid", "<>", ""));
			}
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
		}
	}

	/**
	 * 删除某个gno中指定类型且不晚于time的消息
	 */
	public static void delAllSysMsg(DbManager db, String gno, String tp, long time) {
		try {
			// All three guards must pass, so an empty gno or tp, or a non-positive time, deletes
			// nothing. Rows at exactly time are included.
			if (!StringUtils.isEmpty(gno) && !StringUtils.isEmpty(tp) && time > 0) {
				db.delete(GMsg.class, WhereBuilder.b("gno", "=", gno).and("tp", "=", tp).and("lts", "<=", time));
			}
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
		}
	}

	/**
	 * 删除某个gno中指定oid的所有消息
	 */
	public static void delAllSelfMsg(DbManager db, String gno, String oid) {
		try {
			if (!StringUtils.isEmpty(gno) && !StringUtils.isEmpty(oid)) {
				db.delete(GMsg.class, WhereBuilder.b("oid", "=", oid).and("gno", "=", gno));
			}
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
		}
	}

	/**
	 * 获取置顶消息(rank为1)
	 */
	public static GMsg isExistToTopMsg(DbManager db) {
		GMsg tmp = null;
		try {
			// Looks only in one fixed gno, for a "Y" row with rank 1. It returns null if there is
			// none.
			tmp = db.selector(GMsg.class).where("gno", "=", "S1000009").and("rank", "=", 1).and("st", "=", "Y").findFirst();
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
		}
		return tmp;
	}

	/**
	 * 统计不早于lts、由指定用户发送的消息数
	 */
	public static long findMsgByLts(DbManager db, String gno, List<String> openIds, long lts) {
		try {
			// 1=2 恒为假，作为拼接 oid 的 or 条件的起点
			WhereBuilder oidWhere = WhereBuilder.b("1", "=", "2");
			// With openIds [a, b], the condition becomes 1=2 OR oid=a OR oid=b. A null or empty
			// list leaves only 1=2, so the count is 0 but the query still runs.
			if (openIds != null && openIds.size() > 0) {
				for (String openId : openIds) {
					oidWhere.or("oid", "=", openId);
				}
			}
			// Counts rows at or after lts (inclusive) whose tp is 230, 10 or 30 and whose oid
			// matches the OR chain.
			return db.selector(GMsg.class).where("st", "=", "Y").and("gno", "=", gno).and("lts", ">=", lts)
					.and(WhereBuilder.b("tp", "=", "230").or("tp", "=", "10").or("tp", "=", "30")).and(oidWhere).count();
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>findMsgByLts", e);
		}
		return 0;
	}
	
	/**
	 * 获取所有未上传的指定类型消息
	 * */
	public static List<GMsg> getUnCommitMsgs(DbManager db,String gno,String msgType) {
		List<GMsg> tmp = null;
		try {
			if(!StringUtils.isEmpty(gno)){
				// msgType is compared with the tp column here. Results are oldest first.
				tmp = db.selector(GMsg.class).where("tmpid", "<>", "").and("tp","=",msgType).and("gno", "=", gno).orderBy("lts", false).findAll();
			}else{
				// An empty gno widens the search to unuploaded rows in every room.
				tmp = db.selector(GMsg.class).where("tmpid", "<>", "").and("tp","=",msgType).orderBy("lts", false).findAll();
			}
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>"+e.getMessage(),e);
		}
		return tmp;
	}
	
	/**
	 * 获取某个gno所有未上传的消息
	 * */
	public static List<GMsg> getUnCommitMsgs(DbManager db,String gno) {
		try {
			// An empty gno returns null without querying, unlike the two-argument overload above.
			if(!StringUtils.isEmpty(gno)){
				return db.selector(GMsg.class).where("tmpid", "<>", "").and("gno", "=", gno).orderBy("lts", false).findAll();
			}
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>"+e.getMessage(),e);
		}
		return null;
	}

	/**
	 * 取未提交的指定消息类型的消息
	 */
	public static List<GMsg> getUnCommitMsgsWithTempId(DbManager db,String msgType,String tempId) {
		List<GMsg> tmp = null;
		try {
				if (!StringUtils.isEmpty(tempId)) {
					// A given tempId picks that one temporary row set. An empty one returns every
					// temporary row of that tp.
					tmp = db.selector(GMsg.class).where("tmpid", "=", tempId).and("tp", "=", msgType).orderBy("lts", false).findAll();
				} else {
					tmp = db.selector(GMsg.class).where("tmpid", "<>", "").and("tp", "=", msgType).orderBy("lts", false).findAll();
				}
		} catch (Exception e) {
			Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
		}
		return tmp;
	}
	
	/**
     * 更新多图选中状态的消息
     */
    public static void updateSelectedStatus(DbManager db, String gmid) {
        try {
            // Clears the selection flag by writing "N" on every row with this gmid.
            db.update(GMsg.class, WhereBuilder.b("gmid", "=", gmid), new KeyValue("isSelected", "N"));
        } catch (Exception e) {
            Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
        }

    }
    
    /**
     * 更新显示折叠状态的消息
     */
    public static void updateShowAllStateByMid(DbManager db, String gno, String mid,int state) {
        try {
            // Scoped by both mid and gno. The int state is stored as given.
            db.update(GMsg.class, WhereBuilder.b("mid", "=", mid).and("gno", "=", gno), new KeyValue("showAllState", state));
        } catch (Exception e) {
            Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
        }
        
    }
    
    //-----------------------------------------------分享直播空间消息开始----------------------------------------------------------------
    /**
     * 保存分享直播空间消息
     */
    public static void saveMsgShareLive(DbManager db, GMsg m) {
        try {
            // The gno is always overwritten with the live-list room. Unlike saveGmsg, no existing
            // row is removed and no glts is computed.
            if (StringUtils.isEmpty(m.getSt())) {
                m.setSt("Y");
            }
            m.setGno("S1000001");
            db.save(m);
        } catch (Exception e) {
            Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
        }
    }
    
    /**
     * 获取直播列表条数
     */
    public static long getMsgShareLiveCount(DbManager db, long tag) {
        try {
            // Counts live-list rows with rank strictly below tag. tag is not checked for zero.
            return db.selector(GMsg.class).where("gno", "=", "S1000001").and("rank", "<",tag).count();
        } catch (Exception e) {
            Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
        }
        return 0;
    }
    
    /**
     * 取rank小于tag的直播(最多10条)
     */
    public static List<GMsg> getMsgShareLive(DbManager db, long tag) {
        try {
            // Rank descending, at most 10 rows below tag. Passing the smallest rank of the
            // previous page as tag gives the next page.
            return db.selector(GMsg.class).where("gno", "=", "S1000001").and("rank", "<", tag).orderBy("rank", true).limit(10).findAll();
        } catch (Exception e) {
            Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
        }

        return null;
    }
    
    /**
     * 获取所有直播消息(最多100条)
     */
    public static List<GMsg> getMsgShareLive(DbManager db) {
        try {
            // The 100 highest-ranked rows of the live list, in descending rank order.
            return db.selector(GMsg.class).where("gno", "=", "S1000001").orderBy("rank", true).limit(100).findAll();
        } catch (Exception e) {
            Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
        }

        return null;
    }
    
    /**
     * 取最大的rank
     * @param db
     * @return
     */
    public static int getMsgShareLiveMaxRank(DbManager db) {
        try {
            // Descending rank makes findFirst the maximum. 0 is returned for an empty list or an
            // error, which callers cannot tell apart from a real rank 0.
            GMsg msg =  db.selector(GMsg.class).where("gno", "=", "S1000001").orderBy("rank", true).findFirst();
            if (msg!=null) {
                return msg.getRank();
            }
        } catch (Exception e) {
            Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
        }
        return 0;
    }
    
    /**
     * 取最小的rank
     * @param db
     * @return
     */
    public static int getMsgShareLiveMinRank(DbManager db) {
        try {
            // Ascending rank makes findFirst the minimum, with the same 0 fallback.
            GMsg msg =  db.selector(GMsg.class).where("gno", "=", "S1000001").orderBy("rank", false).findFirst();
            if (msg!=null) {
                return msg.getRank();
            }
        } catch (Exception e) {
            Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
        }
        return 0;
    }
    
    /**
     * 删除指定的直播消息
     * @param db
     * @param gno
     * @param gmid
     */
    public static void delMsgShareLive(DbManager db ,String gno ,String gmid){
        try {
            // No guards, so null or empty arguments go straight into the delete condition.
            db.delete(GMsg.class, WhereBuilder.b("gno", "=", gno).and("gmid", "=", gmid));
        } catch (Exception e) {
            Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
        }
    }
    
    /**
     * Counts rows in gno with this mid, in effect a presence check that returns 0 on error.
     */
    public static long findMsgShareLive(DbManager db,String gno,String mid){
        try {
            return db.selector(GMsg.class).where(WhereBuilder.b("gno", "=", gno).and("mid", "=", mid)).count();
        } catch (Exception e) {
            Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
        }
        return 0;
    }
    
    /**
     * 删除所有分享的消息
     */
    public static void delAllMsgShareLive(DbManager db,String gno) {
        try {
            // Unlike delAllMsgByGno, gno is not checked before the delete runs.
            db.delete(GMsg.class, WhereBuilder.b("gno", "=", gno));
        } catch (Exception e) {
            Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
        }
    }
    
    
    //-----------------------------------------------分享直播空间消息结束----------------------------------------------------------------
    
    /**
     * 删除录音消息
     */
    public static void delRecordMsg(DbManager db, String tp ,String gno){
        try {
            // Removes every row of type tp in the room, not one recording. Both arguments must be
            // non-empty.
            if (!StringUtils.isEmpty(tp) && !StringUtils.isEmpty(gno)) {
                db.delete(GMsg.class, WhereBuilder.b("gno", "=", gno).and("tp", "=", tp));
            }
        } catch (Exception e) {
            Log.e("DATA", "MsgDao=>"+e.getMessage(),e);
        }
    }


    /**
     * 根据mid获取消息内容
     * @param db
     * @param gno
     * @param mid
     * @return
     */
    public static GMsg getMsgWithMid(DbManager db,String gno,String mid){
        GMsg gMsg = null;
        try {
            // Newest "Y" row with this mid inside one room, or null.
            gMsg = db.selector(GMsg.class).where("gno", "=", gno).and("mid", "=", mid).and("st", "=", "Y").orderBy("lts", true).findFirst();
        } catch (Exception e) {
            Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
        }

        return gMsg;
    }

    /**
     * Newest "Y" row with this mid across all rooms, or null.
     */
    public static GMsg getMsgMid(DbManager db, String mid) {
        GMsg gMsg = null;
        try {
            gMsg = db.selector(GMsg.class).where("mid", "=", mid).and("st", "=", "Y").orderBy("lts", true).findFirst();
        } catch (Exception e) {
            Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
        }

        return gMsg;
    }


    /**
     * Newest "Y" row with this gmid across all rooms. When several msgTypes share a gmid, the
     * latest lts wins.
     */
    public static GMsg getMsgGmid(DbManager db, String gmid) {
        GMsg gMsg = null;
        try {
            gMsg = db.selector(GMsg.class).where("gmid", "=", gmid).and("st", "=", "Y").orderBy("lts", true).findFirst();
        } catch (Exception e) {
            Log.e("DATA", "MsgDao=>" + e.getMessage(), e);
        }

        return gMsg;
    }
}
