/*
 * Builds and shows the device picker popup, kept in MyAV.popupWindow, from the parallel MyAV
 * device lists that share an index. A pos2 of 999 lists every entry with a content directory URL
 * as a DLNA server choice. Any other pos2 is an index into MyAV.deviceModels and lists the entries
 * of that model. Server rows and AVR, AMP and BEACON rows are tapped singly and routed to
 * ButtonActionHandler by tag. Other models get checkboxes whose ids checkListener collects in
 * MyAV.selectedIds for the Add button.
 */
package com.ixveren.myav.ui2;

import android.app.Activity;
import android.view.Gravity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.ui3.BackgroundImageSetter;
import com.ixveren.myav.buttons.listeners.ButtonActionHandler;
import com.ixveren.myav.buttons.listeners.PopupDismissListener;
import com.ixveren.myav.buttons.listeners.TouchFeedbackHolder;
import com.ixveren.myav.lighting.widget.CircleLabelView;
import com.ixveren.myav.lighting.widget.LabeledRoundRectView;
import com.ixveren.myav.lighting.widget.RoundRectView;
import com.ixveren.myav.util.NameFormatter;
import com.ixveren.myav_harman_trial.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class DeviceSelectPopup {

	/**
	 * pos2 is 999 for server selection or an index into MyAV.deviceModels; the popup is built on
	 * the UI thread, so this returns before it appears.
	 */
	public void showDeviceSelect(final Activity activity, final Context context, final int pos2) {
		// set up device select popup
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				System.out.println ("INPUTS==DEVICESELECT LAUNCHING");
				MyAV.authDialogState = 1;
				// A fresh list on each launch, so checks made in an earlier popup do not carry
				// into the Add action.
				MyAV.selectedIds = new ArrayList();
				MyAV.selectedIds.clear();

				// scrh2 shrinks on low-density screens to scale text down: density2 1.2 gives 80%
				// of screen height and 0.75 gives 50%, the second test overriding the first. E.g.
				// 800 px at density 0.75 gives 400, making the headline 15 px (400 × 0.038).
				int scrh2 = MyAV.screenHeight;
				if (MyAV.density2 < 1.5) {
					scrh2 = (int) (MyAV.screenHeight * 0.80);
				}
				if (MyAV.density2 < 1) {
					scrh2 = (int) (MyAV.screenHeight * 0.50);
				}
				MyAV.selectionMode = 0;

				final ScrollView scroll = new ScrollView(context);
				final LinearLayout body = new LinearLayout(context);
				body.setOrientation(LinearLayout.VERTICAL);
				body.setId(50003);
				body.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				final LinearLayout layout2 = new LinearLayout(context);
				layout2.setOrientation(LinearLayout.VERTICAL);
				final TextView msg = new TextView(context);
				msg.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
				msg.setTextColor(0xFF000000);
				final TableLayout tl = new TableLayout(context);
				tl.setId(50004);
				// In server mode key stays empty, so hdline is the empty string rather than null
				// and every model comparison below is false.
				String key = "";
				double scrh=scrh2;
				if (pos2 != 999) {
					key = MyAV.deviceModels.get(pos2);
				}
				String hdline = key;
				// key becomes the display form of the model, hdline keeps the raw model
				if (key != null) {
					key = new NameFormatter().format(key);
				}
				// The scan covers the first through last entry of this model; entries of other
				// models inside that range are dropped by the row filter. In server mode it covers
				// all of deviceUuids.
				int start = MyAV.deviceModels.indexOf(hdline);
				int end = MyAV.deviceModels.lastIndexOf(hdline);
				if (pos2 == 999) {
					start = 0;
					end = MyAV.deviceUuids.size() - 1;
				}

				if (pos2 != 999) {
					msg.setText("Multiple " + key + "s Found!");
				} else {
					msg.setText("Choose your DLNA server");
				}
				int mysize = (int) (scrh * 0.038);
				msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, mysize);
				msg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				msg.setTextColor(0xFFFFFFFF);
				layout2.addView(msg);
				final TextView typeinst = new TextView(context);
				if (pos2 != 999) {
					typeinst.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (scrh * 0.032));
					typeinst.setTextColor(0xFFFFFFFF);
					final LinearLayout holder1b = new LinearLayout(context);
					layout2.setOrientation(LinearLayout.VERTICAL);
					ProfileDialogLauncher profiledialog = new ProfileDialogLauncher();
					// Profile controls are built into holder1b, above the instruction text, using
					// the scaled height.
					profiledialog.showProfileDialog(activity, context, scrh2, holder1b, MyAV.activeDeviceIndex);
					holder1b.setGravity(Gravity.CENTER_HORIZONTAL);
					layout2.addView(holder1b);
					// Multi-select models get a plural prompt; AVR, AMP and BEACON are picked one
					// at a time.
					if (!hdline.equals("AVR") && !hdline.equals("AMP") && !hdline.equals("BEACON")) {
						typeinst.setText("\nPlease select the " + key + "s to add to " + MyAV.profileList.get(MyAV.currentProfile));
					} else {
						typeinst.setText("Please select the " + key + " to add to " + MyAV.profileList.get(MyAV.currentProfile));
					}
					typeinst.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
					typeinst.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					layout2.addView(typeinst);
				}	
				layout2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				body.addView(layout2);
				int i = start;
				String mac3 = "";
				// firstrec turns false when a MAC repeats, switching the footer to the network
				// bridge warning; hasbeacon records a listed beacon already in the current
				// profile.
				boolean firstrec = true;
				boolean hasbeacon = false;
				for (i = start; i < end + 1; i++) {
					// prodpos is the id of the icon holder and is passed with the icon URL to
					// RemoteBitmapLoader; checkboxes use 9000 + i instead.
					final int prodpos = i + 70000;
					Bitmap mybitmap = null;
					final String uuid2 = MyAV.deviceUuids.get(i);
					String push2 = MyAV.deviceHosts.get(i);
					// Entries lacking a UUID or host are skipped entirely.
					if (uuid2 != null && push2 != null) {
						final String key2 = MyAV.deviceModels.get(i);
						final String cdurl = MyAV.contentDirectories.get(i);
						String beaconpro = MyAV.profileNumbers.get(i);
						// Server mode keeps entries with a content directory URL. Device mode
						// keeps entries of the same model not yet assigned to a profile, except
						// beacons, which are listed even when assigned so their profile can be
						// shown.
						if ((pos2 == 999 && cdurl != null) || ((pos2 != 999 && key2 != null && hdline.equals(key2)  && (beaconpro == null || hdline.equals("BEACON"))))) {
							String message = null;
							if (hdline.equals("BEACON") && beaconpro != null) {
								// Only the first character is parsed, so a value starting with 3
								// gives profile 3 and names profileList entry 3; matching the
								// current profile changes the wording.
								int profnum = Integer.parseInt(beaconpro.substring(0, 1));
								message = "Assigned to profile " + MyAV.profileList.get(profnum) + "(" + profnum + ")";
								if (profnum == MyAV.currentProfile) {
									message = "Assigned to current profile " + MyAV.profileList.get(profnum) + "(" + profnum + ")";
									hasbeacon = true;
								}
							}
							final String keyicon = MyAV.deviceNames2.get(i);
							final String controlurl = MyAV.deviceControlUrls.get(i);
							String modelname = MyAV.modelNames.get(i);
							final String friendname = MyAV.friendlyNames.get(i);
							String mac2 = MyAV.deviceNames.get(i);
							// A model name containing an underscore is replaced by the foundFlags
							// entry at the same index.
							if (modelname != null && modelname.contains("_")) {
								modelname = MyAV.foundFlags.get(i);
							}
							final TableRow tr = new TableRow(context);
							tr.setGravity(Gravity.CENTER);
							final LinearLayout holderr1 = new LinearLayout(context);
							holderr1.setPadding(3, 6, 3, 3);
							if (message != null) {
								holderr1.setBackgroundColor(0xFFEEFEFE);
							} else {
								holderr1.setBackgroundColor(0xFFFFFFFF);
							}
							final LinearLayout holderz1 = new LinearLayout(context);
							holderz1.setId(prodpos);
							if (keyicon != null && keyicon.contains("http")) {
								final BackgroundImageSetter back3 = new BackgroundImageSetter();
								back3.setBackgroundImage(activity, context,  holderz1, "blank", 0);
								holderr1.addView(holderz1);
								RemoteBitmapLoader remoteloader = new RemoteBitmapLoader();
								remoteloader.loadRemoteBitmap(activity, context,  keyicon, prodpos);
							}
							if (pos2 != 999 && !hdline.equals("AVR") && !hdline.equals("AMP" ) && !hdline.equals("BEACON")) {
								final LinearLayout cholder = new LinearLayout(context);
								cholder.setBackgroundColor(0xFFFFFFFF);
								final CheckBox checker = new CheckBox(context);
								checker.setId(9000 + i);
								checker.setOnCheckedChangeListener(checkListener);
								checker.setBackgroundColor(0xFFFFFFFF);
								cholder.setPadding(4, 4, 4, 4);
								cholder.addView(checker);
								cholder.setGravity(Gravity.CENTER);
								tr.addView(cholder);
							}
							final LinearLayout holderr2 = new LinearLayout(context);
							holderr2.setOrientation(LinearLayout.VERTICAL);
							final LinearLayout holderr2b = new LinearLayout(context);
							holderr2b.setOrientation(LinearLayout.HORIZONTAL);
							final ImageView devim = new ImageView(context);
							if (controlurl != null) {
								// The lowercased control URL names a PNG under baseUrl/images/,
								// loaded through the bitmap cache; with no file the row shows text
								// only.
								String key3 = controlurl.toLowerCase(Locale.getDefault());
								final File imgFile = new File(MyAV.baseUrl + "images/" + key3 + ".png");
								if (imgFile != null && imgFile.exists()) {
									mybitmap = MyAV.getCachedBitmap(key3, imgFile.toString());
								}	
							}
							final TextView devimtxt = new TextView(context);
							devimtxt.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
							devimtxt.setTextColor(0xFF000000);	
							if (mybitmap != null) {
								Drawable draw = new BitmapDrawable(mybitmap);
								double w = (double) mybitmap.getWidth();
								double h = (double) mybitmap.getHeight();
								// The icon is 5% of scrh tall and keeps its aspect: scrh 1920
								// gives 96 px, so a 200×100 bitmap becomes 192 px wide.
								int tempreight = (int) (scrh * 0.05);
								int tempwidth = (int) (tempreight * (w / h));
								devim.setLayoutParams(new TableRow.LayoutParams(tempwidth, tempreight));
								devim.setBackgroundDrawable(draw);
								holderr2b.addView(devim);
								modelname=" "+modelname;
							} else {
								// Without an icon, device rows put the control URL before the
								// model name, and server rows show the friendly name instead.
								if (pos2 != 999) {modelname=controlurl+" "+modelname;}
								else {
									modelname=friendname;
								}
							}
							devimtxt.setText(modelname);
							// Server rows use 75% of the headline size.
							if (pos2 == 999) {
								devimtxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mysize*.75));
							} else {
								devimtxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mysize));
							}
							holderr2b.addView(devimtxt);
							holderr2b.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
							holderr2.addView(holderr2b);
							final TextView devtxt = new TextView(context);
							devtxt.setTextColor(0xFF000000);
							// Each non-null MAC is checked against the comma-joined list of
							// earlier MACs, so a second row with the first row's address marks a
							// duplicate. Beacon rows never add to that list.
							if (mac2 != null && mac3.contains(mac2)) {
								firstrec = false;
							}
							String tmp = null;
							if (hdline != null && hdline.equals("BEACON")) {
								tmp = "Address= " + push2;
								tmp = tmp + "\nSignal Strength " + MyAV.xmlUrls.get(i);
							} else {
								// Hosts starting with WEB are labelled as web control instead of
								// an IP address.
								if (push2 != null && push2.startsWith("WEB")) {
									push2 = " Web Control";
								}
								tmp = "IP Address= " + push2 + " \nMAC Address=" + mac2;
								mac3 = mac3 + mac2 + ",";
								tmp = tmp + "\nFriendly Name=" + friendname;
							}
							if (message != null) {
								tmp = tmp + "\n" + message;
							}
							// A host containing @ replaces the whole details text, profile message
							// included, with the IR label; the UUID line may still follow.
							if (push2 != null && push2.contains("@")) {
								tmp = "IR (infrared)";
							}
							if (MyAV.showUuids == 1) {
								tmp = tmp + "\nUUID=" + uuid2;
							}
							devtxt.setText(tmp);
							devtxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (scrh * 0.022));
							holderr2.addView(devtxt);
							holderr2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
							holderr1.addView(holderr2);
							// Single-pick rows become buttons whose tag carries pos2 and the list
							// index for ButtonActionHandler, e.g. PRODUCTPICKED-3-7 for pos2 3 and
							// entry 7.
							if (pos2 == 999 || hdline.equals("AVR") || hdline.equals("AMP") || hdline.equals("BEACON")) {
								holderr1.setTag("PRODUCTPICKED-" + pos2 + "-" + i);
								holderr1.setOnTouchListener(new TouchFeedbackHolder().touchListener);
								holderr1.setContentDescription("" + pos2);
								holderr1.setOnClickListener(new ButtonActionHandler().clickListener);
							}
							// Counts every row added; this method never resets it.
							MyAV.shownProducts++;
							tr.addView(holderr1);
							// In server mode the duplicate flag is restored after each row, so the
							// warning footer appears only in device mode.
							if (pos2 == 999 && firstrec == false) {
								firstrec = true;
							}
							tl.addView(tr);
							// A second row holding a 2-pixel black strip divides the entries.
							final TableRow tr2 = new TableRow(context);
							tr2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
							final LinearLayout holdertr1 = new LinearLayout(context);
							holdertr1.setOrientation(LinearLayout.VERTICAL);
							holdertr1.setPadding(0, 0, 0, 2);
							holdertr1.setBackgroundColor(0xFF000000);
							tr2.addView(holdertr1);
							tl.addView(tr2);
						}
					}
				}
				body.addView(tl);
				final LinearLayout setdef = new LinearLayout(context);
				setdef.setOrientation(LinearLayout.HORIZONTAL);
				final TextView settxt = new TextView(context);
				settxt.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
				settxt.setTextColor(0xFF000000);
				String tmp2 = "server";
				if (pos2 != 999) {
					tmp2 = hdline;
				}
				// The footer is the default-server prompt in server mode, empty text in device
				// mode, or the duplicate-MAC warning when firstrec is false.
				if (firstrec == true) {
					if (pos2 == 999) {
						settxt.setText("Set as default " + tmp2 + " ");
					}
				} else {
					settxt.setText("'Profiles not available'" + "\n" + "Network Bridge Detected/Duplicate Mac Addresses"
							+ "\n" + "Please check your network settings");
				}
				settxt.setGravity(Gravity.CENTER);
				settxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (scrh * 0.022));
				setdef.addView(settxt);
				if (firstrec == true && pos2 == 999) {
					final CheckBox defer = new CheckBox(context);
					// This checkbox keeps the default View.NO_ID, so checkListener treats it as
					// the default-server toggle rather than a row.
					defer.setOnCheckedChangeListener(checkListener);
					defer.setBackgroundColor(0xFFFFFFFF);
					setdef.setPadding(10, 10, 10, 10);
					setdef.addView(defer);
				}
				setdef.setGravity(Gravity.CENTER);
				body.addView(setdef);
				// The Add button, tagged with the model, submits the checked entries for
				// multi-select models.
				if (pos2 != 999 && !hdline.equals("AVR") && !hdline.equals("AMP") && !hdline.equals("BEACON")) {
					final RelativeLayout modebut = new RelativeLayout(context);
					final int bsh = (int) (MyAV.screenHeight * 0.12);
					modebut.setLayoutParams(new TableRow.LayoutParams(bsh, bsh));
					final CircleLabelView buttoncir = new CircleLabelView(context, bsh / 2, 255, 0xFFFFFFFF, 0xFF000000, (int) (bsh * 0.45),
							(int) (MyAV.screenHeight * 0.01), "Add", 0xFFFFFFFF, MyAV.customTypeface, null, null, 0);	
					final RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					params0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					modebut.addView(buttoncir);
					modebut.setOnTouchListener(new TouchFeedbackHolder().touchListener);
					modebut.setTag("MULTIPRODUCT-" + hdline);
					modebut.setContentDescription("" + pos2);
					modebut.setLayoutParams(new TableRow.LayoutParams(bsh, bsh));
					modebut.setOnClickListener(new ButtonActionHandler().clickListener);
					body.addView(modebut);
				}
				// Added only when a listed beacon is already in the current profile; the
				// CLEARBEACONS tag is handled by ButtonActionHandler.
				if (hdline.equals("BEACON") && hasbeacon==true) { 
					LinearLayout fillerb = new LinearLayout(context);
					fillerb.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth*.005), (int) (MyAV.screenHeight*.005)));
					body.addView(fillerb);
					
				int bsh2a = (int) (MyAV.screenWidth * 0.25);
				final int bsh2 = (int) (MyAV.screenHeight * 0.12);
				final RelativeLayout modebuta = new RelativeLayout(context);
				modebuta.setLayoutParams(new TableRow.LayoutParams(bsh2a, bsh2));
				final LabeledRoundRectView buttoncir2 = new LabeledRoundRectView(context, (int) (bsh2 * .05), 255, 0xFFFFFFFF, 0xFF000000, 35,
						(int) (bsh2a*.95), (int) (bsh2*.95), (int)(MyAV.screenHeight * 0.015), "Clear All Beacons from " + MyAV.profileList.get(MyAV.currentProfile), 0xFFFFFFFF, MyAV.customTypeface);
				
				final RelativeLayout.LayoutParams parms3b = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				parms3b.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				modebuta.addView(buttoncir2);
				modebuta.setOnTouchListener(new TouchFeedbackHolder().touchListener);
				modebuta.setTag("CLEARBEACONS");
				modebuta.setContentDescription("999");
				modebuta.setLayoutParams(new TableRow.LayoutParams(bsh2a, bsh2));
				modebuta.setOnClickListener(new ButtonActionHandler().clickListener);
				body.addView(modebuta);
				
				}
				scroll.addView(body);
				tl.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				final RelativeLayout layout = new RelativeLayout(context);
				// The background is 70% × 85% of the screen, or 90% × 75% when density2 is below
				// 1, drawn as a rounded rectangle behind the scrolling body.
				int bshx = (int) (MyAV.screenWidth * 0.70);
				int bshy = (int) (MyAV.screenHeight * 0.85);
				if (MyAV.density2 < 1) {
					bshx = (int) (MyAV.screenWidth * 0.90);
					bshy = (int) (MyAV.screenHeight * 0.75);
				}
				layout.setLayoutParams(new TableRow.LayoutParams(bshx, bshy));
				final RoundRectView rectv = new RoundRectView(context, 0, 227, -8355712,
						(int) (MyAV.screenHeight * 0.045), (int) (MyAV.screenHeight * 0.045), bshx, bshy,0);
				layout.addView(rectv);
				RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				parms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				// Publishes the listed model, or the empty string for server lists.
				MyAV.productType = hdline;
				layout.addView(scroll, parms);
				MyAV.popupWindow = new PopupWindow(context);
				MyAV.popupWindow.setOutsideTouchable(true);
				MyAV.popupWindow.setTouchable(true);
				MyAV.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				if (MyAV.density2 < 1) {
					MyAV.popupWindow.setWidth((int) (MyAV.screenWidth * 0.90));
					MyAV.popupWindow.setHeight((int) (MyAV.screenHeight * 0.85)); 
				} else {
					MyAV.popupWindow.setHeight((int) (MyAV.screenHeight * 0.85));
					MyAV.popupWindow.setWidth((int) (MyAV.screenWidth * 0.70));
				}
				MyAV.popupWindow.setContentView(layout);

				body.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				MyAV.popupWindow.setOnDismissListener(new PopupDismissListener());
				// The window is always built and stored in MyAV.popupWindow, but it is shown only
				// while MyAV.busy is set and the main view exists.
				if (MyAV.busy) {
					if(activity.findViewById(R.id.main)!=null) {
						MyAV.popupWindow.showAtLocation((android.view.View) activity.findViewById(R.id.main), Gravity.CENTER, 0, 0);
					}
				}
			}
		});
	}

	/**
	 * Shared by the row checkboxes and the default checkbox, told apart by id. Ids above 8999 are
	 * row ids 9000 + i, kept as Integer values in selectedIds; any other id sets selectionMode to
	 * 1 when checked and 0 when unchecked.
	 */
	public OnCheckedChangeListener checkListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			final int cheid = buttonView.getId();
			int intind = -1;
			System.out.println("cheID==" + cheid + "isChecked=" + isChecked);
			if (cheid > 8999) {
				if (isChecked) {
					MyAV.selectedIds.add(cheid);
				} else {
					// indexOf boxes the id to find its position, and remove(int) then drops that
					// position; e.g. unchecking id 9004 stored second removes index 1.
					intind = MyAV.selectedIds.indexOf(cheid);
					MyAV.selectedIds.remove(intind);
				}
			} else {
				if (isChecked) {
					MyAV.selectionMode = 1;
				} else {
					MyAV.selectionMode = 0;
				}
			}
		}
	};

}
