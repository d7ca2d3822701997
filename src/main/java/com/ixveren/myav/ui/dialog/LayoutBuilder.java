/*
 * Builds a zone's power-on screen. It holds an advanced-settings button, the profile selector and,
 * when allowed, power rows for devices with an IR code or a preset URL. It first checks the
 * parallel device lists for a device that belongs to the zone. If one exists, the layout is still
 * built but never attached. Otherwise it sets the global hasIrPower and debugMode flags from the
 * IR and preset lists. If either flag is set, it adds one power row per distinct device name and
 * model, then a final power-all row. Every list is read with get(i) for each index of deviceUuids,
 * so each must be at least that long.
 */
package com.ixveren.myav.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.crypto.DialogsLoader;
import com.ixveren.myav.ui2.ButtonLayoutBuilder;
import com.ixveren.myav.ui2.ProfileDialogLauncher;
import com.ixveren.myav.buttons.listeners.ButtonActionHandler;
import com.ixveren.myav.buttons.listeners.TouchFeedbackHolder;
import com.ixveren.myav.lighting.widget.LabeledRoundRectView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LayoutBuilder {

	public void buildPowerOnLayout(Activity act, Context ctx, RelativeLayout contentLayout, int zone) {

		System.out.println("resize BLANK");

		boolean haveDevices = false;

		// Looks for one device of this zone that has a host and a real model, meaning not
		// NOTFOUND, BEACON or a model starting with ^ or $. TV and AVR are also excluded.
		for (int i = 0; i < MyAV.deviceUuids.size(); i++) {
			String ipddr = MyAV.deviceHosts.get(i);
			if (ipddr != null) {
				String factoryModel = MyAV.deviceModels.get(i);
				// The frequency test checks whether zone+model appears anywhere in profileNumbers.
				// For example, zone 2 and model SPEAKER need some entry "2SPEAKER". The device's
				// own entry must also be null or start with "2".
				if (factoryModel != null
						&& !factoryModel.equals("NOTFOUND")
						&& !factoryModel.equals("BEACON")
						&& !factoryModel.startsWith("^")
						&& !factoryModel.startsWith("$")
						&& Collections.frequency(MyAV.profileNumbers, zone + factoryModel) > 0) {
					String zoneModel = MyAV.profileNumbers.get(i);
					if ((zoneModel == null || (zoneModel != null && zoneModel
							.startsWith("" + zone)))
							&& !factoryModel.equals("TV")
							&& !factoryModel.equals("AVR")) {
						System.out.println("i==" + i + " ipaddy" + ipddr
								+ " type=" + factoryModel + " profile=" + zone);
						haveDevices = true;
						break;
					}
				}
			}
		}
		LinearLayout powerOnLayout = new LinearLayout(ctx);
		powerOnLayout.setOrientation(LinearLayout.VERTICAL);
		powerOnLayout.setLayoutParams(new TableRow.LayoutParams(
				MyAV.screenWidth, MyAV.screenHeight));

		// Button sizes are shares of the screen. When density2 is below 1, the button is almost
		// three times wider and a third taller.
		int powerOnBtnWidth = (int) (MyAV.screenWidth * 0.21);
		int powerOnBtnHeight = (int) (MyAV.screenHeight * 0.09);
		if (MyAV.density2 < 1) {
			powerOnBtnWidth = (int) (MyAV.screenWidth * 0.61);
			powerOnBtnHeight = (int) (MyAV.screenHeight * 0.12);
		}
		RelativeLayout hgbRow = new RelativeLayout(ctx);
		hgbRow.setLayoutParams(new TableRow.LayoutParams(powerOnBtnWidth,
				powerOnBtnHeight));
		View hgButton = new LabeledRoundRectView(act, (int) (powerOnBtnHeight * 0.05),
				255, Color.WHITE, Color.BLACK, 35,
				(int) (powerOnBtnWidth * 0.95), (int) (powerOnBtnHeight * 0.95),
				(int) (MyAV.screenHeight * 0.015), new DialogsLoader().lookupText(
				"button_advanced_settings"), Color.WHITE, MyAV.customTypeface);
		RelativeLayout.LayoutParams hglp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		hglp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		hgbRow.addView(hgButton);
		// The row carries touch feedback plus a click handler, with tag SETTINGS-ADV and content
		// description 999.
		hgbRow.setOnTouchListener(new TouchFeedbackHolder().touchListener);
		hgbRow.setTag("SETTINGS-ADV");
		hgbRow.setContentDescription("999");
		hgbRow.setLayoutParams(new TableRow.LayoutParams(powerOnBtnWidth,
				powerOnBtnHeight));
		hgbRow.setOnClickListener(new ButtonActionHandler().clickListener);

		powerOnLayout.addView(hgbRow);
		new ProfileDialogLauncher().showProfileDialog(act, ctx, MyAV.screenHeight, powerOnLayout, 999);

		// The power-on rows are built, and the layout is attached to contentLayout, only for a
		// zone without a matching device.
		if (!haveDevices) {

			// Non-null entries are counted as size minus nulls. Any IR power code sets hasIrPower
			// and any preset URL sets debugMode. Neither flag is cleared here.
			int globalPower = Collections.frequency(MyAV.irPowerOnFlags, null);
			if (MyAV.irPowerOnFlags.size() - globalPower > 0) {
				MyAV.hasIrPower = true;
			}
			globalPower = Collections.frequency(MyAV.presetUrls, null);
			if (MyAV.presetUrls.size() - globalPower > 0) {
				MyAV.debugMode = true;
			}
			System.out.println("IRon===" + MyAV.hasIrPower);

			if (MyAV.debugMode || MyAV.hasIrPower) {
				List<String> knownDevices = new ArrayList<String>();
				for (int i = 0; i < MyAV.deviceUuids.size(); i++) {
					String zoneModel = MyAV.profileNumbers.get(i);
					String factoryModel = MyAV.deviceModels.get(i);
					int currProfile = 0;
		
					// The profile is the first character of the entry, so "3..." gives 3. A null
					// entry counts as 0 and is shown in every profile.
					if (zoneModel != null) {
						
						currProfile = Integer.parseInt(zoneModel.substring(0, 1));
					}
					if (factoryModel != null
							&& (currProfile == 0 || currProfile == MyAV.currentProfile)) {
						String presetUrl = MyAV.presetUrls.get(i);
						String irCode = MyAV.irPowerOnFlags.get(i);

						String deviceName = MyAV.deviceNames.get(i);
						String modelName = MyAV.modelNames.get(i);
						if (deviceName != null && modelName != null) {
							int existsIndex = knownDevices
									.indexOf(deviceName + "--" + modelName);
							// Each name--model pair is listed once. It needs a preset URL, or an
							// IR code while irFound is 2.
							if ((presetUrl != null || irCode != null)
									&& existsIndex < 0 
									&& ((irCode!=null && MyAV.irFound==2) || presetUrl != null)
							) {
								knownDevices.add(deviceName + "--" + modelName);
								LinearLayout vhrs = new LinearLayout(ctx);
								vhrs.setLayoutParams(new TableRow.LayoutParams(
										(int) (MyAV.screenWidth * 0.008),
										(int) (MyAV.screenHeight * 0.015)));
								powerOnLayout.addView(vhrs);

								LinearLayout hbr = new LinearLayout(ctx);
								hbr.setOrientation(LinearLayout.HORIZONTAL);
								double powerBtnSize = 0.1;
								double deviceIconSize = 0.5;
								// The action text joins the IR code, preset URL and list index
								// with "=". A missing value appears as the text "null".
								new ButtonLayoutBuilder().buildButton(
										act,
										ctx,
										0,
										0,
										hbr,
										"btn_circle0",
										"powersymbol",
										"ALLPOWER"
												+ "="+irCode+"="
												+ presetUrl + "=" + i,
												powerBtnSize, powerBtnSize * MyAV.screenHeight, deviceIconSize,
												0.0, Color.parseColor("#00C000"), 0);
								TextView text = new TextView(ctx);
								// The label ends with :WOL for a preset URL and :IR for an IR
								// code, and gets both when both exist.
								String labelText = "Power on "+ MyAV.deviceControlUrls.get(i)+" "+MyAV.modelNames.get(i)+" using";
								if(presetUrl != null) labelText+= ":WOL";
								if(irCode!= null) labelText+= ":IR";
								text.setText(labelText);
								text.setTextColor(Color.WHITE);
								hbr.setGravity(Gravity.CENTER_VERTICAL);

								text.setTypeface(MyAV.customTypeface,
										Typeface.ITALIC);
								text.setTextSize(
										TypedValue.COMPLEX_UNIT_PX,
										(int) (MyAV.screenHeight * 0.03));
								hbr.addView(text);

								powerOnLayout.addView(hbr);
							}
						}

					}

				}
				// The closing ALLPOWERON row is added whenever either flag is set, even if no
				// device row qualified.
				LinearLayout vhrs = new LinearLayout(ctx);
				vhrs.setLayoutParams(new TableRow.LayoutParams(
						(int) (MyAV.screenWidth * 0.008),
						(int) (MyAV.screenHeight * 0.015)));
				powerOnLayout.addView(vhrs);

				LinearLayout hbr = new LinearLayout(ctx);
				hbr.setOrientation(LinearLayout.HORIZONTAL);
				double powerBtnSize = 0.1;
				double deviceIconSize = 0.5;
				new ButtonLayoutBuilder().buildButton(
						act,
						ctx,
						0,
						0,
						hbr,
						"btn_circle0",
						"powersymbol",
						"ALLPOWERON",
						powerBtnSize, powerBtnSize * MyAV.screenHeight, deviceIconSize,
						0.0, Color.parseColor("#00C000"), 0);
				TextView text = new TextView(ctx);
				text.setText(new DialogsLoader().lookupText("dialog_no_devices_found_power_on"));
				text.setTextColor(Color.WHITE);

				text.setTypeface(MyAV.customTypeface, Typeface.ITALIC);
				hbr.setGravity(Gravity.CENTER_VERTICAL);
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) (MyAV.screenHeight * 0.03));
				hbr.addView(text);

				powerOnLayout.addView(hbr);

			}
			contentLayout.addView(powerOnLayout);

		}

	}

}
