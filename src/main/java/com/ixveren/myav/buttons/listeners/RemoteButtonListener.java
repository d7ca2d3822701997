/*
 * Handles clicks on remote-control buttons. The view's tag is read as a command key, and its
 * content description as a device index, optionally followed by a start slot. The key is routed in
 * turn to one of these: the code-edit popup, navigation or keyboard keys, batch power (ALLPOWER),
 * settings dialogs, CHSEND app or key dispatch, NOAVR device switching, or NOCODE DLNA browsing.
 * Any other key is looked up in the device's command table and sent through CommandDispatcher.
 * State is shared through static fields of MyAV and AppState: the command table is indexed
 * [device][column][slot] and the device table [device][column]. AppState.pinStatus is set to 10
 * around layout rebuilds and to 11 afterwards, and several paths sleep on the calling thread
 * between commands.
 */
package com.ixveren.myav.buttons.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.browse.DlnaStarter;
import com.ixveren.myav.browse.PlayerLayoutBuilder;
import com.ixveren.myav.inputs.InputRepository;
import com.ixveren.myav.remote2.AppLauncher;
import com.ixveren.myav.remote2.CommandDispatcher;
import com.ixveren.myav.remote2.IrSender2;
import com.ixveren.myav.remote2.KeyDispatcher;
import com.ixveren.myav.remote2.NetworkIrSender;
import com.ixveren.myav.remote2.WakeOnLan;
import com.ixveren.myav.ui.dialog.DeviceSettingsDialog;
import com.ixveren.myav.ui.dialog.IrCodeEditPopup;
import com.ixveren.myav.ui.dialog.SettingsMenu;
import com.ixveren.myav.ui.grid.NetAudioPoller;
import com.ixveren.myav.ui2.BackNavigator;
import com.ixveren.myav.ui2.DeviceSelectPopup;
import com.ixveren.myav.ui2.KeyboardDialog;
import com.ixveren.myav.ui2.RemoteLayoutBuilder;
import com.ixveren.myav.util.PreferenceReader;

import java.util.Date;

/**
 * Click listener for remote control buttons.
 */
public class RemoteButtonListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		// Walks the ContextWrapper chain from the view's context until an Activity is found. If
		// none is found, activity stays null, so the paths that call getSystemService or
		// findViewById on it need the button to sit inside an Activity.
		Activity activity = null;
		Context context = v.getContext();
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				activity = (Activity) context;
				break;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		// The tag must be a String command key and the content description a String; a null
		// description makes the contains check below throw.
		String ccd = (String) v.getTag();
		String condes = (String) v.getContentDescription();
		int devind = 999;
		int i = 0;
		// Example: the description "3%-%12" gives devind 3 and i 12, the slot where the command
		// search starts; the plain description "3" gives devind 3 and i 0. A non-numeric part
		// makes parseInt throw. The 50 ms vibration happens only for the "%-%" form and only when
		// hapticOn is 2.
		if (condes.contains("%-%")) {
			String[] custa = condes.split("%-%");
			if (MyAV.hapticOn == 2) {
				MyAV.vibrator.vibrate(50);
			}
			devind = Integer.parseInt(custa[0]);
			i = Integer.parseInt(custa[1]);
		} else {
			devind = Integer.parseInt(condes);
		}
		System.out.println("ccd==" + ccd + " condes==" + condes + " i=" + i);
		// If AppState.active is set, slot i holds a command longer than 15 characters, and column
		// 32 of the device row starts with "9", the click opens the code editor for that slot
		// instead of sending anything. The method then returns. The i < 400 test keeps the index
		// within the slot range scanned everywhere else.
		if (AppState.active && i < 400 && MyAV.commandTable[devind][0][i] != null && MyAV.commandTable[devind][0][i].length() > 15 && MyAV.deviceTable[devind][32].startsWith("9")) {
			IrCodeEditPopup codeEditor = new IrCodeEditPopup();
			codeEditor.showCodeEditor(activity, context, ccd, devind, i, v);
			return;
		}
		// runIr gates the final sends at the end of the method. AVHOME and ANDROIDKEYBOARD clear
		// it, so a command-table entry with the same name is not also dispatched.
		boolean runIr = true;
		if (ccd.equals("AVHOME")) {
			BackNavigator backNav = new BackNavigator();
			backNav.navigateBack(activity, context, 1);
			runIr = false;
		}
		if (ccd.equals("ANDROIDKEYBOARD")) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
			runIr = false;
		}
		// Both the CURSORENTER key and key "97" replace the cursor buffer with a fresh 999-element
		// array and reset its count to zero before the normal routing continues.
		if (ccd.equals("CURSORENTER") || ccd.equals("97")) {
			MyAV.cursorBuffer = new String[999];
			MyAV.cursorBufferCount = 0;
		}

		// "ALLPOWER=<ir codes>=<wol address>=<device row>" sends the given codes and wake packet,
		// the codes by the row's route. The literal "null" skips a part. IR codes are joined by
		// "--". Fewer than four parts makes the split indexing throw.
		if (ccd.contains("ALLPOWER")) {
			if (ccd.startsWith("ALLPOWER=")) {
				String[] custa = ccd.split("=");
				String irCode = custa[1];
				String thiswol = custa[2];
				int cdelay = Integer.parseInt(custa[3]);
				System.out.println("thiswol;" + thiswol);
				System.out.println("irCode;" + irCode);

				if (irCode != null && !irCode.equals("null")) {
					IrSender2.sendCodes(context, irCode.split("--"), 999, 999, cdelay, v);
				}
				if (thiswol != null && !thiswol.equals("null")) {
					WakeOnLan spin = new WakeOnLan();
					spin.wake(thiswol, 7, null);
				}
			}
			// ALLPOWERON first works through the discovered entries. When debugMode is set, it
			// sends a wake packet to each entry that has a preset URL. When irFound is 2 and
			// hasIrPower is set, it sends each entry's stored power-on IR codes. In both cases it
			// only does this when the entry's profile number is null or starts with the current
			// profile.
			if (ccd.equals("ALLPOWERON")) {
				if (MyAV.debugMode == true) {
					for (int k = 0; k < MyAV.deviceUuids.size(); k++) {
						String audwol = MyAV.presetUrls.get(k);
						if (audwol != null) {
							String audpro = MyAV.profileNumbers.get(k);
							String audprt = MyAV.devicePorts.get(k);
							boolean isPrimarySp = false;
							// Example with currentProfile 2: profile "2" or "21" passes because
							// the test is startsWith, "3" is skipped, and a null profile also
							// passes.
							if (audpro != null && !audpro.startsWith("" + MyAV.currentProfile)) {
								isPrimarySp = false;
							} else {
								isPrimarySp = true;
							}
							if (isPrimarySp == true) {
								WakeOnLan spin = new WakeOnLan();
								spin.wake(audwol, 7, null);
							}
						}
					}
				}
				if (MyAV.irFound == 2 && MyAV.hasIrPower == true) {
					for (int k = 0; k < MyAV.deviceUuids.size(); k++) {
						String audon = MyAV.irPowerOnFlags.get(k);
						if (audon != null) {
							String audpro = MyAV.profileNumbers.get(k);
							String audprt = MyAV.devicePorts.get(k);
							boolean isPrimarySp = false;
							if (audpro != null && !audpro.startsWith("" + MyAV.currentProfile)) {
								isPrimarySp = false;
							} else {
								isPrimarySp = true;
							}
							if (isPrimarySp == true) {
								String[] myOnCodes = audon.split("--");
								// Waits in 100 ms steps while NetworkIrSender.sending is set,
								// unless pinStatus is 1, so one entry's codes are not started
								// during a network send already in progress.
								while (AppState.pinStatus != 1 && NetworkIrSender.sending) {
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								IrSender2.sendCodes(context, myOnCodes, 999, 999, k, v);
							}
						}
					}
				}
			}
			// Scans device rows 0 to 19 and, within each row, command slots 0 to 399. It stops at
			// the first row whose column 2 is null and at the first slot whose name is null, so
			// rows and slots are expected to be packed from index 0. Each dispatch wraps the
			// slot's code in the row's column 5 prefix and column 6 suffix.
			for (int m = 0; m < 20; m++) {
				if (MyAV.deviceTable[m][2] != null) {
					for (int s = 0; s < 400; s++) {
						if (MyAV.commandTable[m][2][s] != null) {
							// For ALLPOWEROFF, every PWOFF or CEC off slot is sent and followed by
							// a 250 ms pause. For ALLPOWERON, PWON is sent at once, while CEC on
							// slots are sent after a 250 ms pause. Keys of the "ALLPOWER=" form
							// also walk this scan, but they match none of these equals tests.
							if (ccd.equals("ALLPOWEROFF") && (MyAV.commandTable[m][2][s].equals("PWOFF") || MyAV.commandTable[m][2][s].equals("CECTVPWOFF") || MyAV.commandTable[m][2][s].equals("CECBDPWOFF"))) {
								CommandDispatcher.dispatch(activity, context, MyAV.deviceTable[m][5] + MyAV.commandTable[m][0][s] + MyAV.deviceTable[m][6], m, MyAV.commandTable[m][0][s], s, v, null);
								try {
									Thread.sleep(250);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							if (ccd.equals("ALLPOWERON") && MyAV.commandTable[m][2][s].equals("PWON")) {
								CommandDispatcher.dispatch(activity, context, MyAV.deviceTable[m][5] + MyAV.commandTable[m][0][s] + MyAV.deviceTable[m][6], m, MyAV.commandTable[m][0][s], s, v, null);
							}
							if (ccd.equals("ALLPOWERON") && (MyAV.commandTable[m][2][s].equals("CECTVPWON") || MyAV.commandTable[m][2][s].equals("CECBDPWON"))) {
								try {
									Thread.sleep(250);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								CommandDispatcher.dispatch(activity, context, MyAV.deviceTable[m][5] + MyAV.commandTable[m][0][s] + MyAV.deviceTable[m][6], m, MyAV.commandTable[m][0][s], s, v, null);
							}
						} else {
							break;
						}
					}
				} else {
					break;
				}
			}
		} else if (ccd.contains("SETTINGS-")) {
			// The SETTINGS- keys open either the device settings dialog or the advanced settings
			// menu for devind; any other SETTINGS- key does nothing.
			if (ccd.equals("SETTINGS-MYAV")) {
				DeviceSettingsDialog devSettings = new DeviceSettingsDialog();
				devSettings.showDeviceSettings(activity, context, devind);
			}
			if (ccd.equals("SETTINGS-ADV")) {
				SettingsMenu setMenu = new SettingsMenu();
				setMenu.showSettingsMenu(activity, context, devind, null);
			}
		} else if (ccd.contains("CHSEND")) {
			// CHSENDAPP keys are handed to AppLauncher and other CHSEND keys to KeyDispatcher,
			// whole and with devind, so the text after the prefix is parsed there.
			if (ccd.contains("CHSENDAPP")) {
				AppLauncher lur = new AppLauncher();
				lur.launchApp(activity, context, ccd, devind);
			} else {
				KeyDispatcher kr = new KeyDispatcher();
				kr.dispatchKey(activity, context, ccd, devind);
			}
		} else if (ccd.contains("NOAVR-")) {
			// "NOAVR-IRTEST>>code" sends the text after ">>" as a raw command with 999 as both the
			// device and the slot, so no device prefix or suffix is added.
			if (ccd.contains("NOAVR-IRTEST")) {
				String[] rc = ccd.split(">>");
				CommandDispatcher.dispatch(activity, context, rc[1], 999, rc[1], 999, v, null);
			} else {
				// Other NOAVR keys carry a device index after the first dash; for example,
				// "NOAVR-4" switches to device 4. pinStatus stays 10 during the switch and becomes
				// 11 at the end.
				AppState.pinStatus = 10;
				String[] rc = ccd.split("-");
				if (rc.length > 1) {
					int device = Integer.parseInt(rc[1]);
					if (device != 999) {
						// Sends the device's first PWON slot. Then, if a fallback device is set
						// and the device's column 39 holds something other than "OFF" or "1", it
						// sends the fallback device's slot whose name equals that value.
						for (int n = 0; n < 400; n++) {
							if (MyAV.commandTable[device][2][n] != null) {
								if (MyAV.commandTable[device][2][n].equals("PWON")) {
									CommandDispatcher.dispatch(activity, context, MyAV.deviceTable[device][5] + MyAV.commandTable[device][0][n] + MyAV.deviceTable[device][6], device, MyAV.commandTable[device][0][n], n, v, null);
									break;
								}
							} else {
								break;
							}
						}
						if (MyAV.fallbackDevice != 999) {
							if (MyAV.deviceTable[device][39] != null && !MyAV.deviceTable[device][39].equals("OFF") && !MyAV.deviceTable[device][39].equals("1")) {
								for (int n = 0; n < 400; n++) {
									if (MyAV.commandTable[MyAV.fallbackDevice][2][n] != null) {
										if (MyAV.commandTable[MyAV.fallbackDevice][2][n].equals(MyAV.deviceTable[device][39])) {
											CommandDispatcher.dispatch(activity, context, MyAV.deviceTable[MyAV.fallbackDevice][5] + MyAV.commandTable[MyAV.fallbackDevice][0][n] + MyAV.deviceTable[MyAV.fallbackDevice][6], MyAV.fallbackDevice, MyAV.commandTable[MyAV.fallbackDevice][0][n], n, v, null);
											break;
										}
									} else {
										break;
									}
								}
							}
						}
					}
					// Makes the device the root of the navigation stack at depth 1 and the current
					// device. This also happens for device 999, which skips the power commands
					// above.
					MyAV.navStack[1][0] = "" + device;
					MyAV.navDepth = 1;
					MyAV.currentDevice = device;
					// The device's column 31 is saved as the LASTDEVICE entry for the current
					// profile only when no zone is active and the index is below 30.
					if (MyAV.activeZone == 999&&MyAV.currentDevice<30) {
						if (MyAV.deviceTable != null) {
							if (MyAV.deviceTable[MyAV.currentDevice][31] != null) {
								MyAV.saveDeviceEntry(activity, context, "LASTDEVICE" + MyAV.currentProfile, "DEVICEMAC", MyAV.deviceTable[MyAV.currentDevice][31]);
							}
						}
					}
					// Without an active zone, the remote layout is rebuilt with mode 0, even for
					// device 999. With an active zone, it is rebuilt with mode 1 and only for a
					// real device.
					if (MyAV.activeZone == 999) {
						RemoteLayoutBuilder builder = new RemoteLayoutBuilder();
						builder.buildLayout(activity, context, device, 0);
					} else {
						if (device != 999) {
							RemoteLayoutBuilder builder = new RemoteLayoutBuilder();
							builder.buildLayout(activity, context, device, 1);
						}
					}
					AppState.pinStatus = 11;
				}
			}
		} else if (ccd.contains("NOCODE-")) {
			// NOCODE-DLNA closes any open dialog, then looks up the DLNASERVER preference. It
			// matches the preference against each discovered entry's friendly name concatenated
			// with its device name, and on a match builds dlnaUrl from that entry's host and
			// content directory.
			if (ccd.split("-")[1].equals("DLNA")) {
				if (MyAV.activeDialog != null && MyAV.activeDialog.isShowing()) {
					MyAV.activeDialog.dismiss();
					System.out.println("DIMISS==19604");
				}
				String setresult = null;
				setresult = new PreferenceReader().read(activity, "DLNASERVER", "DEFAULT");
				String folder = null;
				if (setresult != null) {
					for (int h = 0; h < MyAV.deviceUuids.size(); h++) {
						if (MyAV.contentDirectories.get(h) != null) {
							String ufname = MyAV.friendlyNames.get(h);
							String mac = MyAV.deviceNames.get(h);
							if (ufname != null && mac != null && setresult.equals(ufname + mac)) {
								MyAV.dlnaUrl = "http://" + MyAV.deviceHosts.get(h) + MyAV.contentDirectories.get(h);
								// The matched server's DEFDLNAFOLDER preference picks the start
								// folder. The value "NONE" is mapped to "0", the same value used
								// when no folder preference is found.
								folder = new PreferenceReader().read(activity, "DEFDLNAFOLDER", ufname + mac);
								if (folder != null) {
									if (folder.equals("NONE")) {
										folder = "0";
									}
								}
								break;
							}
						}
					}
				}
				// dlnaUrl is a static field that this method does not clear, so the server picker
				// appears only while no server has been matched on this or any earlier click.
				if (MyAV.dlnaUrl == null) {
					DeviceSelectPopup deviceSelectPopup = new DeviceSelectPopup();
					deviceSelectPopup.showDeviceSelect(activity, context, 999);
				}
				// Column 17 of the device row becomes its column 2 value plus "-DLNA". StartDlna
				// receives this value as the source.
				MyAV.deviceTable[devind][17] = MyAV.deviceTable[devind][2] + "-DLNA";
				if (folder == null) {
					folder = "0";
				}
				// Pushes devind one level deeper on the navigation stack, whereas the NOAVR path
				// resets the depth to 1.
				MyAV.navDepth++;
				MyAV.navStack[MyAV.navDepth][0] = "" + devind;
				MyAV.currentDevice = devind;
				AppState.pinStatus = 10;
				PlayerLayoutBuilder playBuilder = new PlayerLayoutBuilder();
				playBuilder.buildLayout(activity, context, 0, devind);
				AppState.pinStatus = 11;
				DlnaStarter starter = new DlnaStarter();
				starter.startDlna(activity, context, devind, MyAV.deviceTable[devind][17], folder);
				// After DLNA starts, a grid refresh is requested. The loop then waits in 200 ms
				// steps for as long as gridRefreshing is set, setting the request flag again on
				// every pass.
				MyAV.gridRefreshRequested = true;
				while (MyAV.gridRefreshing) {
					MyAV.gridRefreshRequested = true;
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// Guts of IR sending
			String hexx = "";
			// Searches linearly from slot i for the first slot whose name equals ccd, or whose
			// bracketed name equals ccd. For example, ccd "[X]" matches a slot named "X" or one
			// named "[X]". The search stops at the first null name, or at once if pinStatus is
			// below 9. If nothing matches, hexx stays "" and btnFound stays 9999.
			int btnFound = 9999;
			for (int j = i; j < 400; j++) {
				if (AppState.pinStatus < 9) {
					break;
				}
				if (MyAV.commandTable != null && MyAV.commandTable[devind][2][j] != null) {
					if (MyAV.commandTable[devind][2][j].equals(ccd) || ccd.equals("[" + MyAV.commandTable[devind][2][j] + "]")) {
						hexx = MyAV.commandTable[devind][0][j];
						btnFound = j;
						break;
					}
				} else {
					break;
				}
			}
			// cdel is the pause in ms between the parts of a ",@" macro. It is read from column 4
			// of the found slot and defaults to 100 when that column is empty or null; a
			// non-numeric value makes parseInt throw.
			int cdel = 100;
			if (hexx.equals("ANDROIDKEYBOARD")) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
			} else if (btnFound != 9999) {
				if (MyAV.commandTable[devind][4][btnFound] != null) {
					if (MyAV.commandTable[devind][4][btnFound].length() > 0) {
						cdel = Integer.parseInt(MyAV.commandTable[devind][4][btnFound]);
					} else {
						cdel = 100;
					}
				} else {
					cdel = 100;
				}
				// Column 9 of the found slot remembers the last toggle code that was sent, so the
				// next click can move on to the following code.
				String macros = MyAV.commandTable[devind][9][btnFound];
				// toggle buttons cycle through their "%@"-separated codes
				if (hexx.contains("%@")) {
					// Example: hexx "A%@B%@C". With column 9 empty, A is sent and stored. A stored
					// A gives B, and a stored C wraps around to A. If the stored value matches no
					// part, hexx keeps the whole joined string.
					String st = hexx;
					String[] macc = st.split("%@");
					if (macros == null || macros.length() == 0) {
						hexx = macc[0];
						MyAV.commandTable[devind][9][btnFound] = hexx;
					} else {
						for (int x = 0, length = macc.length; x < length; x++) {
							if (macc[x].equals(macros)) {
								if (x == length - 1) {
									hexx = macc[0];
									MyAV.commandTable[devind][9][btnFound] = hexx;
								} else {
									hexx = macc[x + 1];
									MyAV.commandTable[devind][9][btnFound] = hexx;
								}
							}
						}
					}
					// A "${...}$" segment is cut out of the chosen code, its inner text goes into
					// macroParam, and macroTime records the current time. Example: "X${5}$" leaves
					// hexx "X" and macroParam "5".
					if (hexx.contains("${")) {
						MyAV.macroParam = MyAV.findMatch("((?<=\\$\\{).*(?=\\}\\$))", hexx);
						hexx = hexx.replace("${" + MyAV.macroParam + "}$", "");
						MyAV.macroTime =new Date().getTime();
					}
					System.out.println("IS TOGGLE==" + hexx);
				}
				// Input handling looks up the slot's name in InputRepository in two ways. A
				// plain-name match selects an input row. A bracketed-name match switches the
				// device's source.
				boolean isInputKey = false;
				InputRepository inputRepo = new InputRepository();
				//Check Inputs
				int resizeType = 1;
				int prod = 999;
				if (inputRepo.count() > 0) {
					// When the plain name is found and the active zone's column 19 is "PWOFF", the
					// zone's first PWON slot is sent, followed by a 1550 ms wait, before the input
					// is selected.
					int inpRow = inputRepo.indexOfTag(MyAV.commandTable[devind][2][btnFound]);
					String inputType = null;
					if (inpRow >= 0) {
						inputType = inputRepo.getType(inpRow);
						isInputKey = true;
						MyAV.selectedInputIndex = inpRow;
						boolean offOut = false;
						if (MyAV.activeZone != 999) {
							if (MyAV.deviceTable[MyAV.activeZone][19] != null) {
								if (MyAV.deviceTable[MyAV.activeZone][19].equals("PWOFF")) {
									offOut = true;
								}
							}
						}

						if (offOut == true) {
							for (int n = 0; n < 400; n++) {
								if (MyAV.commandTable[MyAV.activeZone][2][n] != null) {
									if (MyAV.commandTable[MyAV.activeZone][2][n].equals("PWON")) {
										CommandDispatcher.dispatch(activity, context, MyAV.deviceTable[MyAV.activeZone][5] + MyAV.commandTable[MyAV.activeZone][0][n] + MyAV.deviceTable[MyAV.activeZone][6], MyAV.activeZone, MyAV.commandTable[MyAV.activeZone][0][n], n, v, null);
										try {
											Thread.sleep(1550);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										break;
									}
								} else {
									break;
								}
							}
						}
					}
					// tinpRow is the repository row whose tag is the slot's name wrapped in
					// brackets; a match sets the device's column 17 source string.
					int tinpRow = inputRepo.indexOfTag("[" + MyAV.commandTable[devind][2][btnFound] + "]");
					if ((inputType != null && inpRow >= 0) || tinpRow >= 0) {
						isInputKey = true;
						MyAV.selectedInputIndex = inpRow;
						int selLayout;
						if (tinpRow >= 0) {
							MyAV.selectedInputIndex = tinpRow;
							String sourcetogo = MyAV.commandTable[devind][2][btnFound].replace("[", "").replace("]", "");
							MyAV.deviceTable[devind][17] = null;
							MyAV.deviceTable[devind][17] = MyAV.deviceTable[devind][2] + "-" + sourcetogo;
							// Sources outside this fixed list all collapse to NET. Example: with
							// column 2 "AVR", a slot named "[FOO]" sets column 17 to "AVR-NET",
							// while "[CD]" gives "AVR-CD".
							if (!sourcetogo.equals("TUNER") && !sourcetogo.equals("HDRADIO") && !sourcetogo.equals("CD") && !sourcetogo.equals("TV") && !sourcetogo.equals("BD") && !sourcetogo.equals("XM") && !sourcetogo.equals("SIRIUS") && !sourcetogo.equals("DLNA") && !sourcetogo.equals("IPOD")) {
								sourcetogo = "NET";
								MyAV.deviceTable[devind][17] = MyAV.deviceTable[devind][2] + "-NET";
							}
							// The DLNACONTROLS preference for the device's column 1 decides how a
							// DLNA source is shown. A null value, or anything other than BASIC or
							// NET, builds the full DLNA player and sets resizeType to 999, so the
							// remote layout is not rebuilt later. BASIC keeps the normal layout,
							// and NET treats the source as NET.
							String dlnacons = new PreferenceReader()
									.read(activity, "DLNACONTROLS", MyAV.deviceTable[devind][1]);
							if (sourcetogo.equals("DLNA")) {
								if (dlnacons == null) {
									MyAV.deviceTable[devind][17] = "DLNA";
								}
								if (dlnacons == null || (!dlnacons.equals("BASIC") && !dlnacons.equals("NET")) || !sourcetogo.equals("DLNA")) {
									MyAV.deviceTable[devind][17] = "DLNA";
									if (MyAV.activeDialog != null && MyAV.activeDialog.isShowing()) {
										MyAV.activeDialog.dismiss();
										System.out.println("DIMISS==19740");
									}
									// This repeats the NOCODE-DLNA server lookup and also records
									// the matched entry's index in dlnaServerIndex.
									String setresult = null;
									setresult = new PreferenceReader().read(activity, "DLNASERVER", "DEFAULT");
									String folder = null;
									if (setresult != null) {
										int max = MyAV.deviceUuids.size();
										System.out.println("setresult==" + setresult + "uuidsize==" + max);
										for (int h = 0; h < max; h++) {
											if (MyAV.contentDirectories.get(h) != null) {
												String ufname = MyAV.friendlyNames.get(h);
												String mac = MyAV.deviceNames.get(h);
												System.out.println("friendlyname==" + ufname + " dlnamac" + mac);
												if (ufname != null && mac != null) {
													if (setresult.equals(ufname + mac)) {
														MyAV.dlnaUrl = "http://" + MyAV.deviceHosts.get(h) + MyAV.contentDirectories.get(h);
														MyAV.dlnaServerIndex = h;
														folder = new PreferenceReader().read(activity, "DEFDLNAFOLDER", ufname + mac);
														if (folder != null) {
															if (folder.equals("NONE")) {
																folder = "0";
															}
														}
														break;
													}
												}
											}
										}
									}
									System.out.println("serverIP=" + MyAV.dlnaUrl);
									if (MyAV.dlnaUrl == null) {
										DeviceSelectPopup deviceSelectPopup = new DeviceSelectPopup();
										deviceSelectPopup.showDeviceSelect(activity, context, 999);
									}
									if (folder == null) {
										folder = "0";
									}
									AppState.pinStatus = 10;
									PlayerLayoutBuilder playBuilder = new PlayerLayoutBuilder();
									playBuilder.buildLayout(activity, context, 0, devind);
									AppState.pinStatus = 11;
									DlnaStarter starter = new DlnaStarter();
									starter.startDlna(activity, context, devind, MyAV.deviceTable[devind][17], folder);
									resizeType = 999;
								} else {
									if (dlnacons.equals("NET")) {
										MyAV.deviceTable[devind][17] = MyAV.deviceTable[devind][2] + "-NET";
										sourcetogo = "NET";
									}
									MyAV.gridRefreshRequested = true;
									resizeType = 1;
								}
							} else {
								MyAV.gridRefreshRequested = true;
								resizeType = 1;
							}
							// For NET sources, a BASIC preference rewrites column 17 to "-DLNA".
							// Otherwise, the network browser GUI is built only when the device's
							// column 33 contains "$GUI".
							if (sourcetogo != null && sourcetogo.equals("NET")) {
								if (dlnacons != null && dlnacons.equals("BASIC")) {
									MyAV.deviceTable[devind][17] = MyAV.deviceTable[devind][2] + "-DLNA";
								} else {
									if (sourcetogo.equals("NET") && MyAV.deviceTable[devind][33] != null) {
										if (MyAV.deviceTable[devind][33].contains("$GUI")) {

											// dlnaDisplayMode is resolved once and then kept in
											// the static field. It comes from the DLNADISPLAY
											// preference or, if that is absent, from the screen
											// height: under 70 mm gives LIST and anything else
											// GRID, and the choice is saved back. Example:
											// screenHeightMm 60 gives LIST.
											if (MyAV.dlnaDisplayMode == null) {
												String dldisp = new PreferenceReader().read(activity, "DLNADISPLAY", MyAV.deviceTable[devind][1]);
												if (dldisp == null) {
													MyAV.dlnaDisplayMode = MyAV.screenHeightMm < 70 ? "LIST" : "GRID";
													MyAV.saveDeviceEntry(activity, context, "DLNADISPLAY", MyAV.deviceTable[devind][1], MyAV.dlnaDisplayMode);
												} else {
													MyAV.dlnaDisplayMode = dldisp;
												}
											}
											if (MyAV.dlnaDisplayMode != null && MyAV.dlnaDisplayMode.equals("LIST")) {
												MyAV.listLayout = true;
											}
											if (MyAV.dlnaDisplayMode != null && MyAV.dlnaDisplayMode.equals("GRID")) {
												MyAV.listLayout = false;
											}
											// Both branches spin without sleeping until busy2 is
											// cleared, setting currentMode on each pass, and then
											// set browseMode to 1; the list and grid cases take
											// the same steps here.
											if (MyAV.listLayout == true) {
												while (MyAV.busy2) {
													MyAV.currentMode = 1;
												}
												MyAV.browseMode = 1;
											} else {
												while (MyAV.busy2) {
													MyAV.currentMode = 1;
												}
												MyAV.browseMode = 1;
											}

											System.out.println("starting gui");
											// Loads the folder, music and video icons through
											// getCachedBitmap using baseUrl and sizes them from
											// the screen. Example for 1080 by 1920: the bounds are
											// 97 by 192, iconSize is 44, and iconPadding is 28
											// when aspectRatio is below 1, otherwise 34.
											Bitmap lgn = MyAV.getCachedBitmap("folder_icon", MyAV.baseUrl+"images/folder_icon.png");
											MyAV.folderIcon = new BitmapDrawable(lgn);
											lgn = MyAV.getCachedBitmap("music_icon", MyAV.baseUrl+"images/music_icon.png");
											MyAV.formatIconM = new BitmapDrawable(lgn);
											lgn = MyAV.getCachedBitmap("video_icon", MyAV.baseUrl+"images/video_icon.png");
											MyAV.videoIcon = new BitmapDrawable(lgn);
											MyAV.iconSize = (int) (MyAV.screenHeight * .023);
											if (MyAV.aspectRatio < 1) {
												MyAV.iconPadding = (int) (MyAV.screenHeight * .015);
											} else {
												MyAV.iconPadding = (int) (MyAV.screenHeight * .018);
											}
											int iwidth = (int) ((MyAV.screenWidth) * .09);
											System.out.println("screenwidth=" + MyAV.screenWidth + " iconwidth" + (int) ((MyAV.screenWidth) * .07));
											int iwidth2 = (int) ((MyAV.screenHeight) * .10);
											MyAV.folderIcon.setBounds(0, 0, iwidth, iwidth2);
											MyAV.formatIconM.setBounds(0, 0, iwidth, iwidth2);
											MyAV.videoIcon.setBounds(0, 0, iwidth, iwidth2);
											MyAV.currentMode = 1;
											System.out.println("starting gui");
											AppState.pinStatus = 10;
											PlayerLayoutBuilder playBuilder = new PlayerLayoutBuilder();
											playBuilder.buildLayout(activity, context, 1, devind);
											AppState.pinStatus = 11;

											// Clears column 13 of each queued entry for the
											// device, stopping at the first empty entry or after
											// 200 entries.
											for (int a = 0; a < 200; a++) {
												if (MyAV.commandQueue[devind][a][0] != null) {
													MyAV.commandQueue[devind][a][13] = "";
												} else {
													break;
												}
											}
											MyAV.browsePosition = 0;
											// netFolderCode comes from characters 10 and 11 of a
											// code containing "NSV", so such a code shorter than
											// 12 characters makes substring throw. SLI29 and SLI2A
											// map to fixed values, and any other code clears it.
											if (hexx != null) {
												if (hexx.contains("NSV")) {
													MyAV.netFolderCode = hexx.substring(10, 12);
												} else if (hexx.equals("SLI29")) {
													MyAV.netFolderCode = "F0";
												} else if (hexx.equals("SLI2A")) {
													MyAV.netFolderCode = "F1";
												} else {
													MyAV.netFolderCode = null;
												}
											}
											// Column 0 of the device row selects extra steps. One
											// value sends NTCTOP wrapped in the row's prefix and
											// suffix with slot 9999. Two other values reset the
											// poller's last status and start NetAudioPoller with
											// "START" on a new thread.
											if (MyAV.deviceTable[devind][0] != null&&MyAV.deviceTable[devind][0].equals("ONKYO")) {
												CommandDispatcher.dispatch(activity, context, MyAV.deviceTable[devind][5] + "NTCTOP" + MyAV.deviceTable[devind][6], devind, "NTCTOP",9999, v, null);
											}

											if (MyAV.deviceTable[devind][0] != null && (MyAV.deviceTable[devind][0].equals("DENON") || MyAV.deviceTable[devind][0].equals("MARANTZ"))) {
												NetAudioPoller.lastStatus = null;
												MyAV.currentMode = 1;
												MyAV.browsePosition = 0;

												// Final copies let the anonymous thread capture
												// these values. The thread reads column 17 of the
												// device row when it runs, not when it is created.
												final Activity finalActivity = activity;
												final Context finalContext = context;
												final int finalDevInd = devind;
												Thread thread = new Thread() {
													@Override
													public void run() {
														NetAudioPoller poller = new NetAudioPoller();
														poller.pollStatus(finalActivity, finalContext, finalDevInd, MyAV.deviceTable[finalDevInd][17], "START");
													}
												};
												thread.start();
											}
											resizeType = 999;
										}
									}
								}
							}
							MyAV.gridRefreshRequested = true;
							selLayout = devind;
						} else {
							// A plain input match with a known type resets the current device's
							// column 17 to its column 2 value, then waits in 200 ms steps for any
							// grid refresh to finish. selLayout becomes 999, so no layout is
							// picked for a source switch.
							if (MyAV.currentDevice != 999) {
								MyAV.deviceTable[MyAV.currentDevice][17] = MyAV.deviceTable[MyAV.currentDevice][2];
							}
							while (MyAV.gridRefreshing) {
								MyAV.gridRefreshRequested = true;
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							selLayout = 999;
							resizeType = 1;
						}
						// prod is the product number of the plain input row, and that device's
						// first PWON slot is sent when the number is 0 to 49. Otherwise prod falls
						// back to selLayout: devind after a source switch, or 999. Example: an
						// input row with product 2 powers on device 2, and the layout is later
						// rebuilt for device 2.
						if (inpRow >= 0) {
							prod = inputRepo.getProductNum(inpRow);
						} else {
							prod = 999;
						}
						if (prod >= 0 && prod < 50) {
							for (int n = 0; n < 400; n++) {
								if (MyAV.commandTable[prod][2][n] != null) {
									if (MyAV.commandTable[prod][2][n].equals("PWON")) {
										CommandDispatcher.dispatch(activity, context, MyAV.deviceTable[prod][5] + MyAV.commandTable[prod][0][n] + MyAV.deviceTable[prod][6], prod, MyAV.commandTable[prod][0][n], n, v, null);
										break;
									}
								} else {
									break;
								}
							}
						} else {
							prod = selLayout;
						}
					}
				}
				// With an active zone whose column 3 starts with "IR", selecting a different input
				// recolours the tiles. The previously highlighted tile's background is multiplied
				// by the first colour and the new one by the second; a highlight value of 99 is
				// treated as row 0.
				if (MyAV.activeZone != 999) {
					if (MyAV.deviceTable[MyAV.activeZone][3].startsWith("IR")) {
						if (MyAV.highlightedInput == 99) {
							MyAV.highlightedInput = 0;
						}
						if (MyAV.highlightedInput != MyAV.selectedInputIndex) {
							int colsnew = -1;
							if (MyAV.highlightedInput != 999) {
								colsnew = inputRepo.getLayoutId(MyAV.highlightedInput);
							}
							int cols = 0;
							if (MyAV.highlightedInput != 999&&colsnew>=0) {
								RelativeLayout rl = (RelativeLayout) activity.findViewById(colsnew);
								if (rl != null) {
									View vz = rl.getChildAt(0);
									Drawable mu = vz.getBackground();
									if (mu != null) {
										String plms = "#B3B1B1";
										cols = Color.parseColor(plms);
										if (cols == 0)
											cols = Color.BLACK;
										mu.setColorFilter(cols, PorterDuff.Mode.MULTIPLY);
									}
								}
							}

							// Field 11 of the selected input row becomes currentInputName before
							// the new tile is tinted.
							MyAV.currentInputName = (String) inputRepo.getInputRow(MyAV.selectedInputIndex).get(11);
							MyAV.highlightedInput = MyAV.selectedInputIndex;
							System.out.println("INPUT===" + MyAV.currentInputName);
							colsnew = inputRepo.getLayoutId(MyAV.highlightedInput);
							if (colsnew >= 0) {
								RelativeLayout rl = (RelativeLayout) activity.findViewById(colsnew);
								if (rl != null) {
									View vz = rl.getChildAt(0);
									Drawable mu = vz.getBackground();
									if (mu != null) {
										String plms = "#8080FF";
										cols = Color.parseColor(plms);
										if (cols == 0)
											cols = Color.BLACK;
										mu.setColorFilter(cols, PorterDuff.Mode.MULTIPLY);
									}
								}
							}
						}
					}
				}
				// For input keys, when a fallback device is set, passsel is prod, or devind when
				// prod is 999. The command is passsel's column 39 if that is non-empty. Otherwise
				// it is devind's column 39, but only when passsel is not the fallback device
				// itself.
				if (isInputKey == true) {
					if (MyAV.fallbackDevice != 999) {
						int passsel = 0;
						if (prod != 999) {
							passsel = prod;
						} else {
							passsel = devind;
						}
						// Nothing is sent if either row's column 39 is null or passsel's value
						// contains "OFF". Otherwise, the fallback device's slot named by the
						// command is dispatched.
						if (MyAV.deviceTable[devind][39] != null && MyAV.deviceTable[passsel][39] != null) {
							if (!MyAV.deviceTable[passsel][39].contains("OFF")) {
								String fallbackCommand = null;
								System.out.println("TN=" + devind + " sellay=" + passsel + " " + MyAV.deviceTable[passsel][39]);
								if (passsel != MyAV.fallbackDevice) {
									fallbackCommand = MyAV.deviceTable[devind][39];
								}
								if (MyAV.deviceTable[passsel][39].length() > 0) {
									fallbackCommand = MyAV.deviceTable[passsel][39];
								}
								if (fallbackCommand != null) {
									if (!fallbackCommand.equals("OFF")) {
										for (int n = 0; n < 400; n++) {
											if (MyAV.commandTable[MyAV.fallbackDevice][2][n] != null) {
												if (MyAV.commandTable[MyAV.fallbackDevice][2][n].equals(fallbackCommand)) {
													CommandDispatcher.dispatch(activity, context, MyAV.deviceTable[MyAV.fallbackDevice][5] + MyAV.commandTable[MyAV.fallbackDevice][0][n] + MyAV.deviceTable[MyAV.fallbackDevice][6],MyAV.fallbackDevice, MyAV.commandTable[MyAV.fallbackDevice][0][n], n, v, null);
													break;
												}
											} else {
												break;
											}
										}
									}
								}
							}
						}
					}
				}


				// When prod is set, it becomes the navigation root and current device. Unless a
				// player was already built (resizeType 999), columns 13 and 15 of its command
				// queue are cleared and the remote layout is rebuilt with resizeType.
				if (prod != 999) {
					AppState.pinStatus = 10;
					MyAV.navStack[1][0] = "" + prod;
					MyAV.navDepth = 1;
					MyAV.currentDevice = prod;
					System.out.println("resizetype" + resizeType + " productsPICKED[prod][17=" + MyAV.deviceTable[devind][17]);
					if (resizeType != 999) {
						MyAV.browsePosition = 0;
						MyAV.gridRefreshRequested = true;
						MyAV.gridRefreshRequested = true;
						for (int a = 0; a < 200; a++) {
							if (MyAV.commandQueue[prod][a][0] != null) {
								MyAV.commandQueue[MyAV.currentDevice][a][13] = "";
								MyAV.commandQueue[MyAV.currentDevice][a][15] = null;
							} else {
								break;
							}
						}
						RemoteLayoutBuilder builder = new RemoteLayoutBuilder();
						builder.buildLayout(activity, context, prod, resizeType);
					}
					AppState.pinStatus = 11;
				}
			}
			// The button's own code is sent last, after any zone power-on, product power-on,
			// fallback and layout rebuild. A ",@" macro is sent part by part with cdel ms pauses,
			// but only when the device's column 55 is null and runIr is set. Example: "A,@B" with
			// cdel 100 sends A, waits 100 ms, sends B, then waits 100 ms.
			if (hexx.contains(",@") && MyAV.deviceTable[devind][55] == null && runIr == true) {
				String longd = hexx;
				String[] macc = longd.split(",@");
				int length = macc.length;
				for (int k = 0; k < length; k++) {
					CommandDispatcher.dispatch(activity, context, MyAV.deviceTable[devind][5] + macc[k] + MyAV.deviceTable[devind][6], devind, macc[k], btnFound, v, null);
					try {
						Thread.sleep(cdel);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			} else if (ccd.equals("KEYBOARDINPUT") && btnFound != 9999) {
				KeyboardDialog kbDialog = new KeyboardDialog();
				kbDialog.showKeyboard(activity, context, devind, btnFound, "1");
			} else {
				// A single code is sent wrapped in the device's prefix and suffix. An empty hexx,
				// as left by a failed search, sends nothing.
				if (hexx != null) {
					if (hexx.length() > 0) {
						if (runIr == true) {
							CommandDispatcher.dispatch(activity, context, MyAV.deviceTable[devind][5] + hexx + MyAV.deviceTable[devind][6], devind, hexx, btnFound, v, null);
						}
					}
				}
			}
		}
	}
}
