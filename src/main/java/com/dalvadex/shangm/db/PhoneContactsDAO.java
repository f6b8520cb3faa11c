/*
 * Reads and writes PhoneContact rows through an xUtils DbManager, and on unfriending also removes
 * MyFriend and Contact rows. The count methods share their filters with the page methods, so a
 * caller can compute page totals from one and fetch pages from the other using PAGE_SIZE and page
 * numbers that start at 1. savePhoneContact uses tel as the matching key. Every method catches
 * every exception, and most log it, then return 0 for counts, null for lookups and lists, or
 * nothing for writes. Callers therefore cannot tell an empty result from a failed query.
 */
package com.dalvadex.shangm.db;

import android.util.Log;

import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.contacts.MyFriend;
import com.dalvadex.shangm.model.phonecontacts.PhoneContact;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;

public class PhoneContactsDAO {
    /**
     * Rows per page for both paged queries. Pages start at 1, so the offset is
     * PAGE_SIZE*(currentPage-1): page 1 gives offset 0 and page 3 gives offset 40.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Uses the same dType-equals-2 filter as getPageContacts, so 45 matching rows means 3 pages of
     * 20. It returns 0 both when no rows match and when the query fails.
     */
    public static long getAllContactsCount(DbManager db) {
        long l = 0L;
        try {

            l = db.selector(PhoneContact.class).where(WhereBuilder.b("dType", "=", 2)).count();

        } catch (Exception e) {
            Log.e("DATA", "PhoneContactsDAO=>" + e.getMessage(), e);
        }
        return l;
    }

    /**
     * Returns one page of the dType-2 rows, sorted ascending by sortLetters. Page 0 would produce
     * an offset of -20. The method returns null on error.
     */
    public static List<PhoneContact> getPageContacts(DbManager db, int currentPage) {
        List<PhoneContact> list = null;
        try {
            Selector<PhoneContact> selector = db.selector(PhoneContact.class)
                    .where(WhereBuilder.b("dType", "=", 2))
                    .offset(PAGE_SIZE * (currentPage - 1)).limit(PAGE_SIZE)
                    .orderBy("sortLetters", false);
            list = selector.findAll();
        } catch (Exception e) {
            Log.e("DATA", "PhoneContactsDAO=>" + e.getMessage(), e);
        }
        return list;
    }

    /**
     * A row counts here when oid is neither null nor empty and isFriend is not "Y". Under SQL
     * comparison rules, a row whose isFriend is NULL does not satisfy the <> test and is not
     * counted.
     */
    public static long getNewFriendsCount(DbManager db) {
        long l = 0L;
        try {
            Selector<PhoneContact> selector = db.selector(PhoneContact.class).where(WhereBuilder.b("oid", "<>", null))
                    .and("oid", "<>", "").and("isFriend", "<>", "Y");
            l = selector.count();
        } catch (Exception e) {
            Log.e("DATA", "PhoneContactsDAO=>" + e.getMessage(), e);
        }
        return l;
    }

    /**
     * Uses the same filter as getNewFriendsCount, paged the same way, but ordered ascending by
     * dType instead of sortLetters.
     */
    public static List<PhoneContact> getNewFriends(DbManager db, int currentPage) {

        List<PhoneContact> list = null;
        try {
            Selector<PhoneContact> selector = db.selector(PhoneContact.class).where(WhereBuilder.b("oid", "<>", null))
                    .and("oid", "<>", "").and("isFriend", "<>", "Y")
                    .offset(PAGE_SIZE * (currentPage - 1)).limit(PAGE_SIZE)
                    .orderBy("dType", false);
            list = selector.findAll();
        } catch (Exception e) {
            Log.e("DATA", "PhoneContactsDAO=>" + e.getMessage(), e);
        }
        return list;
    }

    //按电话号码保存或者更新
    public static PhoneContact savePhoneContact(DbManager db, PhoneContact phc) {
        try {


            // Upsert keyed by tel. A count of 0 inserts the whole object. Otherwise only img, nm,
            // no, oid, tag, tagImg and isFriend are overwritten on every row with that tel, null
            // values included. Other columns keep their stored values.
            long counts = db.selector(PhoneContact.class).where(WhereBuilder.b("tel", "=", phc.getTel())).count();
            if (counts==0){
                db.save(phc);
            }else {
                db.update(PhoneContact.class, WhereBuilder.b("tel", "=", phc.getTel()),
                        new KeyValue("img", phc.getImg()),
                        new KeyValue("nm", phc.getNm()),
                        new KeyValue("no", phc.getNo()),
                        new KeyValue("oid", phc.getOid()),
                        new KeyValue("tag", phc.getTag()),
                        new KeyValue("tagImg", phc.getTagImg()),
                        new KeyValue("isFriend", phc.getIsFriend())
                );
            }



        } catch (Exception e) {
        }
        // Returns the argument unchanged whether the save succeeded or not. Exceptions above are
        // swallowed without logging.
        return phc;
    }

    //取id最大的记录的contactId
    public static long findMaxPhoneContact(DbManager db) {
        long l = 0L;
        try {
            // Sorts by id descending and takes the top row. Its contactId is returned only when it
            // is positive, so an empty table, a non-positive contactId or an error all give 0.
            PhoneContact phoneContact = db.selector(PhoneContact.class).orderBy("id", true).findFirst();
            if (phoneContact != null && phoneContact.getContactId() > 0L) {
                l = phoneContact.getContactId();
            }
        } catch (Exception e) {
            Log.e("DATA", "PhoneContactsDAO=>" + e.getMessage(), e);
        }
        return l;
    }

    public static List<PhoneContact> getUnMatchContacts(DbManager db) {
        List<PhoneContact> phoneContactList = null;
        try {
            // Matches only rows whose oid is NULL. Rows with an empty-string oid are not returned.
            phoneContactList = db.selector(PhoneContact.class).where(WhereBuilder.b("oid", "=", null)).findAll();
        } catch (Exception e) {
            Log.e("DATA", "PhoneContactsDAO=>" + e.getMessage(), e);
        }
        return phoneContactList;
    }

    public static List<PhoneContact> getAllmContacts(DbManager db) {
        List<PhoneContact> phoneContactList = null;
        Log.i("DATA","getAllmContacts");
        try {
            // Returns every row, ascending by tel.
            phoneContactList = db.selector(PhoneContact.class).orderBy("tel",false).findAll();
        } catch (Exception e) {
            Log.e("DATA", "PhoneContactsDAO=>" + e.getMessage(), e);
        }
        return phoneContactList;
    }

    public static List<PhoneContact> getContactsByChar(DbManager db, String searchStr) {
        List<PhoneContact> phoneContactList = null;
        try {
            // Matches on three conditions joined by OR. For "Li" the query is name LIKE '%Li%' OR
            // tel LIKE '%Li%' OR spelling LIKE 'li%', where only spelling is a prefix match. A
            // null searchStr throws on toLowerCase, which is caught, and the method returns null.
            Selector<PhoneContact> selector = db.selector(PhoneContact.class)
                    .where(WhereBuilder.b("name", "LIKE", "%" + searchStr + "%"))
                    .or("tel", "LIKE", "%" + searchStr + "%")
                    .or("spelling","LIKE",searchStr.toLowerCase()+"%");
            phoneContactList = selector.findAll();
        } catch (Exception e) {
            Log.e("DATA", "PhoneContactsDAO=>" + e.getMessage(), e);
        }
        return phoneContactList;
    }

    public static void delFriendInfo(DbManager db,String oid){
        try {
            // A null or empty oid does nothing.
            if(!StringUtils.isEmpty(oid)){
                // The three statements below run one after another, not as one transaction. If a
                // later step fails, the earlier deletes stay applied.
                db.delete(MyFriend.class, WhereBuilder.b("oid", "=", oid));
                db.delete(Contact.class, WhereBuilder.b("oid", "=", oid));
                // Setting oid to null and isFriend to "N" takes the row out of the new-friends
                // filter, which requires a non-empty oid. It also makes the row match
                // getUnMatchContacts again.
                db.update(PhoneContact.class,WhereBuilder.b("oid","=",oid),
                        new KeyValue("isFriend","N"),new KeyValue("oid",null));
            }
        }catch (Exception ex){
            Log.e("DATA","NewFriendDAO=>" + ex.getMessage(), ex);
        }
    }


    //查询手机通讯录中是否有该电话的用户
    public static PhoneContact getPhoneContact(DbManager db,String tel){
        PhoneContact phoneContact = null;
        try {
            // An empty tel returns null without querying.
            if (!StringUtils.isEmpty(tel)){

                phoneContact = db.selector(PhoneContact.class).where(WhereBuilder.b("tel", "=", tel)).findFirst();
            }
        }catch (Exception ex){
            Log.e("DATA", "PhoneContactsDAO=>" + ex.getMessage(), ex);
        }
        return phoneContact;
    }

    public static void deletePhoneContact(DbManager db,String tel){
        try {
                // Deletes only rows that have both this tel and dType 3. Rows with the same tel
                // and any other dType remain.
                db.delete(PhoneContact.class,WhereBuilder.b("tel", "=", tel).and("dType","=",3));

        }catch (Exception ex){
            Log.e("DATA","PhoneContactsDAO=>" + ex.getMessage(), ex);
        }
    }

    public static void deleteContact(DbManager db) {
        try {
            // Removes every PhoneContact row. Failures are ignored silently.
            db.delete(PhoneContact.class);
        } catch (Exception ex) {

        }
    }
}
