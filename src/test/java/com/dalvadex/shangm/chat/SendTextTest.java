package com.dalvadex.shangm.chat;

import android.app.Activity;
import android.widget.EditText;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.TextToast;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.mssagefunc.atperson.AtPersonAct;
import com.dalvadex.shangm.model.contacts.Contact;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sending a text message. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextToast.class)
public class SendTextTest {

	/** Text with an emoji and an @-mention picked in AtPersonAct is stored by the stand-in and shown once. */
	@Test
	public void sendsTextWithEmojiAndMention() throws Exception {
		AppRunner.startBackend();
		Activity home = ChatRun.login("小李");
		Object wang = AppRunner.newUser("老王");
		String gno = ChatRun.newGroup("20", ChatRun.me(), "茶友群", wang);
		GroupChatAct chat = ChatRun.open(home, gno);

		((EditText) chat.findViewById(R.id.et_content)).setText("今晚喝茶😀@");
		AppRunner.idle(500);
		Activity pick = ChatRun.start(AtPersonAct.class);
		AppRunner.idle(1500);
		ChatRun.tagged(pick.getWindow().getDecorView(), t -> t instanceof Contact && "老王".equals(((Contact) t).getNm())).performClick();
		AppRunner.idle(500);
		assertEquals("今晚喝茶😀@老王 ", ((EditText) chat.findViewById(R.id.et_content)).getText().toString());
		chat.findViewById(R.id.tv_send_text).performClick();
		AppRunner.idle(1500);

		List<Object> stored = ChatRun.msgs(gno);
		assertEquals(1, stored.size());
		JSONObject text = new JSONObject((String) AppRunner.get(stored.get(0), "msg"));
		assertEquals("今晚喝茶😀@老王", text.getString("text"));
		assertEquals(AppRunner.get(wang, "oid"), text.getString("aoid"));
		assertEquals(1, chat.msgs.size());
		assertEquals(AppRunner.get(stored.get(0), "gmid"), chat.msgs.get(0).getGmid());
		assertTrue(AppRunner.texts(chat).contains("今晚喝茶😀@老王"));

		// The mention was for that message only: the next plain one is addressed to no one.
		((EditText) chat.findViewById(R.id.et_content)).setText("我开车接大家");
		chat.findViewById(R.id.tv_send_text).performClick();
		AppRunner.idle(1500);
		stored = ChatRun.msgs(gno);
		assertEquals(2, stored.size());
		JSONObject plain = new JSONObject((String) AppRunner.get(stored.get(1), "msg"));
		assertEquals("我开车接大家", plain.getString("text"));
		assertTrue(plain.isNull("aoid"));
	}

	/** Blank text is not sent; text left in the box is there again on the next visit. */
	@Test
	public void refusesBlankTextAndKeepsDraft() throws Exception {
		AppRunner.startBackend();
		Activity home = ChatRun.login("小李");
		String gno = ChatRun.newGroup("20", AppRunner.newUser("老王"), "茶友群", ChatRun.me());
		GroupChatAct chat = ChatRun.open(home, gno);
		EditText box = chat.findViewById(R.id.et_content);
		box.setText("   ");
		chat.findViewById(R.id.tv_send_text).performClick();
		AppRunner.idle(1000);
		assertEquals("请输入文本", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ChatRun.msgs(gno).size());

		box.setText("明天见");
		chat.finish();
		AppRunner.idle(300);
		GroupChatAct again = ChatRun.open(home, gno);
		assertEquals("明天见", ((EditText) again.findViewById(R.id.et_content)).getText().toString());
	}
}
