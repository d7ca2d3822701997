/*
 * Shows a single-line text dialog whose text is sent to a device as a command, or dismisses that
 * dialog. The static keyboardShowing flag stops a second dialog from opening until the first one
 * closes, and each close path resets it. The typed text replaces <inputtext> in the command
 * template at cmdIndex, is wrapped with the device's columns 5 and 6, and goes to
 * CommandDispatcher. After Enter or OK, a command labelled KEYBOARDENTER is looked up and sent 200
 * milliseconds later. After cancel, a command labelled KEYBOARDEXIT is handled the same way. A
 * helper thread fills in MyAV.keyboardText once it is available.
 */
package com.ixveren.myav.ui2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.remote2.CommandDispatcher;

/**
 * Manages on-screen keyboard display and input handling
 */
public class KeyboardDialog {
	
	/**
	 * Static, so every instance sees the same open dialog. It is set before the dialog is built,
	 * so a call that arrives in between is ignored.
	 */
	static public Boolean keyboardShowing=false;
	/**
	 * Held statically so that a later call with state "0" can dismiss the dialog that an earlier
	 * call created.
	 */
	static public AlertDialog dialog;
	EditText inputField;

	/**
	 * Display keyboard dialog for text input, or dismiss it when state is "0"
	 */
	public void showKeyboard(final Activity activity, final Context context, final int dspIndex, final int cmdIndex, final String state) {

		System.out.println("KEYBOARD====keyboardShowing="+keyboardShowing+" currText="+MyAV.keyboardText+" state="+state);
		
		// Example: with no dialog showing and state "1", a dialog opens; with state "0", the else
		// branch dismisses any stored dialog.
		if (!keyboardShowing && !state.equals("0")) {
			keyboardShowing = true;
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("Enter Text");
					
					// Exit keyboard when cancelled
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							keyboardShowing=false;
							// The label search starts at index 1 and stops at the first null label
							// or after 399 entries; only the first KEYBOARDEXIT match is sent,
							// using its own index n.
							for (int n = 1; n < 400; n++) {
								if (MyAV.commandTable[dspIndex][2][n] == null) {
									break;
								} else {
									if (MyAV.commandTable[dspIndex][2][n].equals("KEYBOARDEXIT")) {
										try {
											Thread.sleep(200);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										CommandDispatcher.dispatch(activity, context, MyAV.deviceTable[dspIndex][5]+MyAV.commandTable[dspIndex][0][n]+MyAV.deviceTable[dspIndex][6], dspIndex, MyAV.commandTable[dspIndex][0][n], n, null, null);
										break;
									}
								}
							}
						}
					});

					inputField = new EditText(context);
					inputField.setInputType(InputType.TYPE_CLASS_TEXT);
					inputField.setSingleLine();
					// Text that is already known when the dialog is built is shown with the cursor
					// after its last character.
					if (MyAV.keyboardText != null) {
						inputField.setText(""+MyAV.keyboardText);
						inputField.setSelection(inputField.getText().length());
					}
					
					// Handle Enter key in keyboard
					inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							String valueText = inputField.getText().toString();
							String commandText = MyAV.commandTable[dspIndex][0][cmdIndex].replace("<inputtext>", valueText);
							CommandDispatcher.dispatch(activity, context, MyAV.deviceTable[dspIndex][5]+commandText+MyAV.deviceTable[dspIndex][6], dspIndex, commandText, 9999, null, null);
							dialog.dismiss();
							keyboardShowing=false;
							for (int n = 1; n < 400; n++) {
								if (MyAV.commandTable[dspIndex][2][n] == null) {
									break;
								} else {
									if (MyAV.commandTable[dspIndex][2][n].equals("KEYBOARDENTER")) {
										try {
											Thread.sleep(200);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										CommandDispatcher.dispatch(activity, context, MyAV.deviceTable[dspIndex][5]+MyAV.commandTable[dspIndex][0][n]+MyAV.deviceTable[dspIndex][6], dspIndex, MyAV.commandTable[dspIndex][0][n], n, null, null);
										break;
									}
								}
							}
							// Returning false leaves the editor action unconsumed, so default
							// handling of the key may still follow.
							return false;
						}
					});

					builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String valueText = inputField.getText().toString();
							keyboardShowing=false;
							// Example: the template "TXT<inputtext>" with input "abc" becomes
							// "TXTabc" before the prefix and suffix columns are added.
							String commandText = MyAV.commandTable[dspIndex][0][cmdIndex].replace("<inputtext>", valueText);
							CommandDispatcher.dispatch(activity, context, MyAV.deviceTable[dspIndex][5]+commandText+MyAV.deviceTable[dspIndex][6], dspIndex, commandText, 9999, null, null);
							for (int n = 1; n < 400; n++) {
								if (MyAV.commandTable[dspIndex][2][n] == null) {
									break;
								} else {
									if (MyAV.commandTable[dspIndex][2][n].equals("KEYBOARDENTER")) {
										try {
											Thread.sleep(200);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										CommandDispatcher.dispatch(activity, context, MyAV.deviceTable[dspIndex][5]+MyAV.commandTable[dspIndex][0][n]+MyAV.deviceTable[dspIndex][6], dspIndex, MyAV.commandTable[dspIndex][0][n], n, null, null);
										break;
									}
								}
							}
							dialog.dismiss();
							keyboardShowing=false;
						}
					});

					builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							keyboardShowing = false;
							dialog.dismiss();
							for (int n = 1; n < 400; n++) {
								if (MyAV.commandTable[dspIndex][2][n] == null) {
									break;
								} else {
									if (MyAV.commandTable[dspIndex][2][n].equals("KEYBOARDEXIT")) {
										try {
											Thread.sleep(200);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										CommandDispatcher.dispatch(activity, context, MyAV.deviceTable[dspIndex][5]+MyAV.commandTable[dspIndex][0][n]+MyAV.deviceTable[dspIndex][6], dspIndex, MyAV.commandTable[dspIndex][0][n], n, null, null);
										break;
									}
								}
							}
						}
					});

					builder.setView(inputField);
					dialog = builder.create();
					dialog.show();
				}
			});
			final Activity activity2 = activity;
			new Thread() {
				@Override
				public void run() {
					// Polls every 200 ms until keyboardText and the field are both non-null, then
					// copies the text once and stops; it also stops when the dialog closes or when
					// pinStatus becomes 1.
					while (AppState.pinStatus != 1 && keyboardShowing) {
						if (MyAV.keyboardText != null && inputField != null) {
							activity2.runOnUiThread(new Runnable() {
								public void run() {
									inputField.setText(""+MyAV.keyboardText);
									inputField.setSelection(inputField.getText().length());
								}
							});
							break;
						} else {
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}.start();
		} else {
			// With state "0" and no stored dialog, nothing happens. keyboardShowing is cleared
			// right after the dismissal is posted, not after the dismissal runs.
			if (state.equals("0") && dialog != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						dialog.dismiss();
					}
				});
				keyboardShowing=false;
			}
		}
	}
}
