/*
 * Changes settings through the Settings panels of a MyAV with one hand-added receiver. Each change
 * is checked on screen and in MyAV's static state, then checked again after Runs.restart.
 * startWithReceiver gives each test that starting point. pick drives the colour picker, and
 * checkBox and texts read the settings panel's views by their text.
 */
package com.ixveren.myav.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.Runs;
import com.ixveren.myav.ui.dialog.ColourPicker2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class SettingsTest {
	/**
	 * Among the views whose text contains the label, returns the first CheckBox and skips matching
	 * views of other kinds. Fails when there is none.
	 */
	private static CheckBox checkBox(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v instanceof CheckBox) {
				return (CheckBox) v;
			}
		}
		throw new AssertionError("no check box " + text);
	}

	/**
	 * A TextView gives its text and a newline, and a ViewGroup gives its children's texts in
	 * order. Any other view gives an empty string.
	 */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** The first start, a receiver added by hand, and the app started again with it. */
	private static ActivityController<MyAV> startWithReceiver() throws Exception {
		ActivityController<MyAV> c = Runs.start();
		Runs.waitFor(c.get(), "MANIP");
		Runs.addDevice(c.get(), "uuid:avr", "127.0.0.1", "AVR", "AVRX1000", "00:11:22:33:44:55", "0", "YMANIP");
		// After the restart, the receiver added on the first start is the loaded device.
		return Runs.restart(c);
	}

	/** Opens this picker from Settings > Display, taps it in its shades area, then its Update button: the colour picked. */
	private static String pick(MyAV a, String tile, String update) throws Exception {
		Runs.click(a, "SETTINGS-MYAV");
		Runs.click(a, "SETTINGS-ADV");
		Runs.click(a, "DISPLAY");
		Runs.click(a, tile);
		View picker = null;
		long end = System.currentTimeMillis() + 10000;
		// Waits until the picker exists and has been laid out, because the touch point below is
		// taken from its width and height.
		while ((picker == null || picker.getHeight() == 0) && System.currentTimeMillis() < end) {
			Runs.idleFor(100);
			ArrayList<View> all = new ArrayList<View>();
			all.add(a.getWindow().getDecorView());
			// The list grows while it is walked, so every descendant of the decor view is visited
			// once, breadth first; the last picker found wins.
			for (int i = 0; i < all.size(); i++) {
				if (all.get(i) instanceof ColourPicker2.ColourPickerView) {
					picker = all.get(i);
				}
				for (int j = 0; all.get(i) instanceof ViewGroup && j < ((ViewGroup) all.get(i)).getChildCount(); j++) {
					all.add(((ViewGroup) all.get(i)).getChildAt(j));
				}
			}
		}
		long t = SystemClock.uptimeMillis();
		// Touches half the width across and three quarters of the height down.
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, picker.getWidth() / 2, picker.getHeight() * 3 / 4, 0));
		Runs.click(a, update);
		// The colour picked is read back from AppState.deviceAddress.
		return AppState.deviceAddress;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void buttonAndBackgroundColoursPickedShowOnTheRemoteAfterARestart() throws Exception {
		ActivityController<MyAV> c = startWithReceiver();
		String button = pick(c.get(), "BUTTONCOLOUR", "CBUTTONCOLOURHANGE");
		c = Runs.restart(c);
		String background = pick(c.get(), "BACKGROUNDCOLOUR", "CHANGEBACKGROUNDCOLOUR");
		c = Runs.restart(c);
		MyAV a = c.get();
		View mute = Runs.waitFor(a, "MUTE");
		// Each colour must be six-digit hex and differ from the listed values, so a tap that
		// picked nothing fails.
		assertTrue(button, button.matches("#[0-9A-Fa-f]{6}") && !button.equals("#6C7876") && !button.equals("#FFFFFF"));
		assertTrue(background, background.matches("#[0-9A-Fa-f]{6}") && !background.equals("#000000") && !background.equals("#FFFFFF"));
		// The button colour must appear as a MULTIPLY filter on the MUTE key's background, and the
		// background colour on the view with id 50111.
		assertEquals(new PorterDuffColorFilter(Color.parseColor(button), PorterDuff.Mode.MULTIPLY), mute.getBackground().getColorFilter());
		assertEquals(Color.parseColor(background), ((ColorDrawable) a.findViewById(50111).getBackground()).getColor());
		Runs.stop(c);
		Runs.reset();
	}

	@Test
	public void settingsChangedInTheirPanelsTakeEffectAndSurviveARestart() throws Exception {
		ActivityController<MyAV> c = startWithReceiver();
		MyAV a = c.get();
		Runs.click(a, "SETTINGS-MYAV");
		Runs.click(a, "SETTINGS-ADV");

		// DEVICE: a manually added device's address
		((EditText) a.findViewById(60004)).setText("2");
		Runs.click(a, "UPDATEIP");
		assertEquals("127.0.0.2", MyAV.deviceTable[0][3]);

		Runs.click(a, "SETTINGS-MYAV");
		Runs.click(a, "SETTINGS-ADV");
		Runs.click(a, "DISPLAY");
		Runs.click(a, "DISCOL-#22E468");
		assertEquals(Color.parseColor("#22E468"), ((TextView) a.findViewById(60707)).getCurrentTextColor());
		// The box is ticked and then cleared, so the flag must end off and stay off after the
		// restart.
		checkBox(a.findViewById(50050), "Keep the screen on").performClick();
		checkBox(a.findViewById(50050), "Keep the screen on").performClick();
		assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		checkBox(a.findViewById(50050), "slider").performClick();
		assertEquals("Y", MyAV.deviceTable[0][44]);

		Runs.click(a, "GENERAL");
		checkBox(a.findViewById(50050), "Wi-Fi").performClick();
		checkBox(a.findViewById(50050), "Vibrate").performClick();
		Runs.click(a, "UPNPSEARCH-15");
		Runs.click(a, "MDNSSEARCH-1");
		Runs.click(a, "ABOUT");
		// The About panel's texts must include the changed address.
		assertTrue(texts(a.findViewById(50050)), texts(a.findViewById(50050)).contains("127.0.0.2"));

		Runs.click(a, "DISPLAY");
		Runs.click(a, "CHANGEBUTTONSTYLE-1");
		Runs.click(a, "PWON");
		assertTrue("haptic", shadowOf(MyAV.vibrator).isVibrating());

		WifiManager wifi = (WifiManager) a.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched off before the restart. After it, Wi-Fi must still be off and the
		// Wi-Fi box must read unchecked.
		wifi.setWifiEnabled(false);
		Runs.idleFor(1000);
		c = Runs.restart(c);
		a = c.get();
		Runs.waitFor(a, "SETTINGS-MYAV");
		// The display colour picked before the restart must colour the view with id 50027.
		assertEquals(Color.parseColor("#22E468"), ((TextView) a.findViewById(50027)).getCurrentTextColor());
		assertEquals("1", MyAV.deviceTable[0][37]);
		assertEquals("Y", MyAV.deviceTable[0][44]);
		assertEquals("127.0.0.2", MyAV.deviceTable[0][3]);
		assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertFalse("Wi-Fi left off", wifi.isWifiEnabled());
		assertEquals(2, MyAV.hapticOn);

		Runs.click(a, "SETTINGS-MYAV");
		Runs.click(a, "SETTINGS-ADV");
		Runs.click(a, "GENERAL");
		assertFalse(checkBox(a.findViewById(50050), "Wi-Fi").isChecked());
		assertTrue(checkBox(a.findViewById(50050), "Vibrate").isChecked());
		assertTrue(((RadioButton) Runs.waitFor(a, "UPNPSEARCH-15")).isChecked());
		assertTrue(((RadioButton) Runs.waitFor(a, "MDNSSEARCH-1")).isChecked());

		Runs.click(a, "DISPLAY");
		assertFalse(checkBox(a.findViewById(50050), "Keep the screen on").isChecked());
		assertTrue(checkBox(a.findViewById(50050), "slider").isChecked());
		// ROTATE-2 must request sensor landscape orientation.
		Runs.click(a, "ROTATE-2");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
		Runs.stop(c);
		Runs.reset();
	}
}
