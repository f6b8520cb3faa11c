package com.dalvadex.shangm.contacts;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.contact.addfriend.AddFriendsAct;
import com.dalvadex.shangm.act.contact.addfriend.MyCodeAct;
import com.dalvadex.shangm.db.UserProfileDao;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My QR card (from "add friends") carries my card link and is saved as a picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCodeTest {
	@Test
	public void showsMyCardCodeAndSavesIt() throws Exception {
		AppRunner.startBackend();
		AppRunner.user("13840000101", "叶青");
		Run.login("13840000101");
		String bno = UserProfileDao.getLoginUserInfo(Run.db()).getBno();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		AddFriendsAct add = Robolectric.buildActivity(AddFriendsAct.class).setup().get();
		Run.click(add, R.id.iv_my_code);
		MyCodeAct code = (MyCodeAct) Run.await(MyCodeAct.class);
		AppRunner.idle(500);
		assertEquals("叶青", Run.text(code, R.id.tv_user_name));
		Bitmap qr = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_my_code)).getDrawable()).getBitmap();
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
		assertEquals("http://127.0.0.1:" + AppRunner.PORT + "/god/card/p/" + bno, text);

		// The device's storage: mounted, with room to spare.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		Run.click(code, R.id.tv_right);
		String saved = Run.toast().replace("图片已保存到", "");
		assertTrue(Run.toast(), saved.startsWith(Environment.getExternalStorageDirectory() + "/DCIM/Camera/") && new File(saved).length() > 0);
	}
}
