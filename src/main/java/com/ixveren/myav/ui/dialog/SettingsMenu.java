/*
 * Replaces the main layout with a settings screen made of a menu strip of buttons and a scrollable
 * content pane with id 50050. The strip holds a back button plus Display, General, Room profiles
 * and About buttons, with a device settings button first when deviceIndex is below 999. Each menu
 * button gets a consecutive id from 50440 and an ItemClickListener, with its option tag and the
 * device index as content description. Layout switches between a side column and a top strip based
 * on MyAV.density2. SettingsPanelBuilder then fills the pane for the requested option, defaulting
 * to the device or general panel.
 */
package com.ixveren.myav.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.crypto.DialogsLoader;
import com.ixveren.myav.buttons.listeners.ButtonActionHandler;
import com.ixveren.myav.buttons.listeners.ItemClickListener;
import com.ixveren.myav.lighting.widget.ButtonBuilder;
import com.ixveren.myav_harman_trial.R;

public class SettingsMenu{
	public void showSettingsMenu(final Activity activity, Context context, int deviceIndex, String selectedOption){
		// get screen dimensions
		int screenHeight = MyAV.screenHeight;

		if(MyAV.density2<1.5){
			int stripeHeight = MyAV.screenHeight;
		}
		// Marks a menu as open and deepens the menu level, as the other dialogs do.
		MyAV.menuOpen=1;
		MyAV.menuDepth++;
		RelativeLayout mainLayout = activity.findViewById(R.id.main);
		mainLayout.removeAllViewsInLayout();
		
		// Menu and pane sit side by side when density2 exceeds 1, and are stacked otherwise.
		LinearLayout ll3=new LinearLayout(context); 
		if(MyAV.density2>1){
			ll3.setOrientation(LinearLayout.HORIZONTAL);
		}else{
			ll3.setOrientation(LinearLayout.VERTICAL);
		}
		ll3.setBackgroundColor(0xffDEDCDC);
		ll3.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mainLayout.addView(ll3);

		ScrollView sv=new ScrollView(context);
		HorizontalScrollView hsv=new HorizontalScrollView(context);
		LinearLayout lls2=new LinearLayout(context);
		// Below density 1 the menu is a horizontal strip 15% of screen height inside a
		// HorizontalScrollView; otherwise it is a column 15% of screen width inside a ScrollView.
		if(MyAV.density2<1){
			sv.setScrollbarFadingEnabled(false);
			lls2.setOrientation(LinearLayout.HORIZONTAL);
			lls2.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, (int)(MyAV.screenHeight*0.15)));   
		}else{
			lls2.setOrientation(LinearLayout.VERTICAL);
			hsv.setScrollbarFadingEnabled(false);
			lls2.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth*0.15),MyAV.screenHeight));
		}
		lls2.setBackgroundColor(0xff727172);
		
		int menuButtonWidth = (int)(MyAV.screenHeight*0.08);
		if(MyAV.density2<1){ // LOW DPI 
			menuButtonWidth = (int)(MyAV.screenHeight*0.06);
		}
		int hh = (int)(MyAV.screenHeight*0.005);
		LinearLayout qq = new LinearLayout(context);
		qq.setOrientation(LinearLayout.VERTICAL);
		ButtonBuilder buttonBuilder = new ButtonBuilder();
		// The back button is tagged AVHOME and handled by ButtonActionHandler rather than
		// ItemClickListener.
		buttonBuilder.addButton(context,new ButtonActionHandler().clickListener,qq, menuButtonWidth,"back",null,"AVHOME",""+deviceIndex,0xFF000000,0xffB4ACAC,0xff000000,0xFF,(int)(menuButtonWidth*0.45),hh,"", 0.55);
		lls2.addView(qq);

		int menuorigid=50440;
		// Menu buttons are 16% of screen height, or 18% of screen width on low DPI; text size is
		// 45% of that, e.g. 1080 px high gives 172 and 77.
		int menuY = (int)(MyAV.screenHeight*0.16);
		if(MyAV.density2<1){ // LOW DPI
			menuY=(int)(MyAV.screenWidth*0.18);
		}
		int menuTXTSIZE = (int)(menuY*0.45);
		int menuIMGPADDING = (int)(MyAV.screenHeight*0.01);
		int menuSetupTextY = (int)(MyAV.screenHeight*0.01);
		int menuAddTextY = (int)(MyAV.screenHeight*0.01);
		String buttonLabel, imageName;
		int settings_counter =0;
		if(deviceIndex<999){
			imageName = "device_bdp";
			// After this chain and the checks below, AVR uses device_avr, TV uses device_tv, BDP,
			// CD and LD use device_bdp, and every other type uses device_set-top-box.
			if(MyAV.deviceTable[deviceIndex][2].equals("BDP")){
				imageName = "device_bdp";
			}else if(MyAV.deviceTable[deviceIndex][2].equals("CD")){
				imageName = "device_bdp";
			}else if(MyAV.deviceTable[deviceIndex][2].equals("LD")){
				imageName = "device_bdp";
			}else{
				imageName = "device_set-top-box";
			}		
			if(MyAV.deviceTable[deviceIndex][2].equals("AVR")){
				imageName = "device_avr";
			}	
			if(MyAV.deviceTable[deviceIndex][2].equals("TV")){
				imageName = "device_tv";
			}
			if(MyAV.deviceTable[deviceIndex][2].equals("SAT")){
				imageName = "device_set-top-box";
			}else if(MyAV.deviceTable[deviceIndex][2].equals("CABLE")){
				imageName = "device_set-top-box";
			}else if(MyAV.deviceTable[deviceIndex][2].equals("IPTV")){
				imageName = "device_set-top-box";
			}
			// The label is the device type followed by the looked-up "dialog_settings" text.
			buttonLabel = MyAV.deviceTable[deviceIndex][2]+" "+new DialogsLoader().lookupText("dialog_settings");	
			qq = new LinearLayout(context);
			qq.setOrientation(LinearLayout.VERTICAL);
			buttonBuilder = new ButtonBuilder();
			buttonBuilder.addButton(context,new ItemClickListener(), qq, menuY,imageName,null,"DEVICE",""+deviceIndex,0xFF000080,0xffB4ACAC,0xff000000,0xFF,menuTXTSIZE,menuIMGPADDING,buttonLabel, 0.55);
			qq.setId(menuorigid);
			// Ids run consecutively. With a device, DEVICE gets 50440, DISPLAY 50441, GENERAL
			// 50442, PROFILES 50443 and ABOUT 50444; without one, each shifts down by one,
			// starting with DISPLAY at 50440.
			menuorigid=50440+1;
			qq.setGravity(Gravity.CENTER_HORIZONTAL);
			lls2.addView(qq);
		}
		buttonLabel = new DialogsLoader().lookupText("button_display_settings");
		imageName = "screen_settings";
		qq = new LinearLayout(context);
		qq.setOrientation(LinearLayout.VERTICAL);
		buttonBuilder = new ButtonBuilder();
		buttonBuilder.addButton(context,new ItemClickListener(), qq, menuY,imageName,null,"DISPLAY",""+deviceIndex,0xFF000080,0xffB4ACAC,0xff000000,0xFF,menuTXTSIZE,menuIMGPADDING, buttonLabel, 0.55);
		qq.setId(menuorigid);
		menuorigid++;
		qq.setGravity(Gravity.CENTER_HORIZONTAL);
		lls2.addView(qq);	
		
		buttonLabel = new DialogsLoader().lookupText("button_general_settings");
		imageName = "setup";
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		buttonBuilder = new ButtonBuilder();
		buttonBuilder.addButton(context,new ItemClickListener(), ll, menuY, imageName,null,"GENERAL", ""+deviceIndex, 0xFF000080, 0xffB4ACAC, 0xff000000, 0xFF, menuTXTSIZE, menuSetupTextY, buttonLabel,0.55);
		ll.setId(menuorigid);
		// settings_counter holds the General button's id (50441) only when deviceIndex is exactly
		// 999; otherwise it stays 0 and is passed that way to buildPanel.
		if(deviceIndex==999){
			settings_counter = menuorigid;
		}
		menuorigid++;
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		lls2.addView(ll);
		
		buttonLabel = new DialogsLoader().lookupText("button_room_profiles");
		imageName = "icon_room_profiles";
		LinearLayout llx = new LinearLayout(context);
		llx.setOrientation(LinearLayout.VERTICAL);
		buttonBuilder = new ButtonBuilder();
		buttonBuilder.addButton(context,new ItemClickListener(), llx, menuY, imageName,null,"PROFILES", ""+deviceIndex, 0xFF000080, 0xffB4ACAC, 0xff000000, 0xFF, menuTXTSIZE, menuAddTextY, buttonLabel,0.55);
		llx.setId(menuorigid);
		menuorigid++;
		llx.setGravity(Gravity.CENTER_HORIZONTAL);
		lls2.addView(llx);		
				
		buttonLabel = new DialogsLoader().lookupText("button_about_myav");
		imageName = "info";
		LinearLayout lly = new LinearLayout(context);
		lly.setOrientation(LinearLayout.VERTICAL);
		buttonBuilder = new ButtonBuilder();
		buttonBuilder.addButton(context,new ItemClickListener(), lly, menuY,imageName,null,"ABOUT", ""+deviceIndex, 0xFF000080, 0xffB4ACAC, 0xff000000, 0xFF, menuTXTSIZE, menuAddTextY, buttonLabel, 0.55);
		lly.setId(menuorigid);
		menuorigid++;
		lly.setGravity(Gravity.CENTER_HORIZONTAL);
		lls2.addView(lly);				
		// Wraps the strip in the scroll view that matches the orientation chosen above.
		if(MyAV.density2<1){
			hsv.addView(lls2);
			ll3.addView(hsv);
		}else{
			sv.addView(lls2);
			ll3.addView(sv);
		}
	
		LinearLayout ll4=new LinearLayout(context); 
		ll4.setOrientation(LinearLayout.VERTICAL);
		// Id 50050 marks the content pane; it fills the full width on low DPI and 85% of it
		// otherwise, beside the 15% menu.
		ll4.setId(50050); 
		ScrollView sv2=new ScrollView(context);
		sv2.setBackgroundColor(0xff9e9b8c);
		if(MyAV.density2<1){
			ll4.setLayoutParams(new TableRow.LayoutParams(MyAV.screenWidth,MyAV.screenHeight));
		}else{
			ll4.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth*0.85),MyAV.screenHeight));
		}
		ll4.setBackgroundColor(0xff9e9b8c);
		sv2.setLayoutParams(new TableRow.LayoutParams(MyAV.screenWidth,MyAV.screenHeight));
		sv2.addView(ll4);
		ll3.addView(sv2);

		String optionReq=selectedOption;
		// A null option opens the DEVICE panel when a device row is given and GENERAL otherwise;
		// the resolved option is then passed to SettingsPanelBuilder.buildPanel.
		if(selectedOption==null){ // default menu
			if(deviceIndex<999){
				optionReq = "DEVICE"; // default device menu
			}else{
				optionReq = "GENERAL";
			}			
		}
		// show the chosen menu.

		new SettingsPanelBuilder().buildPanel(activity, context, deviceIndex, optionReq, settings_counter);

	}

}
