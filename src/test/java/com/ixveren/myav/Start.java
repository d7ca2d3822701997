package com.ixveren.myav;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as a user would and shows its first screen: mvn test -Dtest=Start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// The country/trial lookup is the licence stand-in in stubs/licence, on 127.0.0.1: it ends the trial.
		MyAV.countryHost = new licence.LicenceServer().start(0).host();
		// The cable provider's account server is the stand-in in stubs/account, on 127.0.0.1.
		MyAV.accountServer = "http://127.0.0.1:" + new account.AccountServer(new File("stubs/account/files")).start(0).port();
		MyAV.broadcastAddress = MyAV.ssdpAddress = MyAV.beaconAddress = MyAV.mdnsAddress = MyAV.orviboServer = MyAV.lanBroadcast = "127.0.0.1";
		MyAV activity = Robolectric.buildActivity(MyAV.class).create().start().resume().visible().get();
		long end = System.currentTimeMillis() + Long.getLong("start.seconds", 15) * 1000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("== on screen ==");
		printTexts(root);
		// A popup (the trial-over offers) has its own window, drawn over the screen from its top.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			System.out.println("== popup ==");
			printTexts(popup.getContentView());
		}
		Bitmap bm = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		root.draw(canvas);
		if (popup != null && popup.isShowing()) {
			popup.getContentView().draw(canvas);
		}
		new File("target/screens").mkdirs();
		try (FileOutputStream o = new FileOutputStream("target/screens/start.png")) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("== screen written to target/screens/start.png ==");
	}

	private static void printTexts(View v) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
