package com.dalvadex.shangm.background;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.NewInviteDAO;
import com.dalvadex.shangm.db.PhoneContactsDAO;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.phonecontacts.PhoneContact;
import com.dalvadex.shangm.receiver.MessagePushReceiver;
import com.dalvadex.shangm.service.FriendsReceiveService;
import com.dalvadex.shangm.service.recommdFriendsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Friend-event pushes sync friends, friend requests and suggestions into the local store. */
@RunWith(RobolectricTestRunner.class)
public class FriendSyncTest {

	static void push(String type, String msg) {
		Bg.push(JPushInterface.ACTION_MESSAGE_RECEIVED, type, msg, null);
	}

	@Test
	public void friendPushesStoreRequestsFriendsAndSuggestions() throws Exception {
		Bg.start();
		String[] me = AppRunner.user("13800000001", "小李");
		String[] wang = AppRunner.user("13800000002", "老王");
		String[] zhang = AppRunner.user("13800000003", "小张");
		String[] li = AppRunner.user("13800000004", "阿丽");
		Bg.login("13800000001");
		Bg.run(FriendsReceiveService.class);

		AppRunner.api(wang[0], "/god/friend/838825", "oid", me[1], "ds", "我是老王");
		push(MessagePushReceiver.FRIEND_INVITE, wang[1]);
		Bg.run(FriendsReceiveService.class);
		assertEquals(1, NewInviteDAO.getNewInviteList(Bg.db()).size());
		assertEquals(wang[1], NewInviteDAO.getNewInviteList(Bg.db()).get(0).getOid());

		AppRunner.api(zhang[0], "/god/friend/qjFdScan", "fid", me[1]);
		push(MessagePushReceiver.FRIEND_ACCEPT, zhang[1]);
		Bg.run(FriendsReceiveService.class);
		Contact friend = ContactDao.getContactByOid(Bg.db(), zhang[1]);
		assertEquals("小张", friend.getNm());
		assertEquals("Y", friend.getSt());

		AppRunner.api(zhang[0], "/god/friend/652266", "oid", me[1]);
		push(MessagePushReceiver.FRIEND_DEL, zhang[1]);
		Bg.run(FriendsReceiveService.class);
		assertNull(ContactDao.getContactByOid(Bg.db(), zhang[1]));

		AppRunner.api(wang[0], "/god/group/193327", "oids", me[1] + "##" + li[1]);
		push(MessagePushReceiver.FRIEND_FIND, "");
		Bg.run(recommdFriendsService.class);
		PhoneContact suggested = PhoneContactsDAO.getPhoneContact(Bg.db(), "13800000004");
		assertNotNull(suggested);
		assertEquals("阿丽", suggested.getNm());
		assertEquals("N", suggested.getIsFriend());
		assertEquals("1", SyConfigDao.getData(Bg.db(), "RECOMMEND_FRIENDS"));
	}
}
