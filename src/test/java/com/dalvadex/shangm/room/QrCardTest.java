package com.dalvadex.shangm.room;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.ChatAct;
import com.dalvadex.shangm.act.chat.setting.LiveRoomQcCodeAct;
import com.dalvadex.shangm.act.chat.setting.gpsetting.GpQcCodeAct;
import com.dalvadex.shangm.act.chat.setting.gpsetting.GpSettingAct;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertTrue;

/** The QR cards of a group and of a live room carry their number and are saved as pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCardTest {
	@Test
	public void groupAndRoomCardsShowTheirCodeAndSave() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13700000061", "小李");
		String[] wang = AppRunner.user("13700000062", "老王");
		String gno = AppRunner.api(me[0], "/god/group/193327", "oids", wang[1]).get("gno").getAsString();
		String room = Rig.room(me[0], "小李的水果直播间欢迎光临");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		FollowAct home = Rig.login("13700000061");
		GpSettingAct settings = (GpSettingAct) Rig.settings(home, "小李、老王", GpSettingAct.class);
		Rig.click(settings, R.id.ll_gp_qc);
		assertCardSaves(Rig.await(GpQcCodeAct.class), gno);
		settings.finish();

		Rig.clickText(home, "小李的水果直播间欢迎光临");
		ChatAct chat = (ChatAct) Rig.await(ChatAct.class);
		Rig.click(chat, R.id.iv_code);
		assertCardSaves(Rig.await(LiveRoomQcCodeAct.class), room);
	}

	private static void assertCardSaves(Activity card, String gno) throws Exception {
		assertTrue(decode(((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_qc_code)).getDrawable()).getBitmap()).contains("/g/" + gno));
		Rig.click(card, R.id.tv_right);
		String toast = ShadowToast.getTextOfLatestToast();
		File saved = new File(toast.substring(toast.indexOf('/')).trim());
		try (FileInputStream in = new FileInputStream(saved)) {
			assertTrue(toast, decode(BitmapFactory.decodeStream(in)).contains("/g/" + gno));
		}
	}

	private static String decode(Bitmap b) throws Exception {
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))))
				.getText();
	}
}
