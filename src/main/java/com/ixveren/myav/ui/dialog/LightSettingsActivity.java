/*
 * Builds and shows a popup for one entry of AppState.deviceList, offering group radio buttons,
 * profile radio buttons when more than one profile exists, and a shortcut-bar checkbox. Each
 * control writes its choice straight into that entry's string list (index 14 group, 13 profile, 15
 * shortcut), so the shared list changes at once, not when the popup closes. Closing the popup, by
 * an outside touch through dismissListener or by the X button, runs LightTableSync with
 * "lightingsettings" and recreates the activity. showLightSettings must run first, because it sets
 * the context, activity and popup that addMenuButton and the listeners read.
 */
package com.ixveren.myav.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.lighting.widget.CircleLabelView;
import com.ixveren.myav.settings.LightTableSync;
import com.ixveren.myav_harman_trial.R;

import java.util.List;

public class LightSettingsActivity extends Activity{

	/**
	 * Set by showLightSettings before addMenuButton is called, since addMenuButton builds its
	 * views from this field rather than from a parameter.
	 */
	Context context;
	/**
	 * Stored group or profile value meaning nothing is chosen; when it is stored, no radio button
	 * starts checked.
	 */
	int unsetValue=999;
	public Activity activity;
	/**
	 * Null until showLightSettings runs; the close branch of clickListener dereferences it.
	 */
	public PopupWindow popup;

	//Dismiss listener
	public PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

		// Runs when the popup closes by any route other than the X button, which clears this
		// listener first. It syncs the edited list, marks the activity ready and recreates it so
		// the screen is rebuilt with the new group, profile and shortcut values.
		@Override
		public void onDismiss() {

			new LightTableSync(activity,"lightingsettings",true);
			MyAV.activityReady=true;
			activity.recreate();

		}
	};

	public void showLightSettings(final Activity activity,int selected,Context context, final int index){

		// The entry is read by position: 4 is the name, 3 the brand, 13 the profile, 14 the group
		// and 15 the shortcut flag. parseInt throws if 13 or 14 is not numeric, while parseBoolean
		// yields false for anything other than "true" in any case.
		List<String> lightInfo=AppState.deviceList.get(index);

		String lightName=lightInfo.get(4);
		String lightBrand=lightInfo.get(3);
		int profileC=Integer.parseInt(lightInfo.get(13));
		int groupC=Integer.parseInt(lightInfo.get(14));
		boolean showOnShortcut=Boolean.parseBoolean(lightInfo.get(15));
		this.context=context;
		this.activity=activity;

		int popupHeight=MyAV.screenHeight;
		int popupWidth=MyAV.screenWidth;
		int settingHeight=MyAV.screenHeight;

		// Shrinks the height used for row-label text on low-density screens: below 1 it halves,
		// below 1.5 it takes 0.8, otherwise the full height. With screenHeight 1000 and density2
		// 1.2, settingHeight is 800 and the "Group " label is 26 px.
		if (MyAV.density2 < 1) {


			settingHeight = (int) (settingHeight * 0.5) ;
		}else if (MyAV.density2 < 1.5) {
			settingHeight = (int) (settingHeight * 0.8);
		}
		// The close button is 8% of screen height (6% below density 1) and its label 45% of that,
		// so a 1000 px screen gives an 80 px button with a 36 px label.
		int closeBButton=(int) (MyAV.screenHeight * 0.08);
		if (MyAV.density2 < 1) 
			closeBButton=(int) (MyAV.screenHeight * 0.06);	
		int margin=(int) (MyAV.screenHeight * 0.005);

		int closeBSize=(int) (closeBButton*0.45);
		double scale1=0.55;

		LinearLayout clayout=new LinearLayout(context);
		clayout.setOrientation(LinearLayout.VERTICAL);
		clayout.setBackgroundColor(-2171684);
		clayout.setId(50051);
		clayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		clayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		LinearLayout mainContainer = new LinearLayout(context);
		mainContainer.setGravity(Gravity.CENTER);
		mainContainer.setOrientation(LinearLayout.VERTICAL);
		clayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout holderLayout=new LinearLayout(context);
		holderLayout.setOrientation(LinearLayout.HORIZONTAL);


		LinearLayout titleHolder=new LinearLayout(context);
		TextView titleText=new TextView(context);
		titleText.setText("Settings for "+lightName+"\n"+lightBrand);

		titleText.setTextColor(Color.BLACK);
		titleText.setTypeface(MyAV.customTypeface,Typeface.NORMAL);
		titleText.setGravity(Gravity.CENTER_HORIZONTAL);
		if (MyAV.density2 < 1) 
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight*0.019));
		else 
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight*0.029));

		titleHolder.setGravity(Gravity.CENTER_HORIZONTAL);
		titleHolder.addView(titleText);
		holderLayout.addView(titleHolder);


		LinearLayout closeBLayout=new LinearLayout(context);
		closeBLayout.setOrientation(LinearLayout.VERTICAL);
		// Arguments map positionally onto addMenuButton's parameters; the tag "AVHOME" is what
		// routes a click on this button to the close branch of clickListener.
		addMenuButton(clickListener, closeBLayout,closeBButton,null, "X", "AVHOME", "999", -1, -4936532, Color.BLACK, 255, closeBSize, margin, "", scale1);

		closeBLayout.setGravity(Gravity.RIGHT);
		holderLayout.addView(closeBLayout);	

		holderLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mainContainer.addView(holderLayout);  


		HorizontalScrollView hScrollView=new HorizontalScrollView(context);
		RadioGroup rg=new RadioGroup(context);
		rg.setOrientation(RadioGroup.HORIZONTAL);

		TextView textView=new TextView(context);
		textView.setText("Group ");
		textView.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(settingHeight*0.033));
		rg.addView(textView);
		RadioButton radioButton=new RadioButton(context);

		// Six buttons tagged GROUP-0 to GROUP-5, the first shown as "None". The content
		// description carries the device index so clickListener knows which entry to change.
		for (int i=0;i<6;i++){
			radioButton=new RadioButton(context);
			if (i==0) radioButton.setText("None");
			else radioButton.setText(""+i);				
			radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight*0.028));
			radioButton.setTag("GROUP-"+i);
			radioButton.setContentDescription(""+index);
			radioButton.setOnClickListener(clickListener);
			radioButton.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
			radioButton.setTextColor(Color.BLACK);
			
			rg.addView(radioButton);
			// Only the button whose number equals the stored group starts checked; if none
			// matches, none is checked.
			if (i==groupC&&groupC!=unsetValue){
				radioButton.setChecked(true);
			}else{
				radioButton.setChecked(false);
			}
			
		}

		hScrollView.addView(rg);	
		mainContainer.addView(hScrollView);

		TextView gDhelpText=new TextView(context);
		gDhelpText.setText("Group lights together (within this profile)");
		gDhelpText.setTextColor(Color.BLACK);
		gDhelpText.setTypeface(MyAV.customTypeface, Typeface.ITALIC);
		gDhelpText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight*0.02));
		gDhelpText.setGravity(Gravity.CENTER_HORIZONTAL);
		mainContainer.addView(gDhelpText);


		int numberPofiles = MyAV.profileList.size();
		// Profile buttons start at 1, so profile 0 is never offered. With three profiles, two
		// buttons appear, labelled with the names at positions 1 and 2 followed by "(1)" and
		// "(2)".
		if (numberPofiles >1){

			HorizontalScrollView hScrollView1=new HorizontalScrollView(context);
			RadioGroup rg1=new RadioGroup(context);
			rg1.setOrientation(RadioGroup.HORIZONTAL);

			TextView textView1=new TextView(context);
			textView1.setText("Profile ");
			textView1.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
			textView1.setTextColor(Color.BLACK);
			textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(settingHeight*0.033));
			rg1.addView(textView1);
			RadioButton radioButton1=new RadioButton(context);
			for (int i=1;i<numberPofiles;i++){
				radioButton1=new RadioButton(context);				
				radioButton1.setText(MyAV.profileList.get(i)+"("+i+")");
				radioButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight*0.028));
				radioButton1.setTag("PROFILE-"+i);
				radioButton1.setContentDescription(""+index);
				radioButton1.setOnClickListener(clickListener);
				radioButton1.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
				radioButton1.setTextColor(Color.BLACK);

				rg1.addView(radioButton1);
				if (i==profileC&&profileC!=unsetValue){
					radioButton1.setChecked(true);
				}else{
					radioButton1.setChecked(false);					
				}
				
			}

			hScrollView1.addView(rg1);	
			mainContainer.addView(hScrollView1);	


			TextView pDhelpText=new TextView(context);
			pDhelpText.setText("Assign this light to a specfic profile, it will no longer appear in this profile");
			pDhelpText.setTextColor(Color.BLACK);
			pDhelpText.setTypeface(MyAV.customTypeface, Typeface.ITALIC);
			pDhelpText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight*0.02));
			pDhelpText.setGravity(Gravity.CENTER_HORIZONTAL);
			mainContainer.addView(pDhelpText);

		}

		CheckBox scBox= new CheckBox(context);
		if (showOnShortcut) scBox.setChecked(true);
		else scBox.setChecked(false);

		// Reads the entry again from the shared list at click time and writes "true" or "false" at
		// index 15.
		scBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				List<String> lightInfo=AppState.deviceList.get(index);
				if (isChecked){
					lightInfo.set(15, "true");					
				}else{
					lightInfo.set(15, "false");	
				}
				AppState.deviceList.set(index, lightInfo);

			}
		});

		scBox.setText("Add to shortcut bar");
		scBox.setTextColor(Color.BLACK);

		scBox.setTypeface(MyAV.customTypeface,	Typeface.NORMAL);	
		scBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(settingHeight*0.025));

		TextView sChelpText=new TextView(context);
		sChelpText.setText("Adds on/off button to the shortcut bar, long click on bulb to dim");
		sChelpText.setTextColor(Color.BLACK);
		sChelpText.setTypeface(MyAV.customTypeface, Typeface.ITALIC);
		sChelpText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight*0.02));
		sChelpText.setGravity(Gravity.CENTER_HORIZONTAL);
		
		mainContainer.addView(scBox);	
		mainContainer.addView(sChelpText);	

		clayout.addView(mainContainer);


		popup = new PopupWindow(this.activity);
		popup.setOutsideTouchable(true);
		popup.setTouchable(true);

		// Below density 1 the popup takes 90% of the width and 70% of the height; otherwise 30% by
		// 60%, so a 1920 by 1080 screen gives 576 by 648 px.
		if (MyAV.density2 < 1){
			popup.setWidth((int)(popupWidth*0.9));
			popup.setHeight((int)(popupHeight*0.7));
		}else{
			popup.setHeight((int)(popupHeight*0.6));
			popup.setWidth((int)(popupWidth*0.3));
		}

		popup.setContentView(clayout);
		clayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// Anchored to the view with id main in the passed activity, which must already be laid out
		// for the popup to show.
		popup.showAtLocation((View) activity.findViewById(R.id.main), Gravity.CENTER, 0, 0);
		popup.setOnDismissListener(dismissListener);


	}

	/**
	 * Builds a square width-by-width RelativeLayout holding a CircleLabelView of radius width/2,
	 * with an icon taken from the bitmap cache only when iconName is not null. With a listener it
	 * gets both click handling and the press-dimming touchListener; without one it stays fully
	 * opaque and inert.
	 */
	public void addMenuButton(View.OnClickListener listener,LinearLayout layout,int width,String iconName,String label,String tag,String contentDesc,int circleColor,int strokeWidth,int labelColor,int strokeColor,int labelSize,int strokeHeight,String buttonType,double scale){
		RelativeLayout resultLayout = new RelativeLayout(context);

		Bitmap icon1=null;
		if (iconName!=null)icon1=MyAV.getCachedBitmap(iconName, MyAV.baseUrl+"images/"+iconName+".png");
		TableRow.LayoutParams params2=new TableRow.LayoutParams(width,width);

		//layout
		resultLayout.setLayoutParams(params2);

		//circleview
		CircleLabelView circleLabelView=new CircleLabelView(context, (width/2), strokeColor, strokeWidth, circleColor, labelSize, strokeHeight, label,labelColor, MyAV.customTypeface, icon1, buttonType, scale);


		resultLayout.addView(circleLabelView);
		RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		resultLayout.setTag(tag);
		resultLayout.setContentDescription(contentDesc);
		resultLayout.setLayoutParams(new TableRow.LayoutParams(width,width));

		if (listener!=null){	
			resultLayout.setOnClickListener(listener);
			resultLayout.setOnTouchListener(touchListener);
		}else{
			resultLayout.setAlpha(1f);
		}
		resultLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(resultLayout);
	}


	/**
	 * Dispatches on the view's tag. Because the tag prefixes differ, each click matches at most
	 * one branch.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			final String tag = (String) v.getTag();

			if (tag != null) {
				// A tag like "GROUP-3" splits to "3", which is stored as a string at index 14 of
				// the entry whose index is parsed from the content description.
				if (tag.contains("GROUP-")){
					String tags[]=tag.split("-");
					List<String> lightInfo=AppState.deviceList.get(Integer.parseInt(v.getContentDescription()+""));
					lightInfo.set(14, tags[1]);
					AppState.deviceList.set(Integer.parseInt(v.getContentDescription()+""), lightInfo);
					
				}
				
				// Same as the group case, but the number goes to index 13, the profile slot.
				if (tag.contains("PROFILE-")){
					String tags[]=tag.split("-");

					List<String> lightInfo=AppState.deviceList.get(Integer.parseInt(v.getContentDescription()+""));
					lightInfo.set(13, tags[1]);
					AppState.deviceList.set(Integer.parseInt(v.getContentDescription()+""), lightInfo);
					
				}

				//close button
				if (tag.equals("AVHOME")) {
					// The close button closes the popup without its dismiss listener, then does the
					// same sync and recreate itself.
					popup.setOnDismissListener(null);
					popup.dismiss();
					new LightTableSync(activity,"lightingsettings",true);
					MyAV.activityReady=true;
					activity.recreate();
				}

				// Sends a back key down and then up, so the activity sees a complete key press.
				if (tag.equals("MENUBACK")) {		
					KeyEvent ev = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
					activity.dispatchKeyEvent(ev);	
					KeyEvent ev1 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
					activity.dispatchKeyEvent(ev1);							
				}
			}
		}
	};
	/**
	 * Dims a tagged view to half opacity while pressed and restores it on release or cancel.
	 * Returning false leaves the event unconsumed, so the click listener still fires.
	 */
	public View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			String tag = (String) v.getTag();

			if (tag != null) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setAlpha(0.5f);
					break;
				case MotionEvent.ACTION_UP:
					v.setAlpha(1f);
					break;
				case MotionEvent.ACTION_CANCEL:
					v.setAlpha(1f);
					break;
				}
			}
			return false;
		}
	};
}
