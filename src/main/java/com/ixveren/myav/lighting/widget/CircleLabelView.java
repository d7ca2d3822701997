/*
 * Draws a circular badge: a filled or stroked circle, an optional second paint under the stroke,
 * an optional icon, a centred text label and optional text laid along a circle. All paints, the
 * text baseline and the curved path are worked out once in the constructor from the radius and
 * stroke width. onDraw only replays them in a fixed order: inner paint, circle, icon, label, path
 * text. Later layers are drawn over earlier ones.
 */
package com.ixveren.myav.lighting.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

	public class CircleLabelView extends View {
		private Paint fillPaint;
		private Paint ringPaint = null;
		private Paint textPaint = null;
		int center;
		int radius;
		int strokeWidth;
		String text;
		int textY;
		private Bitmap icon=null;
		private int diameter;
		private Path circlePath;
		private Paint pathPaint;
		String pathText;
		private int pathTextOffset = 0;
		
	    public CircleLabelView(Context context, int center, int alpha, int fillColor, int ringColor, int radius, int strokeWidth, String text, int textColor, Typeface customTypeface, Bitmap bitmap, String pathLabel, double circlePathOffset) {
	        super(context);
	        this.center = center;
	        this.textY = center;
	        this.radius = radius;
	        this.strokeWidth = strokeWidth;
	        this.text = text;
	        this.pathText = pathLabel;
	        // The diameter is used only in the label-fit test.
	        this.diameter = this.radius * 2;
	        if (bitmap !=null) {
	        	icon = bitmap;
	        }
	        	
	        if (pathText !=null) {
		        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		        pathPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		        pathPaint.setColor(textColor);
		        // The path text size is tied to the stroke width, so for stroke 20 it is 18.8, and
		        // a zero stroke gives zero-size path text.
		        pathPaint.setTextSize((float) (strokeWidth * 0.94));
		        pathPaint.setTypeface(customTypeface);
		        
		    	circlePath = new Path();
		    	
		    	// For radius 50 the path circle has radius 48 and is centred at (55.5, 55.5), not
		    	// at the view's centre field.
		    	float adjustedRadius = (float) ((this.radius * 0.96));
		    	
		    	int circumference = (int) (((this.radius * 2) * Math.PI));
		    		
		    	// circlePathOffset is a fraction of the circumference; for radius 50 the
		    	// circumference is int(100·π) = 314, and an offset of 0.25 gives 78 pixels along
		    	// the path.
		    	pathTextOffset = (int) (circumference * circlePathOffset);
		    	
		    	float startY = (float) ((this.radius * 1.11));
		    	float startX = (float) ((this.radius * 1.11));
		    	
		    	circlePath.addCircle(startX, startY, adjustedRadius, Path.Direction.CW);	
		        
	        }
	       
	        fillPaint = new Paint();
	        
	        // A zero stroke gives a solid disc and no ring paint; otherwise fillPaint draws only
	        // an outline, and ringPaint exists only when the two colours differ.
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
				// The label first tries 1.5×radius; for radius 50 that is 75. If the measured
				// width of 150 plus twice a stroke of 5 exceeds the diameter of 100, the size
				// becomes int((75−10)·100/150) = 43, and the height is scaled by 43/75.
				int textSize = (int) (1.5 * (double) radius);
				this.textPaint = new Paint();
				this.textPaint.setAntiAlias(true);
				this.textPaint.setTypeface(customTypeface);	
				this.textPaint.setTextSize(textSize);
				Rect bounds = new Rect();
		        this.textPaint.getTextBounds(this.text, 0, this.text.length(), bounds);
		        int width = bounds.width();
		        int height = bounds.height();
		        
			    if (width + (strokeWidth * 2) > diameter ) {
			    	double scale = (double)diameter/(double)width;
			    	textSize = (int) ((textSize - (strokeWidth * 2)) * scale);
			    	this.textPaint.setTextSize(textSize);
			    	height = (int) ((double)height * (double)((double)textSize / (double)(int)(1.5 * (double) radius))); 
			    }	        
		        this.textPaint.setColor(textColor);
				this.textPaint.setTextAlign(Paint.Align.CENTER);
				
				// The baseline sits half the text height plus half the stroke below the radius
				// line; for radius 50, height 30 and stroke 5 that is 50 + 15 + 2 = 67.
				textY = (int) ((int) (radius) + (height * 0.5) + (strokeWidth / 2)) ;
				
			}
			
	    }

	    @Override protected void onDraw(Canvas canvas) {	    	
	    	
    		if(strokeWidth >0) {
    			//we have a border ring	    		
    			if (ringPaint != null) {
					// ringPaint keeps the default FILL style, so this fills a disc of radius r −
					// s/2, exactly the inside edge of the stroke that fillPaint draws next.
					canvas.drawCircle(center, center, radius - (strokeWidth / 2) , ringPaint);
    			}
    		}
    		canvas.drawCircle(center, center, radius, fillPaint);
    		
    		if (icon != null) {
    			// The icon is scaled to 1.4×radius and centred in the 2×center box; for radius 50
    			// and center 60 it is 70 px wide, starting at (120−70)/2 = 25.
    			int iconDiameter = (int) (radius * 1.4);
    			icon = Bitmap.createScaledBitmap(icon, iconDiameter, iconDiameter, true);
    			int startPoint = (int) ((center * 2) - icon.getHeight())/2;
    			canvas.drawBitmap(icon, startPoint, startPoint, null);
    		}
    		
    		if (text!=null) {
    			canvas.drawText(text, center, textY, textPaint);
    		}
    		if (pathText!=null) {
        		canvas.drawTextOnPath(pathText, circlePath, pathTextOffset, 0, pathPaint);
    		}
	        
	    }

	    
}
