package com.dalvadex.shangm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalvadex.shangm.act.WelcomeAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertNotNull;

/**
 * The start: runs the app as a device would (MyApp, then the launcher WelcomeAct), follows its
 * route, prints the screen that it lands on and saves a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppRunner.startBackend();
		Activity screen = Robolectric.buildActivity(WelcomeAct.class).setup().get();
		for (Activity next = screen; next != null; next = AppRunner.startNext()) {
			screen = next;
			AppRunner.idle(2000);
		}
		System.out.println("Screen: " + screen.getClass().getName());
		System.out.println("Texts: " + AppRunner.texts(screen));
		View root = screen.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start-screen.png");
		assertNotNull(screen);
	}
}
