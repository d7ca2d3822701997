/*
 * Fills the model list view (id 50055) with one tappable rounded button for each model that
 * matches a type list, a make and a name prefix. loadModels starts a background thread that first
 * posts a LOADING line to the UI thread. The thread then runs an SQL query through MultiDbQuery
 * and stores the result in the shared MyAV.modelList. Finally it posts a second UI task that
 * builds the buttons into itemsLayout and swaps them into the list. The fields modelList and
 * itemsLayout are shared between the worker thread and both UI tasks, and each call on the same
 * instance overwrites them. Each button gets a DeviceSetupListener, carries the type in its tag
 * and carries "MODELSELECTED%%model" as its content description.
 */
package com.ixveren.myav.devicesetup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.crypto.MultiDbQuery;
import com.ixveren.myav.buttons.listeners.TouchFeedbackHolder;
import com.ixveren.myav.lighting.widget.LabeledRoundRectView;

public class ModelListLoader{
	LinearLayout modelList;
	LinearLayout itemsLayout;
	public ModelListLoader()
	{}
	/**
	 * type is a comma-separated list of product types. A null search is treated as an empty
	 * prefix, and a null make takes the query branch without a prefix filter.
	 */
	public void loadModels(Activity activity,Context context,String type,String make,String search)
	{
		// Locals captured by the anonymous Thread and Runnable classes must be final, which is why
		// each parameter is copied here.
		final String prefix=search;
		final Activity finalA=activity;
		final Context finalC=context;
		final String finalMake = make;
		final String searchType=type;
		new Thread()
		{
			public void run()
			{
				String searchString=prefix;
				if(searchString==null){searchString="";}
				// The view is only looked up on the worker thread. Every change to it is posted
				// through runOnUiThread, because Android views may only be modified on the UI
				// thread.
				modelList=(LinearLayout)finalA.findViewById(50055);
				itemsLayout =new LinearLayout(finalC);
				final int textSize=(int)(MyAV.screenHeight*0.035);
				// If the model list is absent, no LOADING text is shown, but the query still runs
				// and fills MyAV.modelList.
				if(modelList!=null){
					finalA.runOnUiThread(new Runnable() 
					{
						public void run()
						{
							modelList.removeAllViewsInLayout();
							TextView progressText = new TextView(finalC);
							progressText.setText("LOADING");
							progressText.setTextColor(Color.BLACK);
							progressText.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
							progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
							progressText.setGravity(Gravity.CENTER_HORIZONTAL);
							modelList.addView(progressText);
						}
					});
				}
				
				// Build type query
				String split=",";
				// Example: type "tv,amp" builds typeString "tv' OR type='amp'", which the query
				// wraps as (type='tv' OR type='amp'). A single type such as "tv" gives
				// (type='tv').
				String[] typeList=searchType.split(split);
				String typeString=typeList[0];
				for(int f=1;f<typeList.length;f++){
					typeString+="' OR type='"+typeList[f]+"";
				}
				typeString+="'";
				String[] databases={"myDB"};
				if(finalMake!=null){
					// escape quotes so make and search text stay inside their SQL literals
					String safeMake=finalMake.replace("'","''");
					String safeSearch=searchString.replace("'","''");
					MultiDbQuery query=new MultiDbQuery();
					// LIKE with a trailing % matches models that start with the search text. For
					// example, "RX" gives LIKE 'RX%', and an empty search matches every model of
					// the make. GROUP BY model collapses duplicate rows into one entry per model.
					MyAV.modelList = query.queryDatabases(finalA,finalC,databases,"SELECT model FROM products WHERE (type='"+typeString+")" +" AND make='"+safeMake+"' "+" AND model LIKE'"+safeSearch+"%' GROUP by model ORDER BY make ASC");
				}else{
					// This branch runs only when make is null, and it applies no prefix filter.
					MultiDbQuery query=new MultiDbQuery();
					MyAV.modelList = query.queryDatabases(finalA,finalC,databases,"SELECT model FROM products WHERE (type='"+typeString+")"+" AND make='"+finalMake+"' "+" GROUP by model ORDER BY make ASC");
				}
				final Context finalC2=finalC;
				finalA.runOnUiThread(new Runnable() 
				{
					public void run()
					{
					
						// Example: on a 1280×800 screen, each button is 256×48px. Screens under
						// 100mm tall use 8% of the height instead of 6%. A density below 1
						// overrides both values with 80% of the width and 12% of the height.
						int innerWidth=(int) (MyAV.screenWidth * 0.2);
						int innerHeight = (int) (MyAV.screenHeight * 0.06);
						if(MyAV.screenHeightMm < 100){
							innerHeight = (int) (MyAV.screenHeight * 0.08);
						}
						if(MyAV.density2 < 1.0){
							innerWidth=(int) (MyAV.screenWidth * 0.8);
							innerHeight = (int) (MyAV.screenHeight * 0.12);
						}
						itemsLayout.setOrientation(LinearLayout.VERTICAL);
						int maxHeight=MyAV.screenHeight;
						for(int f=0;f<MyAV.modelList.size();f++)
						{
							LinearLayout itemBorder = new LinearLayout(finalC2);
							// A spacer 0.5% of the screen height is added before each button, to
							// separate the buttons vertically.
							itemBorder.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenWidth * 0.005), (int)(MyAV.screenHeight * 0.005)));
							itemsLayout.addView(itemBorder);

							RelativeLayout linearC=new RelativeLayout(finalC2);
							linearC.setLayoutParams(new TableRow.LayoutParams(innerWidth, innerHeight));
							String buttonText=MyAV.modelList.get(f);
							int radius=(int) (innerHeight * 0.05);
							int strokeThickness=(int)(MyAV.screenHeight * 0.015);
							// The rounded rectangle is drawn at 95% of its container, for example
							// 243×45px inside a 256×48px cell.
							LabeledRoundRectView roundedRect = new LabeledRoundRectView(finalC2,radius,255,Color.WHITE,Color.BLACK,35,(int)(innerWidth * 0.95),(int)(innerHeight * 0.95),strokeThickness,buttonText,Color.WHITE,MyAV.customTypeface);
							final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
							params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							//Set the align with top parent
							TouchFeedbackHolder touchFeedback = new TouchFeedbackHolder();
							linearC.addView(roundedRect);
							linearC.setOnTouchListener(touchFeedback.touchListener);							
							// The tag keeps the original type list, and the content description
							// carries the model after a "%%" separator, the same separator
							// IpAddressScreen uses in its connect string.
							linearC.setTag(searchType);
							linearC.setContentDescription("MODELSELECTED"+"%%"+buttonText);
							linearC.setLayoutParams(new TableRow.LayoutParams(innerWidth, innerHeight));
							linearC.setGravity(Gravity.CENTER_HORIZONTAL);
							DeviceSetupListener b=new DeviceSetupListener();
							linearC.setOnClickListener(b);
							itemsLayout.addView(linearC);
						}
						// The list is looked up again on the UI thread because the screen may have
						// been replaced during the query. If the list is gone, the built buttons
						// are simply dropped.
						LinearLayout modelList2 = (LinearLayout)finalA.findViewById(50055);
						if(modelList2!=null){
						modelList2.removeAllViewsInLayout();
						modelList2.addView(itemsLayout);
						itemsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
						}
					}
				});
			}
		}.start();
	}
}
