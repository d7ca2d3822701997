/*
 * Replaces the main layout's content with a device-selection screen: a header row with back and
 * home buttons around a prompt, above a scrollable grid of round device buttons. Each grid button
 * and its label are read from columns of a string table in MyAV, using pendingRows when it is set
 * and deviceRows otherwise. Clicks on grid buttons go to a new DeviceSetupListener, with the
 * control type folded into the button's "TYPE%%" argument. Sizes are fractions of screen height
 * and width, with a separate set of values when density2 is below 1.
 */
package com.ixveren.myav.devicesetup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.buttons.listeners.ButtonActionHandler;
import com.ixveren.myav.lighting.widget.ButtonBuilder;
import com.ixveren.myav_harman_trial.R;

public class DeviceListScreen {

	public void showDeviceList(final Activity activity, final Context context,
			final int hControlType) {
		int y = (int) (MyAV.screenHeight);
		// -----ADD THE DEVICE SELECTION MENU SCREEN-----
		int cellSize = 0;

		if (MyAV.density2 < 1.5) {
			cellSize = (int) (MyAV.screenHeight);
		}

		if (MyAV.density2 < 1.0) {
			cellSize = (int) (MyAV.screenHeight);
		}

		// Shared navigation state is updated before any view is built; each call deepens menuDepth
		// by one.
		MyAV.authDialogState = 1;
		MyAV.menuDepth = MyAV.menuDepth + 1;
		final RelativeLayout mainLayout = ((RelativeLayout) (activity
				.findViewById(R.id.main)));
		// Clears the current screen without requesting a layout pass; the new root is added right
		// after.
		mainLayout.removeAllViewsInLayout();

		LinearLayout conf2 = new LinearLayout(context);

		conf2.setOrientation(LinearLayout.VERTICAL);
		conf2.setBackgroundColor(0xffDEDCDC);

		// The root id depends on the source table: 50051 for deviceRows, 50058 when pendingRows is
		// set.
		conf2.setId(50051);
		if (MyAV.pendingRows != null) {
			conf2.setId(50058);
		}
		conf2.setLayoutParams(new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mainLayout.addView(conf2);

		ScrollView scroller = new ScrollView(context);

		LinearLayout row7 = new LinearLayout(context);// Layout holding the device grid
		row7.setLayoutParams(new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		row7.setOrientation(LinearLayout.VERTICAL);
		row7.setBackgroundColor(0xff727272);

		// ------------MENUTITLE-----------BACK--START--------------
		{

			LinearLayout menuItem = new LinearLayout(context);// Parent layout that will host the menu button
			menuItem.setOrientation(LinearLayout.HORIZONTAL);

			// Header row height is 8% of screen height, or 6% when density2 is below 1, e.g. 800
			// px gives 64 px or 48 px.
			int zoneRow = (int) (MyAV.screenHeight * 0.08);
			if (MyAV.density2 < 1) {
				zoneRow = (int) (MyAV.screenHeight * 0.06);
			}
			int topGap = (int) (MyAV.screenHeight * 0.005);
			ButtonBuilder builder = new ButtonBuilder();

			LinearLayout back = new LinearLayout(context);
			back.setOrientation(LinearLayout.VERTICAL);
			// The back and home buttons share row height, colours, an icon size of 45% of the row
			// and topGap, so the header lines up.
			builder.addButton(context,
                                    new ButtonActionHandler().clickListener, back,
                                    zoneRow, "back", null, "MENUBACK", "999",
                                    Color.BLACK, 0xffB4ACAC, Color.BLACK, 255,
                                    (int) (zoneRow * 0.45), topGap, "", 0.55);

			menuItem.addView(back);// Add the menublock to the parent layout

			// ------------------TEXTBLOCK-START------
			int setWidth = (int) (MyAV.screenWidth - zoneRow * 2);
			int setHeight2 = (int) (zoneRow);
			LinearLayout textBlock = new LinearLayout(context);
			textBlock.setLayoutParams(new TableRow.LayoutParams(setWidth,
					setHeight2));
			TextView msg = new TextView(context);
			// hControlType 1 selects the infrared prompt; any other value selects the IP prompt,
			// and the same value is passed on to every grid button.
			if (hControlType == 1) {
				msg.setText("Please choose an IR Infrared based device" + "\n Scroll down for more");
			} else {
				msg.setText("Please choose the Smart IP based device");
			}
			msg.setTextColor(Color.BLACK);
			msg.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
			msg.setGravity(Gravity.CENTER_HORIZONTAL);
			// Text sizes are in raw pixels, 1.9% of screen height on low density and 2.9%
			// otherwise.
			if (MyAV.density2 < 1) {
				msg.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) (MyAV.screenHeight * 0.019));
			} else {
				msg.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) (MyAV.screenHeight * 0.029));
			}

			textBlock.setGravity(Gravity.CENTER_HORIZONTAL);
			textBlock.addView(msg);
			menuItem.addView(textBlock);

			// ------------------TEXTBLOCK-END------

			// ------------MENUTITLE-----------HOME--START--------------
			{

				LinearLayout homeButton = new LinearLayout(context);// Parent layout that will host the menu button
				homeButton.setOrientation(LinearLayout.VERTICAL);

				ButtonBuilder builder1 = new ButtonBuilder();
				builder1.addButton(context,
                                        new ButtonActionHandler().clickListener,
                                        homeButton, zoneRow, null, "X", "AVHOME",
                                        "999", Color.WHITE, 0xffB4ACAC,
                                        Color.BLACK, 255, (int) (zoneRow * 0.45),
                                        topGap, "", 0.55);

				// Right gravity keeps the home button at the far end of the header row.
				homeButton.setGravity(Gravity.RIGHT);
				menuItem.addView(homeButton);// Add the menublock to the parent layout

			}
			// ------------MENUTITLE-----------HOME--END--------------

			conf2.addView(menuItem);

		}
		// --------------BACK-----------------END--------------

		int bsize = (int) (MyAV.screenWidth * 0.25);
		// Defaults for density2 of 1 or more: each cell a quarter of the width by 40% of the
		// height, four columns, circle 33% of the height.
		int bsize2 = (int) (MyAV.screenHeight * 0.4);
		int padding0 = (int) (MyAV.screenWidth * 0.014);

		int padding = (int) (MyAV.screenWidth * 0.009);

		GridLayout devices = new GridLayout(context);
		devices.setOrientation(GridLayout.HORIZONTAL);
		devices.setLayoutParams(new TableRow.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		int circleBgSize = (int) (MyAV.screenHeight * 0.33);
		int circleRadius = (int) (circleBgSize * 0.45);
		int circleBorderRadius = (int) (MyAV.screenHeight * 0.015);
		int labelFontSize = (int) (MyAV.screenHeight * 0.025);

		// Below density 1: two columns, cells half the width by 23% of the height, circle 18% of
		// the height; between 0.6 and 1 the circle grows to 20% with no vertical padding. The
		// radius is recomputed afterwards so it stays 45% of the circle, e.g. height 800 at 0.8
		// gives 160 and 72.
		if (MyAV.density2 < 1) {
			circleBgSize = (int) (MyAV.screenHeight * 0.18);
			padding = (int) (MyAV.screenWidth * 0.14);
			padding0 = (int) (MyAV.screenWidth * 0.009);
			bsize = (int) (MyAV.screenWidth * 0.5);
			bsize2 = (int) (MyAV.screenHeight * 0.23);
			devices.setColumnCount(2);
			if (MyAV.density2 > 0.6) {
				circleBgSize = (int) (MyAV.screenHeight * 0.2);
				padding0 = 0;
			}
			circleRadius = (int) (circleBgSize * 0.45);
		} else {
			// Only the default branch widens the circle border, to 2.4% of screen height instead
			// of 1.5%.
			circleBorderRadius = (int) (MyAV.screenHeight * 0.024);
			devices.setColumnCount(4);
		}
		if (MyAV.pendingRows == null) {
			// Columns are read by row index: row 0 both ends the list at its first null and fills
			// the slot the header uses for its action name, row 2 is the label, row 3 is a colour
			// string for Color.parseColor, which throws on an unparsable value, and rows 4 and 1
			// are further button arguments; row 1's length bounds the loop, so the other rows must
			// be at least that long.
			for (int i = 0; (i < MyAV.deviceRows[1].length) && (MyAV.deviceRows[0][i] != null); i++) {

				LinearLayout deviceButton = new LinearLayout(context);
				// Above SDK 15 the cell gets a fixed size; older versions get padding instead and
				// size to their content.
				if (MyAV.sdkVersion > 15) {
					deviceButton.setLayoutParams(new TableRow.LayoutParams(
							bsize, bsize2));
				} else {
					deviceButton
							.setPadding(padding, padding0, padding, padding0);
				}
				deviceButton.setOrientation(LinearLayout.VERTICAL);

				ButtonBuilder builder1 = new ButtonBuilder();
				builder1.addButton(context, new DeviceSetupListener(),
						deviceButton, circleBgSize, MyAV.deviceRows[4][i], null,
						MyAV.deviceRows[0][i], "TYPE%%" + hControlType,
						Color.parseColor(MyAV.deviceRows[3][i]), 0xffB4ACAC,
						Color.BLACK, 255, circleRadius, circleBorderRadius,
						MyAV.deviceRows[1][i], 0.55);

				TextView txt = new TextView(context);
				txt.setText(MyAV.deviceRows[2][i]);
				txt.setTextColor(Color.WHITE);
				txt.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
				txt.setGravity(Gravity.CENTER_HORIZONTAL);
				txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelFontSize);
				deviceButton.setGravity(Gravity.CENTER_HORIZONTAL);
				deviceButton.addView(txt);

				devices.addView(deviceButton);
			}
		} else {
			// Same construction as the deviceRows loop, reading from pendingRows with the same row
			// meanings and stopping rules.
			for (int i = 0; (i < MyAV.pendingRows[1].length)
					&& (MyAV.pendingRows[0][i] != null); i++) {

				LinearLayout deviceButton = new LinearLayout(context);
				if (MyAV.sdkVersion > 15) {
					deviceButton.setLayoutParams(new TableRow.LayoutParams(
							bsize, bsize2));
				} else {
					deviceButton
							.setPadding(padding, padding0, padding, padding0);
				}
				deviceButton.setOrientation(LinearLayout.VERTICAL);

				ButtonBuilder builder1 = new ButtonBuilder();
				builder1.addButton(context, new DeviceSetupListener(),
						deviceButton, circleBgSize, MyAV.pendingRows[4][i],
						null, MyAV.pendingRows[0][i], "TYPE%%" + hControlType,
						Color.parseColor(MyAV.pendingRows[3][i]), 0xffB4ACAC,
						Color.BLACK, 255, circleRadius, circleBorderRadius,
						MyAV.pendingRows[1][i], 0.55);

				TextView txt = new TextView(context);
				txt.setText(MyAV.pendingRows[2][i]);
				txt.setTextColor(Color.WHITE);
				txt.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
				txt.setGravity(Gravity.CENTER_HORIZONTAL);
				txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelFontSize);
				deviceButton.setGravity(Gravity.CENTER_HORIZONTAL);
				deviceButton.addView(txt);

				devices.addView(deviceButton);
			}
		}
		// The grid sits inside row7, inside the scroller, so only the grid scrolls; the header
		// added earlier to conf2 stays fixed above it.
		row7.addView(devices);
		scroller.addView(row7);
		conf2.addView(scroller);
	}
}
