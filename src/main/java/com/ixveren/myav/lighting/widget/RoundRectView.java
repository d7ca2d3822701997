/*
 * Draws one rounded rectangle with a single paint, filled when border is 0 and stroked at border
 * pixels otherwise, and with separate x and y corner radii.
 */
package com.ixveren.myav.lighting.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class RoundRectView extends View {
		private Paint paint;
		private RectF bounds;
		int radiusY;
		int radiusX;
		
	    public RoundRectView(Context context, int stroke, int alpha, int color, int rx, int ry, int xwidth, int yheight, int border) {
	        super(context);
	        
	        this.radiusY = ry;
	        this.radiusX = rx;
	        
	        paint = new Paint();
	        
	        if (border == 0) {
	        	paint.setStyle(Paint.Style.FILL);
	        } else {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(border);
	        }
	        
	        
        	paint.setAntiAlias(true);
        	paint.setColor(color);
        	paint.setAlpha(alpha);
        
	        // The left and top edges are inset by stroke, but xwidth and yheight are used as the
	        // right and bottom coordinates, so the shape is xwidth − stroke wide.
	        bounds = new RectF(stroke,stroke,xwidth, yheight);
	        
	    }

	    @Override protected void onDraw(Canvas canvas) {
	        canvas.drawRoundRect(bounds, radiusX, radiusY, paint);
	    }
	}
