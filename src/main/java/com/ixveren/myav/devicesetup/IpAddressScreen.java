/*
 * Replaces the activity's main layout with a vertical form for entering a device's IP address,
 * headed by the make and model passed in. Before building, it increments MyAV.menuDepth and sets
 * MyAV.authDialogState to 1. It then stacks these views top to bottom: a back-button row, the
 * header, help text, four numeric fields, a Connect button and an empty response line. The first
 * three fields are prefilled from the first three dot-separated parts of MyAV.localIp, and the
 * fourth is left for the user. All sizes are fractions of MyAV.screenHeight and MyAV.screenWidth,
 * with smaller fractions when MyAV.density2 is below 1.
 */
package com.ixveren.myav.devicesetup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.buttons.listeners.ButtonActionHandler;
import com.ixveren.myav.lighting.widget.ButtonBuilder;
import com.ixveren.myav_harman_trial.R;

public class IpAddressScreen{
	public IpAddressScreen()
	{}
	/**
	 * Precondition: the activity must hold a RelativeLayout with id R.id.main. MyAV.localIp must
	 * split into at least three dot-separated parts, because indexes 0 to 2 of that split are read
	 * directly.
	 */
	public void showIpAddressEntry(Activity activity,Context context,String modelName,String makeName)
	{
		MyAV.menuDepth++;
		int maxHeight = MyAV.screenHeight;
		if(MyAV.density2 < 1.5){
			maxHeight = MyAV.screenHeight;
		}
		if(MyAV.density2 < 1.0){
			maxHeight = MyAV.screenHeight;
		}
		MyAV.authDialogState=1;
		RelativeLayout mainLayout = (RelativeLayout)activity.findViewById(R.id.main);
		// Clearing every child first means this form replaces the screen that was showing rather
		// than drawing over it.
		mainLayout.removeAllViewsInLayout();
		LinearLayout make = new LinearLayout(context);
		make.setId(50056);
		
		make.setLayoutParams(new TableRow.LayoutParams(MyAV.screenWidth,MyAV.screenHeight));
		make.setBackgroundColor(0xFF727272); 
		LinearLayout makeTable = new LinearLayout(context);
		makeTable.setOrientation(LinearLayout.HORIZONTAL);
		// Example: on a screen 1280px high, buttonHeight is 0.08 × 1280 = 102px, or 0.06 × 1280 =
		// 76px when density2 is below 1.
		int buttonHeight=(int) (MyAV.screenHeight * 0.08);
		if(MyAV.density2 < 1){
			buttonHeight=(int) (MyAV.screenHeight * 0.06);
		}
		makeTable.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,buttonHeight));
		int marginPx=(int) (MyAV.screenHeight * 0.005); 
		LinearLayout topRowItem1a=new LinearLayout(context);
		LinearLayout topRowItem1=new LinearLayout(context);
		topRowItem1.setOrientation(LinearLayout.VERTICAL);
		ButtonBuilder topButton1=new ButtonBuilder();
		ButtonActionHandler b1=new ButtonActionHandler();
		// The back button uses ButtonActionHandler's clickListener with the "MENUBACK" string, the
		// same pairing MakeSelectScreen uses for its back button.
		topButton1.addButton(context,b1.clickListener,topRowItem1,buttonHeight,"back",null,"MENUBACK","999",Color.BLACK,0xFFB4ACAC,Color.BLACK,255,(int)(buttonHeight * 0.45),marginPx,"",0.55);
		makeTable.addView(topRowItem1);
		make.addView(makeTable);
		// Setting the orientation after the first child was added still takes effect, because a
		// LinearLayout applies its orientation when it measures and lays out.
		make.setOrientation(LinearLayout.VERTICAL);
		int textSize=(int)(MyAV.screenHeight*0.045);
		TextView headerTxt = new TextView(context);
		String make2 = makeName+" "+modelName;
		headerTxt.setText(make2);
		headerTxt.setTextColor(Color.WHITE);
		headerTxt.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
		headerTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		headerTxt.setGravity(Gravity.CENTER_HORIZONTAL);
		make.addView(headerTxt);
		LinearLayout titleText3 = new LinearLayout(context);
		TextView titleText4 = new TextView(context);
		String help = "Please look in the setup menu for the unit you want to connect to and set a static IP address in its menu\n Then enter that IP address here, this must be set to a static IP rather than via DHCP, DHCP must be off.\n If DHCP is left 'on' MyAV might not be able to find your device after it is powered off";
		titleText4.setText(help);
		titleText4.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
		titleText4.setTextColor(Color.WHITE);
		// This smaller textSize is reused later for the "IP " label and the response line, so
		// changing it changes all three.
		textSize = (int)(MyAV.screenHeight*0.03);
		if(MyAV.density2 < 1.0){
			textSize = (int)(MyAV.screenHeight*0.023);
		}
		titleText4.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		titleText3.setGravity(Gravity.CENTER_HORIZONTAL);
		titleText3.addView(titleText4);
		make.addView(titleText3);

		String localIp = MyAV.localIp;
		// split takes a regular expression, so the dot must be escaped. An unescaped "." would
		// match every character and leave an empty array.
		String[] localIpBits = localIp.split("\\.");
		LinearLayout addViewHolder = new LinearLayout(context);
		addViewHolder.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView addEntry=new TextView(context);
		addEntry.setText("IP ");
		addEntry.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
		addEntry.setTextColor(Color.BLACK);
		addEntry.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		addViewHolder.addView(addEntry);
		// Each field is 15% of the screen width, for example 108px on a 720px-wide screen, so the
		// four fields fill 60% of the row beside the label.
		int etwidth = (int)(MyAV.screenWidth*0.15);
		EditText ipAddPt1=new EditText(context);
		ipAddPt1.setWidth(etwidth);
		ipAddPt1.setText(localIpBits[0]);
		ipAddPt1.setInputType(InputType.TYPE_CLASS_NUMBER);
		ipAddPt1.setFocusable(true);
		// Ids 60001 to 60004 are chained with setNextFocusDownId so that moving focus down goes
		// from one octet to the next. Each field also carries an IPADDPT tag with its position.
		ipAddPt1.setId(60001);
		ipAddPt1.setNextFocusDownId(60002);
		ipAddPt1.setTag("IPADDPT1");
		addViewHolder.addView(ipAddPt1);
		EditText ipAddPt2=new EditText(context);
		ipAddPt2.setWidth(etwidth);
		ipAddPt2.setText(localIpBits[1]);
		ipAddPt2.setInputType(InputType.TYPE_CLASS_NUMBER);
		ipAddPt2.setFocusable(true);
		ipAddPt2.setId(60002);
		ipAddPt2.setNextFocusDownId(60003);
		ipAddPt2.setTag("IPADDPT2");
		addViewHolder.addView(ipAddPt2);
		EditText ipAddPt3=new EditText(context);
		ipAddPt3.setWidth(etwidth);
		ipAddPt3.setText(localIpBits[2]);
		ipAddPt3.setInputType(InputType.TYPE_CLASS_NUMBER);
		ipAddPt3.setFocusable(true);
		ipAddPt3.setId(60003);
		ipAddPt3.setNextFocusDownId(60004);
		ipAddPt3.setTag("IPADDPT3");
		addViewHolder.addView(ipAddPt3);
		// The fourth octet gets no prefilled text and no next-focus id, which ends the focus
		// chain.
		EditText ipAddPt4=new EditText(context);
		ipAddPt4.setWidth(etwidth);
		ipAddPt4.setInputType(InputType.TYPE_CLASS_NUMBER);
		ipAddPt4.setFocusable(true);
		ipAddPt4.setId(60004);
		ipAddPt4.setTag("IPADDPT4");
		addViewHolder.addView(ipAddPt4);
		make.addView(addViewHolder);
		int width=MyAV.screenWidth;
		int height=MyAV.screenHeight;
		int connectPageMargin=(int) (MyAV.screenHeight * 0.015);
		// The Connect button is 19% of the screen height, for example 243px when the screen is
		// 1280px high.
		int connectButtonHeight=(int) (MyAV.screenHeight * 0.19);
		LinearLayout connect2 =new LinearLayout(context);
		connect2.setOrientation(LinearLayout.VERTICAL);
		ButtonBuilder button3=new ButtonBuilder();
		DeviceSetupListener b3=new DeviceSetupListener();
		// The Connect button's DeviceSetupListener gets a string of the form CONNECT%%make%%model,
		// for example CONNECT%%MakeA%%ModelB, which ties the press to the make and model shown in
		// the header.
		button3.addButton(context, b3, connect2, connectButtonHeight, null, "Connect", "999", "CONNECT"+"%%"+makeName+"%%"+modelName, Color.BLACK, 0xFFB4ACAC, Color.WHITE,255, (int)(connectButtonHeight * 0.45), connectPageMargin, null,0.55);
		connect2.setGravity(Gravity.CENTER_HORIZONTAL);
		make.addView(connect2);
		TextView responseTxt = new TextView(context);
		responseTxt.setText("");
		responseTxt.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
		responseTxt.setGravity(Gravity.CENTER_HORIZONTAL);
		// The response line starts empty and has id 60009, so it can be looked up by that id once
		// it is on screen.
		responseTxt.setId(60009);
		responseTxt.setTextColor(Color.BLACK);
		responseTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		make.addView(responseTxt); 
		// The finished tree is attached to mainLayout in one step, after all of its children are
		// in place.
		mainLayout.addView(make);		
	}

}
