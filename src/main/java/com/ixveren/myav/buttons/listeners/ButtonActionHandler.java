/*
 * Turns a tap on any tagged button into one app action, using the view's String tag as the action
 * key and its content description as the device index. The single listener tests the tag against
 * one long chain of independent if blocks. The only early return is in the IR learn path, so every
 * later test is still checked after a branch runs. The branches read and change shared static
 * state in MyAV and AppState: the device table, the per-host lists, the popup, the profile and the
 * DLNA fields. They persist choices through the UserInfo preferences, saveDeviceEntry and
 * InputRepository, then redraw through the navigation, menu and layout builders. Many redraws are
 * wrapped by setting AppState.pinStatus to 9 or 10 before and 11 after.
 */
package com.ixveren.myav.buttons.listeners;

import bluetooth.JellyBeanBluetoothScanner;
import bluetooth.LollipopBluetoothScanner;
import android.app.Activity;
import android.view.Gravity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.DeviceDiscovery.DeviceDiscoverer;
import com.ixveren.myav.IrDatabaseHelper;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.browse.DlnaBrowser;
import com.ixveren.myav.browse.DlnaStarter;
import com.ixveren.myav.browse.PlayerLayoutBuilder;
import com.ixveren.myav.channel.ChannelListBuilder;
import com.ixveren.myav.channel.ResizeLauncher;
import com.ixveren.myav.crypto.DeviceLoader;
import com.ixveren.myav.crypto.IrCodeAssigner;
import com.ixveren.myav.crypto.MultiDbQuery;
import com.ixveren.myav.crypto.ProductsFoundStore;
import com.ixveren.myav.crypto.TableMigrator;
import com.ixveren.myav.devicesetup.DeviceListScreen;
import com.ixveren.myav.devicesetup.MakeSelectScreen;
import com.ixveren.myav.inputs.ChannelLoader;
import com.ixveren.myav.inputs.DeviceReassigner;
import com.ixveren.myav.inputs.InputRepository;
import com.ixveren.myav.remote2.CommandDispatcher;
import com.ixveren.myav.setup.ChannelDbInstaller;
import com.ixveren.myav.setup.LogoResizer;
import com.ixveren.myav.settings.ProfileSwitcher;
import com.ixveren.myav.ui.dialog.ButtonColourActivity;
import com.ixveren.myav.ui.dialog.ColourPicker;
import com.ixveren.myav.ui.dialog.LayoutBuilder;
import com.ixveren.myav.ui.dialog.SettingsMenu;
import com.ixveren.myav.ui.dialog.SettingsPanelBuilder;
import com.ixveren.myav.ui2.BackNavigator;
import com.ixveren.myav.ui2.CountryPicker;
import com.ixveren.myav.ui2.DeviceSelectPopup;
import com.ixveren.myav.ui2.RemoteLayoutBuilder;
import com.ixveren.myav.ui2.TileBuilder;
import com.ixveren.myav.ui3.TextViewUpdater;
import com.ixveren.myav.util.PreferenceReader;
import com.ixveren.myav.websocket.SamsungSocketConnector;
import com.ixveren.myav_harman_trial.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ButtonActionHandler {
	/**
	 * Both fields are overwritten at the start of every click from the tapped view's context. The
	 * worker threads started below read these fields when they run, rather than a copy taken at
	 * click time.
	 */
	Activity activity;
	Context context;
	
	/**
	 * Time in milliseconds of the first restore press. A second IRDB restore press within 2000 ms
	 * of this value performs the restore; otherwise the press only refreshes this time.
	 */
	public long lastConfirmTime=0;

	/**
	 * Builds a single-quoted SQL literal by doubling each single quote, so a make such as O'Neil
	 * becomes O''Neil inside the quotes. String.valueOf turns a null value into the text null
	 * instead of throwing.
	 */
	private static String sqlText(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * One listener object shared by all action buttons. Each view needs a String tag naming the
	 * action and an integer content description, because both are used below without null checks
	 * and the description is parsed at once.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {

			int valsInt = 0;

			activity = null;
			// Unwraps the view's context through getBaseContext until an Activity appears. If the
			// chain holds none, activity stays null and context ends as the innermost context, and
			// every branch that calls activity methods needs that Activity.
			context = v.getContext();
			while (context instanceof ContextWrapper) {
				if (context instanceof Activity) {
					activity = (Activity) context;
					break;
				}
				context = ((ContextWrapper) context).getBaseContext();
			}

			// The tag's prefix or substring selects the branches below. Text after a dash is the
			// branch's argument, so ROTATE-2 selects the rotate branch with the value 2.
			final String action = (String) v.getTag();
			v.getId();
			// The description is a plain index such as 3 or the two-part form index%-%value that
			// the zone tiles below write. Only the first part is kept, so 3%-%5 gives 3, but the
			// second part is still parsed and must be an integer.
			String idString = (String) v.getContentDescription();
			if (idString.contains("%-%")) {
				String as1[] = idString.split("%-%");
				valsInt = Integer.parseInt(as1[0]);
				Integer.parseInt(as1[1]);
			} else {
				valsInt = Integer.parseInt(idString);
			}
			// A final copy, so the worker threads and the Runnable below can capture the index.
			final int valuesInt = valsInt;

			// Any tag beginning with AVHOME resets the menu depth to the top level and navigates
			// back to the home screen.
			if (action.startsWith("AVHOME"))
			{
				MyAV.menuDepth = 0;
				new BackNavigator().navigateBack(activity, context, 0);
			}

			if (action.equals("MENUBACK"))
			{
				// Works out which screen to return to from the id of the first child of the main
				// layout, that is, the screen now showing. An empty or missing layout, or an id
				// not listed, leaves everything as it is.
				RelativeLayout menu = (RelativeLayout) activity.findViewById(R.id.main);
				if (menu != null) {
					int listItem = 0;
					if (menu.getChildCount() > 0) {
						View myItem =menu.getChildAt(0);
						listItem = myItem.getId();
					}

					// Each known id lowers menuDepth by two and reopens the earlier screen: the
					// settings menu for 50051, the device list for 50052 and 50058, or make
					// selection for 50054 and 50056. For 50058, pendingRows is cleared first so
					// the top list shows rather than a sub-list.
					if (listItem == 50051) {
						MyAV.menuDepth -= 2;
						new SettingsMenu().showSettingsMenu(activity, context, valuesInt, MyAV.defaultCommand);
					}
					if (listItem == 50058) {
						MyAV.menuDepth -= 2;
						MyAV.pendingRows = null;
						new DeviceListScreen().showDeviceList(activity, context, MyAV.defaultIndex);
					}
					if (listItem == 50052) {
						MyAV.menuDepth -= 2;
						new DeviceListScreen().showDeviceList(activity, context, MyAV.defaultIndex);
					}
					if (listItem == 50054 || listItem == 50056 ) {
						MyAV.menuDepth -= 2;
						new MakeSelectScreen().showMakeSelect(activity, context, null);
					}
				}
			}

			if (action.contains("NOAVR-REASSIGN-")) // pick input for device from none av list
			{
				// The tag has the form NOAVR-REASSIGN-row-device. Splitting NOAVR-REASSIGN-4-2 on
				// dashes gives parts[2] = 4, the receiver input row to fill, and parts[3] = 2, the
				// device index being moved.
				String[] parts = action.split("-");
				int avrInput = Integer.parseInt(parts[2]);

				InputRepository repo = new InputRepository();
				
				// find the row by product number (device index)
				List<String> inputRow = repo.findByProduct(Integer.parseInt(parts[3]));

				if (inputRow != null) {
					// Column 12 of the device's current row is parsed as the index of that row.
					// The index is used after the move to blank the row the device leaves.
					int layoutIdToClean = Integer.parseInt(inputRow.get(12));

					AppState.pinStatus = 10;

					int devIdx = Integer.parseInt(parts[3]);
					
					// Assign this device to the selected AVR input row
					repo.setInputType(avrInput, MyAV.deviceTable[devIdx][2]);
					repo.setProductNum(avrInput, devIdx);
					repo.setModelName(avrInput, MyAV.deviceTable[devIdx][1]);
					repo.setSlot(avrInput, Integer.parseInt(MyAV.deviceTable[devIdx][42]));

					// Clear the old none-AVR row entirely
					repo.setInputType(layoutIdToClean, "");
					repo.setProductNum(layoutIdToClean, -1);
					repo.setModelName(layoutIdToClean, "");
					repo.setSlot(layoutIdToClean, -1);
				}

				// Runs whether or not the device had a row, so the device always becomes active
				// and the screen returns home.
				MyAV.activeDeviceIndex = Integer.parseInt(parts[3]);
				new BackNavigator().navigateBack(activity, context, 0);

				AppState.pinStatus = 11;

				// Saves the inputs under the active zone's model (entry 1) and marks the zone's
				// entry 9 as REARRANGED. This requires activeZone to be a real device index rather
				// than 999.
				new ChannelLoader().saveInputs(activity, context, MyAV.deviceTable[MyAV.activeZone][1]);
				MyAV.deviceTable[MyAV.activeZone][9] = "REARRANGED";
			}

			if (action.contains("NOAVR-ASSIGN-")) // pick input for these devices
			// i.e. directly assign and ad avr input
			{
				// The tag has the form NOAVR-ASSIGN-row-make@type@set@ratio, as built by the IR
				// learn branch below. For NOAVR-ASSIGN-5-MAKE@TV@900@R, input row 5 gets the type
				// text MAKE@TV@900.
				String[] parts = action.split("-");
				String[] parts3 = parts[3].split("@");
				final int avrInput = Integer.parseInt(parts[2]);

				InputRepository repo = new InputRepository();

				// The input type is written before toggleDevice runs, so the row keeps it even
				// when the device turns out to be known already.
				repo.setInputType(avrInput, parts3[0] + "@" + parts3[1] + "@" + parts3[2]);

				// toggleDevice receives all four fields joined by @. A false result leads to the
				// slot assignment, saved inputs and a check-it toast; a true result only shows the
				// Already found toast.
				boolean alreadyFound = MyAV.toggleDevice(activity, context, parts3[0] + "@" + parts3[1] + "@" + parts3[2] + "@" + parts3[3], false, false);
				if (!alreadyFound)
				{
					// The host slot is the index, in deviceUuids, of the four-field key with the
					// current profile number appended. indexOf returns -1 when the key is absent,
					// and the row's slot is then left unchanged.
					final int pfnum =MyAV.deviceUuids.indexOf(parts3[0] + "@" + parts3[1] + "@" + parts3[2] + "@" + parts3[3] + MyAV.currentProfile);
					if (pfnum >= 0) repo.setSlot(avrInput, pfnum);

					System.out.println("AVRINPUTASS-bitz3=" + parts[3] + " pfnum="+pfnum);
					
					MyAV.showToast(context, parts3[0] + " " + parts3[1] + " has been asssigned to an input, please check", true);

					new ChannelLoader().saveInputs(activity, context, MyAV.deviceTable[MyAV.activeZone][1]);
					MyAV.deviceTable[MyAV.activeZone][9] = "REARRANGED";

				} else {
					MyAV.showToast(context, parts3[0] + " " + parts3[1] + "Already found", true);
				}
			}

			if (action.contains("APPLIST"))
			{
				MyAV.showToast(context, "Resetting, please wait", true);
				// The reset runs on a new thread. It drops the APPS_ column for this model from
				// the user_channels table; the model is entry 1 with % and _ removed, so AB_1%
				// gives APPS_AB1. It then stores RESIZECHANLOGOS as 1 and rebuilds the channel
				// list in mode 1.
				new Thread() {
					public void run() {
						new TableMigrator().dropColumn(context, "user_channels", "channels", "APPS_" + MyAV.deviceTable[valuesInt][1].replace("%", "").replace("_", ""));
						MyAV.channelLogosResized=1;
						
						SharedPreferences sp = activity.getSharedPreferences("UserInfo", 0);
						SharedPreferences.Editor spe = sp.edit();
						spe.putInt("RESIZECHANLOGOS",MyAV.channelLogosResized);
						spe.commit();

						new ChannelListBuilder().buildChannelList(activity, context, valuesInt, 1, null);

						// Navigation changes views, so it is posted to the UI thread and runs only
						// after the column drop and rebuild on the worker thread have finished.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								new BackNavigator().navigateBack(activity, context, 0);

							}
						});
					}
				}.start();
			}
			
			if (action.contains("RESETAUTH"))// reset connection
			{
				MyAV.showToast(context, "Resetting", true);
				if (SamsungSocketConnector.connected!=null){		
					// Clears both connected flags, the one at the device index and the one 20
					// places above it, so the array must have room for index plus 20.
					SamsungSocketConnector.connected[valuesInt] = false;
					SamsungSocketConnector.connected[valuesInt+20] = false;
				}
				AppState.tvId=null;
				AppState.sessionKey=null;
				AppState.socketSession=null;
				AppState.sessionId=null;

				// reset command queue
				for (int cm = 0; cm < 200; cm++) {
					if (MyAV.commandQueue[valuesInt][cm][0] != null) {
						MyAV.commandQueue[valuesInt][cm][13] = "";
						MyAV.commandQueue[valuesInt][cm][15] = null;
					} else
						break;
				}
				// The new response buffer capacity is entry 15 plus ten percent plus 100
				// characters: 2000 gives 2000 + 200 + 100 = 2300. Entry 15 must be numeric, and a
				// buffer is replaced only when one already exists.
				int maxStr=Integer.parseInt(MyAV.deviceTable[valuesInt][15]);
				int maxStr2 = (int) (maxStr*.1);
				if (AppState.responseBuffers[valuesInt]!=null){
					AppState.responseBuffers[valuesInt].delete(0, AppState.responseBuffers[valuesInt].length());
					AppState.responseBuffers[valuesInt] = new StringBuilder(maxStr+maxStr2+100);
					AppState.responseBuffers[valuesInt].ensureCapacity(maxStr+maxStr2+100);
				}

				// Saves the AUTHCOOKIE entry, keyed by the device name in entry 31, with a null
				// value and nulls entry 38. It then resets menu depth, dialog state and the busy
				// flag before redrawing the device's remote layout from scratch.
				MyAV.saveDeviceEntry(activity, context, "AUTHCOOKIE", MyAV.deviceTable[valuesInt][31], null);
				MyAV.deviceTable[valuesInt][38] = null;
				MyAV.menuDepth = 0;
				AppState.pinStatus = 11;
				MyAV.authDialogState = 0;
				MyAV.busy3 = false;
				new RemoteLayoutBuilder().buildLayout(activity, context, valuesInt, 0);
			}

			if (action.contains("CHLANGUAGE-"))// set user TV language
			{
				// CHLANGUAGE-EN stores EN in entry 43 and under CHLANGUAGE in UserInfo. commit
				// writes synchronously, so the channel list rebuilt in mode 0 right after sees the
				// new value.
				String[] languageCode = action.split("-");
				MyAV.deviceTable[valuesInt][43] = languageCode[1];
				SharedPreferences sp = activity.getSharedPreferences("UserInfo", 0);
				SharedPreferences.Editor spe = sp.edit();
				spe.putString("CHLANGUAGE", languageCode[1]);
				spe.commit();
				new ChannelListBuilder().buildChannelList(activity, context, valuesInt, 0, null);
			}

			if (action.contains("IRLEARNMAKE-"))// add learned IR device
			{
				EditText make = null;

				// The tag IRLEARNMAKE-type creates a user-learned IR device in myuserIRDB. It
				// copies the BLANKMAKE template product and buttons (set 999) for that type under
				// a new product id and set number, then adds the device directly or asks which
				// receiver input to use.
				String[] splitAction = action.split("-");
				String newType = splitAction[1];
				String newMake = "TESTMAKE";
				String newNotes = "";
				// The make comes from edit field 60001 and the notes from 60002; without the make
				// field the make stays TESTMAKE. The make is upper-cased with Locale.US, so typed
				// case never creates a second make.
				make = (EditText) activity.findViewById(60001);

				if (make != null) {
					newMake = ("" + make.getText()).toUpperCase(Locale.US); //ensures uppercase
					Object obj = activity.findViewById(60002);
					newNotes = "" + ((EditText) obj).getText();
				}

				String irRatio = "";

				IrDatabaseHelper udb = new IrDatabaseHelper(context, "myuserIRDB", null, 1);
				SQLiteDatabase dbw = udb.getReadableDatabase();

				// An aggregate query returns one row even on an empty table. Its NULL then reads
				// as 0 through getInt, giving 1000; otherwise the new product id is the maximum
				// plus one, so 1004 gives 1005.
				Cursor csr = dbw.rawQuery("SELECT MAX(_id)FROM products", null);
				int csrl = csr.getCount();
				int newProduct = 1000;
				int setNumber = 900;
				if (csr != null && csrl > 0) {
					csr.moveToFirst();
					int columnSlot = csr.getInt(0);
					if (columnSlot == 0)
						newProduct = 1000;
					else
						newProduct = ++columnSlot;
					// The set number is one above the largest set already learned for this type
					// and make, starting at 900. A make with sets 900 and 901 gets 902.
					csr = dbw.rawQuery("SELECT MAX(setnumber)FROM products WHERE type=? AND make=?", new String[] { newType, newMake });
					if (csr != null && csrl > 0) {
						csr.moveToFirst();
						int columnUuid = csr.getInt(0);
						if (columnUuid == 0)
							setNumber = 900;
						else
							setNumber = ++columnUuid;
					}

					// The template product row for the type. Its column 6 is copied as the inputs
					// and also becomes the ratio part of the device key built below; column 4 is
					// copied as the year, and irratio is written as 1.
					csr = dbw.rawQuery("SELECT * FROM blankproducts WHERE type=? AND make='BLANKMAKE' AND setnumber=999", new String[] { newType });
				}
				int cr2 = csr.getCount();
				if (csr != null && cr2 > 0) {
					csr.moveToFirst();
					String inputs = csr.getString(6);
					irRatio = inputs;
					udb.getWritableDatabase().execSQL("INSERT INTO products (type,setnumber,_id,make,year,notes,inputs,irratio) values (?,?,?,?,?,?,?,1)",
							new Object[] { newType, setNumber, newProduct, newMake, csr.getString(4), newNotes, inputs });
					csr.close();

				}

				// Button ids continue 50 above the current maximum, because ++columnSlot + 49 adds
				// 50 in total: 90120 gives 90170. With no buttons the ids start at 90000, and each
				// copied button takes the next id.
				int getMaxButtonId = 90000;
				int cr3 = csr.getCount();
				if (csr != null && cr3 > 0) {

					csr = dbw.rawQuery("SELECT MAX(_id)FROM buttons", null);
					if (csr != null && cr3 > 0) {
						csr.moveToFirst();
						int columnSlot = csr.getInt(0);
						if (columnSlot == 0)
							getMaxButtonId = 90000;
						else
							getMaxButtonId = ++columnSlot + 49;
					}
				}

				String vals = "";
				String vals1 = "";
				String vals2 = "";
				String vals3 = "";
				String vals4 = "";
				String vals5 = "";

				String finalQuery = "";

				// Reads every template button for the type. Column 1 supplies the command and
				// columns 5 to 10 supply name, repeat, code, delay, replylogic and loop, all
				// stored under the new set number and make.
				csr = dbw.rawQuery("SELECT * FROM blankbuttons WHERE type=? AND make='BLANKMAKE' AND codeset=999", new String[] { newType });
				int csrlen = csr.getCount();
				System.out.println("IRLEARN=dk" + csrlen + " type=" + newType);
				finalQuery = "INSERT INTO buttons (codeset,command,type,make,_id,name,repeat,code,delay,replylogic,loop) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
				SQLiteDatabase dbIns = udb.getWritableDatabase();
				// All inserts share one transaction. If any insert throws,
				// setTransactionSuccessful is never reached and endTransaction in the finally
				// block rolls every copied button back.
				dbIns.beginTransaction();
				try {
					for (int i = 0; i < csrlen; i++) {
						csr.moveToPosition(i);
						vals = csr.getString(5);
						vals1 = csr.getString(6);
						vals2 = csr.getString(7);
						vals3 = csr.getString(8);
						vals4 = csr.getString(9);
						vals5 = csr.getString(10);

						dbIns.execSQL(finalQuery, new Object[] { String.valueOf(setNumber), csr.getString(1), newType, newMake, getMaxButtonId, vals, vals1, vals2, vals3,
								vals4, vals5 });
						getMaxButtonId++;
					}
					dbIns.setTransactionSuccessful();
				} finally {
					dbIns.endTransaction();
				}
				System.out.println("IRLEARN=" + finalQuery);
				csr.close();

				udb.close();

				// With no receiver zone (999), or a type starting with !, the device is added at
				// once through toggleDevice with the learnedDeviceOption flag. The return then
				// skips every later branch, the only early exit in the listener.
				if (MyAV.activeZone == 999 || newType.startsWith("!"))//no av receiver
				{
					MyAV.toggleDevice(activity, context, newMake + "@" + newType + "@" + setNumber + "@" + irRatio, false, MyAV.learnedDeviceOption);
					new BackNavigator().navigateBack(activity, context, 0);
					return;
				} else {

					// Otherwise the button's grandparent layout is cleared and refilled with the
					// input picker row, whose entries carry the NOAVR-ASSIGN- tags handled above,
					// plus a prompt. Margins are 1.5% of screen height; the text is 2.2% or 3% of
					// it, so 1920 px gives 57 px at normal density.
					LinearLayout rootLayout=(LinearLayout)v.getParent().getParent();
					rootLayout.removeAllViews();
					int smallMargins = (int) (MyAV.screenHeight * 0.015);
					new DeviceReassigner().addInputRow(activity, context, "", smallMargins, rootLayout, newMake + "@" + newType + "@" + setNumber + "@" + irRatio, "NOAVR-ASSIGN-");
					final TextView myMsg = new TextView(context);
					myMsg.setText("Please select the input to assign this device to.");
					myMsg.setGravity(Gravity.CENTER);
					myMsg.setTextColor(Color.BLACK);
					if (MyAV.density2 < 1.0) myMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight* 0.022));
					else myMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight* 0.03));
					rootLayout.addView(myMsg);
				}

			}

			if (action.contains("CHGENRE-"))// set genre
			{

				// CHGENRE-value stores the genre in entry 28 and under CHGENRE in UserInfo, then
				// rebuilds the channel list in mode 0 so the filter takes effect.
				String[] splitAction = action.split("-");
				MyAV.deviceTable[valuesInt][28] = splitAction[1];
				SharedPreferences sp = activity.getSharedPreferences("UserInfo", 0);
				SharedPreferences.Editor spe = sp.edit();
				spe.putString("CHGENRE", splitAction[1]);
				spe.commit();
				new ChannelListBuilder().buildChannelList(activity, context, valuesInt, 0, null);

			}

			if (action.contains("DLNADISPLAY-"))// set display type
			{

				// Saves the display mode per model and in dlnaDisplayMode, then closes the popup.
				// The open browser is not redrawn here, which is why the toast asks the user to
				// select the input again.
				String[] splitAction = action.split("-");
				MyAV.saveDeviceEntry(activity, context, "DLNADISPLAY", MyAV.deviceTable[valuesInt][1], splitAction[1]);
				MyAV.dlnaDisplayMode = splitAction[1];
				if (MyAV.popupWindow != null && MyAV.popupWindow.isShowing()) {
					MyAV.popupWindow.dismiss();
					System.out.println("DIMISS==18006");
				}
				MyAV.showToast(context, "Setting updated, please select input again to refresh", true);

			}

			if (action.startsWith("USEIR-"))// power on/off in ir mode
			{
				// USEIR-value stores the IR power flag in entry 45. A device whose host (entry 3)
				// is null or IR copies the flag to powerOnDevices at its own host slot from entry
				// 42.
				String[] irPower = action.split("-");
				MyAV.deviceTable[valuesInt][45] = irPower[1];

				if (MyAV.deviceTable[valuesInt][3] == null || MyAV.deviceTable[valuesInt][3].equals("IR"))//ir only device
				{
					int actualHostSlot = Integer.parseInt(MyAV.deviceTable[valuesInt][42]);
					MyAV.powerOnDevices.set(actualHostSlot, MyAV.deviceTable[valuesInt][45]);
				} else {
					// A network device copies the flag only when its name (entry 31) occurs more
					// than once in deviceNames. From the first match up to slot 254, every slot
					// with that name and not starting with NOMAC gets it, so the list must hold
					// 255 entries.
					boolean sngleProduct = Collections.frequency(MyAV.deviceNames, MyAV.deviceTable[valuesInt][31]) > 1 ? false : true;
					if (!sngleProduct) {
						int ir = MyAV.deviceNames.indexOf(MyAV.deviceTable[valuesInt][31]); // device name looped through all hosts for that name
						for (; ir < 255; ir++) {
							String aritem = MyAV.deviceNames.get(ir);
							if (MyAV.deviceTable[valuesInt][31] != null && aritem != null && !aritem.startsWith("NOMAC")) {
								if (aritem.equals(MyAV.deviceTable[valuesInt][31])) {
									MyAV.powerOnDevices.set(ir, MyAV.deviceTable[valuesInt][45]);
								}
							}
						}
					}
				}
				
				// Persists the host lists and redraws the device settings panel, the same closing
				// pair used by the profile branches below.
				new ProductsFoundStore().rewriteProductsFound(activity, context);
				new SettingsPanelBuilder().buildPanel(activity, context, valuesInt, "DEVICE", 99999);
			}

			if (action.contains("DLNACONTROLS-"))// set DLNA control mode
			{

				// The mode after the dash is saved per model and decides entry 17: the type plus
				// -DLNA for BASIC, the type plus -NET for NET, or plain DLNA for BROWSER. Each
				// mode closes the popup and turns dlnaMode on.
				String[] splitAction = action.split("-");
				MyAV.saveDeviceEntry(activity, context, "DLNACONTROLS", MyAV.deviceTable[valuesInt][1], splitAction[1]);
				if (splitAction[1].equals("BASIC")) {//dlna remote
					MyAV.deviceTable[valuesInt][17] = MyAV.deviceTable[valuesInt][2] + "-DLNA";
					MyAV.dlnaMode = true;
					if (MyAV.popupWindow != null && MyAV.popupWindow.isShowing()) {
						MyAV.popupWindow.dismiss();
						System.out.println("DIMISS==18049");
					}
					AppState.pinStatus = 10;
					// BASIC draws the remote layout in mode 1 between the pinStatus values 10 and
					// 11.
					new RemoteLayoutBuilder().buildLayout(activity, context, valuesInt, 1);
					AppState.pinStatus = 11;
				}
				if (splitAction[1].equals("NET")) {// net browser
					MyAV.deviceTable[valuesInt][17] = MyAV.deviceTable[valuesInt][2] + "-NET";
					MyAV.dlnaMode = true;
					if (MyAV.popupWindow != null && MyAV.popupWindow.isShowing()) {
						MyAV.popupWindow.dismiss();
						System.out.println("DIMISS==18057");
					}
					MyAV.netBrowserMode = 1;
					AppState.pinStatus = 10;
					// cached icons
					Bitmap img3 = MyAV.getCachedBitmap("folder_icon", MyAV.baseUrl + "images/folder_icon.png");
					MyAV.folderIcon = new BitmapDrawable(img3);
					Bitmap img4 = MyAV.getCachedBitmap("music_icon", MyAV.baseUrl + "images/music_icon.png");
					MyAV.formatIconM = new BitmapDrawable(img4);

					Bitmap img6 = MyAV.getCachedBitmap("video_icon", MyAV.baseUrl + "images/video_icon.png");
					MyAV.videoIcon = new BitmapDrawable(img6);
					MyAV.iconSize = (int) (MyAV.screenHeight * 0.023);
					if (MyAV.density2 < 1.0) MyAV.iconPadding = (int) (MyAV.screenHeight * 0.015);
					else MyAV.iconPadding = (int) (MyAV.screenHeight * 0.018);
					int ic = (int) (MyAV.screenWidth* 0.09);
					System.out.println("screenwidth=" + MyAV.screenWidth + " iconwidth" + (int) (MyAV.screenWidth * 0.07));
					int icl=(int) (MyAV.screenHeight * 0.1);
					if (MyAV.density2 < 1.0) icl=(int) (MyAV.screenHeight * 0.05);
					MyAV.folderIcon.setBounds(0, 0, ic, icl);
					MyAV.formatIconM.setBounds(0, 0, ic, icl);
					MyAV.videoIcon.setBounds(0, 0, ic, icl);
					System.out.println("starting gui");
					new PlayerLayoutBuilder().buildLayout(activity, context, 1, valuesInt);
					AppState.pinStatus = 11;
					// After the player layout is built, column 13 of each filled command queue row
					// is blanked, stopping at the first empty row. The folder position is then
					// reset to 0.
					for (int cm = 0; cm < 200; cm++) {
						if (MyAV.commandQueue[valuesInt][cm][0] != null) {
							MyAV.commandQueue[valuesInt][cm][13] = "";
						} else
							break;
					}
					MyAV.dlnaFolder = 0;

				}
				if (splitAction[1].equals("BROWSER")) {
					MyAV.deviceTable[valuesInt][17] = "DLNA";
					MyAV.dlnaMode = true;
					if (MyAV.popupWindow != null && MyAV.popupWindow.isShowing()) {
						MyAV.popupWindow.dismiss();
						System.out.println("DIMISS==18089");
					}
					PreferenceReader pr = new PreferenceReader();
					String defaultDlnaServer = pr.read(activity, "DLNASERVER", "DEFAULT");
					String defaultFolder = null;
					mainloop1: if (defaultDlnaServer != null) { // find the content directory to attach to the basic url
						for (int fr = 0; fr < MyAV.deviceUuids.size(); fr++) {
							if (MyAV.contentDirectories.get(fr) != null) {
								String anr1 = MyAV.friendlyNames.get(fr);
								String anr2 = MyAV.deviceNames.get(fr);
								if (anr1 != null && anr2 != null) {
									if (defaultDlnaServer.equals(anr1 + anr2)) {
										MyAV.dlnaUrl = "http://" + MyAV.deviceHosts.get(fr) + MyAV.contentDirectories.get(fr);
										defaultFolder = pr.read(activity, "DEFDLNAFOLDER", anr1 + anr2);
										if (defaultFolder != null && defaultFolder.equals("NONE")) {
											defaultFolder = "0";
										}
										MyAV.dlnaFolder = 0;
										MyAV.dlnaMode = true;
										break mainloop1;
									}
								}
							}
						}
					}
					// A failed lookup leaves dlnaUrl as it was, so the server list appears as a
					// popup only when no server was chosen before either.
					if (MyAV.dlnaUrl == null)// list of servers to run through
					{
						if (MyAV.popupWindow != null && MyAV.popupWindow.isShowing()) {
							MyAV.popupWindow.dismiss();
							System.out.println("DIMISS==18105");
						}
						new DeviceSelectPopup().showDeviceSelect(activity, context, 999);//diplays all the dlna servers as a popup
					}
					AppState.pinStatus = 10;
					// The player layout is drawn in mode 0 and the browse cache emptied before
					// browsing starts. Browsing begins at the saved folder, or at folder 0 when
					// none was saved.
					new PlayerLayoutBuilder().buildLayout(activity, context, 0, valuesInt);// basic remote layout
					MyAV.browseCache.clear();
					AppState.pinStatus = 11;
					if (defaultFolder == null) {
						defaultFolder = "0";
					}
					new DlnaStarter().startDlna(activity, context, valuesInt, MyAV.deviceTable[valuesInt][17], defaultFolder);
				}

			}

			if (action.equals("CHANGEDLNASERVER")) //changes home server
			{
				// Forgets the current server: dlnaUrl is nulled and the saved default cleared. The
				// server picker then opens, the player is redrawn, and browsing restarts at folder
				// 0.
				MyAV.dlnaMode = true;
				MyAV.dlnaUrl = null;
				MyAV.saveDeviceEntry(activity, context, "DLNASERVER", "DEFAULT", null);
				new DeviceSelectPopup().showDeviceSelect(activity, context, 999);
				AppState.pinStatus = 10;
				new PlayerLayoutBuilder().buildLayout(activity, context, 0, valuesInt);
				AppState.pinStatus = 11;
				MyAV.browseCache.clear();
				new DlnaStarter().startDlna(activity, context, valuesInt, MyAV.deviceTable[valuesInt][17], "0");
			}

			if (action.contains("DEFDLNAFOLDER-"))// set default DLNA folder
			{

				String[] splitAction = action.split("-");
				String basicUrl = MyAV.dlnaUrl.replace("http://", "");

				String anr1 = null;
				String anr2 = null;
				int fr;
				mainl: {
					for (fr = 0; fr < MyAV.deviceUuids.size(); fr++) {
						if (MyAV.dlnaUrl != null) {
							String one = MyAV.deviceHosts.get(fr);
							String two = MyAV.contentDirectories.get(fr);
							anr2 = MyAV.deviceNames.get(fr);
							anr1 = MyAV.friendlyNames.get(fr);

							if (anr2 != null && one != null && two != null) {
								if (basicUrl.equals(one + two)) {// the host together with the content directory uniquely identifies the server
									// Breaking out of the labelled block skips fr = 999, so fr
									// keeps the matched slot. Running off the end of the loop
									// marks the server as not found.
									break mainl;
								}
							}
						}
					}
					fr = 999; // not found
				}
				if (fr != 999) {
					// Stores the folder as the default for that server and the server as the
					// default server, both keyed by friendly name plus device name, the key the
					// BROWSER branch looks up.
					MyAV.saveDeviceEntry(activity, context, "DEFDLNAFOLDER", anr1 + anr2, splitAction[1]);
					MyAV.saveDeviceEntry(activity, context, "DLNASERVER", "DEFAULT", anr1 + anr2);
					
					System.out.println("DEFFOLD=" + anr1 + anr2 + " +++++" + splitAction[1]);
					if (MyAV.popupWindow != null) {
						MyAV.popupWindow.dismiss();
						System.out.println("DIMISS==18159");
					}
				}
			}

			if (action.startsWith("CHANGEBUTTONSTYLE-"))// set style (top inside and side
			// of button
			{

				// Logos are resized in mode 2 first. The style must be an integer, because it is
				// parsed before being stored in entry 37 and saved as BUTSTYLE, so a non-numeric
				// value throws before anything is saved.
				String[] splitAction = action.split("-");
				new LogoResizer().resizeLogos(activity, context, 2);
				Integer s2 = Integer.parseInt(splitAction[1]);
				MyAV.deviceTable[valuesInt][37] = splitAction[1];
				MyAV.saveDeviceEntry(activity, context, "BUTSTYLE", MyAV.deviceTable[valuesInt][1], splitAction[1]);
				AppState.pinStatus = 10;
				int rold = MyAV.menuDepth;
				new BackNavigator().navigateBack(activity, context, 0);
				AppState.pinStatus = 11;

				// The cached layout key and modeChanged flag are reset after navigating back.
				MyAV.cachedLayoutKey = "";
				MyAV.modeChanged = 1;

			}

			if (action.contains("DISCOL-"))// set display colour
			{

				// The value after the dash is a colour string such as #FF0000, stored in entry 13
				// and saved per model. It is then applied to view 60707 if present;
				// Color.parseColor throws IllegalArgumentException on a malformed value, after the
				// save has happened.
				String[] splitAction = action.split("-");

				MyAV.deviceTable[valuesInt][13] = splitAction[1];
				MyAV.saveDeviceEntry(activity, context, "DISCOL", MyAV.deviceTable[valuesInt][1], splitAction[1]);

				TextView mytV = (TextView) activity.findViewById(60707);
				if (mytV != null) mytV.setTextColor(Color.parseColor(splitAction[1]));

			}
			if (action.contains("ROTATE-"))// change orientation
			{
				// ROTATE-0 follows the user's rotation setting, 1 locks to sensor portrait and 2
				// to sensor landscape; other values are stored but request nothing. The activity
				// is then recreated with activityReady set.
				String[] splitAction = action.split("-");
				MyAV.lastIndex = Integer.parseInt(splitAction[1]);
				SharedPreferences sp = activity.getSharedPreferences("UserInfo", 0);
				SharedPreferences.Editor spe = sp.edit();
				spe.putInt("ROTATE", MyAV.lastIndex);
				spe.commit();
				new BackNavigator().navigateBack(activity, context, 0);
				if (MyAV.popupWindow != null) {
					MyAV.popupWindow.dismiss();
					System.out.println("DIMISS==18209");
				}
				if (MyAV.lastIndex == 0) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				if (MyAV.lastIndex == 1) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				if (MyAV.lastIndex == 2) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

				MyAV.activityReady = true;
				activity.recreate();
			}

			if (action.equals("RESETINPUTS"))// reload inputs from database
			{
				// Rebuilds the input repository from the product's stored input list. IR devices
				// are looked up by type, make and set number in both IR databases, other devices
				// by type, make and model in myDB, with every value escaped through sqlText.
				AppState.pinStatus = 9;
				String[] dList1 = { "myDB" };
				String[] dList = { "myIRDB", "myuserIRDB" };
				MultiDbQuery mydbq = new MultiDbQuery();

				List tableData = null;
				if (MyAV.deviceTable[valuesInt][3] != null && MyAV.deviceTable[valuesInt][3].startsWith("IR")) {
					tableData = MultiDbQuery.queryDatabases(activity, context, dList, "SELECT inputs FROM products WHERE type='" + sqlText(MyAV.deviceTable[valuesInt][2])
							+ "' AND make='" + sqlText(MyAV.deviceTable[valuesInt][0]) + "' AND setnumber='" + sqlText(MyAV.deviceTable[valuesInt][11]) + "'  GROUP by setnumber ORDER BY setnumber DESC");
				} else {
					tableData = MultiDbQuery.queryDatabases(activity, context, dList1, "SELECT inputs FROM products WHERE type='" + sqlText(MyAV.deviceTable[valuesInt][2])
							+ "' AND make='" + sqlText(MyAV.deviceTable[valuesInt][0]) + "' AND model='" + sqlText(MyAV.deviceTable[valuesInt][1]) + "' ");
				}

				if (tableData != null && tableData.size() > 0) {
					// The first result gets AVHOME!AVHOME; in front and is stored in entry 9. It
					// is split on ; into rows and each row on ! into two columns, so IN1!BD;IN2!TV
					// gives the rows AVHOME/AVHOME, IN1/BD and IN2/TV.
					String avrItems = "AVHOME!AVHOME;" + tableData.get(0);
					MyAV.deviceTable[valuesInt][9] = avrItems;
					System.out.println("inptus==" + MyAV.deviceTable[valuesInt][9]);
					String[] inputs = avrItems.split(";");
					int items = inputs.length;
					InputRepository bRepo = new InputRepository();
					bRepo.reset();
					for (int s = 0; s < items; s++) {
						String myItem = inputs[s];
						String[] columsList = myItem.split("!");
						bRepo.addInput(999, columsList[0], "", "", "", "", "", -1, -1, -1, -1, -1, columsList[1], "", "", "", "");
						// Scans at most 400 of the device's commands, stopping at the first with
						// no name in column 2. Each match stores column 0 as the subtype, column 1
						// as the alias and cm as the position; a later match overwrites an earlier
						// one.
						for (int cm = 0; cm < 400; cm++)//match additional properties
						{
							if (MyAV.commandTable[valuesInt][2][cm] != null) {
								// An input name matches a command either as the plain name or
								// wrapped in brackets, the same bracket form ADDCEC uses. The
								// tile sends the command row it holds as its position.
								if (MyAV.commandTable[valuesInt][2][cm].equals(columsList[1]) || columsList[1].equals("[" + MyAV.commandTable[valuesInt][2][cm] + "]")) {
									bRepo.setSubtype(s, MyAV.commandTable[valuesInt][0][cm]);
									bRepo.setAlias(s, MyAV.commandTable[valuesInt][1][cm]);
									bRepo.setPosition(s, cm);
								}
							} else
								break;
						}
					}
					// The screen goes back and pinStatus returns to 11 only when an input list was
					// found.
					new BackNavigator().navigateBack(activity, context, 0);
					AppState.pinStatus = 11;
				}

			}
			
			if (action.startsWith("IRDB"))//backup or restore ir database
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if ((activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
						ActivityCompat.requestPermissions(activity, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
					}

				}
				new Thread() {
					public void run() {
						try {
							if (!action.endsWith("RESTORE"))
							{
								// Backup creates the folder, waits 500 ms, then copies myuserIRDB
								// from baseUrl's databases folder in 1 KB chunks. Paths are joined
								// by plain concatenation, so both base paths must end with a
								// separator.
								File directory = new File(MyAV.irBackupFolder);
								directory.mkdirs();


								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								File outFile = new File(MyAV.irBackupFolder + "myuserIRDB");
								File myDB = new File(MyAV.baseUrl+"databases/myuserIRDB");

								InputStream input = new FileInputStream(myDB);
								FileOutputStream output = new FileOutputStream(outFile);
								int read;

								byte[] buffer = new byte[1024];
								while ((read = input.read(buffer)) != -1) {

									output.write(buffer, 0, read);
								}

								output.close();
								input.close();
								output.flush();
								MyAV.showToast(context,"Backup copied to MyAV folder in root directory",false);
							}
							else
							{
								File backupFile=new File(MyAV.irBackupFolder + "myuserIRDB");
								boolean canRead=backupFile.isFile();//check if file exists
								
								if (!canRead) MyAV.showToast(context,"Backup not found",false);
								else
								{
									// Restore needs two presses: the first only records its time
									// and asks again. A second press within 2000 ms copies the
									// backup over the live file, so presses at t and t+1500 ms
									// restore, while t+2500 ms only asks again.
									long pressTime= new Date().getTime();
									if (pressTime-lastConfirmTime<=2000)//two presses to prevent accidental overwrite.
									{
										File myDB = new File(MyAV.baseUrl+"databases/myuserIRDB");
										File inputFile=new File(MyAV.irBackupFolder + "myuserIRDB");
										InputStream dbIn = new FileInputStream(inputFile);
										FileOutputStream dbOut=new FileOutputStream(myDB);
										
										byte[] buffer = new byte[1024];
										int read;
										while ((read = dbIn.read(buffer)) != -1) {
											  dbOut.write(buffer, 0, read);
										}
										dbOut.close();
										dbIn.close();
										dbOut.flush();
										MyAV.showToast(context,"Backup restored",false);
									
									}
									else
									{
										MyAV.showToast(context,"Press again to confirm",false);
										lastConfirmTime=new Date().getTime();
										
									}
								}
							}
						} catch (Exception e) {
						}

					}
				}.start();

			}

			if (action.contains("ADDCEC-"))// toggle CEC control for Blu-Ray or TV
			{
				// Toggles CEC control by switching column 11 of the BD or TV input row between the
				// plain name and its bracketed form, the form RESETINPUTS also matches against
				// commands.
				InputRepository arepo = new InputRepository();
				String[] parts = action.split("-");
				int currentInputLayout=999;
				
				if (parts[1].equals("BD"))
				{
					List<String> bdhrow = arepo.findByType("BD");
					if (bdhrow != null) {
						// bd holds the value read before the change, as tv does below.
						String bd = bdhrow.get(11);
						String existingBD=bdhrow.get(2);
						if (existingBD != null && existingBD.length() > 0)
						{
							MyAV.showToast(context,"A device already assigned to Blu-Ray, please reassign to a different input",true);
							
						}
						else
						{
							bdhrow.set(11, "[BD]");
							currentInputLayout=Integer.parseInt(bdhrow.get(12));
							arepo.setInput(currentInputLayout, bdhrow);
							MyAV.showToast(context,"CEC Control has been added to Blu-Ray",true);
						}
						if (bd.equals("[BD]"))
						{
							bdhrow.set(11, "BD");
							currentInputLayout=Integer.parseInt(bdhrow.get(12));
							arepo.setInput(currentInputLayout, bdhrow);
							MyAV.showToast(context,"BD CEC Control has been removed",true);
						}
						
					}
				}
				if (parts[1].equals("TV"))
				{
					List<String> tvhrow = arepo.findByType("TV");
					if (tvhrow != null) {

						// The value is read before either test changes the row, so at most one of
						// the two tests matches. Any other text is left alone, but the row is
						// still written back.
						currentInputLayout=Integer.parseInt(tvhrow.get(12));

						String tv = tvhrow.get(11);
						if (tv.equals("TV"))
						{
							tvhrow.set(11, "[TV]");
							MyAV.showToast(context,"CEC Control has been added to TV",true);
						}
						if (tv.equals("[TV]"))
						{
							tvhrow.set(11, "TV");
							MyAV.showToast(context,"TV CEC Control has been removed",true);
						}
						arepo.setInput(currentInputLayout, tvhrow);

					}
					
				}
				// When a row was written, currentInputLayout is no longer 999. The on-screen
				// layout for that row then takes the row's current command as its tag.
				if (currentInputLayout!=999)
				{
					// find active layout row for this avr input row
					int acid = arepo.getLayoutId(currentInputLayout);
					if (acid >= 0) {
						LinearLayout alayout = (LinearLayout) activity.findViewById(acid);
						if (alayout != null) {
							alayout.setTag(arepo.getCommand(currentInputLayout));
						}
					}
				}
				
			}

			if (action.contains("VOLCHANGE-"))// reverse volume
			{
				// Entry 14 holds two comma-separated values, and the branch swaps them: 0,-80
				// becomes -80,0, and volumeValues[2] takes the new first value, -80.
				if (MyAV.deviceTable[valuesInt][14] != null && MyAV.deviceTable[valuesInt][14].contains(",")) {
					if (MyAV.deviceTable[valuesInt][14] != null) {
						String vv2[] = MyAV.deviceTable[valuesInt][14].split(",");
						MyAV.volumeValues[2] = vv2[1];
						MyAV.deviceTable[valuesInt][14] = vv2[1] + "," + vv2[0]; // reverse order
						MyAV.saveDeviceEntry(activity, context, "VOLCHANGE", MyAV.deviceTable[valuesInt][1], vv2[1] + "," + vv2[0]);
						if (MyAV.volumeValues[1] != null) {
							// The shown level is volumeValues[1] plus volumeValues[2], added as
							// Float when the reading contains a dot and as Long otherwise. A
							// reading of 35 with -80 shows -45 in view 50026.
							String volVal = MyAV.volumeValues[1];
							if (volVal != null && volVal.contains(".")) {
								Float volReal = Float.parseFloat(MyAV.volumeValues[1]);
								volReal = volReal + Float.parseFloat(MyAV.volumeValues[2]);
								if (activity.findViewById(50026) != null) {
									new TextViewUpdater().updateText(activity, 50026, "" + volReal, "", 9999);
								}

							} else {
								Long volReal = Long.parseLong(MyAV.volumeValues[1]);
								volReal = volReal + Long.parseLong(MyAV.volumeValues[2]);
								if (activity.findViewById(50026) != null) {
									new TextViewUpdater().updateText(activity, 50026, "" + volReal, "", 9999);
								}
							}
						}
						new SettingsPanelBuilder().buildPanel(activity, context, valuesInt, "DEVICE", 99999);
					}
				}
			}

			if (action.contains("CHTYPE-"))// set channel mode
			{

				String[] splitAction = action.split("-");
				// CHTYPE-value stores the channel mode in entry 29 and under CHTYPE, then rebuilds
				// the channel list in mode 0. CHANGECOUNTRY below resets the same entry to ALL.
				MyAV.deviceTable[valuesInt][29] = splitAction[1];
				SharedPreferences sp = activity.getSharedPreferences("UserInfo", 0);
				SharedPreferences.Editor spe = sp.edit();
				spe.putString("CHTYPE", splitAction[1]);
				spe.commit();
				new ChannelListBuilder().buildChannelList(activity, context, valuesInt, 0, null);

			}

			if (action.equals("BUTTONCOLOUR"))//picks button colour shades
			{
				// Both colour screens are drawn into the main layout for the active device rather
				// than the tapped index.
				new ButtonColourActivity().showColourMenu(activity, 0, context, (RelativeLayout) activity.findViewById(R.id.main), MyAV.activeDeviceIndex);
			}

			if (action.equals("BACKGROUNDCOLOUR"))//picks background colours
			{
				new ColourPicker().show(activity, 0, context, (RelativeLayout) activity.findViewById(R.id.main), MyAV.activeDeviceIndex);
			}

			if (action.contains("RESET-"))// reset connection
			{
				// The tag has the form RESET-slot-device. The device's socket is closed and
				// forgotten and entry 59 cleared; if close throws, the socket reference stays. The
				// popup is then dismissed unconditionally, so one must exist.
				String[] parts = action.split("-");
				Integer actualHostSlot = Integer.parseInt(parts[1]);
				int index2 = Integer.parseInt(parts[2]);

				if (MyAV.sockets[index2] != null) {
					try {
						MyAV.sockets[index2].close();
						MyAV.sockets[index2] = null;
						MyAV.deviceTable[index2][59] = null;
						System.out.println("CLOSING SOCKET for" + index2);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				MyAV.popupWindow.dismiss();
				System.out.println("DIMISS==18445");
				MyAV.authDialogState = 0;

			}

			if (action.contains("REFRESH-"))// close popup
			{
				MyAV.popupWindow.dismiss();
				System.out.println("DIMISS==18449");
			}

			if (action.equals("MANIP")) // manual ip list AVR
			{
				if (MyAV.popupWindow != null && MyAV.popupWindow.isShowing()) {
					MyAV.popupWindow.dismiss();
					System.out.println("DIMISS==18453");
				}
				// Fills deviceRows with eight network device categories. Row 0 holds
				// comma-separated type keys, row 1 display names, row 2 short names, row 3 colours
				// and row 4 icon names. The list opens at index 0 with any earlier sub-list
				// cleared.
				MyAV.deviceRows = new String[5][8];

				MyAV.deviceRows[0][0] = "AVR";
				MyAV.deviceRows[1][0] = "AV/Home Cinema Receiver";
				MyAV.deviceRows[2][0] = "AVR";
				MyAV.deviceRows[3][0] = "#F967F7";
				MyAV.deviceRows[4][0] = "device_avr";
				MyAV.deviceRows[0][1] = "BDP";
				MyAV.deviceRows[1][1] = "Blu-Ray Player";
				MyAV.deviceRows[2][1] = "BDP";
				MyAV.deviceRows[3][1] = "#4980FB";
				MyAV.deviceRows[4][1] = "device_bdp";
				MyAV.deviceRows[0][2] = "HDR,CABLE,SAT";
				MyAV.deviceRows[1][2] = "Set-Top-Box";
				MyAV.deviceRows[2][2] = "STB";
				MyAV.deviceRows[3][2] = "#000000";
				MyAV.deviceRows[4][2] = "device_set-top-box";
				MyAV.deviceRows[0][3] = "TV";
				MyAV.deviceRows[1][3] = "Television";
				MyAV.deviceRows[2][3] = "TV";
				MyAV.deviceRows[3][3] = "#6AD46A";
				MyAV.deviceRows[4][3] = "device_tv";
				MyAV.deviceRows[0][4] = "STREAMER,IPTV";
				MyAV.deviceRows[1][4] = "Streamer, Roku, IPTV";
				MyAV.deviceRows[2][4] = "Streamer";
				MyAV.deviceRows[3][4] = "#000000";
				MyAV.deviceRows[4][4] = "device_streamer";
				MyAV.deviceRows[0][5] = "!LIGHTS";
				MyAV.deviceRows[1][5] = "Home Lighting System";
				MyAV.deviceRows[2][5] = "Lights";
				MyAV.deviceRows[3][5] = "#F4B760";
				MyAV.deviceRows[4][5] = "device_lights";
				MyAV.deviceRows[0][6] = "PC";
				MyAV.deviceRows[1][6] = "Home Cinema PC, KODI";
				MyAV.deviceRows[2][6] = "PC";
				MyAV.deviceRows[3][6] = "#8100FA";
				MyAV.deviceRows[4][6] = "device_hcpc";
				MyAV.deviceRows[0][7] = "!PROJECTOR";
				MyAV.deviceRows[1][7] = "Projector";
				MyAV.deviceRows[2][7] = "Projector";
				MyAV.deviceRows[3][7] = "#C0C0C0";
				MyAV.deviceRows[4][7] = "device_projector";

				MyAV.defaultIndex = 0;
				MyAV.pendingRows = null;
				new DeviceListScreen().showDeviceList(activity, context, 0);
			}

			if (action.equals("MANIR")) // manual IR device list
			{
				if (MyAV.popupWindow != null && MyAV.popupWindow.isShowing()) {
					MyAV.popupWindow.dismiss();
					System.out.println("DIMISS==18470");
				}
				MyAV.defaultIndex = 1;
				// The IR category list has nine columns laid out like the network list. A type
				// starting with !, such as !LIGHTS, takes the direct path without a receiver input
				// in the IR learn branch above.
				MyAV.deviceRows = new String[5][9];

				MyAV.deviceRows[0][0] = "AVR";
				MyAV.deviceRows[1][0] = "AV/Home Cinema Receiver";
				MyAV.deviceRows[2][0] = "AVR";
				MyAV.deviceRows[3][0] = "#F967F7";
				MyAV.deviceRows[4][0] = "device_avr";
				MyAV.deviceRows[0][1] = "BDP,DVD,LD,MD,CD";
				MyAV.deviceRows[1][1] = "Blu-Ray, DVD, LD, MD, CD Player";
				MyAV.deviceRows[2][1] = "Disc";
				MyAV.deviceRows[3][1] = "#4980FB";
				MyAV.deviceRows[4][1] = "device_bdp";
				MyAV.deviceRows[0][2] = "HDR,CABLE,SAT,IPTV";
				MyAV.deviceRows[1][2] = "Set-Top-Box, Cable, SAT, IPTV";
				MyAV.deviceRows[2][2] = "STB";
				MyAV.deviceRows[3][2] = "#000000";
				MyAV.deviceRows[4][2] = "device_set-top-box";
				MyAV.deviceRows[0][3] = "TV";
				MyAV.deviceRows[1][3] = "Television";
				MyAV.deviceRows[2][3] = "TV";
				MyAV.deviceRows[3][3] = "#6AD46A";
				MyAV.deviceRows[4][3] = "device_tv";
				MyAV.deviceRows[0][4] = "!PROJECTOR";
				MyAV.deviceRows[1][4] = "Projector";
				MyAV.deviceRows[2][4] = "Projector";
				MyAV.deviceRows[3][4] = "#C0C0C0";
				MyAV.deviceRows[4][4] = "device_projector";
				MyAV.deviceRows[0][5] = "!LIGHTS";
				MyAV.deviceRows[1][5] = "Home Lighting System";
				MyAV.deviceRows[2][5] = "Lights";
				MyAV.deviceRows[3][5] = "#F4B760";
				MyAV.deviceRows[4][5] = "device_lights";
				MyAV.deviceRows[0][6] = "AMP";
				MyAV.deviceRows[1][6] = "Stereo Hi-Fi Amplifier";
				MyAV.deviceRows[2][6] = "Amp";
				MyAV.deviceRows[3][6] = "#8100FA";
				MyAV.deviceRows[4][6] = "device_amp";
				MyAV.deviceRows[0][7] = "STREAMER";
				MyAV.deviceRows[1][7] = "Streamer";
				MyAV.deviceRows[2][7] = "Streamer";
				MyAV.deviceRows[3][7] = "#000000";
				MyAV.deviceRows[4][7] = "device_streamer";
				MyAV.deviceRows[0][8] = "!AC";
				MyAV.deviceRows[1][8] = "AC/Heating";
				MyAV.deviceRows[2][8] = "AC/Heating";
				MyAV.deviceRows[3][8] = "#FFC001";
				MyAV.deviceRows[4][8] = "device_ac";
				MyAV.pendingRows = null; // the top list, not a sub-list left open on an earlier visit
				new DeviceListScreen().showDeviceList(activity, context, 1);
			}

			if (action.equals("MANSEARCH"))// network scan for devices(all)
			{

				// The found-products store is rewritten before a scan starts. The two flags select
				// network only (true, false) here and Bluetooth only (false, true) in the next
				// branch.
				new ProductsFoundStore().rewriteProductsFound(activity, context);
				MyAV.showToast(context, "Searching, Please Wait", false);
				new DeviceDiscoverer().startDiscovery(activity, context, true, false);
			}

			if (action.equals("BLSEARCH"))// bluetooth scan for devices(all)
			{

				new ProductsFoundStore().rewriteProductsFound(activity, context);
				MyAV.showToast(context, "Searching, Please Wait", false);
				new DeviceDiscoverer().startDiscovery(activity, context, false, true);
			}
			if (action.equals("UPDATEIP")) // convert ip address text boxes to the ip address to dbase
			{
				EditText ipBox = null;

				String ip1;
				String ip2;
				String ip3;
				String ip4;
				// Joins the four boxes 60001 to 60004 as a.b.c.d, and only when all four are
				// non-empty. The result goes into entry 3 and, when entry 42 names a host slot,
				// into deviceHosts at that slot.
				ipBox = (EditText) activity.findViewById(60001);
				if (ipBox != null) {
					ip1 = "" + ipBox.getText();
					ip2 = "" + ((EditText) activity.findViewById(60002)).getText();
					ip3 = "" + ((EditText) activity.findViewById(60003)).getText();
					ip4 = "" + ((EditText) activity.findViewById(60004)).getText();

					if (ip1 != null && ip1.length() > 0 && ip2 != null && ip2.length() > 0 && ip3 != null && ip3.length() > 0 && ip4 != null && ip4.length() > 0) {
						String ipAddress = ip1 + "." + ip2 + "." + ip3 + "." + ip4;

						MyAV.deviceTable[valuesInt][3] = ipAddress;
						if (MyAV.deviceTable[valuesInt][42] != null) {
							int actualHostSlot = Integer.parseInt(MyAV.deviceTable[valuesInt][42]);
							MyAV.deviceHosts.set(actualHostSlot, ipAddress);
							
							new ProductsFoundStore().rewriteProductsFound(activity, context);

							try {

								// A connected socket is closed and entry 59 cleared, as in the
								// RESET- branch, before navigating back.
								if (MyAV.sockets[valuesInt] != null && MyAV.sockets[valuesInt].isConnected()) {

									MyAV.sockets[valuesInt].close();
									MyAV.deviceTable[valuesInt][59] = null;

								}
							} catch (IOException e) {
								e.printStackTrace();
							}
							new BackNavigator().navigateBack(activity, context, 0);

						}
					}
				}
			}

			if (action.contains("CHANGECOUNTRY"))
			{
				// Plain CHANGECOUNTRY opens the picker. CHANGECOUNTRY-code saves the code and
				// reinstalls the user_channels database; on success channelDbStatus becomes 1, the
				// view goes back and logo resizing starts. Entry 29 is set to ALL either way.
				if (action.equals("CHANGECOUNTRY"))
				{
					new CountryPicker().showCountryPicker(activity, context, valuesInt);
				}
				else
				{
					String countryCode=action.split("-")[1];
					SharedPreferences sp = activity.getSharedPreferences("UserInfo", 0);
					SharedPreferences.Editor spe = sp.edit();
					spe.putString("COUNTRYCODE", countryCode);
					spe.commit();
					MyAV.countryCode=countryCode;

					File myUserDB= new File(MyAV.baseUrl+"databases/user_channels");
					boolean status=new ChannelDbInstaller().installChannelDatabase(activity, context, myUserDB);
					if (status){
						MyAV.channelDbStatus=1;
						new BackNavigator().navigateBack(activity, context, 0);
						new ResizeLauncher().startResize(activity, context, valuesInt);
					}
					MyAV.deviceTable[valuesInt][29]="ALL";

				}
				
			}
			
			if (action.equals("REMOVEDEV")) {
				// For an IR device the key is the model (entry 1) joined by @ to its stored
				// inputs, with the AVHOME!AVHOME; prefix that RESETINPUTS adds removed.
				// toggleDevice, called with true, reports whether it found the device.
				if (MyAV.deviceTable[valuesInt][3] != null && MyAV.deviceTable[valuesInt][3].startsWith("IR")) {

					String inputs = MyAV.deviceTable[valuesInt][9];
					if (inputs != null) {
						String remove1 = "AVHOME!AVHOME;";
						inputs = inputs.replace(remove1, "");
					}
					boolean isIndex = MyAV.toggleDevice(activity, context, MyAV.deviceTable[valuesInt][1] + "@" + inputs, true, false);
					if (isIndex) {
						MyAV.showToast(context, "Device removed", false);
					} else {
						MyAV.showToast(context, "ERROR: Device Not Found", false);
					}
				} else {

					// A network device's entries in every per-host list are set to null rather
					// than removed, so the positions of all other host slots stay valid. The host
					// slot comes from the active device's entry 42.
					if (MyAV.deviceTable[MyAV.activeDeviceIndex][42] != null) {
						int actualHostSlot = Integer.parseInt(MyAV.deviceTable[MyAV.activeDeviceIndex][42]);
						// effectively blank network entries and rewrite
						MyAV.deviceUuids.set(actualHostSlot, null);
						MyAV.deviceHosts.set(actualHostSlot, null);
						MyAV.profileNumbers.set(actualHostSlot, null);
						MyAV.deviceControlUrls.set(actualHostSlot, null);
						MyAV.deviceModels.set(actualHostSlot, null);
						MyAV.modelNames.set(actualHostSlot, null);
						MyAV.deviceNames.set(actualHostSlot, null);
						MyAV.xmlUrls.set(actualHostSlot, null);
						MyAV.isFixedFlags.set(actualHostSlot, null);
						new ProductsFoundStore().rewriteProductsFound(activity, context);
					}

				}

				AppState.pinStatus = 10;

				boolean isAVR = false;

				// Removing the receiver zone deletes its saved inputs, sets activeZone to 999 and
				// empties the whole input repository. Any other device has its first 50 entries
				// nulled and its input row handled next.
				if (valuesInt == MyAV.activeZone) {
					new ChannelLoader().deleteInputs(activity, context, MyAV.deviceTable[MyAV.activeZone][1]);
					MyAV.activeZone = 999;
					//remove from avr input dbase
					InputRepository bRepo = new InputRepository();
					bRepo.reset();
					isAVR = true;
				} else {

					for (int i = 0; i < 50; i++) {
						MyAV.deviceTable[valuesInt][i] = null;
					}// clear device table
					
					InputRepository bRepo = new InputRepository();
					int rowIndex = bRepo.indexOfProduct(valuesInt);
					if (rowIndex >= 0) {
						List<String> row = bRepo.getInputRow(rowIndex);
						String layoutId = row.get(2);
						
						
						// The row is removed when there is no receiver or its column 2 starts with
						// !. Otherwise it is blanked, so the receiver input stays in the list
						// without a device.
						if ((MyAV.activeZone == 999) || (layoutId.startsWith("!")))
						{
							//remove the row
							bRepo.removeInput(rowIndex);
						}
						else
						{
							//just move the active product out of device and leave none AVR row
							bRepo.setInputType(rowIndex, "");
							bRepo.setSlot(rowIndex, -1);
							bRepo.setModelName(rowIndex, "");
							bRepo.setProductNum(rowIndex, -1);
						}

					}
					
				}

				if ((MyAV.activeZone == 999) || (MyAV.activeZone == valuesInt)) {

					// The first of the 20 device slots with a host (entry 3) becomes active, or
					// none (999) when no slot has one.
					MyAV.activeDeviceIndex = 999;
					for (int reselect = 0; reselect < 20; reselect++) {
						if (MyAV.deviceTable[reselect][3] != null) {
							MyAV.activeDeviceIndex = reselect;
							break;
						}
					}
				} else MyAV.activeDeviceIndex = MyAV.activeZone;

				// With a device left, its power-on layout and remote are drawn. With none, the
				// main layout is emptied; an empty repository also gets a fresh 20 by 99 device
				// table and the power-on layout, and removing a receiver recreates the activity.
				if (MyAV.activeDeviceIndex != 999) {
					RelativeLayout lo = (RelativeLayout) activity.findViewById(R.id.main);
					new LayoutBuilder().buildPowerOnLayout(activity, context, lo, MyAV.currentProfile);
					new RemoteLayoutBuilder().buildLayout(activity, context, MyAV.activeDeviceIndex, 0);

				} else {
					RelativeLayout lo = (RelativeLayout) activity.findViewById(R.id.main);
					if (lo != null) {
						lo.removeAllViewsInLayout();
						lo.removeAllViews();
						
						InputRepository bRepo = new InputRepository();
						int inputCount = bRepo.count();
						
						if (inputCount <= 0) {
							MyAV.deviceTable = new String[20][99];
							MyAV.activeDeviceIndex = 999;
							System.out.println("REMOVE===ISAVR==" + isAVR);
							new LayoutBuilder().buildPowerOnLayout(activity, context, lo, MyAV.currentProfile);
						}
						if (isAVR) {
							MyAV.activityReady = true;
							activity.recreate();
						}

					}
				}
				AppState.pinStatus = 11;
			}
			if (action.contains("KEEPSCANING"))// keep scanning
			{
				// Dismisses the popup, which must exist, and extends the scan to five seconds from
				// now.
				MyAV.popupWindow.dismiss();
				System.out.println("DIMISS==18631");
				MyAV.scanEndTime = new Date().getTime() + 5000;
			}
			if (action.contains("MULTIPRODUCT-"))// one device many products, all same manufacturer
			{
				if (MyAV.popupWindow != null && MyAV.popupWindow.isShowing()) {
					MyAV.popupWindow.dismiss();
					System.out.println("DIMISS==18637");
				}
				// Each id in selectedIds is 9000 plus a host slot, so 9012 is slot 12. Every
				// selected slot joins the current profile as profile number plus model, so profile
				// 2 and model X give 2X.
				String model = action.split("-")[1];
				int foundProd = MyAV.selectedIds.size();
				for (int c = 0; c < foundProd; c++) {
					int aFact = MyAV.selectedIds.get(c);
					int indexNet1 = aFact - 9000;
					String deviceNamez = MyAV.channelLabels.get(indexNet1);
					MyAV.profileNumbers.set(indexNet1, MyAV.currentProfile + model);
					// Slots without a Y label are marked Y and then loaded once through
					// DeviceLoader, with the store rewritten after each load. Already labelled
					// slots only have their profile set.
					if (deviceNamez == null) {
						String hostx = MyAV.deviceHosts.get(indexNet1);
						String accp = MyAV.xmlUrls.get(indexNet1);
						String uuid = MyAV.deviceUuids.get(indexNet1);
						String friendly = MyAV.deviceNames2.get(indexNet1);
						String transport = MyAV.upnpTransports.get(indexNet1);

						String devicex = MyAV.modelNames.get(indexNet1);

						String ds = MyAV.deviceNames.get(indexNet1);

						MyAV.channelLabels.set(indexNet1, "Y");

						new DeviceLoader().loadDevice(activity, context, hostx, devicex, model, friendly, uuid, accp, ds, transport, false, indexNet1);

						new ProductsFoundStore().rewriteProductsFound(activity, context);
					}

				}
				if (MyAV.popupWindow != null) {
					MyAV.popupWindow.dismiss();
					MyAV.popupWindow = null;
					System.out.println("DIMISS==18657");
				}
				// The popup is dropped and the current profile reapplied, so the newly added
				// products appear.
				new ProfileSwitcher().switchProfile(activity, context, MyAV.currentProfile);
			}
			if (action.contains("PRODUCTPICKED-"))// manual picked product
			{
				if (MyAV.popupWindow != null && MyAV.popupWindow.isShowing()) {
					MyAV.popupWindow.dismiss();
					System.out.println("DIMISS==18665");
				}
				String[] parts = action.split("-");
				// The tag has the form PRODUCTPICKED-slot-index, where index is the discovered
				// entry picked. Nothing but closing the popup happens when that entry has no
				// model.
				int actualHostSlot = Integer.parseInt(parts[1]);
				int index2 = Integer.parseInt(parts[2]);

				String model = MyAV.deviceModels.get(index2);
				if (model != null) {
					String accp = MyAV.xmlUrls.get(index2);
					String uuid = MyAV.deviceUuids.get(index2);
					String friendly = MyAV.deviceNames2.get(index2);
					String transport = MyAV.upnpTransports.get(index2);
					String devicex = MyAV.modelNames.get(index2);
					String hostx = MyAV.friendlyNames.get(index2);
					String ds = MyAV.xmlUrls.get(index2);
					String leaf = MyAV.contentDirectories.get(index2);
					String ds2 = MyAV.deviceNames.get(index2);
					String iplt = MyAV.deviceHosts.get(index2);

					// Slot 999 means a DLNA server was picked rather than a device. The default
					// server is saved only once per request, while selectionMode is 1.
					if (actualHostSlot == 999)// dlna server search basic
					{
						if (MyAV.selectionMode == 1) {
							MyAV.saveDeviceEntry(activity, context, "DLNASERVER", "DEFAULT", hostx + ds2);
							MyAV.selectionMode = 0;
						}

						MyAV.dlnaServerIndex = index2;
						// The DLNA server URL is built from the entry's host and content
						// directory, the same form the BROWSER branch builds from saved settings.
						MyAV.dlnaUrl = "http://" + iplt + leaf;
						String defaultFolder = new PreferenceReader().read(activity, "DEFDLNAFOLDER", hostx + ds2);
						if (defaultFolder != null && defaultFolder.equals("NONE")) {
							defaultFolder = "0";
						}
						MyAV.dlnaFolder = 0;
						MyAV.dlnaMode = true;
						if (defaultFolder == null)
							defaultFolder = "0";
						// the browse builds buttons for the folder shown (as DlnaStarter sets it)
						MyAV.currentFolder = MyAV.folderPaths[0] = defaultFolder;
						new DlnaBrowser().browse(activity, context, defaultFolder, 0, 10, 0, 0);
					} else

					{
						AppState.pinStatus = 9;
						
						int found = MyAV.deviceModels.indexOf(model);
						int lastm = MyAV.deviceModels.indexOf(model);
						for (; found < lastm + 1; found++) {
							String arnm = MyAV.deviceNames.get(found);
							String armd = MyAV.deviceModels.get(found);
							if (arnm != null) {
								if (arnm.equals(ds2)) {
									MyAV.profileNumbers.set(index2, MyAV.currentProfile + model);
								} else if (armd != null && armd.equals(model)) {
									String obj = MyAV.profileNumbers.get(found);
								}

							}
						}

						// Selection mode is reset and the picked entry joins the current profile
						// as profile number plus model.
						MyAV.selectionMode = 0;
						MyAV.profileNumbers.set(index2, MyAV.currentProfile + model);

						// BEACON entries only join the profile. Any other entry is marked Y and
						// loaded: names starting with IR through IrCodeAssigner with the entry's
						// control URL, others through DeviceLoader. The activity is then recreated
						// to show the device.
						if (!model.equals("BEACON")) {
							MyAV.channelLabels.set(index2, "Y");
							if (ds2 != null && ds2.startsWith("IR")) {
								String mdf = MyAV.deviceControlUrls.get(index2);
								new IrCodeAssigner().addIrDevice(activity, context, mdf, model, devicex, true, ds, index2, ds2);

							} else
								new DeviceLoader().loadDevice(activity, context, iplt, devicex, model, friendly, uuid, accp, ds2, transport, true, index2);
							MyAV.activityReady = true;
							activity.recreate();
						}
					}
					// Dialog and pick states are cleared for every picked entry with a model,
					// whichever path ran.
					MyAV.authDialogState = 0;
					MyAV.productPickState = 0;
				}
				if (MyAV.popupWindow != null) {
					MyAV.popupWindow.dismiss();
					MyAV.popupWindow = null;
					System.out.println("DIMISS==18747");
				}
			}
			if (action.contains("HDMI-"))// TV SOURCE CONFIG
			{
				String[] parts = action.split("-");
				// Stores the chosen TV source in entry 39 and saves it as TVHDMI. Unless it is
				// OFF, the first fallback-device command named after it is sent, its text built as
				// entry 5, then the command, then entry 6.
				MyAV.deviceTable[valuesInt][39] = parts[1];
				MyAV.saveDeviceEntry(activity, context, "TVHDMI", MyAV.deviceTable[valuesInt][1], parts[1]);
				if (!parts[1].equals("OFF")) {
					for (int cm2 = 0; cm2 < 400; cm2++) {// begins match command
						if (MyAV.commandTable[MyAV.fallbackDevice][2][cm2] != null) {
							if (MyAV.commandTable[MyAV.fallbackDevice][2][cm2].equals(parts[1])) {
								CommandDispatcher.dispatch(activity, context, MyAV.deviceTable[MyAV.fallbackDevice][5]
										+ MyAV.commandTable[MyAV.fallbackDevice][0][cm2] + MyAV.deviceTable[MyAV.fallbackDevice][6], MyAV.fallbackDevice,
										MyAV.commandTable[MyAV.fallbackDevice][0][cm2], cm2, v, null);
								break;
							}
						} else
							break;
					}// end of match command
				}
			}
			if (action.equals("RENAMEINPUT"))// rename input
			{
				EditText sPtr3 = null;
				String currentText = null;

				// Renames the input row picked earlier, held in selectedInputIndex, with the text
				// of field 60042; a negative index changes nothing.
				sPtr3 = (EditText) activity.findViewById(60042);
				if (sPtr3 != null) {
					currentText = sPtr3.getText().toString();
				}
				int avrinputIndex;

				avrinputIndex = MyAV.selectedInputIndex;

				System.out.println("RENAME== avrinputSEL=" + avrinputIndex + " currentText=" + currentText);

				// check which row we clicked on for rename
				InputRepository bRepo = new InputRepository();
				
				if (avrinputIndex >= 0) {
					bRepo.setUserLabel(avrinputIndex, currentText);


					// Only a row with a layout id above 0 goes on to resave the inputs when a zone
					// is active, hide the keyboard and navigate back.
					if (bRepo.getLayoutId(avrinputIndex) > 0) { //input has a layout
						if (MyAV.activeZone!=999){
							new ChannelLoader().saveInputs(activity, context, MyAV.deviceTable[MyAV.activeZone][1]); //reloads channels tab

						}
						InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(sPtr3.getWindowToken(), 0);
						new BackNavigator().navigateBack(activity, context, 0);

					}

				}

			}
			if (action.equals("RESETPROFILE"))// clear devices of the current profile
			{

				// Walks host slots 0 to 254, so the lists must hold 255 entries. Every slot whose
				// profile text starts with the current profile number is cleared, and the activity
				// is recreated at the end.
				for (int hostsavailable = 0; hostsavailable < 255; hostsavailable++) {
					String rh = MyAV.profileNumbers.get(hostsavailable);
					if (rh != null) {
						if (rh.startsWith("" + MyAV.currentProfile)) {

							String refIndexa = MyAV.commandLists.get(hostsavailable);
							// set returns the name it replaces, so n2 is the old name, while the
							// name itself is nulled for every matching slot. Slots whose old name
							// starts with IR also have every per-host list nulled.
							String n2 = MyAV.deviceNames.set(hostsavailable, null);
							if (n2 != null && n2.startsWith("IR")) {
								MyAV.deviceModels.set(hostsavailable, null);
								MyAV.deviceHosts.set(hostsavailable, null);
								MyAV.deviceUuids.set(hostsavailable, null);
								MyAV.deviceNames.set(hostsavailable, null);
								MyAV.commandLists.set(hostsavailable, null);
								MyAV.foundMakes.set(hostsavailable, null);
								MyAV.foundFlags.set(hostsavailable, null);
								MyAV.friendlyNames.set(hostsavailable, null);
								MyAV.irPowerOnFlags.set(hostsavailable, null);
								MyAV.deviceUsernames.set(hostsavailable, null);
								MyAV.powerOnDevices.set(hostsavailable, null);
							}
							if (refIndexa != null) {

								// The slot's command-list entry is parsed as a device table index,
								// and that device's first 60 entries are cleared.
								int deviceSlot = Integer.parseInt(refIndexa);
								for (int i = 0; i < 60; i++) {
									MyAV.deviceTable[deviceSlot][i] = null;
								}// clear device table

							}
							
							MyAV.profileNumbers.set(hostsavailable, null);
						}
					}
				}

				new ProductsFoundStore().rewriteProductsFound(activity, context);
				MyAV.activeDeviceIndex = 999;

				MyAV.activityReady = true;
				activity.recreate();

			}
			if (action.equals("EDITPROFILENAME") || action.equals("EXTRAROOMPROFILE"))// rename or add a room profile
			{
				EditText sPtr3 = null;
				String toastMsg = "9 room profiles max";

				// A profile named RoomN, where N is the current count, is added only while fewer
				// than 10 exist. A refused add leaves the 9 room profiles max toast. Otherwise the
				// current profile is renamed from field 60001.
				if (action.equals("EXTRAROOMPROFILE")) {
					int size = MyAV.profileList.size();
					if (size < 10) {
						MyAV.profileList.add("Room" + size);
						toastMsg = "Profile Room" + size + " added";
					}
				} else {

					String currentText = null;
					sPtr3 = (EditText) activity.findViewById(60001);
					if (sPtr3 != null) {
						currentText = sPtr3.getText().toString();
					}
					MyAV.profileList.set(MyAV.currentProfile, currentText);
					toastMsg = "Profile " + MyAV.currentProfile + " renamed to " + currentText;
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(sPtr3.getWindowToken(), 0);
				}
				int size = MyAV.profileList.size();
				String fset = "";
				// The list is saved as PROFILELIST with ---- after every name, the last included,
				// so Home and Room1 are stored as Home----Room1----.
				for (int arn = 0; arn < size; arn++) {
					fset = fset + MyAV.profileList.get(arn);

					if (arn != size) {
						fset += "----";
					} else
						break;
				}
				SharedPreferences sp = activity.getSharedPreferences("UserInfo", 0);
				SharedPreferences.Editor spe = sp.edit();
				spe.putString("PROFILELIST", fset);
				spe.commit();
				MyAV.showToast(context, toastMsg, true);
				new SettingsPanelBuilder().buildPanel(activity, context, valuesInt, "PROFILES", 99999);

			}
			if (action.equals("SETPROF"))// add device to the current profile
			{
				// An IR device's own host slot from entry 42 joins the current profile as profile
				// number plus type (entry 2).
				if (MyAV.deviceTable[MyAV.activeDeviceIndex][3].startsWith("IR")) // ir device
				{
					int actualHostSlot = Integer.parseInt(MyAV.deviceTable[MyAV.activeDeviceIndex][42]);
					MyAV.profileNumbers.set(actualHostSlot, MyAV.currentProfile + MyAV.deviceTable[MyAV.activeDeviceIndex][2]);

				} else {
					// For a network device, every slot joins the profile whose host equals entry 3
					// (with or without a leading $), whose model name equals entry 1, and whose
					// model without $ equals the type in entry 2.
					int size = MyAV.deviceUuids.size();
					for (int number = 0; number < size; number++) {

						String arnhost = MyAV.deviceHosts.get(number);
						if (arnhost != null && (arnhost.equals(MyAV.deviceTable[MyAV.activeDeviceIndex][3]) || arnhost.equals("$" + MyAV.deviceTable[MyAV.activeDeviceIndex][3]))) {
							String sProfileK = MyAV.modelNames.get(number);
							if (sProfileK != null && sProfileK.equals(MyAV.deviceTable[MyAV.activeDeviceIndex][1]))
							{
								String refIndexa = MyAV.deviceModels.get(number).replace("$", "");
								if (refIndexa != null && refIndexa.equals(MyAV.deviceTable[MyAV.activeDeviceIndex][2])) {
									System.out.println("SET PROF=" + number);
									MyAV.profileNumbers.set(number, MyAV.currentProfile + refIndexa);
								}
							}

						}
					}
				}

				new ProductsFoundStore().rewriteProductsFound(activity, context);
				new SettingsPanelBuilder().buildPanel(activity, context, valuesInt, "DEVICE", 99999);

			}
			if (action.contains("REMOVEPROF"))// remove device from the current profile
			{
				// Removal also matches slots by device name (entry 31) as well as by host. It
				// needs the same model name and type as SETPROF and nulls the profile text of each
				// match.
				int size = MyAV.deviceUuids.size();
				for (int number = 0; number < size; number++) {

					String arnhost = MyAV.deviceHosts.get(number);
					String arnh2 = MyAV.deviceNames.get(number);
					if ((arnhost != null && (arnhost.equals(MyAV.deviceTable[MyAV.activeDeviceIndex][3]) || arnhost.equals("$" + MyAV.deviceTable[MyAV.activeDeviceIndex][3])))
							|| (arnh2 != null && arnh2.equals(MyAV.deviceTable[MyAV.activeDeviceIndex][31]))) {
						String sProfileK = MyAV.modelNames.get(number);
						if (sProfileK != null && sProfileK.equals(MyAV.deviceTable[MyAV.activeDeviceIndex][1]))
						{
							String refIndexa = MyAV.deviceModels.get(number);
							if (refIndexa != null && refIndexa.replace("$", "").equals(MyAV.deviceTable[MyAV.activeDeviceIndex][2])) {
								System.out.println("SET PROF=" + number);
								MyAV.profileNumbers.set(number, null);
							}
						}

					}
				}

				new ProductsFoundStore().rewriteProductsFound(activity, context);
				new SettingsPanelBuilder().buildPanel(activity, context, valuesInt, "DEVICE", 99999);

			}
			if (action.contains("UPNPSEARCH-")) {

				String[] parts = action.split("-");
				// UPNPSEARCH-n and MDNSSEARCH-n store their integer setting in memory and in
				// UserInfo. No discovery is started here.
				MyAV.lifecycleCount = Integer.parseInt(parts[1]);

				SharedPreferences sp = activity.getSharedPreferences("UserInfo", 0);
				SharedPreferences.Editor spe = sp.edit();
				spe.putInt("UPNPAUTODISCOVERY", MyAV.lifecycleCount);
				spe.commit();
			}
			
			if (action.contains("MDNSSEARCH-")) {

				String[] parts = action.split("-");
				MyAV.mdnsAutoDiscovery = Integer.parseInt(parts[1]);

				SharedPreferences sp = activity.getSharedPreferences("UserInfo", 0);
				SharedPreferences.Editor spe = sp.edit();
				spe.putInt("MDNSAUTODISCOVERY", MyAV.mdnsAutoDiscovery);
				spe.commit();
			}

			if (action.contains("BTEBEACONS-")) {

				String[] parts = action.split("-");
				// The beacon interval is stored and saved. A value above 7 starts a scan at once:
				// the Lollipop scanner on SDK 21 and later, the Jelly Bean scanner on 18 to 20,
				// and none below 18.
				MyAV.beaconDiscoveryInterval = Integer.parseInt(parts[1]);
				System.out.println("beaconDiscovery==" + MyAV.beaconDiscoveryInterval);
				SharedPreferences sp = activity.getSharedPreferences("UserInfo", 0);
				SharedPreferences.Editor spe = sp.edit();
				spe.putInt("BEACONDISCOVERY", MyAV.beaconDiscoveryInterval);
				spe.commit();

				if (MyAV.beaconDiscoveryInterval > 7) {
					if (MyAV.sdkVersion >= 21) {
						new LollipopBluetoothScanner().startScan(0);
					} else
						if (MyAV.sdkVersion >= 18) new JellyBeanBluetoothScanner().startScan(0);
				}
			}

			if (action.contains("SETBEACON")) {

				// Opens the device picker positioned at the first BEACON entry.
				int anm = MyAV.deviceModels.indexOf("BEACON");
				new DeviceSelectPopup().showDeviceSelect(activity, context, anm);

			}
			if (action.contains("CLEARBEACONS")) {
				// From the first to the last BEACON entry, each BEACON in the current profile has
				// its profile text cleared. The store is then rewritten and the popup closed.
				int anm = MyAV.deviceModels.indexOf("BEACON");
				int anMax = MyAV.deviceModels.lastIndexOf("BEACON");

				for (; anm < anMax + 1; anm++) {
					String bd = MyAV.deviceModels.get(anm);
					if (bd != null && bd.equals("BEACON")) {
						String rhp = MyAV.profileNumbers.get(anm);
						if (rhp != null && rhp.startsWith("" + MyAV.currentProfile)) {
							MyAV.profileNumbers.set(anm, null);
						}

					}

				}
				new ProductsFoundStore().rewriteProductsFound(activity, context);
				if (MyAV.popupWindow != null && MyAV.popupWindow.isShowing()) {
					MyAV.popupWindow.dismiss();
					System.out.println("DIMISS==18978");
				}

			}
			if (action.contains("BEACONONOFF-")) {

			}

			if (action.contains("SETTINGS-ADV")) {
				AppState.pinStatus = 9;
				if (MyAV.popupWindow != null && MyAV.popupWindow.isShowing()) {
					MyAV.popupWindow.dismiss();
					System.out.println("DIMISS==18994");
				}
				// Opens the settings menu for the active device with a null default command, after
				// closing any popup.
				new SettingsMenu().showSettingsMenu(activity, context, MyAV.activeDeviceIndex, null);

			}

			if (action.contains("PROFILE-"))// switch profile
			{
				System.out.println("PROFILECHANGER===at setttings!!!");
				String[] splitAction = action.split("-");
				// The profile number is saved as CURRENTPROFILE before ProfileSwitcher applies it,
				// so the saved value already matches the profile that is switched to.
				int profile = Integer.parseInt(splitAction[1]);

				SharedPreferences sp = activity.getSharedPreferences("UserInfo", 0);
				SharedPreferences.Editor spe = sp.edit();
				spe.putInt("CURRENTPROFILE", profile);
				spe.commit();
				new ProfileSwitcher().switchProfile(activity, context, profile);

			}

			if (action.contains("ZONE-"))// change zone
			{
				AppState.pinStatus = 9;
				String[] splitAction = action.split("-");
				// Only a zone different from entry 26 does anything. It is stored there and saved
				// as ZONESET under the device name in entry 31.
				if (!splitAction[1].equals(MyAV.deviceTable[valuesInt][26])) {
					MyAV.deviceTable[valuesInt][26] = splitAction[1];
					MyAV.saveDeviceEntry(activity, context, "ZONESET", MyAV.deviceTable[valuesInt][31], splitAction[1]);

					// The device's commands named ZONEnREPLACES, ZONEnREPLACESREPLY,
					// ZONEnREPLACESREGEX and ZONEnREPLACESLOGIC supply entries 28, 29, 30 and 36
					// for that zone, so ZONE-2 looks for ZONE2REPLACES.
					for (int cm2 = 0; cm2 < 400; cm2++) {// begins match command
						if (MyAV.commandTable[valuesInt][2][cm2] != null) {
							if (MyAV.commandTable[valuesInt][2][cm2].equals("ZONE" + splitAction[1] + "REPLACES")) {
								MyAV.deviceTable[valuesInt][28] = MyAV.commandTable[valuesInt][0][cm2];
							}
							if (MyAV.commandTable[valuesInt][2][cm2].equals("ZONE" + splitAction[1] + "REPLACESREPLY")) {
								MyAV.deviceTable[valuesInt][29] = MyAV.commandTable[valuesInt][0][cm2];
							}
							if (MyAV.commandTable[valuesInt][2][cm2].equals("ZONE" + splitAction[1] + "REPLACESREGEX")) {
								MyAV.deviceTable[valuesInt][30] = MyAV.commandTable[valuesInt][0][cm2];
							}
							if (MyAV.commandTable[valuesInt][2][cm2].equals("ZONE" + splitAction[1] + "REPLACESLOGIC")) {
								MyAV.deviceTable[valuesInt][36] = MyAV.commandTable[valuesInt][0][cm2];
							}

						} else
							break;
					}// end of match command

					// refresh tiles
					ScrollView scrl = (ScrollView) activity.findViewById(50021);
					if (scrl != null) {
						scrl.removeAllViews();
						int arid = 0;
						// Mode tiles are rebuilt only for an AVR in zone 1. Up to 10 filled
						// modeTable rows become tiles with ids 71900 plus the row. The selected
						// mode is highlighted #8080FF only when a zone is active.
						if (MyAV.deviceTable[valuesInt][2] != null && MyAV.deviceTable[valuesInt][26] != null && MyAV.deviceTable[valuesInt][2].equals("AVR")
								&& MyAV.deviceTable[valuesInt][26].equals("1")) {
							LinearLayout linl = new LinearLayout(context);
							linl.setId(50045);
							linl.setOrientation(LinearLayout.VERTICAL);
							Double density2A = 0.0;
							if (MyAV.density2 < 1.0) density2A = 0.75;

							TileBuilder tb = new TileBuilder();
							// Tiles are 16% of width by 8% of height, so 1080 by 1920 gives 172 by
							// 153 px, or 33% by 5.8% at low density.
							int lw = (int) (MyAV.screenWidth * 0.16);
							int lh = (int) (MyAV.screenHeight * 0.08);

							if (MyAV.density2 < 1.0) {
								lw = (int) (MyAV.screenWidth * 0.33);
								lh = (int) (MyAV.screenHeight * 0.058);

							}
							for (int smartMode = 0; smartMode < 10; smartMode++) {
								if (MyAV.modeTable[smartMode][0] != null) {
									arid = 71900 + smartMode;
									String logo = "TEXT:" + MyAV.modeTable[smartMode][3] + ":#FFFFFF:0.8";

									String colour = "#B3B1B1";
									if (smartMode == MyAV.selectedModeIndex && MyAV.activeZone != 999) colour = "#8080FF";
									RelativeLayout myTv = tb.buildTile(activity, context, logo, null, arid, lw, lh, colour, null);
									myTv.setTag(MyAV.modeTable[smartMode][0]);
									myTv.setOnClickListener(new RemoteButtonListener());
									// Each tile's tag is the mode's command, and its description
									// is index%-%value, the two-part form parsed at the top of
									// this listener. The tile id is written back to modeTable
									// column 4.
									myTv.setContentDescription(valuesInt + "%-%" + MyAV.modeTable[smartMode][5]);
									myTv.setClickable(true);
									myTv.setOnTouchListener(new TouchFeedbackHolder().touchListener);
									MyAV.modeTable[smartMode][4] = "" + arid;
									linl.addView(myTv);

								} else
									break;
							}
							scrl.addView(linl);
						}
					}
					TextView zo = (TextView) activity.findViewById(50030);
					if (zo != null) {
						// The zone label uses the active device's zone rather than the tapped
						// index. Zones above 1 show in red, and zone 1 in the blue 0xFF1AB4F4.
						int zone = Integer.parseInt(MyAV.deviceTable[MyAV.activeDeviceIndex][26]);
						if (zone > 1) zo.setTextColor(Color.RED);
						else
							zo.setTextColor(0xFF1AB4F4);

						zo.setText("Zone " + zone);

					}

					// Sets column 5 of each command queue row to 0, stopping at the first row
					// whose column 5 is null.
					for (int cm = 0; cm < 200; cm++) {// sort out buffers
						if (MyAV.commandQueue[valuesInt][cm][5] != null) {
							MyAV.commandQueue[valuesInt][cm][5] = "0";
						} else
							break;

					}

					if (MyAV.popupWindow != null && MyAV.popupWindow.isShowing()) {
						MyAV.popupWindow.dismiss();
						System.out.println("DIMISS==19078");
					}
				}
				AppState.pinStatus = 11;

			}

		}

	};

}
