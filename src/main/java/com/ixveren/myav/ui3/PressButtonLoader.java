/*
 * Gives a button its pressed look: half opacity, a click sound and optionally a tinted background
 * image. The bitmap lookup runs on a new thread. The view changes are then posted to the UI
 * thread, which reads the button and drawable left in this instance's fields by the worker.
 */
package com.ixveren.myav.ui3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.SoundEffectConstants;
import android.view.View;

import com.ixveren.myav.MyAV;

public class PressButtonLoader {

	/**
	 * The worker thread writes these fields and the UI-thread runnable reads them; the drawable is
	 * cleared after use.
	 */
	BitmapDrawable drawable;
	View button;
	
	public void loadPressButton(final Activity activity, final Context context, final int buttonId, final boolean applyBackground, final int index) {
		Thread loaderThread = new Thread() {
		  public void run() {
			  
			  	button = activity.findViewById(buttonId);
			  
			  	if (applyBackground) {
					// The active zone uses MyAV.activeZoneIcon and activeZoneColor. Other zones
					// take the icon suffix and the colour text from columns 37 and 48 of their
					// deviceTable row.
					if (index == MyAV.activeZone) {

    					Bitmap tempBitmap;
    					// Below a density2 of 1 the "v" image variant is loaded. The cache key
    					// starts with btn_mainvolp while the URL names btn_volp, so the
    					// active-zone image is cached under its own key.
    					if (MyAV.density2 < 1) {
    						tempBitmap = MyAV.getCachedBitmap("btn_mainvolpv" + MyAV.activeZoneIcon,MyAV.baseUrl + "images/btn_volpv" + MyAV.activeZoneIcon + ".png");
    					} else {
    						tempBitmap = MyAV.getCachedBitmap("btn_mainvolp" + MyAV.activeZoneIcon,MyAV.baseUrl + "images/btn_volp" + MyAV.activeZoneIcon + ".png");
    					}
						drawable = new BitmapDrawable(tempBitmap);
						drawable.setColorFilter(Color.parseColor(MyAV.activeZoneColor),PorterDuff.Mode.MULTIPLY);
					} else {
						Bitmap tempBitmap = MyAV.getCachedBitmap("btn_volp" + MyAV.deviceTable[index][37],MyAV.baseUrl + "images/btn_volp" + MyAV.deviceTable[index][37] + ".png");
						drawable = new BitmapDrawable(tempBitmap);
						drawable.setColorFilter(Color.parseColor(MyAV.deviceTable[index][48]),PorterDuff.Mode.MULTIPLY);
					}
				}

			  
		        activity.runOnUiThread(new Runnable() {            
		            public void run() {
		        		if (button != null) {
	            			// This runs on the UI thread even when applyBackground is false, so
	            			// the button always dims and clicks.
	            			button.setAlpha(0.5f);
	            			button.playSoundEffect(SoundEffectConstants.CLICK);
	            			if (applyBackground) {
	            				button.setBackgroundDrawable(drawable);
	            			}
	                	drawable = null;
	                }
		            }
		        });
			}
		};
		loaderThread.start();
	}
}
