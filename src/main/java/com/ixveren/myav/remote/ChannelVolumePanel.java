/*
 * Builds a horizontal panel for the active device: a column with volume up, an optional level
 * readout, volume down and mute, and, when tLog is true, a second column with channel up, a "Ch"
 * label and channel down. Sizes come from the shared MyAV screen size and density fields. Each
 * button is made by ButtonLayoutBuilder with a command name such as TVVOLUP. The finished row goes
 * either to the given adapter, tagged "level", or straight into tab2container.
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

public class ChannelVolumePanel {

	public void buildChannelVolumePanel(Activity activity, Context context, LinearLayout tab2container, int activeDevice, String deviceName, ViewPagerAdapter adapter, boolean tLog, int fontColor) {

		TableLayout tl2 = new TableLayout(context);

		LinearLayout ll2 = new LinearLayout(context);
		ll2.setGravity(Gravity.CENTER);
		ll2.setOrientation(LinearLayout.HORIZONTAL);
		// Button width is a share of screen width: 6% when density2 is above 1.0, else 8%; for
		// example, screenWidth 1080 at density 2.0 gives 64.8.
		double rot90Width;
		if (MyAV.density2 > 1.0) {
			rot90Width = MyAV.screenWidth*0.06;
		} else {
			rot90Width = MyAV.screenWidth*0.08;
		}
		// Below density 1.0 the width is also multiplied by 2.5, so 1080 * 0.08 * 2.5 = 216.
		float rot90WidthModifier=1;
		if (MyAV.density2 < 1.0 ) {
			rot90WidthModifier = 2.5f;
		}
		
		double rot90HeightModifierD=0.215;
		boolean volumeOSD=false;
		// The readout is shown only when column 33 of the device's row holds TVVOLUME. It is
		// skipped when activeZone is 999 and column 2 equals TV. The null check keeps contains()
		// from failing on an empty entry. With the readout, the plus and minus buttons use a
		// height factor of 0.18 in place of 0.215.
		if (MyAV.activeZone!=999 || !MyAV.deviceTable[activeDevice][2].equals("TV")) {
			if (MyAV.deviceTable[activeDevice][33] != null) {
				if (MyAV.deviceTable[activeDevice][33].contains("TVVOLUME")) {
					volumeOSD=true;
					rot90HeightModifierD=0.18;
		}}}

		TableRow tr = new TableRow(context);
		tr.setGravity(Gravity.CENTER);
		ButtonLayoutBuilder buttonLayoutBuilder = new ButtonLayoutBuilder();
		buttonLayoutBuilder.buildButton(activity, context, 0, activeDevice, tr, ("btn_vol"+deviceName), "TEXT:+", "TVVOLUP", rot90HeightModifierD, rot90Width*rot90WidthModifier, 0.5D, 0D, fontColor, 0);
		tl2.addView(tr);

		if (volumeOSD) {
			TextView tv = new TextView(context);
			tv.setId(50057);
			tv.setTypeface(MyAV.dotMatrixFont, Typeface.NORMAL);
			tv.setTextColor(0xff1ab4f4);
			// Text size is set in pixels from screen height: 1920 * 0.06 gives 115 px, or 1920 *
			// 0.036 gives 69 px below density 1.0.
			int scrsize = (int) (MyAV.screenHeight * 0.06);
			if (MyAV.density2 < 1.0) {
				scrsize = (int) (MyAV.screenHeight * 0.036);
			}

			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scrsize);
			tv.setText("--");
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 0, 0, 5);
			tl2.addView(tv);
		}

		TableRow tr2 = new TableRow(context);
		tr2.setGravity(Gravity.CENTER);
		ButtonLayoutBuilder buttonLayoutBuilder2 = new ButtonLayoutBuilder();
		buttonLayoutBuilder2.buildButton(activity, context, 180, activeDevice, tr2, ("btn_vol"+deviceName), "TEXT:-", "TVVOLDOWN", rot90HeightModifierD, rot90Width*rot90WidthModifier, 0.5D, 0D, fontColor, 0);
		tl2.addView(tr2);

		TableRow tr1 = new TableRow(context);
		tr1.setGravity(Gravity.CENTER);
		ButtonLayoutBuilder buttonLayoutBuilder3 = new ButtonLayoutBuilder();
		buttonLayoutBuilder3.buildButton(activity, context, 0, activeDevice, tr1, ("btn_circle"+deviceName), "icon_mute", "TVMUTE",  0.08D, rot90Width*rot90WidthModifier, 0.5D, 0D, fontColor, 0);
		tl2.addView(tr1);

	
		ll2.addView(tl2);
		
		// With tLog set, a square spacer of 10% of screen height separates the volume column from
		// a channel column. The channel column is built the same way but uses a fixed 0.23 height
		// factor.
		if (tLog) {
		  LinearLayout dummy_ll1 = new LinearLayout(context);
		  dummy_ll1.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenHeight*0.1), (int)(MyAV.screenHeight*0.1)));
		  ll2.addView(dummy_ll1);
		  
		  TableLayout tl3 = new TableLayout(context);
	
		  TableRow tr4 = new TableRow(context);
		  tr4.setGravity(Gravity.CENTER);
		  ButtonLayoutBuilder buttonLayoutBuilder4 = new ButtonLayoutBuilder();
		  buttonLayoutBuilder4.buildButton(activity, context, 0, activeDevice, tr4, ("btn_vol"+deviceName), "TEXT:+", "CHANNELUP", 0.23D, rot90Width*rot90WidthModifier, 0.5D, 0D, fontColor, 0);
		  tl3.addView(tr4);
		  
		  TableRow tr5 = new TableRow(context);
		  tr5.setGravity(Gravity.CENTER);
		  TextView tv1 = new TextView(context);
		  tv1.setText("Ch");
		  tv1.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
		  tv1.setTextColor(0xffffffff);
		  tv1.setGravity(Gravity.CENTER);
		  if (MyAV.density2 > 1.0) {
			  tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight*0.038));
		  } else {
			  tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight*0.028));
		  }
		  tr5.addView(tv1);
		  
		  tl3.addView(tr5);
		  
		  TableRow tr6 = new TableRow(context);
		  tr6.setGravity(Gravity.CENTER);
		  ButtonLayoutBuilder buttonLayoutBuilder5 = new ButtonLayoutBuilder();
		  buttonLayoutBuilder5.buildButton(activity, context, 180, activeDevice, tr6, ("btn_vol"+deviceName), "TEXT:-", "CHANNELDOWN", 0.23D, rot90Width*rot90WidthModifier, 0.5D, 0D, fontColor, 0);
		  tl3.addView(tr6);
		  
		  ll2.addView(tl3);
		}
		
		if (adapter != null) {
			ll2.setTag("level");
			adapter.addView(ll2);
		} else {
			tab2container.addView(ll2);
		}	
		
	}
}
