/*
 * Builds and shows a centred popup with a header holding the manufacturer and model text and one
 * button for each entry of MyAV.deviceMenu. The content is a scroll view around a table of rows:
 * the header, a black rule, then one button row per entry. Any popup already showing in
 * MyAV.popupWindow is dismissed and replaced, so only this one stays on screen, and
 * PopupDismissListener handles its dismissal.
 */
package com.ixveren.myav.browse;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.buttons.listeners.PopupDismissListener;
import com.ixveren.myav.buttons.listeners.TouchFeedbackHolder;
import com.ixveren.myav_harman_trial.R;

public class MenuPopup {

	public void showMenu(Activity activity, Context context, String menuItems, int deviceIndex, String manufacturerModel) {
		ScrollView svgsvg = new ScrollView(context);
		LinearLayout ILlayout = new LinearLayout(context);
		ILlayout.setOrientation(LinearLayout.VERTICAL);
		// TrackDetailPopup gives its content container the same id 50003.
		ILlayout.setId(50003);
		ILlayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		TableLayout GSVLayOut = new TableLayout(context);

		TableRow tableRow = new TableRow(context);  // ROW 1
		tableRow.setGravity(Gravity.CENTER);

		LinearLayout MMLayout1 = new LinearLayout(context);
		MMLayout1.setPadding(3, 6, 3, 3);
		MMLayout1.setBackgroundColor(Color.WHITE);

		LinearLayout MMLayout = new LinearLayout(context);
		MMLayout.setOrientation(LinearLayout.VERTICAL);

		TextView summaryText = new TextView(context);
		summaryText.setTextColor(Color.BLACK);
		summaryText.setText(manufacturerModel);
		// Header text is 4% of screen height in pixels, e.g. 32 px on an 800 px tall screen.
		summaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight*0.04));		          
		summaryText.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
		MMLayout.addView(summaryText);					
		MMLayout1.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);			
		MMLayout1.addView(MMLayout);					
		tableRow.addView(MMLayout1);
		GSVLayOut.addView(tableRow);

		TableRow tableRow3 = new TableRow(context);   // ROW 2
		tableRow3.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		LinearLayout MMLayout4 = new LinearLayout(context);

		MMLayout4.setOrientation(LinearLayout.VERTICAL);
		// The 2 px bottom padding is the only height this otherwise empty black layout has.
		MMLayout4.setPadding(0, 0, 0, 2);
		MMLayout4.setBackgroundColor(Color.BLACK);
		tableRow3.addView(MMLayout4);
		GSVLayOut.addView(tableRow3);

		// One button per menu entry
		String[] results3X = MyAV.deviceMenu.split("%@");

		for (int iX = 0; iX < results3X.length; iX++) {
			TableRow buttonRow = new TableRow(context);
			buttonRow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			LinearLayout buttonLayout = new LinearLayout(context);

			Button rtImage = new Button(context);
			// The regex takes the text between "${" and "}$" as the label. Removing the whole
			// "${label}$" marker leaves the rest as the button's tag. E.g. "${Kitchen}$abc" gives
			// label Kitchen and tag abc.
			String deviceName  = MyAV.findMatch("((?<=\\$\\{).*(?=\\}\\$))", results3X[iX]);	
			String deviceIP  = results3X[iX].replace("${"+deviceName+"}$", "");

			rtImage.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight*0.025));		
			rtImage.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
			rtImage.setText(deviceName);
			rtImage.isClickable();
			rtImage.setBackgroundColor(0xff0a5cda);
			rtImage.setTextColor(Color.WHITE);			
			rtImage.setOnTouchListener((new TouchFeedbackHolder()).touchListener);			
			// The button carries deviceIndex as text in its content description and the entry
			// remainder as its tag. ItemClickListener receives this same button.
			rtImage.setContentDescription("" + deviceIndex);
			// Each button is 30% of screen width, the same as the popup's width on screens at
			// density 1 or above.
			rtImage.setWidth((int) (MyAV.screenWidth * 0.3));
			rtImage.setOnClickListener(new ItemClickListener());
			rtImage.setTag(deviceIP);

			buttonLayout.addView(rtImage);
			buttonRow.addView(buttonLayout);
			buttonLayout.setPadding(0, 4, 0, 4);
			GSVLayOut.addView(buttonRow);
		}

		ILlayout.addView(GSVLayOut);

		svgsvg.addView(ILlayout);

		// Dismissing first keeps the previous popup from staying on screen once the shared field
		// points at the new one.
		if (MyAV.popupWindow != null) {
			if (MyAV.popupWindow.isShowing()) {
				MyAV.popupWindow.dismiss();
				System.out.println("DIMISS==4586");
			}
		}

		MyAV.popupWindow = new PopupWindow(context); 
		MyAV.popupWindow.setOutsideTouchable(true);
		MyAV.popupWindow.setTouchable(true);

		Drawable d = activity.getApplicationContext().getResources().getDrawable(R.drawable.deviceselbg);    	
		// Alpha 227 of 255 leaves the background about 89% opaque.
		d.setAlpha( 227 );      
		MyAV.popupWindow.setBackgroundDrawable(d);

		// Below density 1 the popup is 90% of screen width, otherwise 30%. Height is 70% of screen
		// height in both cases.
		if (MyAV.density2 < 1.0) {
			MyAV.popupWindow.setWidth((int)(MyAV.screenWidth * 0.9));
			MyAV.popupWindow.setHeight((int)(MyAV.screenHeight * 0.7));			            
		} else {
			MyAV.popupWindow.setHeight((int)(MyAV.screenHeight * 0.7));			
			MyAV.popupWindow.setWidth((int)(MyAV.screenWidth*.3));			            	
		}

		MyAV.popupWindow.setContentView(svgsvg);
		ILlayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		// Anchored to the activity's R.id.main view and centred on screen with no offset.
		View layout = activity.findViewById(R.id.main);
		MyAV.popupWindow.showAtLocation(layout,  Gravity.CENTER, 0, 0); 
		MyAV.popupWindow.setOnDismissListener(new PopupDismissListener());

	}
}
