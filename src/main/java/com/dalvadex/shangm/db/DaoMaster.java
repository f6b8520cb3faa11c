/*
 * Drops database tables through an xUtils DbManager. One helper removes only the LoginResponse
 * table. The other removes the user, contact, friend, message, product, location, logging and
 * other data tables in a single pass. dropTable removes each table itself, not just its rows.
 * Tables of entities not listed, such as AppInfo or DoneAudio, are left untouched.
 */
package com.dalvadex.shangm.db;

import android.util.Log;

import com.dalvadex.shangm.model.TimeStamp;
import com.dalvadex.shangm.model.ad.AdData;
import com.dalvadex.shangm.model.address.Address;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.contacts.MyFriend;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.liveroom.LRoom;
import com.dalvadex.shangm.model.liveroom.LRoomTag;
import com.dalvadex.shangm.model.location.LocationData;
import com.dalvadex.shangm.model.logging.LogAction;
import com.dalvadex.shangm.model.logging.LogLiving;
import com.dalvadex.shangm.model.logging.LogStat;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.AGoMsg;
import com.dalvadex.shangm.model.msg.DraftMsg;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.GMsgBest;
import com.dalvadex.shangm.model.msg.MyTsGMsg;
import com.dalvadex.shangm.model.msg.SGoMsg;
import com.dalvadex.shangm.model.msg.TsRp;
import com.dalvadex.shangm.model.pdu.MyPdu;
import com.dalvadex.shangm.model.pdu.PduBookLink;
import com.dalvadex.shangm.model.pdu.PublishedPdu;
import com.dalvadex.shangm.model.pdu.SharePdu;
import com.dalvadex.shangm.model.pesonIntr.PersonIntr;
import com.dalvadex.shangm.model.phonecontacts.NewInvite;
import com.dalvadex.shangm.model.phonecontacts.PhoneContact;
import com.dalvadex.shangm.model.vote.VoteInterval;
import com.dalvadex.shangm.model.vote.VoteMsg;

import org.xutils.DbManager;

public class DaoMaster {

    /**
     * Kept separate from deleteDataTable, so the LoginResponse table can be cleared on its own,
     * and deleteDataTable leaves it in place.
     */
    public static void deleteLoginTable(DbManager dao) {
        try {
            dao.dropTable(LoginResponse.class);
        } catch (Exception e) {
            Log.e("deleteLoginTable","",e);
        }
    }

    /**
     * All drops share one try block. If any dropTable throws, the tables listed after it are left
     * in place and only that single error is logged, so the order decides which tables survive a
     * failure.
     */
    public static void deleteDataTable(DbManager dao) {
        try {
            dao.dropTable(LoginUser.class);//用户
            dao.dropTable(Contact.class);//联系人
            dao.dropTable(MyFriend.class);
            dao.dropTable(TimeStamp.class);

            dao.dropTable(SyLR.class);//群列表数据
            dao.dropTable(GMsg.class);//好友和群聊天消息

            dao.dropTable(SharePdu.class);//推荐商品列表
            dao.dropTable(MyPdu.class);
            dao.dropTable(PduBookLink.class);
            dao.dropTable(TsRp.class);
            dao.dropTable(SGoMsg.class);
            dao.dropTable(AGoMsg.class);
            dao.dropTable(PersonIntr.class);
            dao.dropTable(PhoneContact.class);//手机通讯录
            dao.dropTable(NewInvite.class);//邀请通讯录

            dao.dropTable(PublishedPdu.class);
            dao.dropTable(AdData.class);
            dao.dropTable(LocationData.class);
            dao.dropTable(LRoomTag.class);//直播话题

            dao.dropTable(DraftMsg.class);//草稿消息
            dao.dropTable(VoteMsg.class);
            dao.dropTable(MyTsGMsg.class);

            dao.dropTable(LogLiving.class);
            dao.dropTable(LogStat.class);
            dao.dropTable(VoteInterval.class);
            dao.dropTable(GMsgBest.class);

            dao.dropTable(LogAction.class);
            dao.dropTable(Address.class);//地址
            dao.dropTable(LRoom.class);//直播讨论
            dao.dropTable(SyGoods.class);//商品列表
        } catch (Exception e) {
            Log.e("deleteDataTable","",e);
        }
    }
}
