/*
 * Builds a full-screen background-colour chooser for one device row of MyAV.deviceTable and saves
 * the chosen colour. show replaces the contents of the given layout with a header row (back
 * button, title, close button), a colour picker view, an Update button and a preview box.
 * clickListener acts on the tag of the tapped view: saving the colour to the table and to shared
 * preferences, returning home, or sending a back key press. touchListener gives pressed feedback
 * to the same views. show must run before any click, because it sets the tableIndex, context and
 * activity fields that the handlers and addButton use.
 */
package com.ixveren.myav.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.lighting.widget.CircleLabelView;
import com.ixveren.myav.lighting.widget.LabeledRoundRectView;

public class ColourPicker{
	public Activity activity;
	/**
	 * Row of MyAV.deviceTable being edited; it stays 999 until show sets it, and the save branch
	 * indexes the table with it.
	 */
	int tableIndex=999;
	/**
	 * Set by show; addButton and the save branch both read it, so show's assignment must come
	 * before either of them.
	 */
	Context context;
	public OnClickListener clickListener=new OnClickListener(){
		@Override
		public void onClick(View v){
			String request_tag = (String) v.getTag();
			if (request_tag!=null){
				if (request_tag.equals("CHANGEBACKGROUNDCOLOUR")){ // save the chosen background colour
					// Column 49 is the value that show later passes to Color.parseColor, so
					// whatever is stored here must be a colour string that parseColor accepts.
					MyAV.deviceTable[tableIndex][49] = AppState.deviceAddress;
					//-----------------------------------------------------
					// CHECK IF ITEM IN ARRAY AND ADD IF NEEDED
					String TT = MyAV.deviceTable[tableIndex][1];
					String HW = AppState.deviceAddress;
					// BACKCOL is stored in the "UserInfo" preferences (mode 0, private) as entries
					// of the form value%@name joined by "----", with one entry per device name TT.
					final SharedPreferences pp = context.getSharedPreferences("UserInfo",0);
					String lF = pp.getString("BACKCOL","");
					// look to see if TT found
					if(lF!=null && lF.length()>3){
						// The trailing "----", together with appending "----" to lF, matches whole
						// names only and lets the last entry match too, so the name "A" does not
						// match "%@AB".
						String entryKey = "%@"+TT+"----";
						if(lF!=null && (lF+"----").contains(entryKey)){ // device already in list
							// st1 is the "%@" that ends the old value, and st2 is just
							// after the "----" before it. For "#111%@A----#222%@B" and name B: st1
							// = 15, st2 = 11, and the old value is "#222".
							int st1=(lF+"----").indexOf(entryKey);
							int st2=lF.lastIndexOf("----",st1-1)+4;
							// The first entry has no "----" before it, so lastIndexOf returns -1
							// and st2 becomes 3, which is reset to 0. For "#111%@A----#222%@B" and
							// name A: st1 = 4 and the old value is "#111".
							if(st2<=4){
								st2=0;
							}
							String subvar=lF.substring(st2, st1);						
							// Only the value is replaced and the "%@"+TT tail is kept, so with
							// name B the string becomes "#111%@A----" + HW + "%@B".
							lF = lF.substring(0, st2)+HW+lF.substring(st1);
						}else{
							// A name that is not yet listed is added as a further entry at the
							// end.
							lF+="----"+HW+"%@"+TT;
						}							
					}else{
						lF = HW+"%@"+TT;
					}
					SharedPreferences.Editor edit = pp.edit();
					edit.putString("BACKCOL", lF);
					// commit writes the preferences synchronously before the handler goes on.
					edit.commit();					
				}
				if (request_tag.equals("AVHOME")){
					// Clears the menu depth that show incremented, then recreates the activity so
					// it rebuilds from its top level.
					MyAV.menuDepth=0;
					MyAV.activityReady=true;
					activity.recreate();
				}	
				if (request_tag.equals("MENUBACK")){
					// Sends a down event followed by an up event, so the activity handles it as a
					// complete back key press.
					KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
					activity.dispatchKeyEvent(event);
					KeyEvent event2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
					activity.dispatchKeyEvent(event2);
				}							
			}	
		}
	};
	public OnTouchListener touchListener=new OnTouchListener(){
		 @Override
		 public boolean onTouch(View v, MotionEvent event){
			String request_tag = (String) v.getTag();
			if(request_tag==null){
				return false;
			}
		    switch(event.getAction()){
		        case MotionEvent.ACTION_DOWN:
					v.setAlpha(.5f);
				    break;
				case MotionEvent.ACTION_CANCEL:
					v.setAlpha(1f);
				    break;				    			    			    			   
		        case MotionEvent.ACTION_UP:
					v.setAlpha(1f);
					break;
        	}	
            return false;
        }
    };

	/**
	 * Rebuilds mainLayout as the picker screen for table row deviceIndex and stores a, c and
	 * deviceIndex for the listeners.
	 */
	public void show(Activity a, int deviceNumber,Context c, RelativeLayout mainLayout, int deviceIndex){

		tableIndex=deviceIndex; // save device index in table
		context=c;
		activity=a;
		int screenWidth = MyAV.screenWidth;
		int screenHeight = MyAV.screenHeight;
		double density2 = MyAV.density2;
		double f = 1.5;
		int v=0;
		// v and w are -1, 0 or 1 as density2 is below, equal to or above 1.5 and 1.0 respectively;
		// w < 0 selects the low-DPI sizes below.
		v = (density2<f)?-1:(density2==f?0:1);  
		f = 1.0; 
		double e = 1.0;
		int w=0;
		w = (density2<e)?-1:(density2==e?0:1);  

		// Each call deepens the menu by one; the AVHOME branch resets it to 0.
		MyAV.menuDepth++;
		mainLayout.removeAllViewsInLayout();
		
		LinearLayout ll1=new LinearLayout(c); 
		ll1.setOrientation(LinearLayout.VERTICAL);
		ll1.setId(50051); 
		ll1.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ll1.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		ll1.setBackgroundColor(0xffDEDCDC);

		LinearLayout ll2=new LinearLayout(c);		 		
		ll2.setGravity(Gravity.CENTER);
		ll2.setOrientation(LinearLayout.VERTICAL);

		LinearLayout ll3=new LinearLayout(c); 
		ll3.setOrientation(LinearLayout.HORIZONTAL);
        // The header height is 8% of screen height, or 6% on low DPI. For 1080 px this gives 86 or
        // 64 px, and text size is 45% of it (38 px for 86).
        int buttonWidth=(int)(0.08*screenHeight);
		if(w<0){ // LOW DPI 
			buttonWidth=(int)(0.06*screenHeight);
		}					
		ll3.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, buttonWidth));
		new LinearLayout(c);

		LinearLayout qq = new LinearLayout(context);
		qq.setOrientation(LinearLayout.VERTICAL);
		int hh = (int)(0.005*screenHeight);
		int TXTSIZE = (int)(0.45*buttonWidth);	
		addButton(clickListener,qq, buttonWidth,"back",null,"MENUBACK",""+deviceIndex,0xFFFFFFFF,0xffB4ACAC,0xff000000,0xFF,TXTSIZE,hh, "", 0.55);
		ll3.addView(qq);	

		LinearLayout ll35=new LinearLayout(context);
		// The title takes the width left between the two square buttons, for example 1920 - 2*86 =
		// 1748 px.
		ll35.setLayoutParams(new TableRow.LayoutParams(screenWidth-(buttonWidth*2),buttonWidth));
		TextView tv1 = new TextView(context);
		tv1.setText("Please choose a new background colour for this device");
		tv1.setTextColor(0xFF000000);
		tv1.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
		tv1.setGravity(Gravity.CENTER_HORIZONTAL);
		if(w<0){
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(0.019*screenHeight)); // for smaller screens
		}else{
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(0.029*screenHeight)); // for larger screens 
		}
		ll35.setGravity(Gravity.CENTER_HORIZONTAL);
		ll35.addView(tv1);
		ll3.addView(ll35);

		LinearLayout qq2 = new LinearLayout(context);
		qq2.setOrientation(LinearLayout.VERTICAL);
		addButton(clickListener,qq2, buttonWidth,null,"X","AVHOME","999",0xFFFFFFFF,0xffB4ACAC,0xff000000,0xFF,TXTSIZE,hh, "", 0.55);
		qq2.setGravity(Gravity.RIGHT); 
		ll3.addView(qq2);			
						
		ll1.addView(ll3);		
		
	    int color3=0xFFFFFFFF;
		// A null saved colour leaves white. Color.parseColor throws IllegalArgumentException for a
		// string it cannot parse.
		if(MyAV.deviceTable[tableIndex][49]!=null){ // get any saved colour settings
			color3 = Color.parseColor(MyAV.deviceTable[tableIndex][49]); // set background colour to saved
		}
		int resX = (int)(0.5*screenHeight);
		int resY = (int)(0.5*screenHeight);
		// The picker is a square half the screen height, starts at the saved colour, and is given
		// 50202, which is the id set on the preview box rl2 below.
		ColourPicker2.ColourPickerView Dview=new ColourPicker2.ColourPickerView(a, c, color3,color3, resX,resY,50202,null);
		ll2.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		ll2.addView(Dview);
		ll2.setGravity(Gravity.CENTER);		
		
		LinearLayout qq3 = new LinearLayout(context);
		qq3.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout rl=new RelativeLayout(c);
		resX=(int) (0.2*screenWidth);
		resY=(int) (0.1*screenHeight);

		rl.setLayoutParams(new TableRow.LayoutParams(resX, resY));	
		rl.addView(new LabeledRoundRectView(context, (int)(0.05*resY),255,0xFFFFFFFF,0xFF000000,35,(int)(resX*0.95),(int)(resY*0.95),(int)(0.015*screenHeight), "Update",0xFFFFFFFF,MyAV.customTypeface));
		RelativeLayout.LayoutParams rp1=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);             								
		rl.setOnTouchListener(touchListener);							
	    // This tag routes a click on the Update button to the save branch of clickListener.
	    rl.setTag("CHANGEBACKGROUNDCOLOUR");
	    rl.setContentDescription("0");
		rl.setLayoutParams(new TableRow.LayoutParams(resX, resY));	
		rl.setOnClickListener(clickListener);
		qq3.addView(rl);

		
		RelativeLayout rl2=new RelativeLayout(c);
		rl2.setId(50202);
		// The preview box starts with the same colour as the picker.
		rl2.setBackgroundColor(color3);
		resX=(int) (0.18*screenHeight);
		resY=(int) (0.15*screenHeight);
		rl2.setLayoutParams(new TableRow.LayoutParams(resX, resY));	
	    rl2.setGravity(Gravity.CENTER);		
	    qq3.addView(rl2);
		
		qq3.setGravity(Gravity.CENTER);	
		ll2.addView(qq3);		
		
		ll1.addView(ll2);		
		mainLayout.addView(ll1);
		
	}
	
	/**
	 * Builds one square circular button into Device, tagged buttonTag, with descTag as its content
	 * description. A null buttonAction leaves the button dimmed to 200/255 opacity and without any
	 * listeners.
	 */
	public void addButton(OnClickListener buttonAction,LinearLayout Device, int buttonSize, String buttonIconName, String buttonLabel, String buttonTag, String descTag, int centerColor, int outlineColor,int textColor,int outlineWidth,int textSize,int textPadding, String textSubString, double subTextPadding){
		Bitmap toolBitmap=null;		
		RelativeLayout rl=new RelativeLayout(context);
		if(buttonIconName!=null){
			// The icon is fetched through MyAV's bitmap cache from the images folder under
			// baseUrl.
			toolBitmap=MyAV.getCachedBitmap(buttonIconName,MyAV.baseUrl+"images/"+buttonIconName+".png");
		}

		rl.setLayoutParams(new TableRow.LayoutParams(buttonSize,buttonSize));	
		// A radius of half of buttonSize makes the circle fill the square cell.
		rl.addView(new CircleLabelView(context, (int)(0.5*buttonSize),outlineWidth,outlineColor,centerColor,textSize, textPadding, buttonLabel,textColor,MyAV.customTypeface,toolBitmap,textSubString,subTextPadding));
			
		RelativeLayout.LayoutParams rp1=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rl.setTag(buttonTag);
		rl.setContentDescription(descTag);
		rl.setLayoutParams(new TableRow.LayoutParams(buttonSize, buttonSize)); 
		if (buttonAction!=null){
			rl.setOnClickListener(buttonAction);
			rl.setOnTouchListener(touchListener);
		}else{
			rl.setAlpha(200 / 255f);
		}
    	rl.setGravity(Gravity.CENTER_HORIZONTAL);
		Device.addView(rl); // add ready to display					
	}		
	
}
