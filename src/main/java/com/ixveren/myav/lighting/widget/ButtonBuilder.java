/*
 * Builds one round button and appends it to a given layout. A size-by-size RelativeLayout wraps a
 * CircleLabelView that draws the fill, ring, optional icon, centred label and optional curved path
 * text. The icon bitmap, when named, comes from MyAV.getCachedBitmap with a URL under
 * MyAV.baseUrl. The tag and content description are set on the wrapper, so lookups by tag find the
 * wrapper rather than the drawn view.
 */
package com.ixveren.myav.lighting.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.buttons.listeners.TouchFeedbackHolder;

public class ButtonBuilder {

	public void addButton(Context context, View.OnClickListener listener, LinearLayout layout, int size,
			String imageName, String text, String tag, String description, int ringColor, int fillColor, int textColor, int alpha, int radius, int strokeWidth, String pathText, double pathOffset) {
		
        RelativeLayout tempLayout = new RelativeLayout(context);

        Bitmap buttonImage = null;
        // With a null imageName the bitmap stays null, and CircleLabelView then skips the icon
        // step in its onDraw.
        if (imageName!=null) {
        	buttonImage = MyAV.getCachedBitmap(imageName,MyAV.baseUrl + "images/" + imageName + ".png");
        }
        
        tempLayout.setLayoutParams(new TableRow.LayoutParams(size,size));
 
        // The centre is size/2, so for size 120 the circle is centred at (60, 60) in the box; the
        // radius is passed separately and is not checked against size.
        tempLayout.addView(new CircleLabelView(context, size/2, alpha, fillColor, ringColor, radius, strokeWidth, text, textColor, MyAV.customTypeface, buttonImage, pathText, pathOffset));
        
        RelativeLayout.LayoutParams innerLayout  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT); 
        innerLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        tempLayout.setTag(tag);  
        tempLayout.setContentDescription(description);
        
        tempLayout.setLayoutParams(new TableRow.LayoutParams(size,size));
        
        // With no listener the wrapper gets no click or touch handling and is drawn at 200/255,
        // about 0.78 opacity.
        if (listener != null) {
        	tempLayout.setOnClickListener(listener);
        	tempLayout.setOnTouchListener(new TouchFeedbackHolder().touchListener);
        } else {
        	tempLayout.setAlpha(200 / 255f);
        }
        tempLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(tempLayout);
		
	}
}
