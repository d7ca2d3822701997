/*
 * Draws a hue-and-shade colour picker and applies the touched colour to a preview view or to a set
 * of lights. ColourPickerView paints a hue bar across the top and a shade field below it, both
 * starting 10 pixels from the left. Touching the bar changes the hue and rebuilds the shade table.
 * Touching the field reads the rendered pixel from a snapshot of the view and stores it as
 * "#RRGGBB" in AppState.deviceAddress. Then, depending on layoutId and targetIds, it either tints
 * a background in the activity or builds and dispatches an HSV command for each target device.
 */
package com.ixveren.myav.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.remote2.CommandDispatcher;

import java.util.List;

public class ColourPicker2 extends View
{
	public ColourPicker2(Context context)
	{
		super(context);
	}

	   /**
	    * Lays the view out again at its current position with its measured size and draws it into
	    * a new ARGB_8888 bitmap; the view must already be measured, since Bitmap.createBitmap
	    * throws IllegalArgumentException for a zero width or height.
	    */
	   public static Bitmap captureView(View view, Activity activity)
	   {
		      Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), 
		            view.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
		      Canvas canvas = new Canvas(bitmap);
		      int viewL = view.getLeft();
		      int viewT = view.getTop();
		      view.layout(viewL, viewT, viewL+view.getMeasuredWidth(), viewT+view.getMeasuredHeight());
		      view.draw(canvas);
		      return bitmap;
		   }     
	
	/**
	 * Pads a single hex digit to two, so 10 gives "0a"; digits are lowercase, and values above 255
	 * give more than two digits.
	 */
	protected static String toHexPair(int value)
	{    
		String hex = Integer.toHexString(value);
		if (hex.length() == 1)
		{
			hex = "0" + hex;
		}
		return hex;
	}

	/**
	 * The horizontal extent comes from height and the vertical extent from width: the bars span x
	 * from 10 to 10 + height, and the shade field runs down to y = width.
	 */
	public static class ColourPickerView extends View
	{

		private Paint paint;
		/**
		 * Current hue in degrees, 0 to 360, as Color.colorToHSV gives it; 255 - hue * 255 / 360
		 * maps it to a hue-bar column.
		 */
		private float hue = 0.0f;
		/**
		 * Last touched point in the shade field; 0, 0 means nothing has been picked yet, and
		 * onDraw draws no ring then.
		 */
		private int selectorX = 0, selectorY = 0;

		private int width = 0;
		private int height = 0;
		private int layoutId = 0;
		public Context context;
		public Activity activity;

		/**
		 * Six ramps of 43 steps each (0, 6, ..., 252) fill exactly 258 entries.
		 */
		private final int[] hueColors = new int[256 + 2];
		/**
		 * A 256 x 256 shade grid, with row j and column i stored at j * 256 + i.
		 */
		private int[] shadeColors = new int[256 * 256];
		private int colour;

		public double cellWidth = 0, cellHeight;

		private int hueBarHeight = 0;

		private int lineSpacing;

		/**
		 * When null, a touch tints the view with id layoutId; otherwise each id indexes
		 * AppState.deviceList and that device gets an HSV command.
		 */
		List<Integer> targetIds;
		
    	public Bitmap snapshot;
		
		ColourPickerView(Activity activity, Context context, int color, int colour2, int width, int height, int layoutId, List<Integer> targetIds)
		{
			super(context);
			
			cellWidth = 0;

			this.context = context;
			this.activity = activity;
			this.width = width;
			this.height = height;
			// Floating-point division keeps the fraction: a height of 540 gives about 2.11, so the
			// 256 columns in onDraw span the whole height, and sizes under 256 still work.
			this.cellWidth = this.height / 256.0;
			this.cellHeight = this.width / 256.0;
			this.hueBarHeight = (int) (this.width * 0.1);
			this.layoutId = layoutId;
			this.lineSpacing = colour2;

			this.targetIds = targetIds;
			
			float[] hsv = new float[3];
			Color.colorToHSV(color, hsv);
			this.hue = hsv[0];
			// hue must be set before this call, because buildShades reads it.
			buildShades();
			this.colour = color;


			
			// The ramps run red, pink, blue, light blue, green, yellow and back to red, so the
			// index rises as the hue falls: hue 240 maps to 255 - 170 = 85, the last pink-to-blue
			// step, rgb(3, 0, 255).
			int index = 0;
			float i;

			// Red (#f00) to pink (#f0f)
			for (i = 0.0f; i < 256; i += 6)
			{
				hueColors[index++] = Color.rgb(255, 0, (int) i);
			}

			// Pink (#f0f) to blue (#00f)
			for (i = 0.0f; i < 256; i += 6)
			{
				hueColors[index++] = Color.rgb(255 - (int) i, 0, 255);
			}

			// Blue (#00f) to light blue (#0ff)
			for (i = 0.0f; i < 256; i += 6)
			{
				hueColors[index++] = Color.rgb(0, (int) i, 255);
			}

			// Light blue (#0ff) to green (#0f0)
			for (i = 0.0f; i < 256; i += 6)
			{
				hueColors[index++] = Color.rgb(0, 255, 255 - (int) i);
			}

			// Green (#0f0) to yellow (#ff0)
			for (i = 0.0f; i < 256; i += 6)
			{
				hueColors[index++] = Color.rgb((int) i, 255, 0);
			}
			// Yellow (#ff0) to red (#f00)
			for (i = 0.0f; i < 256; i += 6)
			{
				hueColors[index++] = Color.rgb(255, 255 - (int) i, 0);
			}

			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(30);
		}

		/**
		 * Walks the same six ramps as hueColors to the step for the current hue and returns its
		 * colour; an index outside the 258 steps falls back to opaque red.
		 */
		private int getCurrentMainColor()
		{
			int translatedHue = 255 - (int) (hue * 255 / 360);
			int index = 0;

			// Red (#f00) to pink (#f0f)
			for (float i = 0.0f; i < 256; i += 6)
			{
				if (index == translatedHue)
				{
					return Color.rgb(255, 0, (int) i);
				}
				index++;
			}

			// Pink (#f0f) to blue (#00f)
			for (float i = 0.0f; i < 256; i += 6)
			{
				if (index == translatedHue)
				{
					return Color.rgb(255 - (int) i, 0, 255);
				}
				index++;
			}

			// Blue (#00f) to light blue (#0ff)
			for (float i = 0.0f; i < 256; i += 6)
			{
				if (index == translatedHue)
				{
					return Color.rgb(0, (int) i, 255);
				}
				index++;
			}

			// Light blue (#0ff) to green (#0f0)
			for (float i = 0.0f; i < 256; i += 6)
			{
				if (index == translatedHue)
				{
					return Color.rgb(0, 255, 255 - (int) i);
				}
				index++;
			}

			// Green (#0f0) to yellow (#ff0)
			for (float i = 0.0f; i < 256; i += 6)
			{
				if (index == translatedHue)
				{
					return Color.rgb((int) i, 255, 0);
				}
				index++;
			}

			// Yellow (#ff0) to red (#f00)
			for (float i = 0.0f; i < 256; i += 6)
			{
				if (index == translatedHue)
				{
					return Color.rgb(255, 255 - (int) i, 0);
				}
				index++;
			}

			return 0xFFFF0000;
		}

		/**
		 * Fills shadeColors from the main colour. Row 0 blends from white at column 0 to the main
		 * colour at column 255, and each row j scales row 0 by (255 - j) / 255, so row 255 is
		 * black. E.g. for red at column 128, row 0 is (255, 127, 127) and row 128 is (127, 63,
		 * 63).
		 */
		private void buildShades()
		{
			int mainColor = getCurrentMainColor();
			int[] shades = new int[256];

			int index = 0;

			for (int j = 0; j < 256; j++)
			{
				for (int i = 0; i < 256; i++)
				{
					if (j == 0)
					{
						shadeColors[index] = Color.rgb(255 - ((255 - Color.red(mainColor)) * i / 255),
								255 - ((255 - Color.green(mainColor)) * i / 255), 255 - ((255 - Color.blue(mainColor)) * i / 255));
						shades[i] = shadeColors[index];
					}
					else
					{
						shadeColors[index] = Color.rgb(Color.red(shades[i]) * (255 - j) / 255, Color.green(shades[i]) * (255 - j) / 255,
								(255 - j) * Color.blue(shades[i]) / 255);
					}

					index++;
				}
			}
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			// Hue bar: draws one 1-pixel line per column from x = 10, taking its colour from
			// hueColors at column / cellWidth. The current hue's column is drawn black and 3
			// pixels wide as a marker, and only entries 0 to 255 are reached.
			int translatedHue = 255 - (int) (hue * 255 / 360);
			for (int i = 0; i < this.height; i++)
			{
				int index = (int) (i / cellWidth);
				if (index >= 256)
					break;
				if (translatedHue != index)
				{
					paint.setColor(hueColors[index]);
					paint.setStrokeWidth(1);
				}
				else
				{
					paint.setColor(0xFF000000);
					paint.setStrokeWidth(3);
				}
				float x = (float) (i + 10);

				canvas.drawLine(x, 0, x, hueBarHeight, paint);
			}

			// Shade field: each column is a vertical gradient from its row-0 shade down to black,
			// starting at 1.2 times the hue bar height, which leaves a gap under the bar.
			for (int i = 0; i < this.height; i++)
			{
				int index = (int) (i / cellWidth);
				if (index >= 256) break;
				int endColor = 0xFF000000;
				int[] fadeColor = new int[2];

				fadeColor[0] = shadeColors[index];
				fadeColor[1] = endColor;
				LinearGradient shader = new LinearGradient(0, (int) (hueBarHeight * 1.2), 0, this.width, fadeColor, null, Shader.TileMode.REPEAT);
				paint.setShader(shader);

				float x = (float) (i + 10);
				canvas.drawLine(x, (int) (hueBarHeight * 1.2), x, this.width, paint);
			}

			// Clears the gradient so the selector ring is drawn in a plain colour.
			paint.setShader(null);

			// A colour whose red + green + blue is 450 or more counts as light and gets a black
			// ring; darker colours get a white ring.
			Boolean lightColor = true;
			if ((Color.red(colour) + Color.green(colour) + Color.blue(colour)) < 450)
				lightColor = false;

			if (this.selectorX != 0 && this.selectorY != 0)
			{
				paint.setStyle(Paint.Style.STROKE);

				if (!lightColor)
				{
					paint.setColor(0xFFFFFFFF);
				}
				else
				{
					paint.setColor(0xFF000000);
				}

				paint.setStrokeWidth((int) (this.height * 0.005));
				canvas.drawCircle(selectorX, selectorY, (int) (this.height * 0.03), paint);

			}

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(colour);

			if (!lightColor)
			{
				paint.setColor(0xFFFFFFFF);
			}
			else
			{
				paint.setColor(0xFF000000);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			// Ignores the parent's measure specs and always takes the size given to the
			// constructor.
			setMeasuredDimension(this.width, this.height);

		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			// Only ACTION_DOWN is handled; returning true consumes every event, so later moves in
			// the same gesture arrive here and are ignored.
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					float posX = event.getX();
					float posY = event.getY();

					// Hue bar hit. E.g. posX 100 with cellWidth 2.11 is column 42, and integer
					// arithmetic gives (255 - 42) * 360 / 255 = 300.
					if (posX > 10 && posX < this.height && posY > 0 && posY < hueBarHeight)
					{
						System.out.println("color==x==" + posX+ " y==" + posY);

						this.hue = (255 - (int) ((posX - 10) / cellWidth)) * 360 / 255;
						buildShades();

						// Re-reads the colour under the existing selector from the rebuilt grid;
						// before any selection the index is negative and the colour is left
						// unchanged, and index 0 is skipped as well.
						int newX = (int) ((this.selectorX - 10) / cellWidth);
						int newY = (int) ((this.selectorY - (int) (hueBarHeight * 1.2)) / cellHeight);
						int index1 = newY * 256 + newX;

						if (index1 > 0 && index1 < shadeColors.length)
						{
							this.colour = shadeColors[index1];
							// Formats the low 24 bits as uppercase "#RRGGBB", e.g. 0xFF7F3F3F
							// gives "#7F3F3F".
							AppState.deviceAddress  = String.format("#%06X", (0xFFFFFF & this.colour));
						}
						invalidate();
					}
					
					if (posX > 10 && posX < this.height && posY > (int)(hueBarHeight *1.2) && posY < this.width)
					{
						this.selectorX = (int) posX;
						this.selectorY = (int) posY;

						int pX = (this.selectorX) - 10;

						// Grid index for the touch, clamped to 0..65535; it sets colour, which
						// onDraw uses to pick the ring colour.
						int index = (int) ((this.selectorY - (int) (hueBarHeight * 1.2)) / cellHeight) * 256 + (int) (pX / cellWidth);

			        	String hexs = "#FFFFFF";
			        	int green=0, blue=0, red=0;
			        	// The reported colour is the rendered pixel under the touch, read from a
			        	// fresh snapshot, not the grid entry; before layout getHeight() is 0, so
			        	// the text stays "#FFFFFF" while red, green and blue stay 0.
			        	if(getHeight()>0)
			        	{
			        		snapshot = captureView(this, activity); 
			        		int pixel = snapshot.getPixel(selectorX, selectorY); 
			        		red = Color.red(pixel); 
			        		blue = Color.blue(pixel); 
			        		green = Color.green(pixel);
			        		                    
			        		hexs = "#"+toHexPair(red)+toHexPair(green)+toHexPair(blue);
			        	}
			        		                    
            	        if(index > 65534) index=65535;
            	        if(index < 0) index=0;
		        		this.colour = shadeColors[index];
		        	AppState.deviceAddress = hexs;

		        	System.out.println("color==hexs new" + hexs+" imageID"+this.layoutId);
            	    // Preview mode: tints the activity's view with id layoutId.
            	    if(this.layoutId > 500 && this.targetIds==null)
            	    {
								RelativeLayout bg = (RelativeLayout) activity.findViewById(layoutId);
							
								if(bg !=null) {
									Drawable mutatedDrawable = bg.getBackground();
									
									
									// Matches on the class name text: a BitmapDrawable background
									// is tinted with MULTIPLY, a ColorDrawable one is replaced by
									// the colour, and other drawable types are left as they are.
									String bgType = mutatedDrawable.getClass().toString();
									System.out.println("color==bg"+ bgType);
									int c = Color.parseColor(hexs);
		                    	 
		                    	 	if(c !=0) {
		                    	 		
			                    	 	if(bgType!=null  && bgType.contains("android.graphics.drawable.BitmapDrawable"))
			                    	 		mutatedDrawable.setColorFilter(c, PorterDuff.Mode.MULTIPLY);
		                    	 	
			                    	 	if(bgType!=null  && bgType.contains("android.graphics.drawable.ColorDrawable"))
			                       			bg.setBackgroundColor(c);
		                    	 	}
		                    	 	
		                    	
								}
            	    	
            	    } else
					{
                    	// Light mode: for each target device entry, index 2 gives the output row
                    	// into MyAV.commandTable and MyAV.deviceTable, and index 22 is a command
                    	// template with <hue>, <sat> and <ct> placeholders.
                    	for(int k=0; k< targetIds.size();k++)
                    	{
                    		List<String> t = AppState.deviceList.get(targetIds.get(k));
                    		String hsvCMD = t.get(22);
                        	
                    		int outIndex = Integer.parseInt(t.get(2));
                        	
                    		int inputdCount = Integer.parseInt(t.get(14));
                        	
                        	// Index of the "+LIGHTHSV" command, 9999 when an empty slot comes first
                        	int h = 9999; 
                    		// Scans up to 400 command names for this output and stops at the first
                    		// null.
                    		for(int i=0; i < 400; i++)
                    		{
                    			System.out.println("HUE="+MyAV.commandTable[outIndex][2][i]);
                    			if(MyAV.commandTable[outIndex][2][i]!= null)
                    			{
                    				if(MyAV.commandTable[outIndex][2][i].equals("+LIGHTHSV"))
                    				{
                    					h=i;
                    					break;
                    				}
                    			}
                    			else break;
                    		}
        					
        		            float[] hsv = new float[3];
        		            Color.RGBToHSV(red, green, blue, hsv);
        		            
        		            // Column 4 of the found command, when set, gives the device's maximum
        		            // hue. Hue is rescaled from 0..360 to 0..hmax and saturation from 0..1
        		            // to 0..255. E.g. pure blue with hmax 65535 gives hh 43690 and ss 255.
        		            int hmax = 360;
        					if(MyAV.commandTable[outIndex][4][h] != null)
        						hmax = Integer.parseInt(MyAV.commandTable[outIndex][4][h]);
        					
	            			int ss = (int)(hsv[1] * 255);
	            			int hh = (int)(((float)(hsv[0] / 360) * hmax));
	            			float vv = hsv[2];
	            			if(hh>65535) hh= 65535;
	            			
	        				// Stores the new hue and saturation in the device entry at indexes 8
	        				// and 9 before the command is sent.
	        				t.set(8, hh+"");
	        				t.set(9, ss+"");
	        				AppState.deviceList.set(targetIds.get(k), t);
	        				
	            			
	            			hsvCMD = hsvCMD.replace("<hue>", ""+hh);
	            			hsvCMD = hsvCMD.replace("<sat>", ""+ss);
	            			// Colour temperature is always sent as 50.
	            			hsvCMD = hsvCMD.replace("<ct>", "50");
	            			
	            			// Wraps the filled template in the output row's columns 5 and 6 as
	            			// prefix and suffix.
	            			String finalCMD = MyAV.deviceTable[outIndex][5]+hsvCMD+MyAV.deviceTable[outIndex][6];
	            			
	        				CommandDispatcher.dispatch(activity, context, finalCMD, outIndex, hsvCMD, h, null, null);
            			}
                    	}
					
					// Redraws so the ring moves to the new point.
					invalidate();
					}
					
				}
			}
			return true;
		}
	}

}
