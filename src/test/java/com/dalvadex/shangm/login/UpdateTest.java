package com.dalvadex.shangm.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.WelcomeAct;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.app.DownloadAppService;
import com.dalvadex.shangm.db.SyConfigDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A newer version in the store is offered on home, downloaded and handed to the package installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private static final String APK_TYPE = "application/vnd.android.package-archive";

	@Before
	public void device() throws Exception {
		Steps.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(Steps.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	private static Dialog updateOffer() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView t = d.findViewById(R.id.tv_content);
			if (d.isShowing() && t != null && t.getText().toString().startsWith(Steps.app().getString(R.string.lb_new_version))) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		byte[] apk = new byte[40 * 1024];
		Arrays.fill(apk, (byte) 7);
		BackendServer.publishVersion(2, "1.0.1", "修复了登录", apk);
		try {
			Robolectric.buildActivity(WelcomeAct.class).setup();
			Steps.await(FollowAct.class);
			Steps.until("update offer", 15000, () -> updateOffer() != null);
			assertTrue(((TextView) updateOffer().findViewById(R.id.tv_content)).getText().toString().contains("1.0.1"));
			updateOffer().findViewById(R.id.tv_sure).performClick();

			Steps.until("installer", 15000, () -> shadowOf(Steps.app()).peekNextStartedActivity() != null
					&& Intent.ACTION_VIEW.equals(shadowOf(Steps.app()).peekNextStartedActivity().getAction()));
			Intent install = shadowOf(Steps.app()).getNextStartedActivity();
			assertEquals(APK_TYPE, install.getType());
			File file = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/"
					+ Steps.app().getPackageName() + "_1.0.1.apk");
			assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		} finally {
			BackendServer.publishVersion(1, "1.0.0", "", new byte[0]);
		}
	}

	@Test
	public void sameVersionIsNotOfferedAndAFailedDownloadInstallsNothing() throws Exception {
		Robolectric.buildActivity(WelcomeAct.class).setup();
		Activity home = Steps.await(FollowAct.class);
		AppRunner.idle(4000);
		assertNull(updateOffer());
		assertNull(SyConfigDao.getData(Steps.app().db, "UPD_VER"));

		ProgressDialog pd = new ProgressDialog(home);
		pd.show();
		new DownloadAppService("9.9.9", home, pd).execute();
		Steps.until("download failure", 15000, () -> !pd.isShowing());
		assertEquals(home.getString(R.string.msg_err_1000), ShadowToast.getTextOfLatestToast());
		assertNull(Steps.nextActivity());
	}
}
