/*
 * Draws a rounded rectangle with an optional centred label, using the same fill and ring paint
 * rules as the circular badge. The constructor sizes the label to the box in two passes: first to
 * the width, then to the height. It sets the label's x and baseline there, and onDraw only paints
 * the ring, the rectangle and the text.
 */
package com.ixveren.myav.lighting.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

	public class LabeledRoundRectView extends View {
		private Paint fillPaint;
		private RectF fillBounds;
		private RectF ringBounds;
		private Paint ringPaint = null;
		private Paint textPaint = null;
		int centerX;
		int width;
		int height;
		int cornerRadius;
		int strokeWidth;
		String text;
		int textY;
		
	    public LabeledRoundRectView(Context context, int centerX, int alpha, int fillColor, int ringColor, int cornerRadius, int width, int height, int strokeWidth, String text, int textColor, Typeface customTypeface) {
	        super(context);
	        this.centerX = centerX;
	        this.textY = centerX;
	        this.width = width;
	        this.height = height;
	        this.cornerRadius = cornerRadius;
	        this.strokeWidth = strokeWidth;
	        this.text = text;
	        fillPaint = new Paint();
	        
	        // strokeWidth 0 fills the rectangle; otherwise fillPaint strokes its outline, and a
	        // separate ringPaint is made only when the colours differ.
	        if (strokeWidth == 0) {
	        	fillPaint.setStyle(Paint.Style.FILL);
	        } else {
				fillPaint.setStyle(Paint.Style.STROKE);
				fillPaint.setStrokeWidth(strokeWidth);
	        	if (fillColor!=ringColor) {
					//ring is different color from fill
		            ringPaint = new Paint();
		            ringPaint.setAntiAlias(true);
		            ringPaint.setColor(ringColor);
		            ringPaint.setAlpha(alpha);
	        	}
	        }
	        
        	fillPaint.setAntiAlias(true);
        	fillPaint.setColor(fillColor);
        	fillPaint.setAlpha(alpha);
	        
			
			if (text != null) {
				// The label starts at a text size equal to the width in pixels and is then
				// measured at that size.
				int textSize = (int) width;
				this.textPaint = new Paint();
				this.textPaint.setAntiAlias(true);
				this.textPaint.setTypeface(customTypeface);	
				this.textPaint.setTextSize(textSize);
				Rect bounds = new Rect();
		        this.textPaint.getTextBounds(this.text, 0, this.text.length(), bounds);
		        int textW = bounds.width();
		        int textH = bounds.height();
		        
			    if (textW + (strokeWidth * 2) > width ) {
			    	// For width 200, stroke 4 and a measured width of 400: scale 0.5, size
			    	// (200−8)·0.5 = 96, capped below at int(0.95·height) = 57 when the height is
			    	// 60.
			    	double scale = (double)width/(double)textW;
			    	
			    	textSize = (int) ((textSize - (strokeWidth * 2)) * scale);
			    	if (textSize >= (int)(height * 0.95)) {
			    		textSize = (int)(height * 0.95);
			    	}
			    	this.textPaint.setTextSize(textSize);

			    	//now need to adjust textY for the scaled text
			    	textH = (int) ((double)textH * (double)((double)textSize / (double)(width)));

			    	this.textY =  (int) ((height/2 ) + (textH/2)) ;
			    	this.centerX = (int) ( width/2 + (strokeWidth * 0.2)); //adjust the x position for the scaled text
			    }

			    // This runs when the text still reaches the full height, such as when the first
			    // pass was skipped. For width 100, height 40 and an unscaled height of 70 the size
			    // becomes int(40/70·100 − 20) = 37, and textY = int(70·0.37) − 8 = 17.
			    if ((int) this.textPaint.getTextSize() >= height) {

			    	double scale = (double) height / textH; 
				    double scaleTextSize = scale * (((double)width)) - (height / 2) ;
				
			    	this.textPaint.setTextSize((int)scaleTextSize);
			    	this.textY = (int) ((double)textH * ((double)(int) scaleTextSize / (double)(width)) ) - (2*strokeWidth); 

			    	this.centerX = (int) (( width/2 ) + (strokeWidth * 0.2)); //adjust the x position for the scaled text
			    }
			    	     
		        this.textPaint.setColor(textColor);
				this.textPaint.setTextAlign(Paint.Align.CENTER);
				
			}
			// centerX here is the parameter, the rectangles' left and top inset. The label
			// adjustments above change only the field, the label's x.
			fillBounds = new RectF(centerX,centerX,width, height);
			ringBounds = new RectF(centerX,centerX,width, height);
        
	    }

	    @Override protected void onDraw(Canvas canvas) {	    	
	    	
    		if(strokeWidth >0) {
    			if (ringPaint != null) {
    				// ringPaint uses the default FILL style, so it fills the same rounded
    				// rectangle that the stroked outline is drawn around.
    				canvas.drawRoundRect(ringBounds, cornerRadius, cornerRadius, ringPaint);
    			}
    		}
	    	
	        canvas.drawRoundRect(fillBounds, cornerRadius, cornerRadius, fillPaint);
	       
	    	if (text!=null) {
	    		// This uses the label x field, which the fitting steps may have moved to width/2
	    		// plus a fifth of the stroke.
	    		canvas.drawText(text, centerX, textY, textPaint);
	    	}
	        
	    }

	    
}
