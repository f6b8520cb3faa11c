/*
 * Static DbManager helpers for two kinds of stored people: Contact rows, which reads restrict to
 * st equal to "Y", and MyFriend rows, which also carry a JSON copy of themselves in the sJson
 * column. Both are keyed by oid, and saves with a non-empty oid delete existing rows for that oid
 * before inserting. Friend reads prefer the sJson copy over the columns, so every method that
 * changes friend fields also rewrites sJson. Exceptions are caught, and queries then return null
 * rather than an empty list.
 */
package com.dalvadex.shangm.db;

import android.util.Log;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.contacts.MyFriend;
import com.dalvadex.shangm.model.msg.GMsg;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;

public class ContactDao {
    /**
     * Rows per page for getPageContacts: page 1 covers offsets 0–49, and page 3 starts at offset
     * 100.
     */
    public static final int PAGE_SIZE = 50; // 每页查50条数据

    public static void saveSingleContact(DbManager dao, Contact c) {
        try {
            // A contact without an oid skips the delete and is inserted as a new row, so such
            // contacts can repeat.
            if (!StringUtils.isEmpty(c.getOid())) {
                dao.delete(Contact.class, WhereBuilder.b("oid", "=", c.getOid()));
            }
            dao.save(c);
        } catch (Exception e) {
            Log.e("DATA", "ContactDao=>" + e.getMessage(), e);
        }
    }

    public static void saveContacts(DbManager dao, List<Contact> contatcs, boolean isCleanAll) {
        try {
            // With isCleanAll the whole Contact table is emptied first, which turns the call into
            // a full replace. Otherwise rows are merged by oid.
            if (isCleanAll) {
                dao.delete(Contact.class);
            }
            for (Contact contact : contatcs) {
                // Only contacts with st "Y" are stored. Others are dropped, and when isCleanAll is
                // false any older row for their oid stays. A null list throws inside the try,
                // after any clean, and is only logged.
                if ("Y".equals(contact.getSt())) {
                    saveSingleContact(dao, contact);
                }
            }
        } catch (Exception e) {
            Log.e("DATA", "ContactDao=>" + e.getMessage(), e);
        }
    }

    public static List<Contact> getAllContacts(DbManager dao) {
        List<Contact> contacts = null;
        try {
            // The second orderBy argument is the descending flag in xUtils, so false sorts by
            // sortLetters ascending. Returns null on failure.
            contacts = dao.selector(Contact.class).where("st", "=", "Y").orderBy("sortLetters", false).findAll();
        } catch (Exception e) {
            Log.e("DATA", "ContactDao=>" + e.getMessage(), e);
        }
        return contacts;
    }

    /**
     * Empties the Contact table; exceptions are swallowed without logging.
     */
    public static void deleteContact(DbManager dao) {
        try {
            dao.delete(Contact.class);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first active contact with this gno, or null. No ordering is applied, so when
     * several rows match, SQLite decides which one is returned.
     */
    public static Contact getContactByGno(DbManager dao, String gno) {
        Contact info = null;
        try {
            info = dao.selector(Contact.class).where("st", "=", "Y")
                    .and("gno", "=", gno).findFirst();
        } catch (Exception e) {
            Log.e("DATA", "ContactDao=>" + e.getMessage(), e);
        }
        return info;
    }

    /**
     * Looks up an active contact by oid and returns null when none matches or the query fails.
     */
    public static Contact getContactByOid(DbManager dao, String oid) {
        Contact info = null;
        try {
            info = dao.selector(Contact.class).where("st", "=", "Y")
                    .and("oid", "=", oid).findFirst();
        } catch (Exception e) {
            Log.e("DATA", "ContactDao=>" + e.getMessage(), e);
        }
        return info;
    }

    /**
     * 获取所有联系人数量
     *
     * @param dao
     * @return
     */
    public static long getAllContactsCount(DbManager dao) {
        // Counts only st "Y" rows. The count stays 0 when the query fails, so a 0 result does not
        // distinguish an empty table from an error.
        long count = 0;
        try {
            count = dao.selector(Contact.class).where("st", "=", "Y").count();
        } catch (Exception e) {
            Log.e("DATA", "ContactDao=>" + e.getMessage(), e);
        }
        return count;
    }

    public static List<Contact> getPageContacts(DbManager dao, int pageIndex) {
        List<Contact> contacts = null;
        try {
            // pageIndex is 1-based: pageIndex 2 gives offset 50, which is rows 51–100 in
            // sortLetters order.
            int offset = (pageIndex - 1) * PAGE_SIZE;
            contacts = dao.selector(Contact.class).where("st", "=", "Y").offset(offset).limit(PAGE_SIZE)
                    .orderBy("sortLetters", false).findAll();
        } catch (Exception e) {
            Log.e("DATA", "ContactDao=>" + e.getMessage(), e);
        }
        return contacts;
    }

    public static List<Contact> getContactsByChar(DbManager dao, String keys) {
        List<Contact> contacts = null;
        try {
            // keys matches anywhere in the name, phone or note, but only as a prefix of the
            // lowercased spelling; for example "zh" matches spelling "zhang" but not "azh". A null
            // keys throws on toLowerCase, and the method then returns null.
            contacts = dao.selector(Contact.class).where("st", "=", "Y").and(
                    WhereBuilder.b("nm", "LIKE", "%" + keys + "%").or("tel", "LIKE", "%" + keys + "%")
                            .or("note", "LIKE", "%" + keys + "%").or("spelling", "LIKE", keys.toLowerCase() + "%")
            ).orderBy("sortLetters", false).findAll();
        } catch (Exception e) {
            Log.e("DATA", "ContactDao=>" + e.getMessage(), e);
        }
        return contacts;
    }

    public static List<Contact> getAllContactsNotPublic(DbManager dao) {
        List<Contact> contacts = null;
        try {
            // With SQL <>, a row whose isPublic is NULL does not satisfy the condition, so such
            // rows are left out along with those set to "Y".
            contacts = dao.selector(Contact.class).where("st", "=", "Y").and("isPublic", "<>", "Y")
                    .orderBy("sortLetters", false).findAll();
        } catch (Exception e) {
            Log.e("DATA", "ContactDao=>" + e.getMessage(), e);
        }
        return contacts;
    }

    /**
     * Runs the same search as getContactsByChar but without the note column, and further limits
     * results to contacts whose isPublic is not "Y".
     */
    public static List<Contact> getContactsByCharNotIncludePublic(DbManager dao, String keys) {
        List<Contact> contacts = null;
        try {
            contacts = dao.selector(Contact.class).where("st", "=", "Y").and(
                    WhereBuilder.b("nm", "LIKE", "%" + keys + "%").or("tel", "LIKE", "%" + keys + "%")
                            .or("spelling", "LIKE", keys.toLowerCase() + "%")
            ).and("isPublic", "<>", "Y").orderBy("sortLetters", false).findAll();
        } catch (Exception e) {
            Log.e("DATA", "ContactDao=>" + e.getMessage(), e);
        }
        return contacts;
    }

    /**
     * 保存好友
     *
     * @param dao
     * @param f
     */
    public static void saveMyFriend(DbManager dao, MyFriend f) {
        try {
            // A null friend or an empty oid is ignored; otherwise the stored row for that oid is
            // replaced.
            if (f != null && !StringUtils.isEmpty(f.getOid())) {
                dao.delete(MyFriend.class, WhereBuilder.b("oid", "=", f.getOid()));
                // sJson is filled before the save so that the inserted row and its JSON copy
                // describe the same friend.
                f.setsJson(DataGson.getInstance().toJson(f));
                dao.save(f);
            }
        } catch (Exception e) {
            Log.e("DATA", "ContactDao=>" + e.getMessage(), e);
        }
    }

    /**
     * 保存好友备注
     *
     * @param dao
     * @param userid
     * @param nickname
     */
    public static void saveMyFriendNote(DbManager dao, String userid, String nickname) {
        try {
            if (!StringUtils.isEmpty(userid)) {
                // Only friends that already have an sJson copy are updated; a friend without one
                // keeps its old note.
                MyFriend mf = dao.selector(MyFriend.class).where(WhereBuilder.b("oid", "=", userid)).findFirst();
                if (mf != null && !StringUtils.isEmpty(mf.getsJson())) {
                    mf.setNote(nickname);
                    mf.setsJson(DataGson.getInstance().toJson(mf));
                    // Only the note and sJson columns are written, and the row's other columns are
                    // left unchanged.
                    dao.update(mf, "note", "sJson");
                }
            }
        } catch (Exception e) {
            Log.e("DATA", "ContactDao=>" + e.getMessage(), e);
        }
    }

    /**
     * 查询好友
     *
     * @param dao
     * @param oid
     */
    public static MyFriend getFriend(DbManager dao, String oid) {
        MyFriend mf = null;
        try {
            if (!StringUtils.isEmpty(oid)) {
                mf = dao.selector(MyFriend.class).where(WhereBuilder.b("oid", "=", oid)).findFirst();
                // When sJson is present the friend is rebuilt from it. Values written only to
                // columns do not appear in the returned object.
                if (mf != null && !StringUtils.isEmpty(mf.getsJson())) {
                    mf = MyFriend.fromJson(mf.getsJson());
                }
            }
        } catch (Exception e) {
            Log.e("DATA", "ContactDao=>" + e.getMessage(), e);
        }
        return mf;
    }

    /**
     * 查询好友备注
     *
     * @param dao
     * @param oid
     */
    public static String getFriendNote(DbManager dao, String oid) {
        try {
            if (!StringUtils.isEmpty(oid)) {
                MyFriend mf = dao.selector(MyFriend.class).where(WhereBuilder.b("oid", "=", oid)).findFirst();
                // The note is read from the sJson copy, not from the note column. The result is
                // null when there is no copy, when fromJson yields null, or when the note is
                // empty.
                if (mf != null && !StringUtils.isEmpty(mf.getsJson())) {
                    mf = MyFriend.fromJson(mf.getsJson());
                    if (mf != null && !StringUtils.isEmpty(mf.getNote())) {
                        return mf.getNote();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("DATA", "ContactDao=>" + e.getMessage(), e);
        }
        return null;
    }

    /**
     * 设置用户头像和昵称
     *
     * @param dao
     * @param oid
     * @param headImg
     * @param nm
     */
    public static void setUserHeadImgAndName(DbManager dao, String oid, String headImg, String nm) {
        try {
            if (!StringUtils.isEmpty(oid)) {
                // Which columns are written depends on which values are non-empty: both, only img,
                // or only nm. If both are empty, no table column changes, although an existing
                // sJson copy is still re-serialized below.
                if (!StringUtils.isEmpty(headImg) && !StringUtils.isEmpty(nm)) {
                    dao.update(MyFriend.class, WhereBuilder.b("oid", "=", oid), new KeyValue("nm", nm), new KeyValue("img", headImg));
                    dao.update(Contact.class, WhereBuilder.b("oid", "=", oid), new KeyValue("nm", nm), new KeyValue("img", headImg));
                    // GMsg rows for this oid receive the same values, which keeps stored messages
                    // in step with the friend and contact tables.
                    dao.update(GMsg.class, WhereBuilder.b("oid", "=", oid), new KeyValue("nm", nm), new KeyValue("img", headImg));
                } else if (!StringUtils.isEmpty(headImg)) {
                    dao.update(MyFriend.class, WhereBuilder.b("oid", "=", oid), new KeyValue("img", headImg));
                    dao.update(Contact.class, WhereBuilder.b("oid", "=", oid), new KeyValue("img", headImg));
                    dao.update(GMsg.class, WhereBuilder.b("oid", "=", oid), new KeyValue("img", headImg));
                } else if (!StringUtils.isEmpty(nm)) {
                    dao.update(MyFriend.class, WhereBuilder.b("oid", "=", oid), new KeyValue("nm", nm));
                    dao.update(Contact.class, WhereBuilder.b("oid", "=", oid), new KeyValue("nm", nm));
                    dao.update(GMsg.class, WhereBuilder.b("oid", "=", oid), new KeyValue("nm", nm));
                }
                // A friend with an sJson snapshot gets the new values in it too, so that getFriend sees them.
                MyFriend mf = dao.selector(MyFriend.class).where(WhereBuilder.b("oid", "=", oid)).findFirst();
                if (mf != null && !StringUtils.isEmpty(mf.getsJson())) {
                    MyFriend snap = MyFriend.fromJson(mf.getsJson());
                    if (snap != null) {
                        if (!StringUtils.isEmpty(headImg)) {
                            snap.setImg(headImg);
                        }
                        if (!StringUtils.isEmpty(nm)) {
                            snap.setNm(nm);
                        }
                        mf.setsJson(DataGson.getInstance().toJson(snap));
                        dao.update(mf, "sJson");
                    }
                }
            }
        } catch (Exception e) {
            Log.e("DATA", "ContactDao=>" + e.getMessage(), e);
        }
    }

    /**
     * 保存联系人
     *
     * @param dao
     * @param f
     */
    public static void saveContactFriendNote(DbManager dao, Contact f) {
        // Replaces the contact row for this oid with f exactly as passed, without the st "Y"
        // filter that saveContacts applies. A null contact or an empty oid is ignored.
        try {
            if (f != null && !StringUtils.isEmpty(f.getOid())) {
                dao.delete(Contact.class, WhereBuilder.b("oid", "=", f.getOid()));
                dao.save(f);
            }
        } catch (Exception e) {
            Log.e("DATA", "ContactDao=>" + e.getMessage(), e);
        }
    }

    /**
     * 通过oid查询联系人备注
     *
     * @param dao
     * @param oid
     */
    public static String getContactNoteByOid(DbManager dao, String oid) {
        try {
           // Only active contacts are checked. The note column is returned as stored and may
           // itself be null.
           Contact c = dao.selector(Contact.class).where("st", "=", "Y")
                   .and("oid", "=", oid).findFirst();
            if(c!=null) {
                return c.getNote();
            }
        } catch (Exception e) {
            Log.e("DATA", "ContactDao=>" + e.getMessage(), e);
        }
        return null;
    }

}
