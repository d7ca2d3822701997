/*
 * Builds a colour menu for one device row and saves the colour the user picks. showColourMenu
 * stores the row, context and activity in fields. It then fills the given layout with three parts:
 * a header row with back and close buttons, a ColourPicker2.ColourPickerView, and a row with an
 * Update button and a preview rectangle. The picker gets the preview's id 50202 and no target
 * list, so each touch tints that preview and leaves the picked "#RRGGBB" text in
 * AppState.deviceAddress. The shared clickListener dispatches on each view's tag: the update tag
 * saves that text to the device table and to the "BUTCOL" preference, and the other two tags leave
 * the menu. showColourMenu must run before any click, because the listener reads the fields it
 * sets.
 */
package com.ixveren.myav.ui.dialog;

import android.app.Activity;
import android.graphics.Typeface;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.lighting.widget.CircleLabelView;
import com.ixveren.myav.lighting.widget.LabeledRoundRectView;

/**
 * showColourMenu and both listeners work on the activity and context passed in and kept in the
 * fields below, not on this instance's own window.
 */
public class ButtonColourActivity extends Activity {
	public Activity activity;
	Context context;
	/**
	 * Device table row being edited; it stays 999 until showColourMenu sets it, and the update
	 * click uses it to choose the row to change.
	 */
	int rowIndex = 999;
	
	/**
	 * Replaces whatever the given layout holds with the colour menu and raises MyAV.menuDepth by
	 * one; the AVHOME click resets that depth to 0.
	 */
	public void showColourMenu(Activity activity, int x, Context context, RelativeLayout layout, int rowIndex)
	{	
		this.rowIndex = rowIndex;
    	this.context = context;
    	this.activity = activity;

        System.out.println("color===button menu");
    	int scale, padding;
		
		int screenH  = MyAV.screenHeight;
		int screenW = MyAV.screenWidth; 
		double dpRatio = MyAV.density2;

			int densityStatus = dpRatio < 1.5 ? -1 : dpRatio == 1.5 ? 0 : 1;

			int dpStatus;
			if(dpRatio < 1) dpStatus= -1;
			else if(dpRatio==1) dpStatus= 0;
			else dpStatus = 1;
		
			MyAV.menuDepth = MyAV.menuDepth + 1;
			// Clears the host layout without asking for a layout pass; adding the new menu at the
			// end triggers one.
			layout.removeAllViewsInLayout();
			LinearLayout menuLayout = new LinearLayout(context);
			menuLayout.setOrientation(LinearLayout.VERTICAL);
			menuLayout.setBackgroundColor(0xFFDEDCDC);
			
			// Column 48 of the device row holds the current colour text; Color.parseColor throws
			// IllegalArgumentException if it is not a colour string such as "#RRGGBB", and then no
			// menu is built.
			String color = MyAV.deviceTable[rowIndex][48];
			int colour = Color.parseColor(color);
			int ds = (int) (screenH * 0.5);
			
			// The picker is a square half the screen height on a side, e.g. 540 x 540 on a
			// 1080-pixel-high screen; id 50202 with a null target list makes it tint the preview
			// rectangle set up below.
			final ColourPicker2.ColourPickerView view = new ColourPicker2.ColourPickerView(activity, context, colour , colour, ds, ds, 50202, null);
			
			menuLayout.setId(50051);
			menuLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			menuLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			
			LinearLayout menuLayout_rows = new LinearLayout(context);
			menuLayout_rows.setGravity(Gravity.CENTER);
			menuLayout_rows.setOrientation(LinearLayout.VERTICAL);
			menuLayout.setOrientation(LinearLayout.VERTICAL);
			
			LinearLayout menuLayout_row0 = new LinearLayout(context);
			menuLayout_row0.setOrientation(LinearLayout.HORIZONTAL);
			
			// Header height and button size are 8% of the screen height, or 6% on screens with
			// density below 1; a 1080-pixel-high screen gives 86.
			scale = (int) (screenH * 0.08);
			if(dpRatio < 1.0) scale = (int) (screenH * 0.06);
			menuLayout_row0.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scale));
			
			LinearLayout menuLayout_row0_spacer = new LinearLayout(context);
			
			LinearLayout menuLayout_row0_2 = new LinearLayout(context);
			menuLayout_row0_2.setOrientation(LinearLayout.VERTICAL);
			
			padding = (int) (screenH * 0.005);
					
			// Back button: its MENUBACK tag routes the click, and the row index goes into its
			// content description.
			addMenuButton(this.clickListener, menuLayout_row0_2, scale, "back", null, "MENUBACK", rowIndex + "", 0xFFffffff, 0xFFB4ACAC, 0xFF000000, 255, (int) (scale * 0.45), padding, "", 0.55);
			
			menuLayout_row0.addView(menuLayout_row0_2);

				
			//************COLOUR SELCTOR TITLE*************
			LinearLayout menuLayout_row0_1 = new LinearLayout(context);
			// Leaves room for the back and close buttons, each scale pixels wide, e.g. 1920 - 2 *
			// 86 = 1748.
			int titleW = screenW - scale * 2;

			menuLayout_row0_1.setLayoutParams(new TableRow.LayoutParams(titleW, scale));
			TextView tv = new TextView(context);
			tv.setText("Please choose a new button colour for this device");
			tv.setTextColor(0xFF000000);
			tv.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);

			// Low-density screens get smaller title text: 1.9% of the screen height instead of
			// 2.9%.
			if (dpRatio < 1.0)
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (screenH * 0.019));
			else
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (screenH * 0.029));
			
			menuLayout_row0_1.setGravity(Gravity.CENTER_HORIZONTAL);
			menuLayout_row0_1.addView(tv);
			menuLayout_row0.addView(menuLayout_row0_1);
			
			menuLayout_row0_2 = new LinearLayout(context);
			menuLayout_row0_2.setOrientation(LinearLayout.VERTICAL);
			// Close button: its AVHOME tag makes the click reset the menu and rebuild the host
			// activity.
			addMenuButton(this.clickListener, menuLayout_row0_2, scale, null, "X", "AVHOME", "999", 0xFFffffff, 0xFFB4ACAC, 0xFF000000, 255, (int) (scale * 0.45), padding, "", 0.55);
			menuLayout_row0_2.setGravity(Gravity.RIGHT);
			menuLayout_row0.addView(menuLayout_row0_2);
			
			menuLayout_rows.addView(menuLayout_row0);
			menuLayout_rows.addView(view);
			
			LinearLayout menuLayout_row2 = new LinearLayout(context);
			menuLayout_row2.setOrientation(LinearLayout.HORIZONTAL);
			

			//***********UPDATE BTN************************
			RelativeLayout layout_update = new RelativeLayout(context);
			
			double _buttonPadingH=0.1, _buttonPadingW = 0.2;
			// The Update button is 20% of the screen width by 10% of the screen height.
			int updateW = (int)(screenW*_buttonPadingW), updateH = (int)(screenH*_buttonPadingH);
			layout_update.setLayoutParams(new TableRow.LayoutParams(updateW, updateH));
			LabeledRoundRectView labeledCircle = new LabeledRoundRectView(context, (int) (updateH * 0.05), 255, 0xFFFFFFFF, 0xFF000000, 35, (int) (updateW * 0.95), (int) (updateH * 0.95), (int) (screenH * 0.015), "Update", 0xFFFFFFFF, MyAV.customTypeface);

			layout_update.addView(labeledCircle);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layout_update.setOnTouchListener(this.touchListener);
			// clickListener matches this tag to save the colour, and the touch listener only dims
			// views that have a tag.
			layout_update.setTag("CBUTTONCOLOURHANGE");
			layout_update.setContentDescription("0");
			layout_update.setLayoutParams(new TableRow.LayoutParams(updateW, updateH));
				
			layout_update.setOnClickListener(this.clickListener);
				
			menuLayout_row2.addView(layout_update);
					
			//***********SELECTED COLOUR SHOW************************	
			RelativeLayout prviewRec = new RelativeLayout(context);
			
			Bitmap bmp = MyAV.getCachedBitmap("btn_rectangle0", MyAV.baseUrl + "images/" + "btn_rectangle0.png");
			Drawable d = new BitmapDrawable(bmp);
			
			// MULTIPLY scales each channel of the image by the colour, so the preview shows the
			// stored colour before any pick; a colour of 0 is skipped.
			if(colour !=0)
				d.setColorFilter(colour, PorterDuff.Mode.MULTIPLY);

			// Same id the picker was given, so the picker finds this view through findViewById and
			// recolours its background on each pick.
			prviewRec.setId(50202);
			prviewRec.setBackgroundDrawable(d);
			prviewRec.setLayoutParams(new TableRow.LayoutParams((int)(screenH * 0.18), (int)(screenH * 0.15)));
			prviewRec.setGravity(Gravity.CENTER);
			menuLayout_row2.addView(prviewRec);
			menuLayout_row2.setGravity(Gravity.CENTER);
			
			menuLayout_rows.addView(menuLayout_row2);
			
			menuLayout.addView(menuLayout_rows);
			layout.addView(menuLayout);
			
	}
	
	private static int findDeviceEntry(String stored, String deviceStr)
	{
		String key = "%@" + deviceStr;
		int i = stored.indexOf(key);
		while (i >= 0)
		{
			int after = i + key.length();
			if (after == stored.length() || stored.startsWith("----", after)) return i + 2;
			// Searching again from i + 1 finds later occurrences, including overlapping ones.
			i = stored.indexOf(key, i + 1);
		}
		return -1;
	}
	
	/**
	 * Routes each click by the view's tag; views without a tag are ignored.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			String hms = (String) v.getTag();
			if (hms != null)
			{				
				if (hms.equals("CBUTTONCOLOURHANGE"))
				{
					// AppState.deviceAddress holds the "#RRGGBB" text from the picker's last
					// touch, and it is saved as it stands.
					MyAV.deviceTable[rowIndex][48] = AppState.deviceAddress;
					String deviceStr = MyAV.deviceTable[rowIndex][1];
					String color = AppState.deviceAddress;
					SharedPreferences settings = context.getSharedPreferences("UserInfo", 0);
					String colorButton = settings.getString("BUTCOL", "");
					
					// Stored as "colour%@device" entries joined by "----"
					if(colorButton==null || colorButton.length()<=3) {colorButton = color+"%@"+deviceStr; } 
					else {
						// For an existing entry the colour is replaced in place: start is the
						// index of the device name, and end1 is the index of the "%@" before it.
						if(colorButton!=null && findDeviceEntry(colorButton, deviceStr) >= 0)
						{
							int start = findDeviceEntry(colorButton, deviceStr);
							int end1 = start-2;
							// Finds the separator before this entry. E.g. setting Lamp2 to
							// "#0000FF" in "#FF0000%@Lamp----#00FF00%@Lamp2" gives start 26, end1
							// 24 and end 13, and the result is "#FF0000%@Lamp----#0000FF%@Lamp2".
							int end = colorButton.lastIndexOf("----", end1-1);
							if(end>0){
								String remove = colorButton.substring(end+4, end1);
								colorButton = colorButton.substring(0, end+4) + color + colorButton.substring(end1);
							}
							else {
								String remove = colorButton.substring(0, end1);
								colorButton = color + colorButton.substring(end1);
							}
						} else
						{
							// The device has no entry yet, so a new one is appended after a
							// separator.
							colorButton = colorButton+"----"+color + "%@" + deviceStr;
						}
					}
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("BUTCOL", colorButton);
					// commit writes synchronously and blocks until the preference is stored.
					editor.commit();			
				 }
				 
				if (hms.equals("AVHOME"))
				{
					// Resets the menu depth and recreates the host activity, so its screen is
					// built again from the start.
					MyAV.menuDepth = 0;
					MyAV.activityReady = true;
					activity.recreate();
				}
				
				if (hms.equals("MENUBACK")) 
				{
					// Sends a full key-down then key-up pair for BACK, so the host activity's own
					// back-key handling runs as for a hardware back press.
					KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK );
					activity.dispatchKeyEvent(event);
					event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK );
					activity.dispatchKeyEvent(event);
				}
				
			}
		}
	};
	
	/**
	 * Adds one square button, scale by scale, with a circular label to parent; hms becomes the tag
	 * that clickListener dispatches on. A null background name means no image. With a null
	 * listener the button gets no handlers and is dimmed to 200/255 alpha, about 0.78.
	 */
	public void addMenuButton(View.OnClickListener clickListener, LinearLayout parent, int scale, String backGroundImage, String buttonLetter, String hms, String contentDescription, 
			int borderColor, int strokeColor, int circualeColor, int alpha, int fontSize, int paddingPercentage, String oppmode, double strokeSize)
	{
		
		Bitmap bm = null;
		if(backGroundImage!=null) bm = MyAV.getCachedBitmap(backGroundImage, MyAV.baseUrl + "images/" + backGroundImage + ".png");
		RelativeLayout layout_1 =new RelativeLayout(context);
		layout_1.setLayoutParams(new TableRow.LayoutParams(scale, scale));
		
		CircleLabelView v = new CircleLabelView(context, scale / 2, alpha, strokeColor, borderColor, fontSize, paddingPercentage, buttonLetter, circualeColor, MyAV.customTypeface, bm, oppmode, strokeSize );
		layout_1.addView(v);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		layout_1.setTag(hms);
		layout_1.setContentDescription(contentDescription);
		layout_1.setLayoutParams(new TableRow.LayoutParams(scale, scale));
		if (clickListener != null)
		{
			layout_1.setOnClickListener(clickListener);
			layout_1.setOnTouchListener(this.touchListener);
		} else
		{
			layout_1.setAlpha(200 / 255f);
		}
		layout_1.setGravity(Gravity.CENTER_HORIZONTAL);

		parent.addView(layout_1);
	}
	
	
	
	/**
	 * Gives tagged views press feedback: half opacity while pressed, full again on release or
	 * cancel. Returning false leaves the event unconsumed, so the click listener still receives
	 * the click.
	 */
	public View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			String hms = (String) v.getTag();
			if (hms != null)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					{
						v.setAlpha(0.5f);
						break;
					}
					case MotionEvent.ACTION_UP:
					{
						v.setAlpha(1);
						break;
					}
					case MotionEvent.ACTION_CANCEL:
					{
						v.setAlpha(1);
						break;
					}
				}
			}
			return false;
		}

	};
	
	
			
	

}
