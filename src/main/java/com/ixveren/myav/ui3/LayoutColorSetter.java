/*
 * Tints an existing RelativeLayout background by multiplying it with a parsed colour. The lookup
 * and tagging happen on the calling thread, and the filter is posted to the UI thread.
 */
package com.ixveren.myav.ui3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

public class LayoutColorSetter {

	public void setLayoutColor(final Context context, final Activity activity, String colour, int layoutId, String tag) {

    	if (layoutId != 0) {
    		final RelativeLayout layout = (RelativeLayout) activity.findViewById(layoutId);
    		if ( layout != null) { 
	            layout.setTag(tag);
	            final Drawable background = layout.getBackground();

	            if ( background != null) {
	            	// Color.parseColor throws on text it cannot parse. A result of 0, such as
	            	// fully transparent black, is replaced with opaque black, so the multiply does
	            	// not yield a fully transparent background.
	            	int color = Color.parseColor(colour);
	            	if (color == 0) { color = Color.BLACK;}
	            	final int filterColour = color;
	            	activity.runOnUiThread(new Runnable() {
	                  public void run() {
	                	  background.setColorFilter(filterColour,PorterDuff.Mode.MULTIPLY);
	                  }
	                });
	            }
    		}
    	}
	}
}
