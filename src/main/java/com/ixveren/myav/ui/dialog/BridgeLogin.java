/*
 * Builds a device's pairing screen from the pairing rows of its command table, and runs the
 * exchange that follows. The constructor scans the table for the message, start, stop and send-PIN
 * rows and sends the start command at once. It then posts the screen to the UI thread. When the
 * start row has a status pattern, it also starts a thread that polls the device's response buffer
 * for a token. The shared click listener reads the typed values back by view id. It either sends
 * them with the send-PIN command or stores them directly as the device's auth value in column 38.
 */
package com.ixveren.myav.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.buttons.listeners.PinClickListener;
import com.ixveren.myav.codec.Base64Encoder;
import com.ixveren.myav.remote2.CommandDispatcher;
import com.ixveren.myav.settings.UserInfoStore;
import com.ixveren.myav_harman_trial.R;

import java.util.Date;

public class BridgeLogin {

	/**
	 * Set when the start row begins with ENTRYONLY. No start command is sent, and OK stores the
	 * typed value itself and also saves it under AUTHCOOKIE.
	 */
	public boolean entryOnly = false;
	String message = "";
	/**
	 * Row of the PAIRINGSTART command. 999 means no such row was found, and the 400-row scan can
	 * never yield it as a real index. The same sentinel is used for stopIndex and sendPinIndex.
	 */
	int startIndex = 999;
	// The start row's text with its placeholders filled in, as it was sent; refresh sends it again.
	String startUrl;
	int stopIndex = 999;
	int sendPinIndex = 999;
	/**
	 * Input kind from the PAIRINGMSG row. Only PIN, TEXT and USERPASS get input fields and
	 * buttons.
	 */
	String inputType = "";
	/**
	 * Created in the constructor before the UI runnable or the poll thread use it. Both of those
	 * change its text only through the UI thread.
	 */
	TextView statusView = null;
	/**
	 * Number shown in the "Not authorised" status. The poll thread resets it to 30 and lowers it
	 * by one on each one-second pass.
	 */
	int countdown = 15;
	String prefillValue = null;

	/**
	 * Set from the ENTRYONLY row. "combine" joins the two fields as first:second, and "<b64>"
	 * Base64-encodes the result before it is stored.
	 */
	boolean combineUserPass = false;
	boolean useBase64 = false;


	Context context;

	Activity activity;

	/**
	 * Shared by the OK button (tag PIN) and the Refresh button (tag REFRESH). The device index is
	 * parsed from the view's content description, which is set to devIdx when the buttons are
	 * built.
	 */
	public View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String ccid = (String) v.getTag();
			// While a TV pairing (TvPairing) waits for the PIN shown on the TV, OK hands it on there
			if (ccid.equals("PIN") && AppState.connecting) {
				new PinClickListener().onClick(v);
				return;
			}
			String controlCode = "";
			String pin = "";
			String user = "";
			int i = Integer.parseInt((String) v.getContentDescription());
			// The fields are found by fixed ids: 60001 is the first field, and 60002 is the second
			// field, which is added only for USERPASS. A missing field leaves its value empty.
			EditText pinInput = (EditText) activity
					.findViewById(60001);
			EditText userInput = (EditText) activity
					.findViewById(60002);
			if (pinInput != null)
				pin = pinInput.getText().toString();
			if (userInput != null)
				user = userInput.getText().toString();
			// Refresh clears the typed value and restarts pairing. It sends the stop command,
			// pauses 250 ms, then sends the stored start text again.
			if (ccid.equals("REFRESH")) {
				if (pinInput != null)
					pinInput.setText("");
				if (stopIndex != 999) {
					CommandDispatcher.dispatch(activity, context,
							MyAV.commandTable[i][0][stopIndex], i, MyAV.commandTable[i][0][stopIndex], stopIndex, null, null);
					try {
						Thread.sleep(250);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				if (startIndex != 999) {

					CommandDispatcher.dispatch(activity, context,
							startUrl, i, startUrl, startIndex, null, null);
				}
			}
			// REFRESH does not match this check, so it neither sends a value nor hides the
			// keyboard.
			if (ccid.equals("PIN") || ccid.equals("USERPASS")) {

				// With a send-PIN row, the value goes to the device. The URL part comes from
				// column 0 of that row and the body from column 10. Both get <pin> filled in, and
				// <token> too when the device row has one in column 54.
				if (sendPinIndex != 999) {
					controlCode = MyAV.commandTable[i][0][sendPinIndex]
							.replace("<pin>", pin);
					if (MyAV.deviceTable[i][54] != null)
						controlCode = controlCode.replace("<token>",
								MyAV.deviceTable[i][54]);
					String controlCodeBody = MyAV.commandTable[i][10][sendPinIndex]
							.replace("<pin>", pin);
					controlCodeBody = MyAV
							.expandCommand(MyAV.deviceTable[i][54] != null ? controlCodeBody
									.replace("<token>",
											MyAV.deviceTable[i][54])
									: controlCodeBody, i);

					// <pin64> is replaced by the PIN expanded separately through %b64l%, with the
					// first two characters cut off and whitespace trimmed.
					if (controlCodeBody.contains("<pin64>")) {
						controlCodeBody = controlCodeBody.replace(
								"<pin64>",
								MyAV.expandCommand("%b64l%:" + pin + "%/b64l%", i)
										.substring(2).trim());
					}

					// Only the URL part gets the MAC and model placeholders, not the body. For
					// example, a MAC of AA:BB:CC fills <devicemac> as is and <devicemacm> as
					// AABBCC.
					if (MyAV.deviceMac != null)
						controlCode = controlCode.replace("<devicemac>",
								MyAV.deviceMac).replace("<devicemacm>",
								MyAV.deviceMac.replace(":", ""));
					if (MyAV.deviceModel != null)
						controlCode = controlCode.replace("<devicename>",
								MyAV.deviceModel);
					// Columns 5 and 6 of the device row are put before and after the command to
					// form the sent text. The bare command and the body are passed alongside it.
					CommandDispatcher.dispatch(activity, context,
							MyAV.deviceTable[i][5] + controlCode
									+ MyAV.deviceTable[i][6], i, controlCode, sendPinIndex, null, controlCodeBody);

				} else {
					// Without a send-PIN row, the typed value is the credential itself. For
					// example, first field "abc" and second field "xyz" with combine give
					// "abc:xyz". That is Base64-encoded if flagged, then written to column 38.
					if (combineUserPass)
						pin += (":" + user);
					if (useBase64)
						pin = new Base64Encoder().encode(pin);
					MyAV.deviceTable[i][38] = pin;
					// Only entry-only devices persist the value here, under AUTHCOOKIE keyed by
					// column 31.
					if (entryOnly)
						MyAV.saveDeviceEntry(activity, context,
								"AUTHCOOKIE",
								MyAV.deviceTable[i][31], MyAV.deviceTable[i][38]);
					MyAV.activityReady = true;
					// The activity is recreated only after column 38 is set.
					activity.recreate();
				}
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			}

		}
	};

	/**
	 * The table scan and the start command run on the calling thread. The views are built on the
	 * UI thread, and polling runs on its own thread.
	 */
	public BridgeLogin(final Activity act, final Context ctx, final int devIdx) {

		System.out.println("VIZ======PairingMenuSTART");
		countdown = 15;
		MyAV.contentClearCount = 0;
		this.context = ctx;
		this.activity = act;
		final RelativeLayout rootl = (RelativeLayout) activity
				.findViewById(R.id.main);
		final RelativeLayout contentl = (RelativeLayout) activity
				.findViewById(50001);
		statusView = new TextView(this.context);

		// Scan the device's command table up to the first empty entry
		for (int i = 0; i < 400 && MyAV.commandTable[devIdx][2][i] != null; i++) {
			if (MyAV.commandTable[devIdx][2][i]
					.equals("PAIRINGMSG")) {
				this.message = MyAV.commandTable[devIdx][8][i];
				this.inputType = MyAV.commandTable[devIdx][0][i];
				// A dashed type keeps its first part as the kind and its third part as the
				// prefill. For example, "PIN-x-1234" gives kind PIN and prefill "1234".
				if (inputType.contains("-")) {
					String[] inStrings = inputType.split("-");
					inputType = inStrings[0];
					prefillValue = inStrings[2];
				}
			}
			if (MyAV.commandTable[devIdx][2][i]
					.equals("PAIRINGSENDPIN")) {
				sendPinIndex = i;
			}
			if (MyAV.commandTable[devIdx][2][i]
					.equals("PAIRINGSTOP")) {
				stopIndex = i;
			}

			if (MyAV.commandTable[devIdx][2][i].equals("PAIRINGSTART")) {
				// A normal start row is sent right away with the MAC and model placeholders
				// filled. The filled text is kept, so Refresh and the retries resend exactly that
				// text.
				if (!MyAV.commandTable[devIdx][0][i].startsWith("ENTRYONLY")) {
					String controlUrl = MyAV.commandTable[devIdx][0][i];
					if (MyAV.deviceMac != null)
						controlUrl = controlUrl.replace("<devicemac>",
								MyAV.deviceMac).replace("<devicemacm>",
								MyAV.deviceMac.replace(":", ""));
					if (MyAV.deviceModel != null)
						controlUrl = controlUrl.replace("<devicename>",
								MyAV.deviceModel);
					CommandDispatcher.dispatch(activity, context,
							controlUrl, devIdx, controlUrl, i, null, null);
					startIndex = i;
					startUrl = controlUrl;
				} else {
					entryOnly = true;
					if (MyAV.commandTable[devIdx][0][i].contains("<b64>"))
						useBase64 = true;
					if (MyAV.commandTable[devIdx][0][i].contains("combine"))
						combineUserPass = true;

				}

			}
		}
		// If a pairing view (id 50010) already exists, neither the view nor the poll thread is
		// created again. By this point the table scan and the start command have already run.
		if ((activity.findViewById(50010)) != null)
			return;
		// Device indexes of 900 and above get no screen and no polling.
		if (devIdx >= 900)
			return;
		activity.runOnUiThread(new Runnable() {

			public void run() {
				// Clears the content area 50001 when it exists, otherwise the whole root. The
				// pairing view is added only to 50001, so without it the root is left empty.
				if (contentl != null) {
					MyAV.contentClearCount = MyAV.contentClearCount + 1;
					contentl.removeAllViews();
				} else
					rootl.removeAllViews();

				int TOPSPACING;

				TOPSPACING = MyAV.screenHeight;

				LinearLayout pListView = new LinearLayout(context);
				pListView.setId(50010);
				pListView.setOrientation(LinearLayout.VERTICAL);

				LinearLayout hr = new LinearLayout(context);
				hr.setOrientation(LinearLayout.HORIZONTAL);

				LinearLayout descContainer = new LinearLayout(context);
				descContainer.setBackgroundColor(Color.BLACK);
				TextView descView = new TextView(context);
				descView.setText("MyAV needs to register with your "
						+ MyAV.deviceTable[devIdx][1] + " to connect.\n "
						+ message);
				descView.setTextColor(Color.WHITE);
				// Text height is a share of screen height in pixels. For example, 1920 px gives 69
				// px, or 49 px when density2 is below 1. The status line uses the same size.
				int textSize = (int) (TOPSPACING * 0.036);
				if (MyAV.density2 < 1) {
					textSize = (int) (TOPSPACING * 0.026);
				}
				descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				descView.setGravity(Gravity.CENTER);
				descContainer.addView(descView);
				pListView.addView(descContainer);

				// Any other input kind shows only the message and the status line.
				if (inputType.equals("PIN") || inputType.equals("TEXT")
						|| inputType.equals("USERPASS")) {
					LinearLayout vhr = new LinearLayout(context);
					vhr.setOrientation(LinearLayout.VERTICAL);
					EditText pinInput = new EditText(context);
					pinInput.setWidth((int) (MyAV.screenWidth * 0.3));
					pinInput.setFocusable(true);
					// Ids 60001 and 60002 and the devIdx content description are what the click
					// listener reads back.
					pinInput.setId(60001);
					if (prefillValue != null)
						pinInput.setText("" + prefillValue);
					if (inputType.equals("PIN"))
						pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
					pinInput.setTag(inputType);
					pinInput.setContentDescription("" + devIdx);
					vhr.addView(pinInput);

					EditText userInput = new EditText(context);
					userInput
							.setWidth((int) (MyAV.screenWidth * 0.3));
					userInput.setFocusable(true);

					// A second field exists only for USERPASS. Its text becomes the part after the
					// colon when combine is set.
					if (inputType.equals("USERPASS")) {
						userInput.setId(60002);
						userInput.setTag(inputType);
						userInput.setContentDescription("" + devIdx);
						vhr.addView(userInput);

						EditText passInput = new EditText(context);
						passInput
								.setWidth((int) (MyAV.screenWidth * 0.3));
						passInput.setFocusable(true);
					}
					hr.addView(vhr);

					LinearLayout upRow = new LinearLayout(context);

					RelativeLayout bg = new RelativeLayout(context);
					int width = (int) (MyAV.screenHeight * 0.1);
					int height = (int) (MyAV.screenHeight * 0.1);

					bg.setLayoutParams(new TableRow.LayoutParams(width, height));

					View button = new com.ixveren.myav.lighting.widget.CircleLabelView(
							activity, height / 2, 255, Color.WHITE, Color.BLACK, (int) (height * 0.45),
							(int) (MyAV.screenHeight * 0.007), "OK", Color.WHITE,
							MyAV.customTypeface, null, null, 0d);
					RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					childParams
							.addRule(RelativeLayout.ALIGN_PARENT_TOP);

					bg.addView(button);
					// Tag PIN sends OK clicks to the value branch of the listener, or to the TV
					// PIN handler while AppState.connecting is set.
					bg.setTag("PIN");
					bg.setContentDescription("" + devIdx);
					bg.setLayoutParams(new TableRow.LayoutParams(width, height));
					bg.setOnClickListener(buttonClickListener);
					upRow.addView(bg);

					hr.addView(upRow);

					// Refresh is offered only when both a stop row and a send-PIN row exist.
					if (stopIndex != 999
							&& sendPinIndex != 999) {
						android.widget.RelativeLayout.LayoutParams ll = new
								RelativeLayout.LayoutParams((int) (MyAV.screenWidth * 0.05),
								(int) (MyAV.screenWidth * 0.05));
						ll.addRule(RelativeLayout.CENTER_IN_PARENT);

						LinearLayout spacer = new LinearLayout(context);
						spacer.setLayoutParams(ll);
						hr.addView(spacer);

						LinearLayout refreshRow = new LinearLayout(context);

						RelativeLayout refreshBg = new RelativeLayout(context);

						refreshBg.setLayoutParams(new TableRow.LayoutParams(width, height));

						View refreshButton = new com.ixveren.myav.lighting.widget.CircleLabelView(
								activity, height / 2, 255, Color.WHITE, Color.BLACK, (int) (height * 0.45),
								(int) (MyAV.screenHeight * 0.007), "Refresh", Color.WHITE,
								MyAV.customTypeface, null, null, 0d);
						RelativeLayout.LayoutParams refreshChildParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.MATCH_PARENT);
						refreshChildParams
								.addRule(RelativeLayout.ALIGN_PARENT_TOP);

						refreshBg.addView(refreshButton);
						refreshBg.setTag("REFRESH");
						refreshBg.setContentDescription("" + devIdx);
						refreshBg.setLayoutParams(new TableRow.LayoutParams(width, height));
						refreshBg.setOnClickListener(buttonClickListener);
						refreshRow.addView(refreshBg);

						hr.addView(refreshRow);
					}
					hr.setGravity(Gravity.CENTER);
				}
				statusView.setText("Not paired");
				statusView.setTextColor(Color.RED);
				statusView
						.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

				statusView.setGravity(Gravity.CENTER);
				pListView.addView(statusView);
				pListView.addView(hr);

				pListView.setGravity(Gravity.CENTER);

				RelativeLayout lv = (RelativeLayout) activity
						.findViewById(50001);
				if (lv != null) {
					lv.setGravity(Gravity.CENTER);
					lv.addView(pListView);
				}

			}

		});

		// Polling needs a start command that was sent and a status pattern in column 1 of its row.
		if (startIndex != 999) {
			if (MyAV.commandTable[devIdx][1][startIndex] != null) {
				// Poll the device responses for the auth token until paired
				Thread t = new Thread() {

					public void run() {
						countdown = 30;
						int pairingRetryDelay = 0;

						Long tsLong = new Date().getTime();
						boolean isShown = false;
						// Column 5 of the start row gives the retry interval in milliseconds, and
						// 0 or an absent value turns resending off. For example, 10000 resends
						// stop and start roughly every tenth one-second pass.
						if (MyAV.commandTable[devIdx][5][startIndex] != null)
							pairingRetryDelay = Integer
									.parseInt(MyAV.commandTable[devIdx][5][startIndex]);

						final String statusSearch = MyAV.commandTable[devIdx][1][startIndex];
						System.out
								.println("VIZ========StringsAndThings.startui=="
										+ AppState.pinStatus + "  "
										+ (MyAV.deviceTable[devIdx][38] != null));
						// Runs until column 38 holds an auth value or pinStatus drops to 8 or
						// below. The value can come from this loop, another pairing screen or
						// direct entry. Nothing else ends the loop.
						while (MyAV.deviceTable[devIdx][38] == null
								&& AppState.pinStatus > 8) {
							// The interval is checked before the one-second sleep, and the resend
							// happens after it.
							if (pairingRetryDelay != 0
									&& new Date().getTime() - tsLong > pairingRetryDelay) {
								tsLong = new Date().getTime();
								isShown = true;
							} else
								isShown = false;

							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							countdown = countdown - 1;
							if (MyAV.commandTable != null
									&& MyAV.commandTable[devIdx][0][startIndex] != null
									&& isShown) {
								System.out.println("VIZ=======pairingStopCode==" + stopIndex);
								// When a stop row exists, stop is sent first with a 250 ms gap,
								// the same order Refresh uses.
								if (stopIndex != 999) {
									CommandDispatcher.dispatch(activity, context,
											MyAV.commandTable[devIdx][0][stopIndex],
											devIdx, MyAV.commandTable[devIdx][0][stopIndex], stopIndex, null, null);
									try {
										Thread.sleep(250);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
								}
								CommandDispatcher.dispatch(activity, context,
										startUrl, devIdx, startUrl, startIndex, null, null);
							}
							// Each pass searches the whole response buffer with the status
							// pattern. A match is taken as the token.
							if (AppState.responseBuffers[devIdx] != null && statusSearch != null) {
								String inC = MyAV.findMatch(statusSearch,
										AppState.responseBuffers[devIdx]
												.toString());
								System.out.println("VIZ=====inC==" + (inC != null));
								// A bridge opens two pairing screens (LightLoader and the remote's
								// build); only the loop that takes the empty slot stores and restarts.
								boolean taken = false;
								synchronized (BridgeLogin.class) {
									if (inC != null && MyAV.deviceTable[devIdx][38] == null) {
										MyAV.deviceTable[devIdx][38] = inC;
										taken = true;
									}
								}
								// Saving and recreating run outside the lock, and only in the loop
								// that claimed the slot.
								if (taken) {

									new UserInfoStore()
											.appendUserInfo(
													activity,
													"AUTHCOOKIE",
													MyAV.deviceTable[devIdx][31],
													inC);
									MyAV.deviceTable[devIdx][38] = inC;

									activity.runOnUiThread(new Runnable() {

										public void run() {
											statusView.setText("Paired ");

											MyAV.activityReady = true;
											activity.recreate();

										}

									});

								} else if (statusView != null)
									activity.runOnUiThread(new Runnable() {

										public void run() {
											statusView.setText("Not authorised "
													+ countdown);
										}

									});

							}
						}
					}
				};

				t.start();
			} // startIndex != 999
		}
	}
}
