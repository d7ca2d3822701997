/*
 * Fetches an icon image over HTTP on a background thread, scales it by its aspect ratio, and posts
 * it to the main looper. There it becomes the left compound drawable of the Button with id viewId.
 * A malformed URL ends the thread at once, and a stream that does not decode to a bitmap leaves
 * the button unchanged.
 */
package com.ixveren.myav.browse;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class IconLoader {
	  /**
	   * Written by each loader thread before it opens the connection.
	   */
	  URL imageUrl = null; 

	public void loadIcon(Activity activity, Context context, String iconUrl2, int viewId2) {  
		final String iconUrl = iconUrl2;
		final int viewId = viewId2; 
		Thread imgLoadThread = new Thread(){  
		    @Override  
		    public void run(){  
		    	
	    try {  
	      imageUrl = new URL(iconUrl);  
	    } catch (MalformedURLException e) {  
	      e.printStackTrace();  
	      return;
	    }

	    HttpURLConnection conn = null;  
	    try {  
	      conn = (HttpURLConnection) imageUrl.openConnection();  
	      // 450 ms to connect and 2.5 s for each read.
	      conn.setConnectTimeout(450);  
	      conn.setReadTimeout(2500);
	    } catch (IOException e1) {  
	      e1.printStackTrace();  
	    }

	    InputStream is = null;
	    try {  
	      is = conn.getInputStream();  
	    } catch (IOException e) {  
	      e.printStackTrace();  
	    }
	    final Bitmap img = BitmapFactory.decodeStream(is);
	    conn.disconnect();
	    if (is != null) {
		    try {  
			      is.close();  
			    } catch (IOException e) {  
			      e.printStackTrace();  
			    } }
	    if (img != null) {
	 
	    int iW =  (int)(MyAV.screenHeight * 0.1);
    	int iH = (int)(MyAV.screenHeight * 0.1);
    	if (MyAV.density2 < 1.0) {
			iW = (int)(MyAV.screenHeight * 0.05);
    		iH = (int)(MyAV.screenHeight * 0.05);
    	}
    	
        int heightx = img.getHeight();
        int widthx = img.getWidth();
        System.out.println("IMGLOAD==drawIcon HxW=" + heightx + "x" + widthx);
        double aspectRatio = (double)widthx /heightx;

        // newX is used as the target height and newY as the width: 10% of screen width, or 5% of
        // screen height in landscape. E.g. a 1280x800 screen gives newX 40, and a 300x200 image
        // (ratio 1.5) scales to 60 wide by 40 high.
        int newX = (int) (((double)MyAV.screenWidth * 0.1));
        if (MyAV.screenWidth > MyAV.screenHeight) {  newX = (int) (((double)MyAV.screenHeight * 0.05)); } 
        int newY = (int)((double)newX * aspectRatio);
    	Bitmap img2 = Bitmap.createScaledBitmap(img, newY, newX, true);
        System.out.println("IMGLOAD==drawIcon new HxW=" + newX + "x" + newY);
    	final Drawable icon1 = new BitmapDrawable(context.getResources(), img2);
        // setCompoundDrawables draws at these bounds, not at the bitmap's size. The scaled image
        // is therefore stretched into an iW by iH square, 10% of screen height per side, or 5%
        // below density 1.
        icon1.setBounds(0, 0, iW, iH);
        
        // Views may only be changed on the main thread, so the button update is posted there. If
        // the button is no longer in the activity, nothing happens.
        new Handler(Looper.getMainLooper()).post(new Runnable(){  
            @Override  
            public void run() {
                System.out.println("IMGLOAD==drawIcon" + String.valueOf(icon1));
		    	if (icon1 != null) {
		    		System.out.println("IMGLOAD==imgView1" + viewId);
	        		Button imgView1 = (Button)activity.findViewById(viewId);
	        		if (imgView1 != null) {
	            		imgView1.setCompoundDrawables(icon1, null, null, null); } }	    }  
           }); 
	      }	      
	    }  
		};
		imgLoadThread.start(); 	        
	}
}
