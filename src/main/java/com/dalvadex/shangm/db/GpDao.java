/*
 * Stores, reads and patches SyLR rows keyed by gno in an xUtils DbManager, and keeps the LRoomTag
 * rows and a few GpInfo columns that belong to the same gno. saveSyGp replaces a row: it first
 * removes the old row, its messages and its tags through deleteGroup, then saves only accepted tp
 * values and fills in defaults. Most other methods change one or a few columns by gno. The list
 * queries filter on st = "Y", usually otp = "0", and chosen tp codes, sorted by descending lt.
 * beMineLive is derived from the logged-in user in saveSyGp and updateGpOid and read by the list
 * queries.
 */
package com.dalvadex.shangm.db;

import android.text.TextUtils;
import android.util.Log;

import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.group.setting.GpInfo;
import com.dalvadex.shangm.model.liveroom.LRoomTag;
import com.dalvadex.shangm.model.login.LoginUser;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * Holds no fields, and each method works only on the DbManager it is given. Most methods log or
 * swallow exceptions instead of throwing, so a caller cannot tell a failed write from one that
 * succeeded.
 */
public class GpDao{

    /**
     * 将一个群组的所有信息插入到数据库
     * @param syGp
     */
    public static void saveSyGp(DbManager db, SyLR syGp) {
        try {
            // The stored row with this gno, along with its messages and tags, is removed before
            // the type check. An incoming object whose tp is outside the accepted set therefore
            // clears the stored gno without replacing it.
            if (syGp != null && syGp.getGno() != null) {
                deleteGroup(db, syGp.getGno());
            }

            // Accepts tp "10", "20", "22" and "25", and accepts tp "99" only for four fixed gno
            // values. Any other combination is skipped without a log entry.
            if("10".equals(syGp.getTp())||"20".equals(syGp.getTp())|| "22".equals(syGp.getTp())|| "25".equals(syGp.getTp())
                    ||("99".equals(syGp.getTp())&&( "S1000001".equals(syGp.getGno())|| "S1000002".equals(syGp.getGno())||"S1000005".equals(syGp.getGno())||"S1000010".equals(syGp.getGno())))){
                // An empty otp becomes "0" so the row can match the list queries below, most of
                // which require otp = "0".
                if(android.text.TextUtils.isEmpty(syGp.getOtp())){
                    syGp.setOtp("0");
                }
                //设置是否属于自己的直播间
                LoginUser lu = UserProfileDao.getLoginUserInfo(db);
                // beMineLive is 1 only for tp "25" when oid equals the logged-in user's uoid. For
                // example, uoid "u1" with oid "u1" gives 1, while a missing login user or any
                // other tp gives 0.
                if("25".equals(syGp.getTp())&&lu!=null&&lu.getUoid()!=null&&lu.getUoid().equals(syGp.getOid())){
                    syGp.setBeMineLive(1);
                }else{
                    syGp.setBeMineLive(0);
                }
                // findSyGp's non-top bucket needs isTop to equal "N" exactly, so a null value
                // would keep the row out of that bucket.
                if(syGp.getIsTop()==null){
                    syGp.setIsTop("N");
                }
                db.save(syGp);
            }
        } catch (Exception e) {
            // Any failure, including one from the user lookup or the save, is only logged. The
            // caller is not told that the row may now be absent.
            Log.e("DATA", "GroupDao=>" + syGp.getGno(), e);
        }
    }


    /**
     * 根据gno查询群组
     * @param gno
     * @return
     */
    public static SyLR getSyGp(DbManager db, String gno) {
        SyLR syGp = null;
        try {
            // Returns the first row with this gno, or null when there is none or the query throws.
            syGp = db.selector(SyLR.class).where("gno", "=", gno).findFirst();
        } catch (Exception e) {
            Log.e("DATA", "GroupDao=>" + gno, e);
        }
        return syGp;
    }

    public static SyLR getGpByTargetOid(DbManager db, String targetOid) {
        SyLR syGp = null;
        try {
            // Same lookup keyed on targetOid. If several rows share that value, only the first one
            // found is returned.
            syGp = db.selector(SyLR.class).where("targetOid", "=", targetOid).findFirst();
        } catch (Exception e) {
            Log.e("DATA", "GroupDao=>" + targetOid, e);
        }
        return syGp;
    }

    /**
     * 把某个群组设置为激活状态
     *
     * @param syGp
     */
    public static void updateActiveGroup(DbManager db, SyLR syGp) {
        try {
            // Copies the message fields of the passed object onto the stored row with the same gno
            // and forces st to "Y". No row is inserted when the gno is not stored, and a
            // DbException is dropped silently.
            db.update(SyLR.class, WhereBuilder.b("gno", "=", syGp.getGno()), new KeyValue("ltMsg", syGp.getLtMsg()),
                    new KeyValue("unRead", syGp.getUnRead()),
                    new KeyValue("nm", syGp.getNm()),
                    new KeyValue("st", "Y"),
                    new KeyValue("msgOpenId", syGp.getMsgOpenId()),
                    new KeyValue("lt", syGp.getLt()));
        } catch (DbException e) {
        }
    }

    /**
     * 更新最后一条消息内容
     */
    public static void updateGroupLastMsgStr(DbManager db, String gno, String lastMsgStr,String lt) {
        try {
            // Sets st to "Y" together with the message text and lt, so the row also passes the st
            // = "Y" filter that every list query applies.
            db.update(SyLR.class, WhereBuilder.b("gno", "=", gno), new KeyValue("ltMsg", lastMsgStr), new KeyValue("st", "Y"),
                    new KeyValue("lt", lt));
        } catch (DbException e) {
        }
    }

    /**
     * 更新最后一条消息内容和未读数
     */
    public static void updateGroupLastMsgAndUnReadStr(DbManager db, String gno, String lastMsgStr, String lt, int unRead) {
        try {
            // unRead is stored as text, so 3 becomes "3". isShow is reset to "Y" so the row passes
            // findSyGp's isShow filter again.
            db.update(SyLR.class, WhereBuilder.b("gno", "=", gno), new KeyValue("ltMsg", lastMsgStr), new KeyValue("st", "Y"),
                    new KeyValue("unRead", unRead + ""), new KeyValue("lt", lt), new KeyValue("isShow", "Y"));
        } catch (DbException e) {
        }
    }


    /**
     * 高亮设置isShow状态
     */
    public static void updateActiveGroupWithGno(DbManager db, String gno) {
        try {
            // Changes only isShow and leaves st as it is; updateActiveStGroupWithGno sets st on
            // its own.
            db.update(SyLR.class, WhereBuilder.b("gno", "=", gno), new KeyValue("isShow", "Y"));
        } catch (DbException e) {
        }
    }
    public static void updateActiveStGroupWithGno(DbManager db, String gno) {
        try {
            db.update(SyLR.class, WhereBuilder.b("gno", "=", gno), new KeyValue("st", "Y"));
        } catch (DbException e) {
        }
    }

    /**
     * 高亮去除isShow状态
     */
    public static void updateInactiveGroup(DbManager db, String gno) {
        try {
            // An empty gno skips the update, and any exception type is swallowed here, not just
            // DbException.
            if (!StringUtils.isEmpty(gno))
                db.update(SyLR.class, WhereBuilder.b("gno", "=", gno), new KeyValue("isShow", "N"));
        } catch (Exception e) {
        }
    }

    /**
     * 去除本地st状态
     */
    public static void updateGroupInactiveSt(DbManager db, String gno) {
        try {
            // Setting st to "N" hides the row from every list query in this class without deleting
            // it, because each of them requires st = "Y".
            if (!StringUtils.isEmpty(gno))
                db.update(SyLR.class, WhereBuilder.b("gno", "=", gno), new KeyValue("st", "N"));
        } catch (Exception e) {
        }
    }

    /**
     * 根据gno删除一个群组
     * @param db
     * @param gno
     */
    public static void deleteGroup(DbManager db, String gno){
        try {
            // Only the SyLR delete is guarded by the empty check; the message and tag deletions
            // below run for any gno. All steps share one try block, so a failure in one skips the
            // steps after it.
            if (!StringUtils.isEmpty(gno)) {
                db.delete(SyLR.class, WhereBuilder.b("gno", "=", gno));
            }
            MsgDao.delAllMsgByGno(db, gno);
            MsgDao.delAllTempMsg(db, gno);
            delAllTagByGno(db, gno);
        } catch (Exception e) {
        }
    }

    /**
     * 删除SyLR对象所有的实例
     * @param db
     */
    public static void deleteSpeGroup(DbManager db){
        try {
            // Deletes every SyLR row with no condition. Unlike deleteGroup, it leaves message and
            // tag rows alone.
            db.delete(SyLR.class);
        }catch (Exception e){
        }
    }

    /**
     * 更新群组名称
     * @param db
     * @param gno
     * @param gm
     */
    public static void updateName(DbManager db, String gno, String gm){
        try {
            // Both values must be non-empty. This writes SyLR.nm, whereas updateGpNm writes
            // GpInfo.nm.
            if(!StringUtils.isEmpty(gno)&&!StringUtils.isEmpty(gm)) {
                db.update(SyLR.class, WhereBuilder.b("gno", "=", gno), new KeyValue("nm", gm));
            }
        }catch (Exception e){
        }
    }


    /**
     * 群组置顶
     * @param db
     * @param gno
     * @param isTop
     */
    public static void updateTop(DbManager db, String gno, String isTop){
        try {
            // isTop is written as given, but findSyGp only sorts "Y" into the top bucket and "N"
            // into the non-top bucket.
            if(!StringUtils.isEmpty(gno)&&!StringUtils.isEmpty(isTop)) {
                db.update(SyLR.class, WhereBuilder.b("gno", "=", gno), new KeyValue("isTop", isTop));
            }
        }catch (Exception e){
        }
    }

    /**
     * 设置阅读状态
     */
    public static void updateReadCountGroup(DbManager db, String gno) {
        try {
            // unRead is written here as the integer 0, while updateGroupLastMsgAndUnReadStr writes
            // it as text.
            db.update(SyLR.class, WhereBuilder.b("gno", "=", gno), new KeyValue("unRead", 0));
        } catch (DbException e) {
        }
    }

    /**
     * 更新群组的serviceProId和serviceProDate
     * @param db
     * @param gno
     * @param gpServiceProId
     * @param serviceProDate
     */
    public static void updateServiceProId(DbManager db, String gno, String gpServiceProId,String serviceProDate){
        try {
            // Only gno and the id are checked, so serviceProDate may be empty or null.
            if(!StringUtils.isEmpty(gno)&&!StringUtils.isEmpty(gpServiceProId)) {
                db.update(com.dalvadex.shangm.model.group.SyLR.class, WhereBuilder.b("gno", "=", gno), new KeyValue("serviceProId", gpServiceProId), new KeyValue("serviceProDate", serviceProDate));
            }
        }catch (Exception e){
        }
    }
    /**
     * 查询出该群中的群组列表
     * @param db
     * @return
     */
    public static List<SyLR> findSyGp(DbManager db) {
        // Starts empty so the three buckets below can be appended in display order. It becomes
        // null only if a query throws.
        List<SyLR> syGps = new ArrayList<SyLR>();

        try {
            //先把自己的直播间查询出来
            List<SyLR> myLmMap = db.selector(SyLR.class).where("st", "=", "Y").and("tp", "=", "25").
                    and("beMineLive","=",1).and(WhereBuilder.b("isShow","=","Y").or("isShow","=","")).and("otp","=","0").orderBy("lt", true).findAll();
            // All three queries require st "Y", otp "0", and isShow equal to "Y" or the empty
            // string, and each sorts by descending lt. Order inside a bucket therefore comes from
            // lt, while order across buckets comes from the order of the addAll calls.
            if (myLmMap != null && myLmMap.size() > 0) {
                syGps.addAll(myLmMap);
            }
            //再查询出顶置的群组和直播间
            List<SyLR> topMap = db.selector(SyLR.class).where("st", "=", "Y").and("tp", "<>", "99").
                    and("beMineLive","=",0).and("isTop","=","Y").and(WhereBuilder.b("isShow","=","Y").or("isShow","=","")).and("otp","=","0").orderBy("lt", true).findAll();
            // tp <> "99" keeps the fixed-gno rows that saveSyGp admits with tp "99" out of both
            // the top and non-top buckets.
            if (topMap != null && topMap.size() > 0) {
                syGps.addAll(topMap);
            }
            // Non-top rows need isTop to be exactly "N", which saveSyGp ensures for new rows by
            // replacing null.
            List<SyLR> existsOrg = db.selector(SyLR.class).where("st", "=", "Y").and("tp", "<>", "99").
                    and("beMineLive","=",0).and("isTop","=","N").and(WhereBuilder.b("isShow","=","Y").or("isShow","=","")).and("otp","=","0").orderBy("lt", true).findAll();
            if (existsOrg != null && existsOrg.size() > 0) {
                syGps.addAll(existsOrg);
            }
            //去除重复
            try {
                // Keeps the first occurrence of each gno and removes later ones. j runs from the
                // end, so a removal only shifts entries that were already checked. For example,
                // gnos [A,B,A,C,B] become [A,B,C,B] after i = 0 and [A,B,C] after i = 1.
                for (int i = 0; i < syGps.size() - 1; i++) {
                    for (int j = syGps.size() - 1; j > i; j--) {
                        if (syGps.get(j).getGno().equals(syGps.get(i).getGno())) {
                            syGps.remove(j);
                        }
                    }
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
            // A failed query returns null instead of the partial list, so callers must check for
            // null.
            Log.e("DATA", "GroupDao=>getSyGp", e);
            syGps = null;
        }
        return syGps;
    }


    /**
     *  判断是否存在自己的直播间
     * @param db
     * @return
     */
    public static boolean findMyLr(DbManager db) {
        // Starts as true and turns false only when the query succeeds with no rows, so a
        // DbException yields true.
        boolean isHasLr = true;
        List<SyLR> syGps = null;
        try {
            //查询自己的直播间
            syGps = db.selector(SyLR.class).where("st", "=", "Y").and("tp", "=", "25").
                    and("beMineLive","=",1).and("otp","=","0").orderBy("lt", true).findAll();
            if (syGps == null || syGps.size() <= 0) {
                isHasLr = false;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return isHasLr;
    }


    /**
     * 查询群组列表(游客)
     * @param db
     * @return
     */
    public static List<SyLR> findTouristSyGp(DbManager db) {
        List<SyLR> syGps = new ArrayList<SyLR>();
        try {
            // Takes every tp "25" row with st "Y", without the otp, isShow or beMineLive filters
            // used by findSyGp.
            List<SyLR> existsOrg = db.selector(SyLR.class).where("st", "=", "Y").and("tp", "=", "25")
                     .orderBy("lt", true).findAll();
            if (existsOrg != null && existsOrg.size() > 0) {
                //只需要进行首页静态数据的过滤
                for (SyLR syLR : existsOrg) {
                    // Rows with isDefault set are skipped; only rows whose isDefault is null pass.
                    if (syLR.getIsDefault() == null)
                        syGps.add(syLR);
                }
            }
        } catch (Exception e) {
            Log.e("DATA", "GroupDao=>getSyGp", e);
            syGps = null;
        }
        return syGps;
    }



    /**
     * 将群组信息更新回去
     * @param db
     * @param gno
     */
    public static void updatePayment(DbManager db, String gno) {
        try {
            if (!StringUtils.isEmpty(gno)) {
                // Writes ep = "Y" for the row; an empty gno skips the write.
                db.update(SyLR.class, WhereBuilder.b("gno", "=", gno), new KeyValue("ep", "Y"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * 将群组信息更新回去
     * @param db
     * @param gno
     */
    public static void updatePaymentTips(DbManager db, String gno, String eTips, String eBtn, String tips, String tipsUrl) {
        try {
            if (!StringUtils.isEmpty(gno)) {
                // Writes all four tip columns in one update, and only gno is checked for
                // emptiness.
                db.update(SyLR.class, WhereBuilder.b("gno", "=", gno), new KeyValue("eTips", eTips), new KeyValue("eBtn", eBtn),
                        new KeyValue("tips", tips), new KeyValue("tipsUrl", tipsUrl));
            }
        } catch (Exception e) {
        }
    }

    /**
     * 将群组信息更新回去
     * @param db
     * @param gno
     * @param isPassYx
     */
    public static void updateChooseTips(DbManager db, String gno, String isPassYx, String yxTips) {
        try {
            if (!StringUtils.isEmpty(gno)) {
                // Same pattern for isPassYx and yxTips; neither value is checked before writing.
                db.update(SyLR.class, WhereBuilder.b("gno", "=", gno), new KeyValue("isPassYx", isPassYx), new KeyValue("yxTips", yxTips));
            }
        } catch (Exception e) {
        }
    }

    /**
     * 找出群组
     * @param db
     * @return
     */
    public static List<SyLR> findMyGroup(DbManager db) {
        List<SyLR> syGps = null;

        try {
            // The tp "20" or "22" choice is built as a nested WhereBuilder, so the OR stays
            // grouped and is ANDed with the st and otp conditions.
            syGps = db.selector(SyLR.class).where("st", "=", "Y").and(WhereBuilder.b("tp", "=", "20").or("tp","=","22")).and("otp","=","0").orderBy("lt", true).findAll();
        } catch (Exception e) {
            Log.e("DATA", "GroupDao=>getSyGp", e);
            syGps = null;
        }
        return syGps;
    }


    /**
     * 判断该群是否存在
     * @param db
     * @param gno
     * @return
     */
    public static boolean isExistGp(DbManager db, String gno){
        SyLR syGp = null;
        try {
            // An empty gno returns false without querying, and a query error is logged and also
            // yields false.
            if(!StringUtils.isEmpty(gno)) {
                syGp = db.selector(SyLR.class).where("gno", "=", gno).findFirst();
            }
            if(syGp!=null){
                return true;
            }
        } catch (Exception e) {
            Log.e("DATA", "GroupDao=>isExistGp", e);
        }
        return false;
    }

    /**
     * 统计本地群组个数
     * @param db
     * @return
     */
    public static long findMyGroupCount(DbManager db) {
        long count = 0;

        try {
            // Counts every SyLR row, including those with st "N" or any tp. Returns 0 if counting
            // throws.
            count = db.selector(SyLR.class).count();
        } catch (Exception e) {
            Log.e("DATA", "GroupDao=>getSyGp", e);
        }
        return count;
    }

    /**
     * 寻找自己相关的群组。
     * 单聊、群组、还有直播间
     * @param db
     * @return
     */
    public static List<SyLR> findMyChat(DbManager db) {
        List<SyLR> syGps = null;
        try {
            // Unlike findSyGp, this does not split rows by isTop or beMineLive and does not remove
            // duplicates. It returns null when the query throws.
            syGps = db.selector(SyLR.class).where("st", "=", "Y").and("otp","=","0").and(WhereBuilder.b("tp", "=", "10").or("tp", "=", "20").or("tp", "=", "22").or("tp", "=", "25"))
                    .orderBy("lt", true).findAll();
        } catch (Exception e) {
            Log.e("DATA", "GroupDao=>getSyGp", e);
        }
        return syGps;
    }

    /**
     * 设置群头像
     * @param db
     * @param gno
     * @param groupIco
     */
    public static void setGroupIco(DbManager db, String gno, String groupIco) {
        try {
            // Writes without checking gno or groupIco, unlike updateGpIco, which skips empty
            // values.
            db.update(SyLR.class, WhereBuilder.b("gno", "=", gno), new KeyValue("ico", groupIco));
        } catch (Exception e) {
            Log.e("DATA", "GroupDao=>getSyGp", e);
        }
    }

    /**
     * 设置群消息推送状态
     * @param db
     * @param gno
     * @param pushSt
     */
    public static void setGroupPushSt(DbManager db, String gno, String pushSt) {
        try {
            // pushSt is written unchecked, and failures are only logged.
            db.update(SyLR.class, WhereBuilder.b("gno", "=", gno), new KeyValue("pushSt", pushSt));
        } catch (Exception e) {
            Log.e("DATA", "GroupDao=>getSyGp", e);
        }
    }

    /**
     * 根据过滤条件找到我的群直播
     * @param db
     * @return
     */
    public static List<SyLR> findMyGroupInLR(DbManager db) {
        List<SyLR> syGps = null;
        try {
            // Same type set as findMyChat without tp "10". beMineLive is not filtered, so every tp
            // "25" row that passes st and otp is included.
            syGps = db.selector(SyLR.class).where(WhereBuilder.b("tp", "=", "20").or("tp", "=", "22").or("tp", "=", "25")).
                    and("otp","=","0").and("st", "=", "Y").orderBy("lt", true).findAll();
        } catch (Exception e) {
            Log.e("DATA", "GroupDao=>getSyGp", e);
        }
        return syGps;
    }

    public static List<SyLR> findMyChatNoLR(DbManager db) {
        List<SyLR> syGps = null;
        try {
            // Same filters as findMyChat without tp "25", so no tp "25" row is returned.
            syGps = db.selector(SyLR.class).where("st", "=", "Y").and("otp","=","0").and(WhereBuilder.b("tp", "=", "10").or("tp", "=", "20").or("tp", "=", "22"))
                    .orderBy("lt", true).findAll();
        } catch (Exception e) {
            Log.e("DATA", "GroupDao=>getSyGp", e);
        }
        return syGps;
    }


    /**
     * 找出单聊、群组和自己的直播间
     * @param db
     * @return
     */
    public static List<SyLR> findMyChatNoOtherLR(DbManager db) {
        List<SyLR> syGps = null;
        try {
            // The tp alternatives and the beMineLive = 1 condition are built in one nested
            // builder, which is ANDed with the st and otp conditions.
            syGps = db.selector(SyLR.class).where("st", "=", "Y").and("otp","=","0").and(WhereBuilder.b("tp", "=", "10")
                    .or("tp", "=", "20").or("tp", "=", "22").or("tp", "=", "25").and("beMineLive","=",1))
                    .orderBy("lt", true).findAll();
        } catch (Exception e) {
            Log.e("DATA", "GroupDao=>getSyGp", e);
        }
        return syGps;
    }

    /**
     * 按名称模糊查询单聊、群组和直播间
     */
    public static List<SyLR> findMyChatNoLRForSearch(DbManager db, String str) {
        List<SyLR> syGps = null;
        try {
            // str is placed between % wildcards, so it matches anywhere in nm, and a % or _ inside
            // str also acts as a wildcard. A null str becomes the text "null" through string
            // concatenation.
            syGps = db.selector(SyLR.class).where("st", "=", "Y").and("otp","=","0").and("nm","LIKE","%"+str+"%").and(WhereBuilder.b("tp", "=", "10").or("tp", "=", "20").or("tp", "=", "22").or("tp", "=", "25"))
                    .orderBy("lt", true).findAll();
        } catch (Exception e) {
            Log.e("DATA", "GroupDao=>getSyGp", e);
        }
        return syGps;
    }

    public static List<SyLR> findMyChatNoOtherLRForSearch(DbManager db, String str) {
        List<SyLR> syGps = null;
        try {
            // tp "25" rows count only when their oid equals LoginDao.getOpenId(db), which is read
            // once while the query is built. The other tp values are not tied to an owner.
            syGps = db.selector(SyLR.class).where("st", "=", "Y").and("otp","=","0").and("nm","LIKE","%"+str+"%").and(WhereBuilder.b("tp", "=", "10")
                    .or("tp", "=", "20").or("tp", "=", "22").or(WhereBuilder.b("tp", "=", "25").and("oid","=",LoginDao.getOpenId(db))))
                    .orderBy("lt", true).findAll();
        } catch (Exception e) {
            Log.e("DATA", "GroupDao=>getSyGp", e);
        }
        return syGps;
    }

    /**
     * 所有群模糊查询，除了直播群
     * @param db
     * @return
     */
    public static List<SyLR> findGroupNoLiveRoomForSearch(DbManager db, String str) {
        List<SyLR> syGps = null;
        try {
            // Matches only tp "10" and "20", so tp "22" and "25" rows are left out of this search.
            syGps = db.selector(SyLR.class).where("st", "=", "Y").and("otp","=","0").and("nm","LIKE","%"+str+"%").and(WhereBuilder.b("tp", "=", "10")
                    .or("tp", "=", "20"))
                    .orderBy("lt", true).findAll();
        } catch (Exception e) {
            Log.e("DATA", "GroupDao=>getSyGp", e);
        }
        return syGps;
    }



    /**
     * 查询单聊
     * @param db
     * @return
     */
    public static List<SyLR> findSingleGroupForSearch(DbManager db) {
        List<SyLR> syGps = null;
        try {
            // Takes no search text and returns every tp "10" row with st "Y" and otp "0".
            syGps = db.selector(SyLR.class).where("st", "=", "Y").and("otp","=","0").and(WhereBuilder.b("tp", "=", "10"))
                    .orderBy("lt", true).findAll();
        } catch (Exception e) {
            Log.e("DATA", "GroupDao=>getSyGp", e);
        }
        return syGps;
    }
    /**
     * 找出直播室
     * @param db
     * @return
     */
    public static List<SyLR> findLiveRoom(DbManager db) {
        List<SyLR> syGps = null;
        try {
            // Filters only on st and tp, so otp and beMineLive have no effect here.
            syGps = db.selector(SyLR.class).where("st", "=", "Y").and("tp", "=", "25").
                    orderBy("lt", true).findAll();
        } catch (Exception e) {
            Log.e("DATA", "GroupDao=>getSyGp", e);
        }
        return syGps;
    }

    /**
     * 保存直播间标签
     * @param db
     * @param list
     */
    public static void saveGpTag(DbManager db, List<LRoomTag> list){
        try {
            // Each tag is inserted when its gno and tag pair is absent; otherwise only its
            // isSelected is updated. A DbException from save stops the loop, so later tags in the
            // list are not processed.
            for (LRoomTag tg:list){
                if(!existTag(db,tg)){
                    db.save(tg);
                } else {
                    modTagSelectSta(db,tg);
                }
            }
        } catch (DbException e) {
            Log.e("DATA", "GroupDao=>saveGpTag", e);
        }
    }

    /**
     * 获取直播间所有标签
     * @param db
     * @param gno
     * @return
     */
    public static List<LRoomTag> getAllGpTagByGno(DbManager db, String gno){
        List<LRoomTag> gpTagList = null;
        try {
            // Returns all tags for the gno, selected or not, or null on failure.
            gpTagList = db.selector(LRoomTag.class).where(WhereBuilder.b("gno","=",gno)).findAll();
        } catch (DbException e) {
            Log.e("DATA", "GroupDao=>getAllGpTagByGno", e);
        }
        return gpTagList;
    }

    /**
     * 获取直播间选中标签
     * @param db
     * @param gno
     * @return
     */
    public static List<LRoomTag> getSelectGpTagByGno(DbManager db, String gno){
        List<LRoomTag> gpTagList = null;
        try {
            // isSelected is compared with the boolean true, the same type modTagSelectSta writes.
            gpTagList = db.selector(LRoomTag.class).where(WhereBuilder.b("gno","=",gno).
                    and("isSelected","=",true)).findAll();
        } catch (DbException e) {
            Log.e("DATA", "GroupDao=>getSelectGpTagByGno", e);
        }
        return gpTagList;
    }

    /**
     * 判断标签是否存在
     * @param db
     * @param tag
     * @return
     */
    public static boolean existTag(DbManager db, LRoomTag tag){
        try {
            // A tag with an empty gno or empty tag text counts as absent, so saveGpTag and
            // modTagSelectSta insert it again on every call.
            if(!StringUtils.isEmpty(tag.getGno())&&!StringUtils.isEmpty(tag.getTag())){
                List<LRoomTag> existList = db.selector(LRoomTag.class).where(
                        WhereBuilder.b("gno","=",tag.getGno()).and("tag","=",tag.getTag())).findAll();
                if(existList != null && existList.size()>0)
                    return true;
            }
        } catch (DbException e) {
            Log.e("DATA", "GroupDao=>existTag", e);
        }
        return false;
    }

    /**
     * 修改选中标签
     * @param db
     * @param tag
     */
    public static void modTagSelectSta(DbManager db, LRoomTag tag){
        try {
            // Checks existence again so it also works as an upsert when called directly. When the
            // pair exists, only isSelected changes.
            if(!existTag(db,tag)){
                db.save(tag);
            } else {
                db.update(LRoomTag.class,WhereBuilder.b("gno", "=", tag.getGno()).and("tag", "=", tag.getTag()),
                        new KeyValue("isSelected",tag.isSelected()));
            }
        } catch (DbException e) {
            Log.e("DATA", "GroupDao=>modTagSelectSta", e);
        }
    }

    /**
     * 删除改直播间所有标签
     * @param db
     * @param gno
     */
    public static void delAllTagByGno(DbManager db,String gno){
        try {
            // Removes every LRoomTag row for the gno; deleteGroup relies on this when it drops a
            // group.
            db.delete(LRoomTag.class, WhereBuilder.b("gno", "=", gno));
        } catch (DbException e) {
            Log.e("DATA", "GroupDao=>modTagSelectSta", e);
        }
    }


    /**
     * 模糊搜索
     *
     * @param db   数据库对象
     * @param str 搜索条件
     * @return
     */
    public static List<SyLR> getGroupSearchByChar(DbManager db, String str) {
        List<SyLR> syGps = null;
        try {
            // nm and gno match the text anywhere, but spelling matches only as a prefix of the
            // lowercased text. For example, str "Ab" gives nm LIKE "%Ab%" and spelling LIKE "ab%".
            // Results are sorted by ascending sortLetters, and a null str throws at toLowerCase,
            // so the method returns null.
            syGps = db.selector(SyLR.class).where("st", "=", "Y").and("otp","=","0").and(WhereBuilder.b("tp", "=", "25")
                    .or("tp", "=", "20").or("tp", "=", "22"))
                    .and(WhereBuilder.b("nm", "LIKE", "%" + str + "%")
                            .or("gno", "LIKE", "%" + str + "%")
                            .or("spelling", "LIKE", str.toLowerCase() + "%"))
                    .orderBy("sortLetters", false).findAll();
        } catch (Exception e) {
            Log.e("DATA", "GroupDao=>getSearchGroup", e);
        }
        return syGps;
    }

    /**
     * 模糊搜索(单聊在前，群组和直播间在后)
     *
     * @param db   数据库对象
     * @param str 搜索条件
     * @return
     */
    public static List<SyLR> getGroupSearchByCharNew(DbManager db, String str) {
        List<SyLR> syGps = new ArrayList<SyLR>();
        try {
            // Runs the same text filter twice so tp "10" rows come first and tp "20", "22" and
            // "25" rows follow. Each part is sorted by sortLetters.
            List<SyLR> tp10List = db.selector(SyLR.class).where("st", "=", "Y").and("otp","=","0").and(WhereBuilder.b("tp", "=", "10"))
                    .and(WhereBuilder.b("nm", "LIKE", "%" + str + "%")
                            .or("gno", "LIKE", "%" + str + "%")
                            .or("spelling", "LIKE", str.toLowerCase() + "%"))
                    .orderBy("sortLetters", false).findAll();
            if (tp10List != null && tp10List.size() > 0) {
                syGps.addAll(tp10List);
            }
            List<SyLR> nullTpList = db.selector(SyLR.class).where("st", "=", "Y").and("otp","=","0")
                    .and(WhereBuilder.b("tp", "=", "25")
                            .or("tp", "=", "20").or("tp", "=", "22"))
                    .and(WhereBuilder.b("nm", "LIKE", "%" + str + "%")
                            .or("gno", "LIKE", "%" + str + "%")
                            .or("spelling", "LIKE", str.toLowerCase() + "%"))
                    .orderBy("sortLetters", false).findAll();
            if (nullTpList != null && nullTpList.size() > 0) {
                syGps.addAll(nullTpList);
            }
        } catch (Exception e) {
            // If either query throws, any rows already collected are discarded and null is
            // returned.
            Log.e("DATA", "GroupDao=>getSyGp", e);
            syGps = null;
        }
        return syGps;
    }


    /**
     * 更新群公告
     *
     * @param db
     * @param gno
     * @param groupNotice
     */
    public static void updategroupNotice(DbManager db, String gno, String groupNotice){
        try {
            if(!StringUtils.isEmpty(gno)&&!StringUtils.isEmpty(groupNotice)) {
                // Writes to GpInfo, not SyLR. An empty notice is ignored, so this method cannot
                // clear the notice.
                db.update(GpInfo.class, WhereBuilder.b("gno", "=", gno), new KeyValue("groupNotice", groupNotice));
            }
        }catch (Exception e){
        }
    }

    /**
     * 更新群名称
     *
     * @param db
     * @param gno
     * @param nm
     */
    public static void updateGpNm(DbManager db, String gno, String nm){
        try {
            if(!StringUtils.isEmpty(gno)&&!StringUtils.isEmpty(nm)) {
                // Updates the GpInfo name; updateName handles the SyLR copy.
                db.update(GpInfo.class, WhereBuilder.b("gno", "=", gno), new KeyValue("nm", nm));
            }
        }catch (Exception e){
        }
    }

    /**
     * 更新群背景图
     * @param db
     * @param gno
     * @param bg
     */
    public static void updateGpBg(DbManager db, String gno, String bg){
        try {
            if(!StringUtils.isEmpty(gno)&&!StringUtils.isEmpty(bg)) {
                // bg is stored on SyLR, and an empty value is ignored.
                db.update(SyLR.class, WhereBuilder.b("gno", "=", gno), new KeyValue("bg", bg));
            }
        }catch (Exception e){
        }
    }


    /**
     * 根据用户OpenId查找该用户的直播间
     * @param db
     * @param oid
     * @return
     */
    public static List<SyLR> getMyGpByOid(DbManager db, String oid) {
        List<SyLR> gps = null;
        try {
            // Returns the unsorted tp "25" rows with st "Y" owned by oid, or null on failure.
            gps = db.selector(SyLR.class).where("oid", "=", oid).and("tp", "=", "25").and("st", "=","Y").findAll();
        } catch (Exception e) {
            Log.e("DATA", "GroupDao=>" + oid, e);
        }
        return gps;
    }

    /**
     * 更新群主openId
     * @param db
     * @param gno
     * @param oid
     */
    public static void updateGpOid(DbManager db, String gno, String oid) {
        try {
            if (!StringUtils.isEmpty(gno)&&!StringUtils.isEmpty(oid)) {
                // Reads the stored row first to learn its tp, because beMineLive can only be 1 for
                // tp "25".
                SyLR sy = getSyGp(db, gno);
                // Defaults to 0, so passing an oid other than the logged-in user's clears an
                // earlier ownership flag.
                int beMineLive = 0;
                //设置是否属于自己的直播间
                LoginUser lu = UserProfileDao.getLoginUserInfo(db);
                // The ownership check reads the new oid passed in, not the oid stored before this
                // update.
                if(sy!=null&&"25".equals(sy.getTp())&&lu!=null&&lu.getUoid()!=null&&lu.getUoid().equals(oid)){
                    beMineLive = 1;
                }
                // oid and beMineLive are written in one update, so the flag read by findSyGp and
                // findMyLr matches the new owner.
                db.update(SyLR.class, WhereBuilder.b("gno", "=", gno), new KeyValue("oid", oid), new KeyValue("beMineLive", beMineLive));
            }
        } catch (Exception e) {
        }
    }



    /**
     * 更新管理员
     * @param db
     * @param gno
     * @param adminIds
     */
    public static void updateGpAdminIds(DbManager db, String gno, List<String> adminIds) {
        try {
            // Joins the ids with commas, so ["a","b","c"] becomes "a,b,c". A null or empty list
            // writes "", which clears the stored value.
            if (adminIds != null && adminIds.size() > 0) {
                String adminIdsStr = "";
                for (int i = 0; i < adminIds.size(); i++) {
                    if (i == 0)
                        adminIdsStr = adminIds.get(i);
                    else
                        adminIdsStr = adminIdsStr + "," + adminIds.get(i);
                }
                db.update(SyLR.class, WhereBuilder.b("gno", "=", gno), new KeyValue("adminIdsStr", adminIdsStr));
            } else {
                db.update(SyLR.class, WhereBuilder.b("gno", "=", gno), new KeyValue("adminIdsStr", ""));
            }
        } catch (Exception e) {
        }
    }

    /**
     * 更新禁言
     * @param db
     * @param gno
     * @param pcStr
     */
    public static void updateGpPcStr(DbManager db, String gno, String pcStr) {
        try {
            // An empty pcStr is ignored, so this update cannot clear the stored value.
            if (!StringUtils.isEmpty(gno)&&!StringUtils.isEmpty(pcStr)) {
                db.update(SyLR.class, WhereBuilder.b("gno", "=", gno), new KeyValue("pcStr", pcStr));
            }
        } catch (Exception e) {
        }
    }

    /**
     * 更新igsStr
     * @param db
     * @param gno
     * @param igsStr
     */
    public static void updateGpIgsStr(DbManager db, String gno, String igsStr) {
        try {
            if (!StringUtils.isEmpty(gno)&&!StringUtils.isEmpty(igsStr)) {
                // Same rule for igsStr: empty values are skipped, so the column cannot be cleared
                // here.
                db.update(SyLR.class, WhereBuilder.b("gno", "=", gno), new KeyValue("igsStr", igsStr));
            }
        } catch (Exception e) {
        }
    }


    /**
     * 更新群头像
     * @param db
     * @param gno
     * @param ico
     */
    public static void updateGpIco(DbManager db, String gno, String ico) {
        try {
            if (!StringUtils.isEmpty(gno)&&!StringUtils.isEmpty(ico)) {
                // Checked counterpart of setGroupIco: an empty gno or ico skips the write.
                db.update(SyLR.class, WhereBuilder.b("gno", "=", gno), new KeyValue("ico", ico));
            }
        } catch (Exception e) {
        }
    }

}
