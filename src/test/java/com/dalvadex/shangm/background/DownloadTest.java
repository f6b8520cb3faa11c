package com.dalvadex.shangm.background;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.lib_breakpointdownload.FileInfo;
import com.dalvadex.lib_breakpointdownload.FileInfoDao;
import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.mssagefunc.file.OpenFileAct;
import com.dalvadex.shangm.model.MyFile;
import com.dalvadex.shangm.model.msg.GMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A file of a chat message downloads from the stand-in, stops when the screen is left and resumes where it stopped. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/** Stores a file in the stand-in's storage as a member's app uploads it; returns its URL. */
	static String publish(String token, String key, byte[] body) throws Exception {
		String sts = AppRunner.api(token, "/base/aliy/oss/gStsTk").get("securityToken").getAsString();
		String url = "http://127.0.0.1:" + AppRunner.PORT + "/files/" + key;
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		c.setRequestProperty("x-oss-security-token", sts);
		c.getOutputStream().write(body);
		assertTrue(c.getResponseCode() < 300);
		return url;
	}

	/** The screen a tap on a file message opens. */
	static Intent fileMessage(String gmid, String url, String size) {
		MyFile f = new MyFile();
		f.setGmid(gmid);
		f.setNm("报价单.pdf");
		f.setTp("pdf");
		f.setUrlName(url);
		f.setSize(size);
		return new Intent(Bg.app(), OpenFileAct.class).putExtra("file", f).putExtra("gMsg", new GMsg());
	}

	static FileInfo record(String gmid) {
		java.util.List<FileInfo> l = FileInfoDao.get(Bg.db(), gmid);
		return l == null || l.isEmpty() ? null : l.get(0);
	}

	@Test
	public void downloadStopsWhenLeftAndResumesToTheWholeFile() throws Exception {
		Bg.start();
		shadowOf(Bg.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		byte[] data = new byte[4 * 1024 * 1024];
		new Random(7).nextBytes(data);
		String url = publish(AppRunner.user("13800000002", "老王")[0], "quote.pdf", data);
		Intent open = fileMessage("9001", url, "4.0MB");

		ActivityController<OpenFileAct> first = Robolectric.buildActivity(OpenFileAct.class, open).setup();
		assertTrue(first.get().findViewById(R.id.iv_left).performClick());
		Bg.until("stopped", () -> record("9001") != null && "N".equals(record("9001").getFinished()));
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "9001.pdf");
		int kept = record("9001").getNow();
		assertTrue(kept > 0 && kept < data.length);
		assertEquals(kept, file.length());
		first.pause().stop().destroy();

		// What is on disk is kept: a mark put into it stays, the rest comes from the stand-in.
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			raf.write(~data[0]);
		}
		OpenFileAct again = Robolectric.buildActivity(OpenFileAct.class, open).setup().get();
		Bg.until("finished", () -> "Y".equals(record("9001").getFinished()));
		AppRunner.idle(300);
		byte[] got = Files.readAllBytes(file.toPath());
		assertEquals(data.length, got.length);
		assertEquals((byte) ~data[0], got[0]);
		assertArrayEquals(Arrays.copyOfRange(data, 1, data.length), Arrays.copyOfRange(got, 1, got.length));
		assertEquals(again.getString(R.string.tv_open_file), ((TextView) again.findViewById(R.id.tv_down)).getText().toString());
	}

	/** A finished file opens at once, with nothing fetched again; a server that cannot be reached reports the error. */
	@Test
	public void finishedFileOpensAtOnceAndUnreachableServerShowsTheError() throws Exception {
		Bg.start();
		shadowOf(Bg.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		String url = publish(AppRunner.user("13800000002", "老王")[0], "note.pdf", new byte[64 * 1024]);
		Intent open = fileMessage("9003", url, "64KB");
		Robolectric.buildActivity(OpenFileAct.class, open).setup();
		Bg.until("finished", () -> record("9003") != null && "Y".equals(record("9003").getFinished()));
		OpenFileAct again = Robolectric.buildActivity(OpenFileAct.class, open).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.tv_down).getVisibility());
		assertEquals(View.INVISIBLE, again.findViewById(R.id.rl_pb).getVisibility());

		Robolectric.buildActivity(OpenFileAct.class, fileMessage("9002", "http://127.0.0.1:1/files/none.pdf", "1.0MB")).setup();
		Bg.until("error", () -> "下载文档出错！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
