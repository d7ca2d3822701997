/*
 * Shows or clears a status message in the browse grid on the UI thread. Text longer than one
 * character replaces the grid's content with a row holding an empty image and the text, and
 * shorter text removes the first row if that row reads exactly LOADING.
 */
package com.ixveren.myav.browse;

import android.app.Activity;
import android.view.Gravity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.R;

public class LoadingStatusUpdater {
	public void updateStatus(final Activity activity, final Context context, final String text) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				GridLayout grid = (GridLayout) activity.findViewById(50100);
				if (grid == null) return;
				if (text.length() > 1) {
					grid.removeAllViewsInLayout();
					LinearLayout button = new LinearLayout(context);
					ImageView imageView = new ImageView(context);
					TextView textView = new TextView(context);

					// Text height is 2.5% of the screen height, for example 48 px on a 1920 px
					// screen.
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((MyAV.screenHeight*0.025)));
					textView.setTextColor(Color.WHITE);
					textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					textView.setText(text);
					button.addView(imageView);
					button.addView(textView);
					grid.addView(button);
				}
				else {
					LinearLayout row = (LinearLayout) grid.getChildAt(0);
					if (row != null) {
						// Index 1 is the TextView, since it is added after the ImageView.
						TextView tv = (TextView) row.getChildAt(1);
						if (tv != null) {
							Spannable wordtoSpan = new SpannableString(tv.getText());	
							String textString = wordtoSpan.toString();
							if (textString.equals("LOADING")) {
								grid.removeViewAt(0);			
							}
						}
					}
				}
			}
		}); 
	}
}
