/*
 * Builds a horizontal panel of two columns for the active device. The first column has plus and
 * minus buttons that send preampVolCode with UP and DOWN. The second has plus, a "Pre" label and
 * minus, which send preampVolCode with PREUP and PREDOWN. Each button uses height factor 0.25 and
 * width screenWidth * 0.08. The panel goes to the adapter tagged "level" or, with no adapter, into
 * tab3container.
 */
package com.ixveren.myav.remote;

import android.app.Activity;
import android.graphics.Typeface;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.ViewPagerAdapter;
import com.ixveren.myav.ui2.ButtonLayoutBuilder;

public class PreVolumePanel {

	public void buildPreVolumePanel(Activity activity, Context context, LinearLayout tab3container, int activeDevice, String preampVolCode, String deviceName, ViewPagerAdapter adapter, int fontColor, int cellColor) {

		TableLayout tl2 = new TableLayout(context);

		// Below density 1.0 every button width is scaled by 2.5; for example, screenWidth 800
		// gives 800 * 0.08 * 2.5 = 160 in place of 64.
		float rot90WidthModifier=1;
		if (MyAV.density2 < 1.0 ) {
			rot90WidthModifier = 2.5f;
		}

		LinearLayout ll2 = new LinearLayout(context);
		ll2.setGravity(Gravity.CENTER);
		ll2.setOrientation(LinearLayout.HORIZONTAL);

		TableRow tr = new TableRow(context);
		tr.setGravity(Gravity.CENTER);
		
		ButtonLayoutBuilder buttonLayoutBuilder = new ButtonLayoutBuilder();
		// Command names are built by appending to preampVolCode, so a code of AMP yields AMPUP
		// here and AMPPREUP in the second column.
		buttonLayoutBuilder.buildButton(activity, context, 0, activeDevice, tr, ("btn_vol"+deviceName), "TEXT:+", preampVolCode+"UP", 0.25D, (MyAV.screenWidth*0.08*rot90WidthModifier), 0.5D, 0D, fontColor, cellColor);
		tl2.addView(tr);
		
		TableRow tr2 = new TableRow(context);
		tr2.setGravity(Gravity.CENTER);
		ButtonLayoutBuilder buttonLayoutBuilder2 = new ButtonLayoutBuilder();
		buttonLayoutBuilder2.buildButton(activity, context, 180, activeDevice, tr2, ("btn_vol"+deviceName), "TEXT:-", preampVolCode+"DOWN", 0.25D, (MyAV.screenWidth*0.08*rot90WidthModifier), 0.5D, 0D, fontColor, cellColor);
		tl2.addView(tr2);
		
		ll2.addView(tl2);
		
		// Preamp level

		TableLayout tl3 = new TableLayout(context);

		TableRow tr3 = new TableRow(context);
		tr3.setGravity(Gravity.CENTER);
		ButtonLayoutBuilder buttonLayoutBuilder3 = new ButtonLayoutBuilder();
		buttonLayoutBuilder3.buildButton(activity, context, 0, activeDevice, tr3, ("btn_vol"+deviceName), "TEXT:+", preampVolCode+"PREUP", 0.25D, (MyAV.screenWidth*0.08*rot90WidthModifier), 0.5D, 0D, fontColor, cellColor);
		tl3.addView(tr3);
		
		TableRow tr4 = new TableRow(context);
		TextView tv1 = new TextView(context);
		tv1.setText("Pre");
		tv1.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
		tv1.setTextColor(0xffffffff);
		tv1.setGravity(Gravity.CENTER);
		// The label is sized in pixels from screen height: 3.8% above density 1.0, else 2.8%. On a
		// 1920 screen that gives 72 or 53 px.
		if (MyAV.density2 > 1.0) {
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight*0.038));
		} else {
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight*0.028));
		}
		tr4.addView(tv1);
		tl3.addView(tr4);

		TableRow tr5 = new TableRow(context);
		tr5.setGravity(Gravity.CENTER);
		ButtonLayoutBuilder buttonLayoutBuilder5 = new ButtonLayoutBuilder();
		buttonLayoutBuilder5.buildButton(activity, context, 180, activeDevice, tr5, ("btn_vol"+deviceName), "TEXT:-", preampVolCode+"PREDOWN", 0.25D, (MyAV.screenWidth*0.08*rot90WidthModifier), 0.5D, 0D, fontColor, cellColor);
		tl3.addView(tr5);

		ll2.addView(tl3);
		
		// The adapter path tags the row "level"; the container path adds it untagged.
		if (adapter != null) {
			ll2.setTag("level");
			adapter.addView(ll2);
		} else {
			tab3container.addView(ll2);
		}	
		
	}
}
