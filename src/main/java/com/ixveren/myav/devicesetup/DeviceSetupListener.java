/*
 * Handles taps in the add-device flow, choosing each step from the clicked view's tag and content
 * description. The tag is one or more comma-separated device types. The content description, when
 * present, is a "%%"-separated command such as TYPE, MAKESELECTED, MODELSELECTED or CONNECT,
 * followed by its arguments. Depending on these and on static state in MyAV and AppState, it
 * either rebuilds the main RelativeLayout (manual make/model entry, a code-set chooser with IR
 * test buttons, a model search list, IP entry or a make list) or hands off to connection and
 * discovery helpers. Steps pass state to later taps through MyAV static fields such as
 * defaultIndex, selectedMake, pendingRows and menuDepth.
 */
package com.ixveren.myav.devicesetup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.DeviceDiscovery.ComcastDeviceLoader;
import com.ixveren.myav.DeviceDiscovery.UpnpResponseParser;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.crypto.ModelProductLookup;
import com.ixveren.myav.crypto.MultiDbQuery;
import com.ixveren.myav.inputs.DeviceReassigner;
import com.ixveren.myav.ui2.ButtonLayoutBuilder;
import com.ixveren.myav.buttons.listeners.ButtonActionHandler;
import com.ixveren.myav.buttons.listeners.TouchFeedbackHolder;
import com.ixveren.myav.lighting.widget.ButtonBuilder;
import com.ixveren.myav.lighting.widget.LabeledRoundRectView;
import com.ixveren.myav_harman_trial.R;

import java.util.List;

/**
 * Each click overwrites context and activity. The anonymous listeners created below read these
 * fields when they fire, so they see the values from the most recent click on this instance.
 */
public class DeviceSetupListener implements OnClickListener {
	Context context;
	Activity activity;

	/**
	 * Runs one step of the flow per tap. Only views with a non-null tag are handled. Each
	 * screen-building branch returns or ends the chain, so at most one step runs per click.
	 */
	public void onClick(View v) {

		// Starts from the view's own context and then walks the ContextWrapper chain below. If an
		// Activity is found, context ends up as that Activity. If not, activity stays null and
		// context is the innermost base context. The branches that build screens call
		// activity.findViewById, so they depend on this walk finding an Activity.
		activity = v.getContext() instanceof Activity ? (Activity) v.getContext() : null;
		context = v.getContext();
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				activity = (Activity) context;
				break;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}

		// The tag must be a String, or the cast throws ClassCastException.
		String tag = (String) v.getTag();
		int id = v.getId();
		int viewId = v.getId();

		String desc = (String) v.getContentDescription();
		if (tag != null) {
			// Joins the types with a quoted OR between them. For example, "BDP,DVD" becomes BDP'
			// OR type='DVD'. A single type "TV" becomes TV'.
			String[] devices = tag.split(",");
			String devicesString = devices[0];

			for (int c = 1; c < devices.length; c++) {
				devicesString = devicesString + "' OR type='" + devices[c];
			}
			devicesString = devicesString + "'";

			// A "TYPE%%n" description sets MyAV.defaultIndex to n before any branch below reads
			// it, so the value already applies to this same click. Example: "TYPE%%1" gives 1. A
			// non-numeric n throws NumberFormatException, and a missing n throws
			// ArrayIndexOutOfBoundsException. TYPE is not among the branches further down, so such
			// a click otherwise continues to the make select screen.
			if (desc != null && desc.startsWith("TYPE%%")) {
				String[] bits = desc.split("%%");
				MyAV.defaultIndex = Integer.parseInt(bits[1]);

			}

			// The check uses equals on the whole tag. A single "AVR" or "AMP" tag is refused
			// whenever activeZone is not 999. A combined tag such as "AVR,BDP" is not caught here.
			if (MyAV.activeZone != 999 && (tag.equals("AVR") || tag.equals("AMP"))) {
				MyAV.showToast(context, "Cannot add another AVR/AMP to this room profile.\n Please change to a different room profile first", true);
				return;
			}

			// Only a multi-type tag with defaultIndex 1 takes this path. pendingRows is rebuilt as
			// 5 rows by 8 columns. Each matching type fills one column: row 0 is its key, row 1
			// its display name, row 2 a type code, row 3 a hex colour and row 4 a name string.
			// Columns are packed from 0 in the order of the checks below, not in tag order.
			// Unfilled cells stay null.
			if (MyAV.defaultIndex == 1 && tag.contains(",")) {
				MyAV.pendingRows = new String[5][8];
				int c = 0;
				// Matching uses contains, so it works on substrings of the whole tag. Any type
				// whose text contains one of these keys also fills that key's column.
				if (tag.contains("BDP")) {
					MyAV.pendingRows[0][c] = "BDP";
					MyAV.pendingRows[1][c] = "Blu-Ray Player";
					MyAV.pendingRows[2][c] = "BDP";
					MyAV.pendingRows[3][c] = "#4980FB";
					MyAV.pendingRows[4][c] = "device_bdp";
					c = c + 1;
				}

				if (tag.contains("DVD")) {
					MyAV.pendingRows[0][c] = "DVD";
					MyAV.pendingRows[1][c] = "DVD Player";
					MyAV.pendingRows[2][c] = "DVD";
					MyAV.pendingRows[3][c] = "#4980FB";
					MyAV.pendingRows[4][c] = "device_bdp";
					c = c + 1;
				}

				if (tag.contains("LD")) {
					MyAV.pendingRows[0][c] = "LD";
					MyAV.pendingRows[1][c] = "Laserdisc Player";
					MyAV.pendingRows[2][c] = "LD";
					MyAV.pendingRows[3][c] = "#4980FB";
					MyAV.pendingRows[4][c] = "device_bdp";
					c++;
				}

				if (tag.contains("MD")) {
					MyAV.pendingRows[0][c] = "MD";
					MyAV.pendingRows[1][c] = "Minidisc Player";
					MyAV.pendingRows[2][c] = "MD";
					MyAV.pendingRows[3][c] = "#4980FB";
					MyAV.pendingRows[4][c] = "device_bdp";
					c = c + 1;
				}

				if (tag.contains("CD")) {
					MyAV.pendingRows[0][c] = "CD";
					MyAV.pendingRows[1][c] = "CD Player";
					MyAV.pendingRows[2][c] = "CD";
					MyAV.pendingRows[3][c] = "#4980FB";
					MyAV.pendingRows[4][c] = "device_bdp";
					c = c + 1;
				}

				if (tag.contains("HDR")) {
					MyAV.pendingRows[0][c] = "HDR";
					MyAV.pendingRows[1][c] = "HDR/STB";
					MyAV.pendingRows[2][c] = "STB";
					MyAV.pendingRows[3][c] = "#000000";
					MyAV.pendingRows[4][c] = "device_set-top-box";
					c = c + 1;
				}

				if (tag.contains("CABLE")) {
					MyAV.pendingRows[0][c] = "CABLE";
					MyAV.pendingRows[1][c] = "Cable Box";
					MyAV.pendingRows[2][c] = "CABLE";
					MyAV.pendingRows[3][c] = "#000000";
					MyAV.pendingRows[4][c] = "device_set-top-box";
					c = c + 1;
				}

				if (tag.contains("SAT")) {
					MyAV.pendingRows[0][c] = "SAT";
					MyAV.pendingRows[1][c] = "Satellite Receiver";
					MyAV.pendingRows[2][c] = "SAT";
					MyAV.pendingRows[3][c] = "#000000";
					MyAV.pendingRows[4][c] = "device_set-top-box";
					c = c + 1;
				}

				if (tag.contains("IPTV")) {
					MyAV.pendingRows[0][c] = "IPTV";
					MyAV.pendingRows[1][c] = "IPTV STB";
					MyAV.pendingRows[2][c] = "IPTV";
					MyAV.pendingRows[3][c] = "#000000";
					MyAV.pendingRows[4][c] = "device_set-top-box";

				}
				// DeviceListScreen builds the next screen from pendingRows with mode 1. The return
				// keeps the later branches from also redrawing.
				DeviceListScreen st = new DeviceListScreen();
				st.showDeviceList(activity, context, 1);
				return;
			}

			// When AppState.active is set and the tag has no "--", a manual entry form for make
			// and model replaces everything in the main layout, and the method stops.
			if (AppState.active && !tag.contains("--")) {

				RelativeLayout rl = (RelativeLayout) activity.findViewById(R.id.main);
				// Clears the main layout so only the form built here is shown. The addView at the
				// end of this block requests the new layout.
				rl.removeAllViewsInLayout();

				LinearLayout parentLL = new LinearLayout(context);
				parentLL.setId(50056);

				parentLL.setLayoutParams(new TableRow.LayoutParams(MyAV.screenWidth, MyAV.screenHeight));
				parentLL.setBackgroundColor(0xff727272);
				parentLL.setGravity(Gravity.CENTER_HORIZONTAL);

				LinearLayout ll = new LinearLayout(context);
				ll.setId(50057);
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.setGravity(Gravity.CENTER_HORIZONTAL);
				// Both fields are half the screen wide: a 720 px wide screen gives 360 px.
				int width = (int) (MyAV.screenWidth * 0.5d);

				// Label text is 3.5% of screen height in pixels: 1080 px high gives (int) 37.8 =
				// 37 px.
				int textSize = (int) (MyAV.screenHeight * 0.035d);
				TextView tv = new TextView(context);
				tv.setText("Make:");
				tv.setTextColor(0xffffffff);
				tv.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				ll.addView(tv);

				EditText addr1 = new EditText(context);

				addr1.setWidth(width);

				addr1.setFocusable(true);

				// The make field takes id 60001 and the model field 60002. The CONNECT branch also
				// reads views by 60001 and 60002, and findViewById returns whichever view holds
				// the id at that moment.
				addr1.setId(60001);
				addr1.setNextFocusDownId(60002);
				ll.addView(addr1);

				LinearLayout ll2 = new LinearLayout(context);
				ll2.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, (int) (MyAV.screenHeight * 0.018d)));
				ll.addView(ll2);


				TextView tv2 = new TextView(context);
				tv2.setText("Model:");
				tv2.setTextColor(0xffffffff);
				tv2.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
				tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				tv2.setGravity(Gravity.CENTER_HORIZONTAL);
				ll.addView(tv2);

				EditText addr2 = new EditText(context);
				addr2.setWidth(width);

				addr2.setFocusable(true);
				addr2.setId(60002);
				addr2.setNextFocusDownId(60002);
				ll.addView(addr2);


				int spad2 = (int) (MyAV.screenHeight * 0.015);

				// The Add button is 19% of screen height, and its label is 45% of that: 1000 px
				// high gives 190 px and (int) 85.5 = 85 px.
				int btnHeight = (int) (MyAV.screenHeight * 0.19d);
				ButtonBuilder bb = new ButtonBuilder();
				OnClickListener l = new ButtonActionHandler().clickListener;
				LinearLayout p3 = new LinearLayout(context);
				p3.setOrientation(LinearLayout.VERTICAL);

				// The action string joins the prefix with the raw tag, so tag "TV" gives
				// "IRLEARNMAKE-TV". The shared ButtonActionHandler listener receives it when the
				// button is tapped.
				bb.addButton(context, l, p3, btnHeight, null, "Add", "IRLEARNMAKE-" + tag, "999", 0xff000000, 0xffb4acac, 0xffffffff, 255, (int) (btnHeight * 0.45d),
						spad2, null, 0.55d);

				p3.setGravity(Gravity.CENTER_HORIZONTAL);
				ll.addView(p3);

				parentLL.addView(ll);
				rl.addView(parentLL);
				return;
			}

			// "MAKESELECTED%%make" stores the make in MyAV.selectedMake. After that, defaultIndex
			// 1 leads to the code-set chooser, and other values lead to the model list.
			if (desc != null && desc.startsWith("MAKESELECTED%%")) {
				String[] bits2 = desc.split("%%");

				MyAV.selectedMake = bits2[1];
				if (MyAV.defaultIndex == 1) {
					// Records that one more screen level has been entered before the main layout
					// is replaced.
					MyAV.menuDepth = MyAV.menuDepth + 1;

					RelativeLayout rl = (RelativeLayout) activity.findViewById(R.id.main);
					rl.removeAllViewsInLayout();

					ScrollView sv = new ScrollView(context);
					sv.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * 0.8), (int) (MyAV.screenHeight * 0.8)));

					LinearLayout ll = new LinearLayout(context);
					ll.setOrientation(LinearLayout.VERTICAL);
					ll.setLayoutParams(new TableRow.LayoutParams(MyAV.screenWidth, MyAV.screenHeight));
					ll.setGravity(Gravity.CENTER_HORIZONTAL);
					ll.setBackgroundColor(0xff727272);
					ll.setId(50054);

					// Both IR databases are queried for the distinct set numbers of this type and
					// make, sorted descending, so the first spinner entry is the highest number.
					String[] myir = { "myIRDB", "myuserIRDB" };
					MultiDbQuery bd = new MultiDbQuery();
					List<String> setnumbers = MultiDbQuery.queryDatabases(activity, context, myir, "SELECT setnumber FROM products WHERE type='" + tag + "' AND make='"
							+ bits2[1] + "' GROUP by setnumber ORDER BY setnumber DESC");

					LinearLayout topp2 = new LinearLayout(context);
					topp2.setOrientation(LinearLayout.HORIZONTAL);
					// The back bar is 8% of screen height, or 6% when density2 is below 1. For 800
					// px high, that is 64 or 48 px.
					int btnh = (int) (MyAV.screenHeight * 0.08d);
					if (MyAV.density2 < 1) {
						btnh = (int) (MyAV.screenHeight * 0.06d);

					}

					topp2.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, btnh));

					int bspanDP = (int) (MyAV.screenHeight * 0.005);

					LinearLayout wrap4 = new LinearLayout(context);
					LinearLayout wrap2 = new LinearLayout(context);

					wrap2.setOrientation(LinearLayout.VERTICAL);

					ButtonBuilder bb2 = new ButtonBuilder();
					// The back button sends the "MENUBACK" action through a ButtonActionHandler
					// listener.
					bb2.addButton(context, new ButtonActionHandler().clickListener, wrap2, btnh, "back", null, "MENUBACK", "999", 0xff000000, 0xffb4acac, 0xff000000, 255,
							(int) (btnh * 0.45d), bspanDP, "", 0.55d);
					topp2.addView(wrap2);

					ll.addView(topp2);

					int textSize2 = (int) (MyAV.screenHeight * 0.035d);
					TextView tv2 = new TextView(context);
					String pmessage = ("Select a code set for \n" + bits2[1] + " " + tag);
					// A single set switches the prompt from choosing a set to testing it. Zero
					// sets keep the choosing prompt.
					if (setnumbers.size() == 1) {
						pmessage = "Test buttons for \n" + bits2[1] + " " + tag;
					}

					tv2.setText(pmessage);
					tv2.setTextColor(0xffffffff);
					tv2.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
					tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
					tv2.setGravity(Gravity.CENTER_HORIZONTAL);
					ll.addView(tv2);

					LinearLayout msgll2 = new LinearLayout(context);
					TextView tvv = new TextView(context);
					tvv.setText("(Usually the highest number is the newest code set)");

					tvv.setTextColor(0xffffffff);

					tvv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight * 0.022d));
					tvv.setGravity(Gravity.CENTER);
					msgll2.addView(tvv);

					msgll2.setGravity(Gravity.CENTER);
					// The newest-set hint is shown only if at least one set was found.
					if (setnumbers.size() != 0) {
						ll.addView(msgll2);
					}

					Spinner s = new Spinner(context);
					s.setId(60017);
					s.setGravity(Gravity.CENTER);
					LinearLayout msgl3 = new LinearLayout(context);
					msgl3.setGravity(Gravity.CENTER);
					msgl3.addView(s);
					ll.addView(msgl3);

					LinearLayout innerll1 = new LinearLayout(context);

					innerll1.setOrientation(LinearLayout.VERTICAL);
					// The listener below finds this test area again by id 50055 and clears it on
					// every selection. Inside the ScrollView it is limited to 80% of the screen
					// width.
					innerll1.setId(50055);
					innerll1.setGravity(Gravity.CENTER_HORIZONTAL);
					innerll1.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * 0.8), LayoutParams.WRAP_CONTENT));
					sv.addView(innerll1);

					ll.addView(sv);
					rl.addView(ll);

					int spadx = (int) (MyAV.screenHeight * 0.015d);
					double btnhd = 0.1d;

					int btnFontSize;

					// This size is applied to the spinner's selected text inside the listener:
					// 2.2% or 3.2% of screen height, depending on density2.
					if (MyAV.density2 < 1) {
						btnFontSize = (int) (MyAV.screenHeight * 0.022d);
					} else {
						btnFontSize = (int) (MyAV.screenHeight * 0.032d);
					}
					// The spinner is found by id 60017 only after rl.addView has attached ll to
					// the activity's hierarchy. Before that, findViewById would not reach it.
					Spinner spinner = (Spinner) activity.findViewById(60017);
					// Android reports the initial selection of a non-empty adapter, so the first
					// set's test area is built without a tap. With an empty list nothing is
					// selected, and the area stays empty.
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_layout, setnumbers);
					spinner.setAdapter(adapter);
					final int bfontsize = btnFontSize;
					spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
						// Rebuilds the test area for the chosen set: optional POWER, "1" and PLAY
						// test buttons, optional notes, then either an add button or an
						// input-assignment row.
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

							LinearLayout innerll = (LinearLayout) activity.findViewById(50055);
							innerll.removeAllViews();

							LinearLayout msgl2 = new LinearLayout(context);
							TextView tv = new TextView(context);
							int testbgcol = Color.parseColor("#000000");

							String onTV = "Use the buttons to test before adding";

							tv.setText(onTV);
							tv.setGravity(Gravity.CENTER);
							tv.setTextColor(0xffffffff);

							if (MyAV.density2 < 1) {
								tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight * 0.022d));
							} else {
								tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight * 0.03d));
							}
							msgl2.addView(tv);
							msgl2.setGravity(Gravity.CENTER);
							innerll.addView(msgl2);

							// Takes the set number from the text of the spinner's displayed view,
							// not from position. That text is then used in all the queries below.
							TextView v = (TextView) parent.getChildAt(0);
							v.setTextSize(TypedValue.COMPLEX_UNIT_PX, bfontsize);
							String tmpSetNumber = "" + v.getText();
							View vv = (View) view.getParent().getParent();
							String codeLoaded = "" + v.getText();

							// Only the first code returned is used. Its test action has the form
							// "NOAVR-IRTEST>>IR--1--0--" followed by the code. When a command has
							// no code, its button is skipped.
							String myIR = "SELECT code FROM buttons WHERE type='" + tag + "' AND make='" + bits2[1] + "' AND codeset='" + codeLoaded + "' AND command='POWER' ";

							String[] myir = { "myIRDB", "myuserIRDB" };
							MultiDbQuery bd = new MultiDbQuery();
							List<String> lirc = MultiDbQuery.queryDatabases(activity, context, myir, myIR);

							if (lirc.size() > 0) {
								// It found resuilts
								String tmccode = "NOAVR-IRTEST>>IR--1--0--" + lirc.get(0);

								ButtonLayoutBuilder bbb = new ButtonLayoutBuilder();
								// The circular power button is 10% of screen height: 1000 px high
								// gives 100 px.
								bbb.buildButton(activity, context, 0, 998, innerll, "btn_circle0", "powersymbol", tmccode, btnhd, (MyAV.screenHeight * btnhd),
										0.5d, 0.00d, testbgcol, 0);
							}

							myIR = "SELECT code FROM buttons WHERE type='" + tag + "' AND make='" + bits2[1] + "' AND codeset='" + codeLoaded + "' AND command='1' ";

							bd = new MultiDbQuery();
							lirc = MultiDbQuery.queryDatabases(activity, context, myir, myIR);

							if (lirc.size() > 0) {
								// It found results
								String tmccode = "NOAVR-IRTEST>>IR--1--0--" + lirc.get(0);
								ButtonLayoutBuilder bbb = new ButtonLayoutBuilder();
								// The digit button's height is 0.11 × 1.2 of screen height: 1000
								// px high gives 132 px. The PLAY button below uses the same size.
								bbb.buildButton(activity, context, 0, 998, innerll, "btn_rectangle0", "TEXT:1:#FFFFFF", tmccode, 0.11d, (MyAV.screenHeight * 0.11d * 1.2d),
										0.5d, 0.00d, testbgcol, 0);
							}

							myIR = "SELECT code FROM buttons WHERE type='" + tag + "' AND make='" + bits2[1] + "' AND codeset='" + codeLoaded + "' AND command='PLAY' ";

							bd = new MultiDbQuery();
							lirc = MultiDbQuery.queryDatabases(activity, context, myir, myIR);

							if (lirc.size() > 0) {
								// It found resuilts
								String tmccode = "NOAVR-IRTEST>>IR--1--0--" + lirc.get(0);
								ButtonLayoutBuilder bbb = new ButtonLayoutBuilder();
								bbb.buildButton(activity, context, 0, 998, innerll, "btn_rectangle0", "transport_playb", tmccode, 0.11d, (MyAV.screenHeight * 0.11d * 1.2d),
										0.5d, 0.00d, testbgcol, 0);
							}

							bd = new MultiDbQuery();
							List<String> msg = MultiDbQuery.queryDatabases(activity, context, myir, "SELECT notes FROM products" + " WHERE type='" + tag + "' AND make='" + bits2[1]
									+ "' AND setnumber=" + tmpSetNumber + "  GROUP by setnumber ORDER BY setnumber DESC");

							// Notes are shown only when the query returns a non-null first row.
							if (msg != null && msg.size() > 0 && msg.get(0) != null) {
								TextView tvm = new TextView(context);
								tvm.setText("Extra info about this codeset :" + msg.get(0));

								tvm.setGravity(Gravity.CENTER);
								tvm.setTextColor(0xffffffff);

								if (MyAV.density2 < 1) {
									tvm.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight * 0.022d));
								} else {
									tvm.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight * 0.03d));
								}

								LinearLayout msgll = new LinearLayout(context);
								msgll.addView(tvm);
								msgll.setGravity(Gravity.CENTER);
								innerll.addView(msgll);
							}

							bd = new MultiDbQuery();
							List<String> lirc2 = MultiDbQuery.queryDatabases(activity, context, myir, "SELECT inputs FROM products" + " WHERE type='" + tag + "' AND make='" + bits2[1]
									+ "' AND setnumber='" + tmpSetNumber + "'  ");
							// Inputs default to an empty string when the set has no inputs row.
							String tinputs = "";
							// skipConfirm is reset on each selection before the add button passes
							// it to toggleDevice.
							MyAV.skipConfirm = false;
							if (lirc2 != null && lirc2.size() > 0) {

								tinputs = lirc2.get(0);
							}

							// The device is added directly when activeZone is 999, the tag starts
							// with "!", or the tag is exactly AVR or AMP. Any other type is first
							// assigned to an input of the current room.
							if (MyAV.activeZone == 999 || tag.startsWith("!") || tag.equals("AVR") || tag.equals("AMP")) {
								// The add button is 20% of screen width by 10% of height. When
								// density2 is below 1 it becomes 80% by 11%. For a 1280 × 720
								// screen that is 256 × 72, or 1024 × 79.
								int btnwidth = (int) (MyAV.screenWidth * 0.2d);
								int btnheight = (int) (MyAV.screenHeight * 0.10);

								if (MyAV.density2 < 1) {
									btnwidth = (int) (MyAV.screenWidth * 0.8d);
									btnheight = (int) (MyAV.screenHeight * 0.11);
								}

								LinearLayout buttons22 = new LinearLayout(context);
								LinearLayout spaceBuy1 = new LinearLayout(context);
								spaceBuy1.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * 0.008d), (int) (MyAV.screenHeight * 0.008d)));
								buttons22.addView(spaceBuy1);

								RelativeLayout bbb = new RelativeLayout(context);

								bbb.setLayoutParams(new TableRow.LayoutParams(btnwidth, btnheight));

								bbb.addView(new LabeledRoundRectView(context, (int) (0.05d * btnheight), 0xff, 0xffffffff, 0xff000000, 35, (int) (btnwidth * 0.95d), (int) (btnheight * 0.95),
										(int) (MyAV.screenHeight * 0.015d), "Add this device", 0xffffffff, MyAV.customTypeface));

								RelativeLayout.LayoutParams mylp = new RelativeLayout.LayoutParams(-1, -1);
								mylp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

								bbb.setOnTouchListener(new TouchFeedbackHolder().touchListener);

								bbb.setTag("APPLIST");
								bbb.setContentDescription("");
								bbb.setLayoutParams(new TableRow.LayoutParams(btnwidth, btnheight));

								// Copies the values into finals so the click listener can capture
								// this selection's values.
								final String fmake = bits2[1];
								final String ftype = tag;
								final String fsetNumber = tmpSetNumber;
								final String finputs = tinputs;
								bbb.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {

										// The device spec is make@type@set@inputs, for example
										// "MAKE@BDP@12@" when inputs are empty. A true result from
										// toggleDevice is reported as the device already being
										// present.
										boolean used = MyAV.toggleDevice(activity, context, fmake + "@" + ftype + "@" + fsetNumber + "@" + finputs, false, MyAV.skipConfirm);
										if (used) {
											MyAV.showToast(context, "" + fmake + " " + ftype + "Already found", true);
										} else {
											System.out.println("ADDTO=13697=");
											MyAV.showToast(context, fmake + " " + ftype + " Device added, to remove it see settings", true);
										}
									}
								});

								buttons22.setPadding(0, spadx, 0, spadx);
								buttons22.setGravity(Gravity.CENTER);
								buttons22.addView(bbb);
								innerll.addView(buttons22);
							} else {
								TextView tvm2 = new TextView(context);
								tvm2.setText("Please select the input to assign this device to.");

								tvm2.setGravity(Gravity.CENTER);
								tvm2.setTextColor(0xff000000);

								if (MyAV.density2 < 1) {
									tvm2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight * 0.022d));
								} else {
									tvm2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight * 0.03d));
								}

								// The same make@type@set@inputs spec goes to DeviceReassigner with
								// the "NOAVR-ASSIGN-" prefix. The row is built into the test area
								// before the instruction text is added.
								new DeviceReassigner().addInputRow(activity, context, "", spadx, innerll, bits2[1] + "@" + tag + "@" + tmpSetNumber + "@" + tinputs, "NOAVR-ASSIGN-");

								innerll.addView(tvm2);
							}

							innerll.setGravity(Gravity.CENTER);

						}

						public void onNothingSelected(AdapterView<?> parent) {
						}

					});

					return;
				}

				// Outside defaultIndex 1, a fresh model-list scaffold (container id 50054, list
				// area 50055) is built only when density2 is below 1. Otherwise the current layout
				// is kept, and the model list loads into it.
				if (MyAV.density2 < 1) {
					MyAV.menuDepth = MyAV.menuDepth + 1;

					RelativeLayout rl = (RelativeLayout) activity.findViewById(R.id.main);
					rl.removeAllViewsInLayout();

					ScrollView sv = new ScrollView(context);
					sv.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * 0.8), (int) (MyAV.screenHeight * 0.8)));

					LinearLayout ll = new LinearLayout(context);
					ll.setOrientation(LinearLayout.VERTICAL);
					ll.setLayoutParams(new TableRow.LayoutParams(MyAV.screenWidth, MyAV.screenHeight));
					ll.setGravity(Gravity.CENTER_HORIZONTAL);
					ll.setBackgroundColor(0xff727272);
					ll.setId(50054);

					int textSize2 = (int) (MyAV.screenHeight * 0.035d);
					TextView tv2 = new TextView(context);
					String pmessage = ("Please select the model number");

					tv2.setText(pmessage);
					tv2.setTextColor(0xff000000);
					tv2.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
					tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
					tv2.setGravity(Gravity.CENTER_HORIZONTAL);
					ll.addView(tv2);

					LinearLayout innerll1 = new LinearLayout(context);
					innerll1.setId(50055);
					innerll1.setGravity(Gravity.CENTER_HORIZONTAL);
					innerll1.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * 0.8), LayoutParams.WRAP_CONTENT));

					sv.addView(innerll1);

					ll.addView(sv);

					rl.addView(ll);
				}

				// A null filter loads every model for this type and make. The search field below
				// reloads the list with typed text.
				ModelListLoader tr = new ModelListLoader();
				tr.loadModels(activity, context, tag, bits2[1], null);

				// The search row is added only if container 50054 exists and no field 60007 is
				// present yet, so repeated taps on a make do not stack search fields.
				LinearLayout ll = (LinearLayout) activity.findViewById(50054);
				EditText serialSearch = (EditText) activity.findViewById(60007);
				if (ll != null && serialSearch == null) {
					LinearLayout tmp = new LinearLayout(context);
					tmp.setOrientation(LinearLayout.HORIZONTAL);

					if (MyAV.density2 < 1) {
						tmp.setLayoutParams(new TableRow.LayoutParams(MyAV.screenWidth, (int) (MyAV.screenHeight * 0.10d)));
					} else {
						tmp.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * 0.7d), (int) (MyAV.screenHeight * 0.10d)));
					}

					int textSize2 = (int) (MyAV.screenHeight * 0.035d);
					TextView tv = new TextView(context);
					tv.setText("Search:");
					tv.setTextColor(0xffffffff);
					tv.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
					tv.setGravity(Gravity.CENTER_HORIZONTAL);
					tmp.addView(tv);

					EditText addr = new EditText(context);

					if (MyAV.density2 < 1) {
						addr.setWidth((int) (MyAV.screenWidth * 0.7d));
					} else {
						addr.setWidth((int) (MyAV.screenWidth * 0.5d));
					}
					addr.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
					addr.setAllCaps(true);
					addr.setFocusable(true);
					addr.setId(60007);

					final String finaltag = tag;
					final String bitstwo = bits2[1];
					final EditText foraddress = addr;
					foraddress.addTextChangedListener(new TextWatcher() {

						public void afterTextChanged(Editable s) {
						}

						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						// Each change strips '-', spaces and '_' before reloading, so "KD-55 X_1"
						// filters as "KD55X1".
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							if (s != null) {

								String tmp = s + "";

								tmp = tmp.replace("-", "");

								tmp = tmp.replace(" ", "");

								tmp = tmp.replace("_", "");
								ModelListLoader tr = new ModelListLoader();
								tr.loadModels(activity, context, finaltag, bitstwo, tmp);
							}
						}
					});
					addr.setTag("MODEL");

					tmp.addView(addr);

					ll.addView(tmp);
				}

			} else if (desc != null && desc.startsWith("MODELSELECTED%%")) {
				// "MODELSELECTED%%model" looks up the product details. When details are missing,
				// or field 4 does not start with "http", the IP entry screen is shown and the
				// method stops.
				String[] bits2 = desc.split("%%");
				String modelSelected = bits2[1];

				String[] dets = new ModelProductLookup().lookupByModel(activity, context, modelSelected);
				Boolean needsIP = true;
				if (dets != null) {

					String testL = dets[4];
					if (testL != null && testL.startsWith("http")) {
						needsIP = false;
					}
				}
				if (needsIP) {
					IpAddressScreen bs = new IpAddressScreen();
					bs.showIpAddressEntry(activity, context, modelSelected, MyAV.selectedMake);
					return;
				}

				// Only the one make special-cased here continues to its device loader. Other makes
				// whose details start with "http" get no further action.
				if (MyAV.selectedMake != null && MyAV.selectedMake.equals("COMCAST")) {
					
					ComcastDeviceLoader stDev = new ComcastDeviceLoader();
					stDev.loginAndLoadDevices(activity, context, modelSelected, true, true);

				}

			} else if (desc != null && desc.startsWith("CONNECT%%")) {

				// "CONNECT%%make%%model": part 1 is the make and part 2 the model.
				String[] bits2 = desc.split("%%");
				String modelSelected = bits2[2];
				String make = bits2[1];

				// First grab the details about the ip selected
				EditText myET = (EditText) activity.findViewById(60001);
				// The four fields 60001 to 60004 are read as address parts. The concatenation with
				// "" means the texts are never null, so the check below is effectively on
				// non-empty text.
				if (myET != null) {
					String ip1 = "" + myET.getText();
					String ip2 = "" + ((EditText) activity.findViewById(60002)).getText();
					String ip3 = "" + ((EditText) activity.findViewById(60003)).getText();
					EditText vip4 = (EditText) activity.findViewById(60004);
					String ip4 = "" + vip4.getText();

					// All four parts must be non-empty. Fields a, b, c and d become the address
					// a.b.c.d.
					if (ip1 != null && ip1.length() > 0 && ip2 != null && ip2.length() > 0 && ip3 != null && ip3.length() > 0 && ip4 != null && ip4.length() > 0) {

						System.out.println("modelSelected=" + modelSelected + " make=" + make + ip1 + "." + ip2 + "." + ip3 + "." + ip4);
						String[] dets = new ModelProductLookup().lookupByModel(activity, context, modelSelected);

						if (dets != null) {
							String theUrl = dets[3];

							String ip = ip1 + "." + ip2 + "." + ip3 + "." + ip4;

							if (theUrl != null) {
								if (theUrl.startsWith("#")) {
									theUrl = theUrl.substring(1);
								}
								System.out.println(" pre url==LOCATION:http://" + ip + theUrl + "\n");
								// A LOCATION line is built by hand and parsed as a discovery
								// response for this address, tagged "MANIP". This happens only
								// when a path exists.
								new UpnpResponseParser().parseUpnpResponse(context, 5000, "LOCATION: http://" + ip + theUrl + "\n\r", ip, "MANIP");

							}

							DeviceConnector dc = new DeviceConnector();
							// DeviceConnector is called whenever details exist, even if the path
							// is null. It receives product fields 4 and 2.
							dc.connect(activity, context, make, modelSelected, ip, theUrl, dets[4], dets[2]);
						}

					}
				}
			} else {
				// Show the make select screen
				MakeSelectScreen ss = new MakeSelectScreen();
				// Any other description, including null or a TYPE command on a single-type tag,
				// leads to the make selection list for this tag.
				ss.showMakeSelect(activity, context, tag);
			}

		}

	}
}
