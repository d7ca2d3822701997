/*
 * Gives a volume button its normal look: full opacity and optionally a tinted background image.
 * The bitmap lookup runs on a new thread, and the view changes are posted to the UI thread through
 * this instance's button and drawable fields. It is the counterpart of the pressed-state loader,
 * with no sound.
 */
package com.ixveren.myav.ui3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.ixveren.myav.MyAV;

public class VolumeButtonLoader {

	BitmapDrawable drawable;
	View button;
	
	public void loadVolumeButton(final Activity activity, final Context context, final int buttonId, final boolean applyBackground, final int index) {
		Thread loaderThread = new Thread() {
		  public void run() {
				button = activity.findViewById(buttonId);
				if (applyBackground) {
					if (index == MyAV.activeZone) {
						Bitmap tempBitmap;
						// Below a density2 of 1 the "v" image variant is used, and the active
						// zone's cache key is btn_mainvol while its URL names btn_vol.
						if (MyAV.density2 < 1) {
							tempBitmap = MyAV.getCachedBitmap("btn_mainvolv" + MyAV.activeZoneIcon,MyAV.baseUrl + "images/btn_volv" + MyAV.activeZoneIcon + ".png");
						} else {
						    tempBitmap = MyAV.getCachedBitmap("btn_mainvol" + MyAV.activeZoneIcon,MyAV.baseUrl + "images/btn_vol" + MyAV.activeZoneIcon + ".png");
						}
						drawable = new BitmapDrawable(tempBitmap);
						drawable.setColorFilter(Color.parseColor(MyAV.activeZoneColor),PorterDuff.Mode.MULTIPLY);
					} else {
						// Non-active zones take their icon suffix from column 37 and their colour
						// text from column 48; parseColor throws if that text cannot be parsed.
						Bitmap tempBitmap = MyAV.getCachedBitmap("btn_vol" + MyAV.deviceTable[index][37],MyAV.baseUrl + "images/btn_vol" + MyAV.deviceTable[index][37] + ".png");
						drawable = new BitmapDrawable(tempBitmap);
						drawable.setColorFilter(Color.parseColor(MyAV.deviceTable[index][48]),PorterDuff.Mode.MULTIPLY);
					}
				}

			  
		        activity.runOnUiThread(new Runnable() {            
		            public void run() {
		        		if (button != null) {
		        			// Full opacity undoes the 0.5 alpha set by the pressed-state loader.
		        			button.setAlpha(1);
		        			
		        			if (applyBackground) {
		        				button.setBackgroundDrawable(drawable);
		        			}
		                	// The drawable is cleared on each run, whether or not it was applied.
		                	drawable = null;
		                }
		            }
		        });
			}
		};
		loaderThread.start();
	}
}
