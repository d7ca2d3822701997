/*
 * Fills the container with id 50053 with one button per device make for the given categories. A
 * worker thread first posts a "LOADING" label, then queries the make list from one or more
 * databases chosen from MyAV settings, and builds the button column. It finally posts that column
 * back to the UI thread to replace the label. The result is left in MyAV.makeList and the
 * categories in MyAV.selectedCategories, which each button also carries.
 */
package com.ixveren.myav.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.crypto.MultiDbQuery;
import com.ixveren.myav.devicesetup.DeviceSetupListener;
import com.ixveren.myav.buttons.listeners.TouchFeedbackHolder;
import com.ixveren.myav.lighting.widget.LabeledRoundRectView;

public class MakeListLoader{
	LinearLayout ll1,ll2;
	public void loadMakes(final Activity a, final Context c, final String categories){
		new Thread(){
			public void run(){
				// Looked up on the worker thread; if the container is absent, the loading label is
				// skipped, and the final swap also does nothing.
				ll1 = (LinearLayout) a.findViewById(50053);
				ll2=new LinearLayout(c);
				if(ll1!=null){
					a.runOnUiThread(new Runnable(){
						public void run(){
							ll1.setGravity(Gravity.CENTER_VERTICAL);
							final int TXTSIZE = (int)(0.035*MyAV.screenHeight); // standard size of text
							ll1.removeAllViewsInLayout();				
							TextView NI2 = new TextView(c);
						    NI2.setText("LOADING");
						    NI2.setTextColor(0xFF000000);
						    NI2.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
						    NI2.setTextSize(TypedValue.COMPLEX_UNIT_PX, TXTSIZE);
						    NI2.setGravity(Gravity.CENTER_HORIZONTAL);
						    ll1.addView(NI2);
						}
					});
				}
				// With null categories no query runs, and the loop below uses whatever
				// MyAV.makeList already holds.
				if(categories!=null){
					MyAV.selectedCategories=categories;
					// quotes are doubled so a category cannot break out of the SQL literal
					String[] categoryIds = categories.replace("'", "''").split(",");
					// Joins the ids into one condition. For "TV,AVR" the list becomes "TV' OR
					// type='AVR'", so the query reads WHERE type='TV' OR type='AVR'.
					String categoryList = categoryIds[0];
					for (int categoryIndex = 1; categoryIndex < categoryIds.length; categoryIndex++) {
						categoryList += "\' OR type=\'" + categoryIds[categoryIndex];
					}
					categoryList += "\'";

					String[] databaseOrder = {"myIRDB", "myuserIRDB"};
					String dbPrefix = "products";

					// With defaultIndex 1, an active AppState queries only myuserIRDB's
					// blankproducts, and otherwise myIRDB then myuserIRDB's products; any other
					// defaultIndex queries myDB only.
					if (MyAV.defaultIndex == 1) {
						if (AppState.active) {
							databaseOrder = new String[]{"myuserIRDB"};
							dbPrefix = "blankproducts";
						}
					} else {
						databaseOrder = new String[]{"myDB"};
					}

					new MultiDbQuery();
					MyAV.makeList = MultiDbQuery.queryDatabases(a, c, databaseOrder,
							"SELECT make FROM " + dbPrefix + " WHERE type=\'" + categoryList + " GROUP by make ORDER BY make ASC");
				}
				
				int layoutWidth = (int)(MyAV.screenWidth * 0.2); 
				int layoutHeight = (int)(MyAV.screenHeight * 0.1); 
				// On low-density screens the buttons become wide rows, at 80% of width and 11% of
				// height.
				if (MyAV.density2 < 1) { // LOW DPI
					layoutWidth = (int) (MyAV.screenWidth * 0.8);
					layoutHeight = (int) (MyAV.screenHeight * 0.11);
				}
				ll2.setOrientation(LinearLayout.VERTICAL);				
				int spacing=MyAV.screenHeight;

				// Each make gets a thin spacer followed by a labelled button, built off the UI
				// thread and not yet attached.
				for(int makeIndex=0;makeIndex<MyAV.makeList.size();makeIndex++){
					LinearLayout ll02=new LinearLayout(c);
					ll02.setLayoutParams(new TableRow.LayoutParams((int)(0.005*MyAV.screenWidth), (int)(0.005*MyAV.screenHeight)));
					ll2.addView(ll02);
					RelativeLayout rl=new RelativeLayout(c);
					rl.setLayoutParams(new TableRow.LayoutParams(layoutWidth, layoutHeight));
					String X = MyAV.makeList.get(makeIndex);
					rl.addView(new LabeledRoundRectView(c, (int)(0.05*layoutHeight),255,0xFFFFFFFF,0xFF000000,35,(int)(0.95*layoutWidth),(int)(0.95*layoutHeight),(int)(0.015*MyAV.screenHeight), X,0xFFFFFFFF,MyAV.customTypeface));
					RelativeLayout.LayoutParams rp1=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					rp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					TouchFeedbackHolder touchFB = new TouchFeedbackHolder();
					rl.setOnTouchListener(touchFB.touchListener);
					// The view carries the categories as its tag and the make after the
					// "MAKESELECTED%%" prefix, and both reach DeviceSetupListener through the
					// clicked view.
					rl.setTag(MyAV.selectedCategories);
					// set on click event to show user has selected brand
					rl.setContentDescription("MAKESELECTED%%"+X);
					rl.setLayoutParams(new TableRow.LayoutParams(layoutWidth, layoutHeight));
					rl.setGravity(Gravity.CENTER_HORIZONTAL);
					rl.setOnClickListener(new DeviceSetupListener());
					ll2.addView(rl);
				}
				// The container is looked up again on the UI thread, and its contents, including
				// the loading label, are replaced with the finished column.
				a.runOnUiThread(new Runnable(){
					public void run(){
						final LinearLayout bb = (LinearLayout) a.findViewById(50053);
						if(bb!=null){
							bb.removeAllViewsInLayout();
							bb.addView(ll2);
							ll2.setGravity(Gravity.CENTER_HORIZONTAL);
						}
					}
				});
			}	
		}.start();
	}
}
