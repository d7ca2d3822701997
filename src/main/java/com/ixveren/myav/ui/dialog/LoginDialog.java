/*
 * Builds a username and password form on the UI thread and stores what was typed in the static
 * username and password fields when OK is pressed. show() clears the content area (view 50001 if
 * present, else the main layout), then adds a message banner, an error line, the two text fields,
 * a show-password checkbox and an OK button. The click listener reads the fields back by ids 60001
 * and 60002 through the activity saved by show(), so show() must run before any click. Every
 * click, whatever its tag, toggles the soft keyboard.
 */
package com.ixveren.myav.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.lighting.widget.CircleLabelView;
import com.ixveren.myav_harman_trial.R;

public class LoginDialog {
	/**
	 * Set by show() and used later by buttonListener, which has no other way to reach the views.
	 */
	Context context;
	Activity activity;

	String message = "";

	int textSize = 999;
	int fieldHeight = 999;

	Boolean visible = false;

	/**
	 * Static, so the values are shared by every LoginDialog; they are cleared to null when show()
	 * gets username_clear and are set only by an OK click.
	 */
	public static String username;
	public static String password;

	/**
	 * A new TextView is made on every show() call; inside run it is emptied, styled red and placed
	 * above the fields.
	 */
	TextView errorView = null;

	public void show(Activity activity, Context context, String m,
			Boolean vis, boolean username_clear) {
		if (username_clear) {
			username = null;
			password = null;
		}

		// menuDepth is reset here and raised to 1 inside run only when the content area exists.
		MyAV.menuDepth = 0;
		this.context = context;
		this.activity = activity;
		errorView = new TextView(this.context);

		final RelativeLayout mainLayout = (RelativeLayout) activity.findViewById(R.id.main);
		final RelativeLayout contentLayout = (RelativeLayout) activity.findViewById(50001);
		System.out.println("XFIN===mainarea= main=" + mainLayout);

		// The outer form layout gets id 50010 below, so calling show() again while the form is on
		// screen builds nothing and only clears credentials if asked and resets menuDepth.
		if (activity.findViewById(50010) == null) {
			// The view building is posted to the UI thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// With a content area only that area is emptied; without one the whole main
					// layout is emptied and menuDepth stays 0.
					if (contentLayout != null) {
						MyAV.menuDepth += 1;
						contentLayout.removeAllViews();
					} else {
						mainLayout.removeAllViews();
					}

					int height = (int) (MyAV.screenHeight);

					LinearLayout pass = new LinearLayout(context);
					pass.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					pass.setId(50010);
					pass.setOrientation(LinearLayout.VERTICAL);

					LinearLayout userPassword = new LinearLayout(context);
					userPassword.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					userPassword.setOrientation(LinearLayout.HORIZONTAL);

					LinearLayout filler = new LinearLayout(context);
					filler.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					filler.setBackgroundColor(Color.BLACK);
					TextView infotext = new TextView(context);
					infotext.setId(60010);
					infotext.setText(m);
					infotext.setTextColor(Color.WHITE);
					// Banner text is 3.6% of screen height, or 2.6% below density 1, e.g. 800 px
					// gives 28 or 20 px; the error line reuses this local size.
					int textSize = (int) (MyAV.screenHeight * 0.036);
					if (MyAV.density2 < 1) {
						textSize = (int) (MyAV.screenHeight * 0.026);
					}
					infotext.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					infotext.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					filler.addView(infotext);
					pass.addView(filler);

					LinearLayout passFields = new LinearLayout(context);
					// The form is 60% of screen width, or 95% below density 1; labels take 20% of
					// it, the username field 70% and the password field 60%, leaving room for the
					// checkbox, e.g. 1280 px gives 768, 153, 537 and 460 px.
					int setWidth = (int) (MyAV.screenWidth * 0.6);
					if (MyAV.density2 < 1) {
						setWidth = (int) (MyAV.screenWidth * 0.95);
					}

					passFields.setLayoutParams(new TableRow.LayoutParams(
							setWidth, LayoutParams.WRAP_CONTENT));
					passFields.setOrientation(LinearLayout.VERTICAL);

					LinearLayout userbox = new LinearLayout(context);
					userbox.setOrientation(LinearLayout.HORIZONTAL);

					LinearLayout userlabelbox = new LinearLayout(context);
					userlabelbox.setLayoutParams(new TableRow.LayoutParams(
							(int) (setWidth * 0.2),
							LayoutParams.MATCH_PARENT));
					userlabelbox.setGravity(Gravity.CENTER_HORIZONTAL);
					// setGravity replaces rather than combines, so the label box ends up with
					// CENTER_VERTICAL alone; the same holds for the password label box.
					userlabelbox.setGravity(Gravity.CENTER_VERTICAL);

					TextView userLabel = new TextView(context);
					userLabel.setText("Username");
					userLabel.setTypeface(MyAV.customTypeface,
							Typeface.NORMAL);
					int labelSize = (int) (MyAV.screenHeight * 0.033);
					if (MyAV.density2 < 1) {
						labelSize = (int) (MyAV.screenHeight * 0.02);
					}
					userLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
					userlabelbox.addView(userLabel);
					userbox.addView(userlabelbox);

					EditText user = new EditText(context);
					user.setWidth(((int) (setWidth * 0.7)));
					user.setFocusable(true);
					user.setId(60001);
					user.setTag("TEXT");
					user.setContentDescription("");

					userbox.addView(user);
					passFields.addView(userbox);

					LinearLayout passbox = new LinearLayout(context);
					passbox.setOrientation(LinearLayout.HORIZONTAL);

					LinearLayout passwordLabelBox = new LinearLayout(context);
					passwordLabelBox.setLayoutParams(new TableRow.LayoutParams(
							(int) (setWidth * 0.2),
							LayoutParams.MATCH_PARENT));
					passwordLabelBox.setGravity(Gravity.CENTER_HORIZONTAL);
					passwordLabelBox.setGravity(Gravity.CENTER_VERTICAL);
					TextView passwordLabel = new TextView(context);
					passwordLabel.setText("Password");
					passwordLabel.setTypeface(MyAV.customTypeface,
							Typeface.NORMAL);
					passwordLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							labelSize);
					passwordLabelBox.addView(passwordLabel);
					passbox.addView(passwordLabelBox);

					EditText passField = new EditText(context);
					passField.setWidth(((int) (setWidth * 0.6)));
					passField.setFocusable(true);
					passField.setId(60002);
					passField.setTag("TEXT");
					passField.setContentDescription("");
					CheckBox box = new CheckBox(context);
					// The box starts checked and no transformation method is set on the field
					// here, so the password starts readable; the listener finds the field by id
					// 60002 and does nothing if it is gone.
					box.setChecked(true);
					// Checked shows the password in plain text
					box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							EditText pass = (EditText) activity
									.findViewById(60002);
							if (pass != null) {
								if (isChecked) {
									pass.setTransformationMethod(null);
								} else {
									pass.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
								}
							}
						}
					});

					passbox.addView(passField);

					passbox.addView(box);

					TextView showLabel = new TextView(context);
					showLabel.setText("Show");
					showLabel.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
					showLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							(int) (MyAV.screenHeight * 0.019));
					passbox.addView(showLabel);
					passFields.addView(passbox);

					LinearLayout usernamePasswordButtonsHolder = new LinearLayout(
							context);
					usernamePasswordButtonsHolder
							.setOrientation(LinearLayout.HORIZONTAL);
					usernamePasswordButtonsHolder
							.setGravity(Gravity.CENTER);

					RelativeLayout okButton;

					RelativeLayout cancelButton = new RelativeLayout(context);
					// Buttons are squares 10% of screen height high, with a circle of half that
					// size and a label at 45% of it.
					int rowHeight = (int) (MyAV.screenHeight * 0.1);
					cancelButton.setLayoutParams(new TableRow.LayoutParams(
							rowHeight, rowHeight));

					cancelButton.addView(new CircleLabelView(activity,
							rowHeight / 2, 255, Color.WHITE, Color.BLACK,
							(int) (rowHeight * 0.45), (int) (MyAV.screenHeight * 0.007), "Cancel",
							Color.WHITE, MyAV.customTypeface, null, null, 0));

					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					cancelButton.setTag("Cancel");
					cancelButton.setContentDescription("");
					cancelButton.setLayoutParams(new TableRow.LayoutParams(
							rowHeight, rowHeight));
					// Both buttons share buttonListener, which tells them apart only by their
					// tags.
					cancelButton.setOnClickListener(buttonListener);
					cancelButton.setGravity(Gravity.CENTER);

					okButton = new RelativeLayout(context);
					okButton.setLayoutParams(new TableRow.LayoutParams(rowHeight,
							rowHeight));
					okButton.addView(new CircleLabelView(activity,
							rowHeight / 2, 255, Color.WHITE, Color.BLACK,
							(int) (rowHeight * 0.45), (int) (MyAV.screenHeight * 0.007), "OK",
							Color.WHITE, MyAV.customTypeface, null, null, 0));
					RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);

					okButton.setTag("OK");
					okButton.setContentDescription("");

					okButton.setLayoutParams(new TableRow.LayoutParams(rowHeight,
							rowHeight));
					okButton.setOnClickListener(buttonListener);
					okButton.setGravity(Gravity.CENTER);
					usernamePasswordButtonsHolder.addView(okButton);

					passFields.addView(usernamePasswordButtonsHolder);

					userPassword.addView(passFields);

					userPassword.setGravity(Gravity.CENTER);
					errorView.setText("");
					errorView.setTextColor(Color.RED);
					errorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					errorView.setGravity(Gravity.CENTER);
					pass.addView(errorView);
					pass.addView(userPassword);
					pass.setGravity(Gravity.CENTER);

					// Looked up again on the UI thread; when the content area exists the form goes
					// into it, so the rest of the main layout stays.
					RelativeLayout mainarea2 = (RelativeLayout) activity
							.findViewById(50001);
					System.out.println("USERPASS===mainarea2=" + mainarea2);

					if (mainarea2 != null) {
						mainarea2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
						mainarea2.addView(pass);
					} else {
						mainLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
						mainLayout.addView(pass);
					}
				}
			});
		}
	}

	// If a button is clicked
	public View.OnClickListener buttonListener = new View.OnClickListener() {
		// The tag is cast to String, so a view with a non-String tag throws ClassCastException and
		// one with no tag throws NullPointerException.
		public void onClick(View v) {
			String buttonTag = (String) v.getTag();
			// Only OK stores the text; a field missing from the screen leaves its previous value
			// in place.
			if (buttonTag.equals("OK")) {
				EditText user = (EditText) activity.findViewById(60001);
				EditText pass = (EditText) activity.findViewById(60002);
				if (user != null) {
					username = user.getText().toString();
				}
				if (pass != null) {
					password = pass.getText().toString();
				}
			}
			// toggleSoftInput switches the keyboard from its current state instead of always
			// hiding it, and runs on every click.
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	};
}
