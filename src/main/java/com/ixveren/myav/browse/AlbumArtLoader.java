/*
 * Downloads album art on a background thread, scales it to 59% of the screen height, and hands it
 * to the UI thread. There showAlbumArt sets it as the background of the view with id 50105, or
 * uses the bundled no-art image when there is none. A static generation counter lets only the most
 * recently started load update MyAV.aspectRatio and redraw the view.
 */
package com.ixveren.myav.browse;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_harman_trial.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class AlbumArtLoader {

	/**
	 * Holds the scaled art of this instance's latest accepted load. It is written on the loader
	 * thread, read on the UI thread, and stays null until a load succeeds.
	 */
	Drawable albumArt = null;

	// Counts loads over all instances; only the latest load's art is shown.
	private static volatile int loadGeneration = 0;
	
	public void loadAlbumArt(Activity activity, Context context, String iconUrl2) {  
		final String iconUrl = iconUrl2;
		final int generation;
		synchronized (AlbumArtLoader.class) {
			// Incremented under the class lock, so each call gets a distinct number, and any load
			// whose number is no longer the latest is stale. E.g. if calls numbered 4 and 5
			// overlap, only 5 stores its art and redraws, and 4's result is dropped.
			generation = ++loadGeneration;
		}
		Thread imgLoadThread = new Thread(){  
		    @Override  
		    public void run(){ 
		    	System.out.println("LOADING ART" + iconUrl);
		    	
		    	try {  
		 
	    URL imageUrl = null;
	    
	    try {  
	      imageUrl = new URL(iconUrl);  
	    } catch (MalformedURLException e) {  
	      e.printStackTrace();  
	    }

	    URLConnection conn = null;  
	    try {  
	      conn = (URLConnection) imageUrl.openConnection();  
	      // Timeouts are in milliseconds: under half a second to connect, 4.5 seconds for each
	      // read.
	      conn.setConnectTimeout(450);  
	      conn.setReadTimeout(4500);
	    } catch (IOException e1) {  
	      e1.printStackTrace();  
	    }

	    InputStream is = null;
	    try {  
	      is = conn.getInputStream();  
	    } catch (IOException e) {  
	      e.printStackTrace();  
	    }
	    
	    Bitmap img;
	    try {
	      img = BitmapFactory.decodeStream(is);
	    } finally {
	      if (is != null) {
	        try {
	          is.close();
	        } catch (IOException e) {
	          e.printStackTrace();
	        }
	      }
	    }
	    img.setDensity(Bitmap.DENSITY_NONE);
	    if (img != null) {
	    	// Height is fixed at 59% of screen height and width follows the image's own
	    	// width/height ratio. E.g. a 600x400 image on a 1000 px tall screen gives ratio 1.5
	    	// and an 885x590 bitmap.
	    	double ratio = (double)img.getWidth() / img.getHeight();
        	int newTargetY = (int) (MyAV.screenHeight *.59);
        	Bitmap newImg = Bitmap.createScaledBitmap(img, (int) (MyAV.screenHeight *.59 * ratio), (int) (newTargetY), true);
	    	synchronized (AlbumArtLoader.class) {
	    		// Rechecked under the same lock that increments the counter, so this older load
	    		// cannot overwrite the aspect ratio or art once a newer call has started.
	    		if (generation == loadGeneration) {
	    			MyAV.aspectRatio = ratio;
	    			albumArt = new BitmapDrawable(activity.getResources(), newImg);
	    		}
	    	}
	    }
		    	} catch (Exception e) {  
		    		// on any failure the default art is shown
			    } 
	    
		    	activity.runOnUiThread(new Runnable() {
		    	    public void run() {
		    	    	// Checked again on the UI thread, because a newer load may have started
		    	    	// while this runnable was queued.
		    	    	if (generation != loadGeneration) {
		    	    		return;
		    	    	}
		    	    	showAlbumArt(activity, context, albumArt);
		    	    }
		    	});		    	
		    }  		    
		};
		imgLoadThread.start(); 		
	}
	  	
	/**
	 * Must run on the UI thread because it changes views. A null icon selects the no_album_art
	 * resource, and nothing happens if view 50105 is not in the activity's layout. Afterwards the
	 * horizontal scroller 50107 is moved back to its left edge.
	 */
	public void showAlbumArt(Activity activity, Context context, Drawable icon1) {

		ImageView imgView1 = (ImageView) activity.findViewById(50105);            		
		if (imgView1 != null) {           	
			if (icon1 != null) { 
				imgView1.setBackgroundDrawable(icon1); 
			} else {
				imgView1.setBackgroundResource(R.drawable.no_album_art); 
			}

			HorizontalScrollView scrollView1 = (HorizontalScrollView)activity.findViewById(50107);
			if (scrollView1 != null) {
				scrollView1.smoothScrollTo(0, 0); 
			}
		}

	}  
}
