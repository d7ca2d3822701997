/*
 * Shows a one-off alert in a PopupWindow over the activity's main view. A background thread first
 * waits its turn, and the popup is then built on the UI thread. The static shownTitles list and
 * isShowing flag are shared by every call. The first call for a title sleeps, waits until no other
 * alert is up and AppState.pinStatus allows it, then records the title. The OK button and the
 * dismiss listener clear isShowing, which lets waiting threads leave their loop.
 */
package com.ixveren.myav.ui2;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.ui3.BackgroundImageSetter;
import com.ixveren.myav.buttons.listeners.TouchFeedbackHolder;
import com.ixveren.myav.lighting.widget.CircleLabelView;
import com.ixveren.myav.lighting.widget.RoundRectView;
import com.ixveren.myav_harman_trial.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlertPopup {
	/**
	 * Holds titles already queued or shown; a repeated title skips both the delay and the wait and
	 * is built straight away. It is a synchronized list so that the check-and-add in showAlert can
	 * lock on it.
	 */
	public static List<String> shownTitles = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * True while an alert built here is on screen; volatile because it is written from the waiting
	 * threads and the UI thread and polled by the waiting threads.
	 */
	public static volatile boolean isShowing;

	/*
	 * Shows an alert popup after the given delay; a title not shown before waits
	 * until no other alert is showing.
	 */
	public void showAlert(final Activity activity, final Context context, final String title, final String message, final  double hper, final double wper, final int color, final String icon, final int bordercol, final int sleeptime) {
		System.out.println ("alertpopmess== isShowing=" + this.isShowing+ " title=" + title);
		// All waiting runs on this thread so the caller returns at once; only the view building is
		// posted to the UI thread.
		Thread thr1 = new Thread() {
			public void run() {
				if (shownTitles.indexOf(title) < 0) {
					try {
						Thread.sleep(sleeptime);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					// Loops in 5-second steps until pinStatus is 1, or pinStatus is 10 or more
					// with no alert showing. E.g. pinStatus 12 with isShowing false exits, while
					// pinStatus 5 keeps waiting whatever isShowing is.
					while ((isShowing && AppState.pinStatus != 1) || (AppState.pinStatus < 10 && AppState.pinStatus != 1)) {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}

					}
					// Rechecks the title under the list lock, since another thread for the same
					// title may have passed the first check during the sleeps. With pinStatus 1
					// the alert is still shown, but it is neither recorded nor marked as showing.
					synchronized (shownTitles) {
						if (AppState.pinStatus != 1 && shownTitles.indexOf(title) < 0) {
							shownTitles.add(title);
							isShowing = true;
						}
					}

				}
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Text sizes follow screen height in pixels. On a 1920-pixel screen the
						// title is 80 px (1920 × 0.042) and the message 65 px, or 65 and 38 px
						// when density2 is below 1.
						final int scrh2 = MyAV.screenHeight;
						MyAV.selectionMode = 0;
						double scrh =scrh2;
						final ScrollView scroll = new ScrollView(context);
						final LinearLayout body = new LinearLayout(context);
						body.setOrientation(LinearLayout.VERTICAL);
						body.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
						final LinearLayout layout2 = new LinearLayout(context);
						layout2.setOrientation(LinearLayout.VERTICAL);
						final TextView msg = new TextView(context);
						msg.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
						msg.setTextColor(0xFF000000);
						msg.setText(title);
						if (MyAV.density2 < 1) {
							msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (scrh * 0.0340));
						} else {
							msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (scrh * 0.042));
						}
						msg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
						layout2.addView(msg);
						layout2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
						body.addView(layout2);
						final LinearLayout layout3 = new LinearLayout(context);
						layout3.setOrientation(LinearLayout.VERTICAL);
						final TextView msg2 = new TextView(context);
						msg2.setTextColor(0xFF000000);
						msg2.setClickable(true);
						msg2.setMovementMethod(LinkMovementMethod.getInstance());
						// The message is parsed as HTML, and LinkMovementMethod lets its links be
						// tapped.
						msg2.setText(Html.fromHtml(message));
						msg2.setMovementMethod(LinkMovementMethod.getInstance());
						if (MyAV.density2 < 1) {
							msg2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (scrh * 0.020));
						} else {
							msg2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (scrh * 0.034));
						}
						msg2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
						layout3.addView(msg2);
						layout3.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
						body.addView(layout3);
						// icon has the form name-widthfactor-heightfactor
						if (icon != null) {
							// For icon "name-0.3-0.2" on a 1080×1920 screen the image box is
							// 324×384 px; fewer than three dash-separated parts or non-numeric
							// factors make the parse throw on the UI thread.
							final String[] tmp2 = icon.split("-");
							final Double sw=Double.parseDouble(tmp2[1]);
							final Double sh=Double.parseDouble(tmp2[2]);
							final LinearLayout back1a = new LinearLayout(context);
							BackgroundImageSetter back2 = new BackgroundImageSetter();
							back2.setBackgroundImage(activity, context, back1a, tmp2[0], 0);
							back1a.setLayoutParams(new TableRow.LayoutParams((int) (MyAV.screenWidth * sw), (int) (MyAV.screenHeight * sh)));
							back1a.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
							body.addView(back1a);
						}
						final PopupWindow pw = new PopupWindow(context);
						final RelativeLayout modebut = new RelativeLayout(context);
						int bsh = (int) (MyAV.screenHeight * 0.12);
						modebut.setLayoutParams(new TableRow.LayoutParams(bsh, bsh));
						final CircleLabelView buttoncir = new CircleLabelView(context, bsh / 2, 255, 0xFFFFFFFF, 0xFF000000, (int) (bsh * 0.45),
								(int) (MyAV.screenHeight * 0.01), "OK", 0xFFFFFFFF, MyAV.customTypeface, null, null, 0);
						final RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
						params0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						modebut.addView(buttoncir);
						modebut.setOnTouchListener(new TouchFeedbackHolder().touchListener);
						modebut.setTag("ALERTCANCEL" + title);
						modebut.setContentDescription("999");
						modebut.setLayoutParams(new TableRow.LayoutParams(bsh, bsh));
						// PopupWindow.dismiss also fires the dismiss listener, so isShowing is
						// cleared by both paths.
						modebut.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View arg0) {
								// respond to clicks
								pw.dismiss();
								isShowing = false;
							}
						});
						body.addView(modebut);
						scroll.addView(body);
						pw.setOutsideTouchable(true);
						pw.setTouchable(true);
						// Covers closing by a touch outside, which setOutsideTouchable with a
						// background drawable allows, so a waiting alert is released however this
						// one closes.
						pw.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss() {
								isShowing = false;
							}
						});
						pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						// The window is hper and wper of the screen, e.g. hper 0.5 on a 1920-pixel
						// screen gives 960 px. The rounded background below is drawn at the same
						// size.
						pw.setHeight((int) (MyAV.screenHeight * hper));
						pw.setWidth((int) (MyAV.screenWidth * wper));
						final RelativeLayout layout = new RelativeLayout(context);
						layout.setLayoutParams(new TableRow.LayoutParams((int) (wper * MyAV.screenWidth), (int) (hper * MyAV.screenHeight)));
						final RoundRectView rectv = new RoundRectView(context, 0, color, 
								bordercol, (int) (scrh * 0.045), (int) (scrh * 0.045), (int) (wper * MyAV.screenWidth), (int) (hper * MyAV.screenHeight),0);
						layout.addView(rectv);
						RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT);
						parms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						layout.addView(scroll, parms);
						pw.setContentView(layout);
						body.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
						// If the main view is absent or hidden, nothing is shown and isShowing is cleared.
						if (activity.findViewById(R.id.main) != null && activity.findViewById(R.id.main).isShown()) {
							pw.showAtLocation((View) activity.findViewById(R.id.main), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
						} else {
							isShowing = false;
						}
					}
				});
			}
		};
		thr1.start();
	}
}
