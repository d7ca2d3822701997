/*
 * Replaces the main layout with a make picker and, when MyAV.density2 is above 1, a model panel
 * beside it. Like IpAddressScreen, it increments MyAV.menuDepth and sets MyAV.authDialogState to
 * 1. It then builds a header with back and X buttons and an empty scrollable list with id 50053.
 * On screens with density above 1, the title and X button move into the model panel (id 50054),
 * above a scrollable model list with id 50055 that ModelListLoader fills by that id.
 * MakeListLoader.loadMakes runs last, with the type string, after the whole tree is attached.
 */
package com.ixveren.myav.devicesetup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.ui.dialog.MakeListLoader;
import com.ixveren.myav.buttons.listeners.ButtonActionHandler;
import com.ixveren.myav.lighting.widget.ButtonBuilder;
import com.ixveren.myav_harman_trial.R;

public class MakeSelectScreen
{
	public MakeSelectScreen()
	{}
	/**
	 * type is passed unchanged to MakeListLoader.loadMakes at the end.
	 */
	public void showMakeSelect(Activity activity,Context context,String type)
	{
		MyAV.menuDepth++;
		int maxHeight=MyAV.screenHeight;
		if(MyAV.density2 < 1.5){
			maxHeight = MyAV.screenHeight;
		}
		if(MyAV.density2 < 1.0){
			maxHeight = MyAV.screenHeight;
		}
		MyAV.authDialogState=1;
		RelativeLayout mainLayout =(RelativeLayout)activity.findViewById(R.id.main);
		// Clearing all children means this picker replaces the current screen rather than stacking
		// on it.
		mainLayout.removeAllViewsInLayout();
		LinearLayout make=new LinearLayout(context);
		make.setId(50052);

		LinearLayout makeTable=new LinearLayout(context);
		makeTable.setOrientation(LinearLayout.VERTICAL);
		// header cancel & title
		LinearLayout topRow=new LinearLayout(context);
		topRow.setOrientation(LinearLayout.HORIZONTAL);
		
		
		// Example: on a screen 1280px high, buttonHeight is 102px, or 76px when density2 is below
		// 1. Both header rows use this height.
		int buttonHeight=(int) (MyAV.screenHeight * 0.08);
		if(MyAV.density2 < 1){
			buttonHeight=(int) (MyAV.screenHeight * 0.06);
		}
		topRow.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,buttonHeight));
		
		int marginPx=(int) (MyAV.screenHeight * 0.005); 

		
		LinearLayout topRowItem1a=new LinearLayout(context);
		LinearLayout topRowItem1=new LinearLayout(context);
		topRowItem1.setOrientation(LinearLayout.VERTICAL);			

		ButtonBuilder topButton1=new ButtonBuilder();
		ButtonActionHandler b1=new ButtonActionHandler();
		topButton1.addButton(context,b1.clickListener,topRowItem1,buttonHeight,"back",null,"MENUBACK","999",Color.BLACK,0xFFB4ACAC,Color.BLACK,255,(int)(buttonHeight * 0.45),marginPx,"",0.55);

		topRow.addView(topRowItem1);
		LinearLayout topRow2=new LinearLayout(context);
		// The title width leaves room for two header buttons. For example, width 720 and
		// buttonHeight 102 give 720 − 204 = 516px.
		topRow2.setLayoutParams(new TableRow.LayoutParams(MyAV.screenWidth-(buttonHeight*2),buttonHeight));
		// In this branch, the title width also leaves out the 20% make column. For example, width
		// 1920 and buttonHeight 102 give 1920 − 102 − 384 = 1434px.
		if(MyAV.density2 > 1.0){
			// back button keeps its own row above the make list, title and close go to a new row
			makeTable.addView(topRow);
			topRow=new LinearLayout(context);
			topRow.setOrientation(LinearLayout.HORIZONTAL);
			topRow.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,buttonHeight));
			topRow2.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth-buttonHeight-MyAV.screenWidth*0.2),buttonHeight));
		}
		TextView txtHeader =new TextView(context);
		String txt = "Please choose the make (slide down for more)";
		// The longer prompt that mentions the model appears only when the model panel exists
		// (density2 above 1) and MyAV.defaultIndex is 0.
		if(MyAV.defaultIndex == 0 && MyAV.density2 > 1.0){
			txt = "Please choose the make and then the model (slide down for more)";
		}
		txtHeader.setText(txt);
		txtHeader.setTextColor(Color.WHITE);
		txtHeader.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
		txtHeader.setGravity(Gravity.CENTER_HORIZONTAL);
		// Header text is 1.9% of the screen height when density2 is below 1 and 2.9% otherwise,
		// for example 24px or 37px on a 1280px-high screen.
		if(MyAV.density2 < 1){
			txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight*0.019));
		}else{
			txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight*0.029));
		}
		topRow2.setGravity(Gravity.CENTER_HORIZONTAL);
		topRow2.addView(txtHeader);
		topRow.addView(topRow2);
		
		LinearLayout topRowItem2=new LinearLayout(context);
		topRowItem2.setOrientation(LinearLayout.VERTICAL);            
		ButtonBuilder topButton=new ButtonBuilder();
		ButtonActionHandler b2=new ButtonActionHandler();
		// The X button uses the "AVHOME" string with its own ButtonActionHandler.
		topButton.addButton(context, b2.clickListener, topRowItem2, buttonHeight, null, "X", "AVHOME", "999",  Color.WHITE, 0xFFB4ACAC, Color.BLACK,255, (int)(buttonHeight * 0.45), marginPx, "",0.55);
		topRowItem2.setGravity(Gravity.RIGHT);
		topRow.addView(topRowItem2);

		
		// Exactly one place adds topRow for any density: here when density2 is at most 1.0, or to
		// the model panel when it is above 1.0. A density of exactly 1.0 takes this branch.
		if(MyAV.density2 <= 1.0){
			makeTable.addView(topRow); //header cancel & title
		}
		
		ScrollView scroller = new ScrollView(context);
		LinearLayout makeList = new LinearLayout(context);
		makeList.setOrientation(LinearLayout.VERTICAL);
		
		makeTable.setBackgroundColor(0xFF727272);
		makeList.setId(50053);
		// On dense screens the make column is 20% wide and sits beside an 80% model panel.
		// Otherwise the make list spans the full width in a vertical layout.
		if(MyAV.density2 > 1.0){
			make.setOrientation(LinearLayout.HORIZONTAL);
			makeTable.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth*0.2), (int)(MyAV.screenHeight*0.9)));
			makeList.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth*0.2), LayoutParams.WRAP_CONTENT));
		}else{
			make.setOrientation(LinearLayout.VERTICAL);
			makeTable.setLayoutParams(new TableRow.LayoutParams(MyAV.screenWidth, (int)(MyAV.screenHeight*0.9)));
			makeList.setLayoutParams(new TableRow.LayoutParams(MyAV.screenWidth, LayoutParams.WRAP_CONTENT));
		}
		makeList.setGravity(Gravity.CENTER_HORIZONTAL);
		// A ScrollView holds a single direct child, so the make entries go into makeList rather
		// than into the scroller itself.
		scroller.addView(makeList);
		makeTable.addView(scroller);
		make.addView(makeTable);
		if(MyAV.density2 > 1.0){
			ScrollView scroller2 = new ScrollView(context);
			// The model panel is the full screen height. It holds the buttonHeight-tall header row
			// and a scroller 80% of the screen height tall.
			scroller2.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth*0.8), (int)(MyAV.screenHeight*0.8)));
			LinearLayout model=new LinearLayout(context);
			model.setOrientation(LinearLayout.VERTICAL);
			model.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth*0.8), MyAV.screenHeight));
			model.setBackgroundColor(0xFF727272); 
			model.setGravity(Gravity.CENTER_HORIZONTAL);
			model.setId(50054);

			LinearLayout modellist = new LinearLayout(context);
			modellist.setBackgroundColor(0xFF727272);
			// ModelListLoader looks up id 50055. When density2 is at most 1, this view is never
			// created, and the loader skips both of its list updates.
			modellist.setId(50055);
			modellist.setGravity(Gravity.CENTER_HORIZONTAL);

			modellist.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth*0.8), LayoutParams.WRAP_CONTENT));
			scroller2.addView(modellist);
			model.addView(topRow);
			model.addView(scroller2);
			make.addView(model);
		}
		mainLayout.addView(make);
		// The loader is called after mainLayout.addView, so the list views are already attached to
		// the activity when it runs.
		MakeListLoader makeLoad = new MakeListLoader();
		makeLoad.loadMakes(activity, context, type);
	}
}
