package com.dalvadex.shangm.msgfunc;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.lib_breakpointdownload.FileInfo;
import com.dalvadex.lib_breakpointdownload.FileInfoDao;
import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.mssagefunc.file.OpenFileAct;
import com.dalvadex.shangm.act.chat.viewholder.FileMessageView;
import com.dalvadex.shangm.act.share.ShareForPullAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A shared file opened, downloaded (with resume), opened in a viewer and shared. */
@RunWith(RobolectricTestRunner.class)
public class FileTest {

	/** A file message opens OpenFileAct, which downloads it and then offers to open it (a viewer) or share it. */
	@Test
	public void downloadsOpensAndSharesFile() throws Exception {
		AppRunner.startBackend();
		publicFolders();
		Activity login = Func.login("老李");
		Object wang = AppRunner.newUser("老王");
		String gno = Func.group("20", Func.me(), "茶友群", wang);
		byte[] body = content(300 * 1024);
		postFile(wang, gno, body);
		GroupChatAct chat = Func.open(login, gno);
		FileMessageView row = null;
		for (RecyclerView.ViewHolder h : Func.rows(chat)) {
			if (h instanceof FileMessageView) {
				row = (FileMessageView) h;
			}
		}
		assertNotNull("no file row", row);
		assertTrue(AppRunner.texts(chat).toString(), AppRunner.texts(chat).contains("茶叶手册.pdf"));
		assertTrue(row.itemView.findViewById(R.id.ll_left_item).performClick());
		OpenFileAct open = (OpenFileAct) Func.await(OpenFileAct.class);
		TextView down = open.findViewById(R.id.tv_down);
		Func.until("downloaded", 15000, () -> down.getVisibility() == View.VISIBLE
				&& Func.str(R.string.tv_open_file).equals(down.getText().toString()));
		assertArrayEquals(body, Files.readAllBytes(downloaded(Func.lastMsg(gno)).toPath()));

		Func.next();
		Func.click(open, R.id.tv_down);
		Intent view = Func.next();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		Func.click(open, R.id.iv_right);
		Intent share = Func.awaitIntent(ShareForPullAct.class);
		assertEquals("SHARE_TYPE_MSG", share.getStringExtra("type"));
	}

	/** A download that was paused half way carries on from where it is kept and ends with the whole file. */
	@Test
	public void resumesPausedDownload() throws Exception {
		String gmid = resume(content(200 * 1024), 100 * 1024);
		assertEquals("Y", FileInfoDao.get(Func.db(), gmid).get(0).getFinished());
	}

	/** A download paused just after its last chunk is resumed to a file equal to the stored one, not a longer one. */
	@Test
	public void resumesDownloadPausedAtItsEnd() throws Exception {
		resume(content(64 * 1024), 64 * 1024);
	}

	/**
	 * Opens, from the group chat, a file that 老王 shared and whose download was paused with its first kept bytes
	 * stored, waits until the screen shows it downloaded and checks that the file equals body; returns its gmid.
	 */
	private static String resume(byte[] body, int kept) throws Exception {
		AppRunner.startBackend();
		publicFolders();
		Activity login = Func.login("老李");
		Object wang = AppRunner.newUser("老王");
		String gno = Func.group("20", Func.me(), "茶友群", wang);
		String url = postFile(wang, gno, body);
		String gmid = AppRunner.get(Func.lastMsg(gno), "gmid");
		FileInfo paused = new FileInfo();
		paused.setGmid(gmid);
		paused.setUrl(url);
		FileInfoDao.insert(Func.db(), paused);
		FileInfoDao.updateNow(Func.db(), gmid, kept);
		FileInfoDao.updateFinished(Func.db(), gmid, "N");
		File part = downloaded(Func.lastMsg(gno));
		part.getParentFile().mkdirs();
		Files.write(part.toPath(), Arrays.copyOf(body, kept));

		GroupChatAct chat = Func.open(login, gno);
		for (RecyclerView.ViewHolder h : Func.rows(chat)) {
			if (h instanceof FileMessageView) {
				assertTrue(h.itemView.findViewById(R.id.ll_left_item).performClick());
			}
		}
		OpenFileAct open = (OpenFileAct) Func.await(OpenFileAct.class);
		TextView down = open.findViewById(R.id.tv_down);
		Func.until("downloaded", 15000, () -> Func.str(R.string.tv_open_file).equals(down.getText().toString()));
		assertArrayEquals(body, Files.readAllBytes(part.toPath()));
		return gmid;
	}

	/**
	 * On a device the public Download folder lies under external storage, where the app's FileProvider
	 * roots its "external" paths; the host keeps the first test's external folder (AppRunner), so
	 * external storage is put back over this test's public folders.
	 */
	private static void publicFolders() {
		File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
				android.support.v4.content.FileProvider.class, "sCache")).clear();
	}

	private static byte[] content(int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			b[i] = (byte) (i * 31 + i / 1024);
		}
		return b;
	}

	/** 老王's file message: the file stored in the stand-in's storage; returns its URL. */
	private static String postFile(Object wang, String gno, byte[] body) throws Exception {
		String url = Func.publish(wang, "manual.pdf", body, "application/pdf");
		AppRunner.call("post", wang, AppRunner.call("group", gno), "300", "{\"nm\":\"茶叶手册.pdf\",\"tp\":\"pdf\",\"urlName\":\"" + url
				+ "\",\"size\":\"" + (body.length / 1024) + "KB\",\"icon\":\"\"}");
		return url;
	}

	/** Where the download of a file message is kept on this device. */
	private static File downloaded(Object msg) throws Exception {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), AppRunner.get(msg, "gmid") + ".pdf");
	}
}
