/*
 * Sets a TextView's text, and optionally its colour and pixel size, on the UI thread. Changes are
 * made only when AppState.pinStatus is above 10.
 */
package com.ixveren.myav.ui3;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ixveren.myav.AppState;

public class TextViewUpdater {
    TextView textView;


    public void updateText(final Activity activity, final int viewID, final String text, final String colour, final float size) {

        activity.runOnUiThread(new Runnable() {       
            public void run() {
                View view = activity.findViewById(viewID);
        		// The class-name check matches only a plain TextView, so subclasses such as Button
        		// or EditText are left unchanged.
        		if(view != null && view.getClass().toString().equals("class android.widget.TextView")) {
        			textView = (TextView) view;
		        	if (textView != null && text != null && AppState.pinStatus > 10) {
		  				textView.setText(text);
		  				// colour must be non-null; an empty string keeps the current colour, and a
		  				// size of 9999 keeps the current size.
		  				if (colour.length()>0) {
		  					textView.setTextColor(Color.parseColor(colour));
		  				}
		  				if (size!=9999) {
		  					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		  				}
		        	}
        		}
            }
        });
    }
}
