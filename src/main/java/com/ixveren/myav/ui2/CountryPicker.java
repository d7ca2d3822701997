/*
 * Builds the country popup on the UI thread, with sizes taken from the screen dimensions. A
 * heading sits above a table that holds three choices per row. Both sit in a ScrollView laid over
 * a rounded rectangle. The result replaces any popup already showing in the shared
 * MyAV.popupWindow.
 */
package com.ixveren.myav.ui2;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.buttons.listeners.ButtonActionHandler;
import com.ixveren.myav.buttons.listeners.PopupDismissListener;
import com.ixveren.myav.buttons.listeners.TouchFeedbackHolder;
import com.ixveren.myav.lighting.widget.RoundRectView;
import com.ixveren.myav.util.AssetFileChecker;

import java.util.Locale;

/**
 * Popup of the countries that have a channel database (<cc>_channels.db asset) or a flag
 * (country_xx drawable), three to a row. Each choice is
 * tagged CHANGECOUNTRY-<CODE> with the device index as content description, so the button
 * handler stores the code and installs that country's channel database.
 */
public class CountryPicker {

	/**
	 * The display order follows this array. Each code must match, in lower case, a country_xx
	 * drawable or an xx_channels.db asset, or it is skipped.
	 */
	static final String[] COUNTRIES = {"AT", "AU", "BE", "BR", "CA", "CH", "DE", "DK", "ES", "FR",
			"GB", "IT", "NL", "NO", "NZ", "PL", "PT", "SE", "US"};

	public void showCountryPicker(final Activity activity, final Context context, final int deviceIndex) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MyAV.authDialogState = 1;
				// The popup is 90% of the screen width when density2 is below 1, and 70%
				// otherwise. For example, screenWidth 1080 with density2 2 gives pw 756 and cell
				// 226.
				int pw = (int) (MyAV.screenWidth * (MyAV.density2 < 1 ? 0.90 : 0.70));
				int ph = (int) (MyAV.screenHeight * 0.85);
				// Each cell is 30% of the popup, so three cells fill 90% of its width.
				int cell = (int) (pw * 0.30);

				LinearLayout body = new LinearLayout(context);
				body.setOrientation(LinearLayout.VERTICAL);
				body.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				TextView msg = new TextView(context);
				msg.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
				msg.setTextColor(0xFFFFFFFF);
				msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight * 0.038));
				msg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				msg.setText("Select your country" + (MyAV.countryCode != null ? " (" + MyAV.countryCode + ")" : ""));
				body.addView(msg);

				TableLayout tl = new TableLayout(context);
				tl.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				TableRow row = null;
				int shown = 0;
				for (int i = 0; i < COUNTRIES.length; i++) {
					String code = COUNTRIES[i];
					// getIdentifier returns 0 when the drawable does not exist.
					int flag = context.getResources().getIdentifier("country_" + code.toLowerCase(Locale.US), "drawable", context.getPackageName());
					if (flag == 0 && !new AssetFileChecker().exists(context, code.toLowerCase(Locale.US) + "_channels.db")) {
						continue;
					}
					// shown counts only listed countries, so a row starts with every third one.
					// The first listed country always creates a row, so row is never null at the
					// addView call below.
					if (shown++ % 3 == 0) {
						row = new TableRow(context);
						row.setGravity(Gravity.CENTER);
						tl.addView(row);
					}
					LinearLayout choice = new LinearLayout(context);
					choice.setOrientation(LinearLayout.VERTICAL);
					choice.setGravity(Gravity.CENTER);
					choice.setPadding(8, 8, 8, 8);
					// equalsIgnoreCase returns false for a null countryCode, so then no cell is
					// highlighted.
					choice.setBackgroundColor(code.equalsIgnoreCase(MyAV.countryCode) ? 0x40FFFFFF : 0x00000000);
					if (flag != 0) {
						ImageView iv = new ImageView(context);
						iv.setImageResource(flag);
						iv.setAdjustViewBounds(true);
						// The flag box is 60% by 40% of the cell. For example, cell 226 gives 135
						// by 90 pixels.
						iv.setLayoutParams(new LinearLayout.LayoutParams((int) (cell * 0.6), (int) (cell * 0.4)));
						choice.addView(iv);
					}
					TextView name = new TextView(context);
					// The name is shown in the device's default locale.
					name.setText(new Locale("", code).getDisplayCountry());
					name.setTextColor(0xFFFFFFFF);
					name.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
					name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight * 0.024));
					name.setGravity(Gravity.CENTER);
					choice.addView(name);
					choice.setOnTouchListener(new TouchFeedbackHolder().touchListener);
					// The click handler reads this tag and the content description to know the
					// country and the device.
					choice.setTag("CHANGECOUNTRY-" + code);
					choice.setContentDescription("" + deviceIndex);
					choice.setOnClickListener(new ButtonActionHandler().clickListener);
					choice.setLayoutParams(new TableRow.LayoutParams(cell, TableRow.LayoutParams.WRAP_CONTENT));
					row.addView(choice);
				}
				body.addView(tl);

				ScrollView scroll = new ScrollView(context);
				scroll.addView(body);
				RelativeLayout layout = new RelativeLayout(context);
				layout.addView(new RoundRectView(context, 0, 227, -8355712,
						(int) (MyAV.screenHeight * 0.045), (int) (MyAV.screenHeight * 0.045), pw, ph, 0));
				layout.addView(scroll, new RelativeLayout.LayoutParams(-1, -1));

				// Any popup already showing is dismissed before the shared reference is
				// overwritten, so it cannot be left open without a handle.
				if (MyAV.popupWindow != null && MyAV.popupWindow.isShowing()) MyAV.popupWindow.dismiss();
				MyAV.popupWindow = new PopupWindow(context);
				MyAV.popupWindow.setOutsideTouchable(true);
				MyAV.popupWindow.setTouchable(true);
				MyAV.popupWindow.setFocusable(true);
				// The transparent background lets only the rounded rectangle show around the
				// content.
				MyAV.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				MyAV.popupWindow.setWidth(pw);
				MyAV.popupWindow.setHeight(ph);
				MyAV.popupWindow.setContentView(layout);
				MyAV.popupWindow.setOnDismissListener(new PopupDismissListener());
				MyAV.popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			}
		});
	}
}
