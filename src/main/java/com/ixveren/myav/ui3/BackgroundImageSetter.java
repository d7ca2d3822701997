/*
 * Sets a view's background to a bitmap fetched through MyAV.getCachedBitmap by name and URL, and
 * rotates the view when a rotation is given; a null view does nothing.
 */
package com.ixveren.myav.ui3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.ixveren.myav.MyAV;

public class BackgroundImageSetter {
	
	public void setBackgroundImage(Activity activity,Context context, View layout, String imageName, int rotation) {


    	if (layout != null) {

    		Bitmap tempBitmap =MyAV.getCachedBitmap(imageName,MyAV.baseUrl + "images/" + imageName + ".png");
            BitmapDrawable background = new BitmapDrawable(tempBitmap);

            // setRotation turns the whole view, its children included, not just the background
            // image.
            if (rotation!=0) {
            	layout.setRotation(rotation);
            }
            
            layout.setBackgroundDrawable(background);
            
    	}
	}

}
