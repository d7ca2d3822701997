/*
 * Builds one device's channel list on a background thread, then rebuilds the horizontal channel
 * strip on the UI thread. The worker waits until no import or other build is running. It then
 * picks either the user_channels database or a per-device one, optionally fetches or builds the
 * app list, and fills MyAV.channelTable, genres and languages from a single SQL query. The UI
 * runnable clears the strip, adds a scroller holding a row of channel buttons, adds hidden bin,
 * favourites and renumber drop targets, sorts the table by user order and applies the visibility,
 * type, genre and language filters. isLoading is normally held from the claim until the end of
 * that runnable, and a delayed nudge then loads the logos.
 */
package com.ixveren.myav.channel;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.ChannelScrollView;
import com.ixveren.myav.HttpGetTask;
import com.ixveren.myav.IrDatabaseHelper;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.R;
import com.ixveren.myav.crypto.ChannelBuilder;
import com.ixveren.myav.crypto.TableColumns;
import com.ixveren.myav.buttons.listeners.RemoteButtonListener;
import com.ixveren.myav.buttons.listeners.TouchFeedbackHolder;
import com.ixveren.myav.buttons.listeners.VisibilityDragListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;

/**
 * Holds no per-instance state apart from the shared static flag, and each call starts its own
 * thread, so it can be called from the UI thread without blocking it.
 */
public class ChannelListBuilder {

/**
 * Set while a build runs so another build waits. It is cleared once the posted UI work has
 * finished.
 */
public static volatile boolean isLoading;

/**
 * Test-and-set under the class lock, so only one of several waiting threads can move the flag from
 * false to true. It returns false while another build holds the flag.
 */
private static synchronized boolean claimLoading() {
	if (isLoading) return false;
	isLoading = true;
	return true;
}



/**
 * Returns at once and does its work on a new thread. Only calledFrom 1 reads the database; any
 * other value goes straight to rebuilding the views from the current channelTable. A non-null
 * jsonApp is used for a ?APPLIST command instead of an HTTP request.
 */
public void buildChannelList(
		final Activity activity,
		final Context context,
		final int deviceIndex,
		final int calledFrom,
		final JSONArray jsonApp
	) {
		new Thread() {
		
		public void run() {
			  
			  // The import check comes first, so the flag is claimed only once no import runs. The
			  // loop polls every half second. A pinStatus of 1 or less abandons the build, and the
			  // flag is not held at that point.
			  while (ChannelImporter.importing || !claimLoading()) {
					
					if (AppState.pinStatus<=1) {
						return;
					}
					
					try {
						// An interrupt only prints the trace, and polling carries on.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			 isLoading=true;
			String ConnectedTable = "user_channels";

			// Device column 9 names the column to list channels by. A leading $ means that column
			// lives in a per-device database, and the $ is stripped to get the column name, so
			// "$number" lists by column number.
			String ListBy = MyAV.deviceTable[deviceIndex][9];
			if ((ListBy != null) && (ListBy.startsWith("$")))
				ListBy = ListBy.replace("$", "");

			// No list column means there is nothing to build. The flag is cleared here because no
			// UI work will be posted to clear it.
			if (MyAV.deviceTable[deviceIndex][9] == null) {
				isLoading=false;
				return;
			}
			
			if (MyAV.deviceTable[deviceIndex][9].startsWith("$")) {
				// Device column 31 with its colons removed becomes the database suffix, so "AA:BB"
				// opens device_channels_AABB. If that file is missing, the build stops and clears
				// the flag.
				String deviceNum = (MyAV.deviceTable[deviceIndex][31])
						.replace(":", "");
				File databaseFile = new File(MyAV.baseUrl + "databases/device_channels_" + deviceNum);
				if (databaseFile.exists())
					ConnectedTable = "device_channels_" + deviceNum;
				else {
					isLoading=false;
					return;
				}
			}

			if (calledFrom == 1) {
				// Using the command table it's possible to be searching for a
				// list of apps as well.
				// This needs to be checked if apps hasn't already been read

				IrDatabaseHelper DatabaseHelper = new IrDatabaseHelper(context,
						ConnectedTable, null, 1);
				// Column names of the channels table decide which optional columns (APPS_…,
				// language, stationid) the query may use. The result can be null, and every later
				// use checks for that.
				List<String> col = new TableColumns().listColumns(activity,	context, "channels", DatabaseHelper);

				MyAV.channelCount = 0;
				// The table starts with 999 rows of 20 fields and is grown only if the query
				// returns more rows than that.
				MyAV.channelTable = new String[999][20];
				MyAV.genres = new ArrayList<String>();

				boolean appsInfo = false;
				String appExtra = "";
				
				boolean language=false;
				String languageSQL="";

				String applistOnly="";

				// An APPLIST entry in device column 33 turns on app handling. The apps column is
				// named after device column 1 with % and _ removed, so "My_TV%" gives APPS_MyTV.
				if ((MyAV.deviceTable[deviceIndex][33] != null) && (MyAV.deviceTable[deviceIndex][33]).contains("APPLIST")) {

					String devicePeople = MyAV.deviceTable[deviceIndex][1].replace("%", "").replace("_", "");

					// If the apps column is missing, the app list has not been stored yet, so the
					// command table is searched for a way to load it.
					if ((col == null) || !col.contains("APPS_" + devicePeople)) {

						System.out.println("apps NOT___________FOUND for" + deviceIndex);

						String ChannelListURL = null;
						String WildTitle = null;
						String Wildcard = null;
						String cookie = null;

						// Look for app channellist call in command table, up to the first empty entry
						for (int count = 0; (count < 400) && (MyAV.commandTable[deviceIndex][2][count] != null); count++) {
							// A $APPLIST entry fetches over HTTP. Command field 0 is the URL with
							// <controlip> replaced by device column 3. Fields 1 and 7 are passed
							// to ChannelBuilder, and field 10 is a cookie whose <cookie> is filled
							// from device column 38 when that is set.
							if (MyAV.commandTable[deviceIndex][2][count]
									.equals("$APPLIST")) {
								ChannelListURL = MyAV.commandTable[deviceIndex][0][count]
										.replace("<controlip>",
												MyAV.deviceTable[deviceIndex][3]);

								WildTitle = (MyAV.commandTable[deviceIndex][1])[count];
								Wildcard = (MyAV.commandTable[deviceIndex][7])[count];

								cookie = (MyAV.commandTable[deviceIndex][10])[count];
								if ((cookie != null) && (MyAV.deviceTable[deviceIndex][38] != null)) {
									String deviceCookie = (MyAV.deviceTable[deviceIndex][38]);
									cookie = cookie.replace("<cookie>",deviceCookie);
								}

								// The first matching command wins.
								break;
							}

							// A ?APPLIST entry builds from JSON already supplied. Its field 7 is
							// split on "----" into extra info, and the command index is passed
							// along. Without jsonApp nothing is built, but the search still stops
							// here.
							if (MyAV.commandTable[deviceIndex][2][count]
									.equals("?APPLIST")) {

								if (jsonApp != null) {
									System.out.println("apps loading json apps" + deviceIndex);

									String jsonWildcard = (MyAV.commandTable[deviceIndex][7])[count];

									ChannelBuilder cb = new ChannelBuilder();

									String[] ExtraInfo = jsonWildcard.split("----");

									if (cb.buildChannels(context, activity,deviceIndex, null, null, null, jsonApp,ExtraInfo,count) != null) {
										if ((MyAV.deviceTable[deviceIndex][33]).contains("APPLIST"))
											MyAV.deviceTable[deviceIndex][33] = MyAV.deviceTable[deviceIndex][33]+ "APPLIST,";

										new ResizeLauncher().startResize(activity, context,	deviceIndex);
									}
								}

								break;
							}
						}

						// ChannelListURL is set only when a $APPLIST entry matched.
						if (ChannelListURL != null) {

							// Request the app list from the device
							HttpGetTask AppRequest = new HttpGetTask();
							String response = null;
							try {
								// Blocks this worker for at most 15000 ms waiting for the task's
								// result. An interruption, failure or timeout leaves response
								// null, and no channels are built.
								response = AppRequest.execute(ChannelListURL, "",cookie,"15000").get(15000, TimeUnit.MILLISECONDS);
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							} catch (TimeoutException e) {
								e.printStackTrace();
							}

							if (response != null) {

								// The XML apostrophe entity is turned back into a plain apostrophe
								// before the text is parsed.
								if (response.contains("&apos;"))
									response = response.replace("&apos;","'");
								// "&amp;" becomes the word "and", not "&".
								if (response.contains("&amp;"))
									response = response.replace("&amp;","and");

								// Build the channels from the returned app list
								ChannelBuilder cb = new ChannelBuilder();
								// A non-null result from ChannelBuilder means the build worked,
								// and only then is a resize started for this device.
								if (cb
										.buildChannels(context, activity,
												deviceIndex, response,
												WildTitle, Wildcard, null,null,0) != null) {
									new ResizeLauncher().startResize(activity, context,	deviceIndex);
								}

							}
						}

					} else System.out.println("apps___________FOUND");

					// The columns are read again because the app build above may have just added
					// the APPS_ column.
					col = new TableColumns().listColumns(activity, context, "channels", DatabaseHelper);

					// With the apps column present, the query also returns rows whose only value
					// is in that column (applistOnly) and fetches it as an extra field (appExtra).
					if ((col!=null) && (col.contains("APPS_" + devicePeople) ) ) {
						applistOnly=" OR APPS_" + devicePeople + " IS NOT NULL";
						appExtra = ", APPS_" + devicePeople;
						appsInfo = true;
					}
				}
				
				  // Language is an optional field, placed after the ten fixed fields and before
				  // the apps and stationid fields.
				  if ((col != null) && (col.contains("language"))) {
					  languageSQL=",language";
					  language=true;
				  }
				
				if (ListBy != null) {
					
					String devicePeople= (MyAV.deviceTable[deviceIndex][1] != null ? MyAV.deviceTable[deviceIndex][1].replace("%", ""): "");
				    devicePeople = devicePeople.replace("_","");
					
					// When listing by apps, the apps column itself becomes the list column, so the
					// OR clause and the extra field are dropped to avoid repeating it. The type
					// filter (device column 29) and the genre filter (column 28) are reset to ALL.
					if ((ListBy != null) && ListBy.equals("apps")) {
						ListBy= "APPS_"+devicePeople;
						appsInfo = false;
						applistOnly = "";
						appExtra = "";
						MyAV.deviceTable[deviceIndex][29] = "ALL";
						MyAV.deviceTable[deviceIndex][28] = "ALL";
					}

						// The query runs only if the list column or the apps column exists. Genres
						// and languages restart with ALL as their first entry, ready for the
						// filter choices.
						if ( (col != null) && ( col.contains(ListBy) || col.contains("APPS_"+devicePeople) ) ) {
							   MyAV.genres = new ArrayList<String>();
							   MyAV.genres.add("ALL");
							   
							   MyAV.languages  = new ArrayList<String>();
							   MyAV.languages.add("ALL");
							   
							   boolean physChannel=false;

	                            String sids="";
							   
						    	// stationid is optional and is always the last field selected.
						    	if (col.contains("stationid")) {
									sids=",stationid";
									physChannel=true;
								}   
								   
				        	         // Field order is 0 list column, 1 name, 2 userorder, 3 genre,
				        	         // 4 logo, 5 type, 6 paytv, 7 visible, 8 scaled, 9 _id, then
				        	         // language, the apps column and stationid when present, so
				        	         // the optional indexes shift. ORDER BY -col DESC sorts by the
				        	         // numeric value ascending, and SQLite puts NULL values, as in
				        	         // app-only rows, last.
				        	         Cursor channelResults =DatabaseHelper.getReadableDatabase().rawQuery("SELECT "+ListBy+",name,userorder,"+
								          "genre,logo,type,paytv,visible,scaled,_id"+languageSQL+appExtra+sids+" FROM channels WHERE  "+ListBy+" IS NOT NULL "+applistOnly+" ORDER BY -"+ListBy+" DESC",null);
				        	          int count = channelResults.getCount();
				        	          // The table is replaced only when the rows exceed its
				        	          // current length.
				        	          if (count > MyAV.channelTable.length) MyAV.channelTable = new String[count][20];

				        	            if ((count>0)  && (channelResults != null) )
				        	            {
				        	            	// Iterate the cursor
				        	                while( MyAV.channelCount < count)
				        	                {
				        	                	// channelCount serves as both the cursor position
				        	                	// and the table row.
				        	                	channelResults.moveToPosition(MyAV.channelCount);

				        	                String ListName=   channelResults.getString(0);

				        	                // App rows have no value in the list column, take the apps column instead
				        	                if ( (appsInfo) && (ListName==null) ) {
				        	                	// The apps field is index 10 without language and 11
				        	                	// with it, because appExtra follows languageSQL in
				        	                	// the select list.
				        	                	if (!language)
				        	                		ListName=   channelResults.getString(10);
				        	                	else ListName=   channelResults.getString(11);
				        	                }
				        	                	
				        	                MyAV.channelTable[MyAV.channelCount][0]=ListName;
				        	                MyAV.channelTable[MyAV.channelCount][1]=	channelResults.getString(1);
				        	                String tempOrder=  channelResults.getString(2);
				        	                // A missing userorder falls back to the row index as
				        	                // text, so the later numeric sort still has a value;
				        	                // for example, the third row gets "2".
				        	                if (tempOrder!=null)
				        		            	MyAV.channelTable[MyAV.channelCount][2]=tempOrder;
				        	                else MyAV.channelTable[MyAV.channelCount][2]=""+MyAV.channelCount;
				        	                MyAV.channelTable[MyAV.channelCount][3]=channelResults.getString(3);
				        	                MyAV.channelTable[MyAV.channelCount][4]=channelResults.getString(4);
				        	                MyAV.channelTable[MyAV.channelCount][5]=channelResults.getString(5);
				        	                MyAV.channelTable[MyAV.channelCount][6]=channelResults.getString(6);
				        	                MyAV.channelTable[MyAV.channelCount][7]=channelResults.getString(7);
				        	                // Table field 8 takes _id and field 9 takes scaled,
				        	                // the reverse of the select order. Field 9 equal to
				        	                // "1" later makes the logo field the button's logo
				        	                // name.
				        	                MyAV.channelTable[MyAV.channelCount][8]=	channelResults.getString(9);
				        	                MyAV.channelTable[MyAV.channelCount][9]=channelResults.getString(8);
				        	                // Field 10 records which column the channel number
				        	                // came from.
				        	                MyAV.channelTable[MyAV.channelCount][10]=ListBy;
				        	                
				        	                if (language)  {
				        	                	MyAV.channelTable[MyAV.channelCount][11]=channelResults.getString(10);
				        	                	// Field 11 holds the language and field 12 the
				        	                	// stationid. With language, stationid is 12 when the
				        	                	// apps field is also present and 11 when it is not;
				        	                	// without language it is 11 or 10.
				        	                	if (physChannel) MyAV.channelTable[MyAV.channelCount][12]=channelResults.getString(appsInfo ? 12 : 11);
				        	                }	
				        	                else if (physChannel) MyAV.channelTable[MyAV.channelCount][12]=channelResults.getString(appsInfo ? 11 : 10);
				        	                
				        	                // Each genre goes into the filter list once.
				        	                if (  ! ((MyAV.genres).contains(MyAV.channelTable[MyAV.channelCount][3])) ) {
				        		        	    	(MyAV.genres).add(MyAV.channelTable[MyAV.channelCount][3]);
				        		        	    }
				        	                
				        	                 if (  (language) && (MyAV.channelTable[MyAV.channelCount][11] != null) && !  ((MyAV.languages).contains(MyAV.channelTable[MyAV.channelCount][11])) ) {
				        	                	 
				        	                	 // Comma-separated languages are split, so "en,fr"
				        	                	 // adds en and fr as separate entries, each only if
				        	                	 // it is new.
				        	                	 if (MyAV.channelTable[MyAV.channelCount][11].contains(",")) {
				        	                		 
				        	                		    String[] LangList = MyAV.channelTable[MyAV.channelCount][11].split(",");
				        	                		    
														for (int m=0;m<LangList.length;m++) {
				  		            		     		   if (  ! ((MyAV.languages).contains(LangList[m])) )
				  		            		     			MyAV.languages.add(LangList[m]);
														}
														
				        	                	 } else {
				        	                		 
				        	                		    if (  !  ((MyAV.languages).contains(MyAV.channelTable[MyAV.channelCount][11])) ) {
				        	                		    		(MyAV.languages).add(MyAV.channelTable[MyAV.channelCount][11]);
				        		        	                }
				        	                		 }	 
				        	                	
				        		        	    }

				        	                MyAV.channelCount++;
				        	                		
				        	             }

				        	                MyAV.channelCount=count;

				        	            }
				        	            // The cursor is closed here, and the helper below is
				        	            // closed whether or not the query ran.
				        	            channelResults.close();
						}
	
					DatabaseHelper.close();
				}
			}

			// make sure that the UI is updated
			activity.runOnUiThread(new Runnable() {
				// This runs for every call, including calls that skip the database, so the views
				// always come from whatever channelTable currently holds.
				public void run() {

					// Default the channels status
					if (MyAV.deviceTable[deviceIndex][30] == null)
						MyAV.deviceTable[deviceIndex][30] = "freeview";
					
					// A type filter of NONE empties the strip of the active device and builds no
					// buttons. The flag is cleared whichever device this is.
					if  (  (MyAV.deviceTable[deviceIndex][29]!=null) && (MyAV.deviceTable[deviceIndex][29].equals("NONE")) ) {
						
						LinearLayout ChannelScroll = (LinearLayout) activity.findViewById(50038);
						if ( (ChannelScroll!=null) && (MyAV.activeDeviceIndex == deviceIndex) ) {
							 ChannelScroll.removeAllViewsInLayout();
				             ChannelScroll.removeAllViews();
						}
						isLoading=false;
						
						return;
					}
					
					// Re-size channels
						double chTop=0.1;
						  // chTop is the strip height as a fraction of screen height, slightly
						  // smaller on low-density screens.
						  if (MyAV.density2<1.0) {
							 chTop=0.09;
						  }

						LinearLayout ChannelScroll = (LinearLayout) activity.findViewById(50038);
						// Only the active device's strip is rebuilt. For any other device the
						// runnable just clears the flag.
						if ( (ChannelScroll!=null) && (MyAV.activeDeviceIndex == deviceIndex) ) {
						
						 ChannelScroll.removeAllViewsInLayout();

			             // The strip is 90% of the screen width and chTop of its height, pinned to
			             // the bottom left.
			             RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
							new android.widget.TableRow.LayoutParams(
									(int) (MyAV.screenWidth*0.9),
				                    (int) (MyAV.screenHeight*chTop)));					
						llp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
						llp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			             
						ChannelScroll.setGravity(Gravity.CENTER);
						
						LinearLayout ChannelTopLayout = new LinearLayout(context);
						ChannelTopLayout.setId(R.id.ChannelTopLayout);
						ChannelTopLayout.setOrientation(LinearLayout.HORIZONTAL);	
						ChannelTopLayout.setGravity(Gravity.CENTER);
						
						// Id 50035 is how DelayedScroller finds this scroller later.
						ChannelScrollView Scroller= new ChannelScrollView(context);
						Scroller.setId(50035);
						
						Scroller.setHorizontalScrollBarEnabled(false);
						
						final ChannelScrollView SC = Scroller;
						// The scroll callback records the offset and refreshes logos as the strip
						// moves.
						SC.setScrollViewListener( new ChannelScrollHelper().scrollListener);

						int channelHeight = (int) (MyAV.screenHeight*chTop);
			            // Buttons are 4:3; for example, a 1080 px tall screen with chTop 0.1 gives
			            // 108 px high by 144 px wide.
			            int channelWidth  = (int) (channelHeight * (double) (4.0/3.0));
				
				ChannelTopLayout.setOnDragListener(new ChannelDragListener());
						
						ChannelScroll.setLayoutParams(llp);
						
						Scroller.setOnTouchListener(new ChannelDragListener());
						
						ChannelScroll.addView(Scroller);
						Scroller.addView(ChannelTopLayout);
						
						  // Now add the bin icon
			            LinearLayout ll = new LinearLayout(context);
					    // The bin is a hidden drop target with id 50036. It is 20% of the screen
					    // width wide and 35% of the screen height high, or 20% on low-density
					    // screens.
					    Bitmap bm = MyAV.getCachedBitmap("bin_icon_with_rubbish",	MyAV.baseUrl+"images/bin_icon_with_rubbish.png");	

					    ll.setBackgroundDrawable( new BitmapDrawable(bm));
						if (MyAV.density2<1.0) {
							int divide = (int) (MyAV.screenHeight*0.2);
							ll.setLayoutParams(new android.widget.TableRow.LayoutParams((int) (MyAV.screenWidth*0.2),divide));
						} else {
							int divide = (int) (MyAV.screenHeight*0.35);
						ll.setLayoutParams(new android.widget.TableRow.LayoutParams((int) (MyAV.screenWidth*0.2),divide));
						}
						
						if (ll!=null) {
							ll.setOnDragListener(new VisibilityDragListener());
							ll.setVisibility(View.INVISIBLE);
						}
						ll.setId(50036);		
						
						RelativeLayout fullLayout = (RelativeLayout) activity.findViewById(R.id.relLayout);						
						fullLayout.addView(ll);
						
// favourites
						LinearLayout fav = new LinearLayout(context);
					    // The favourites star is a hidden drop target with id 50039. It is a
					    // square 35% of the screen height, or 20% on low density, centred
					    // horizontally.
					    Bitmap bf = MyAV.getCachedBitmap("favstar",	MyAV.baseUrl+"images/favstar.png");							      
					    
					    fav.setBackgroundDrawable(new BitmapDrawable(bf));
						
						if (fav!=null) {
							fav.setOnDragListener(new VisibilityDragListener());
							fav.setVisibility(View.INVISIBLE);
							
							fav.setId(50039);	
							
							int op = (int) (MyAV.screenHeight*0.35);
							
							if (MyAV.density2<1.0)
								op   = (int) (MyAV.screenHeight*0.2);
							
							RelativeLayout.LayoutParams favParams = new RelativeLayout.LayoutParams( op,  op ); 
							favParams.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
							fullLayout.addView(fav);
							fav.setLayoutParams(favParams);
							
			            }
						
					    // SETUP THE RENUMBER
			            LinearLayout rn = new LinearLayout(context);
			            // The renumber target, id 50048, is hidden and aligned right at 30% by 40%
			            // of the screen. It holds the numpad image above a "Renumber" label.
			            rn.setId(50048);
			           
			    		 rn.setVisibility(View.INVISIBLE);
		    		  
			    		 rn.setOrientation(LinearLayout.VERTICAL);
			    		
			    		 rn.setOnDragListener(new VisibilityDragListener());
					
			    		RelativeLayout.LayoutParams rnLayout = new RelativeLayout.LayoutParams(
								 (int) (MyAV.screenWidth * 0.3),
								 (int) (MyAV.screenHeight * 0.4));
						rnLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
					
						rn.setLayoutParams(rnLayout);
					
						LinearLayout sm = new LinearLayout(context);
					    Bitmap bmr = MyAV.getCachedBitmap("anumpad",	MyAV.baseUrl+"images/anumpad.png");	
					    
					    sm.setBackgroundDrawable(new BitmapDrawable(bmr));
					    sm.setGravity(Gravity.CENTER_HORIZONTAL);

						int divideRen = (int) (MyAV.screenHeight*0.3);
						 if (MyAV.density2<1.0)
							 divideRen = (int) (MyAV.screenWidth *0.25);
							sm.setLayoutParams(new android.widget.TableRow.LayoutParams(divideRen,divideRen));
						    
						  sm.setGravity(Gravity.CENTER);
		
						   rn.addView(sm);
						// Add Text to it
					    TextView Title = new TextView(context);
						Title.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
						Title.setTextColor(Color.WHITE);
						
						if (MyAV.density2<1.0)	Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight*0.02));
						else Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight*0.038));
						Title.setText("Renumber");
						Title.setGravity(Gravity.CENTER);
						 
						rn.addView(Title);
						
			    		fullLayout.addView(rn);
						
					    //END RENUMBER

						// Sort the final list of channels by user order
						Arrays.sort(MyAV.channelTable, new Comparator<String[]>() {
				            // Sorts by userorder as an integer, ascending. Any pair with a null
				            // order, such as the unused rows beyond channelCount, compares as
				            // equal. Order strings must parse as integers, or Integer.valueOf
				            // throws.
				            public int compare(String[] o1, String[] o2) {
				            	if ((o1[2]!=null) && (o2[2]!=null))  {
				            		
				                return Integer.valueOf(o1[2]).compareTo( Integer.valueOf(o2[2]) );
				            	}
				            	else return 0;
				            }
				        });

// Default the filters when unset
			 				if (MyAV.deviceTable[deviceIndex][29]==null) MyAV.deviceTable[deviceIndex][29]="";
			 				if (MyAV.deviceTable[deviceIndex][28]==null) MyAV.deviceTable[deviceIndex][28]="";
			 				// Device column 43 is the language filter, compared against table
			 				// field 11 further down.
			 				if (MyAV.deviceTable[deviceIndex][43]==null) MyAV.deviceTable[deviceIndex][43]="";
							
/////////////START OF CHAN ICON CREATION////////////////////////
						
						int channIc=0; // counting used id's
						
						// Rows whose genre field is null get no button. channIc counts only the
						// buttons that are added, so their ids run from 440 with no gaps.
						for (int currentChann=0; currentChann<MyAV.channelCount; currentChann++) {
							
							if (MyAV.channelTable[currentChann][3] != null) {
								
					    		// If MyAV.channelTable[currentChann][3] isn't null add it
								LinearLayout channelButton = new LinearLayout(context);
								TextView channelName = new TextView(context); 
								
								channelName.setText(MyAV.channelTable[currentChann][1]);
								channelName.setTextColor(Color.BLACK);
								channelName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyAV.screenHeight*0.02));
								channelName.setGravity(Gravity.CENTER);
								
							   channelButton.setLayoutParams(new android.widget.TableRow.LayoutParams(channelWidth,channelHeight));
							   
							  String details=" ";
							  String buttonLogic="CHSEND";
								   // The logo name is used only when the scaled flag is "1".
								   // Otherwise details stays a single space, which
								   // ChannelLogoUpdater treats as having no logo.
								   if ((MyAV.channelTable[currentChann][9]!=null) && (MyAV.channelTable[currentChann][9].equals("1")) )
									   details = MyAV.channelTable[currentChann][4];
							  
							  // The tag is details---logic---number---row, for example
							  // "logo1---CHSEND---101---0". App rows use CHSENDAPP and add the
							  // name as a fifth part. ChannelLogoUpdater reads the first part as
							  // the logo name.
							  if ( (MyAV.channelTable[currentChann][5]!=null) && (MyAV.channelTable[currentChann][5].equals("APP"))) {
								  buttonLogic = "CHSENDAPP";
							  	channelButton.setTag(details+"---"+buttonLogic+"---"+MyAV.channelTable[currentChann][0]+"---"+currentChann+"---"+MyAV.channelTable[currentChann][1]);
							  } else  channelButton.setTag(details+"---"+buttonLogic+"---"+MyAV.channelTable[currentChann][0]+"---"+currentChann);
							   
							   channelButton.setClickable(true);
			    				// The content description carries the device index as text.
			    				channelButton.setContentDescription(deviceIndex+"");	     					    
								
			    				channelButton.setId(440+channIc);
			    				
									channelButton.setBackgroundResource(android.R.drawable.btn_default);
									channelButton.setOnLongClickListener(new ChannelDragListener());
									channelButton.setOnTouchListener(new TouchFeedbackHolder().touchListener);

								channelButton.setGravity(Gravity.CENTER);	
			    				
								channelButton.setOnClickListener(new RemoteButtonListener());
								
								channelButton.addView(channelName);
								ChannelTopLayout.addView(channelButton);
								
				                // Later checks override earlier ones. A visible value of 0 hides
				                // the button, and a type filter other than ALL hides non-matching
				                // types. FAVS then shows visible "2" buttons again, and HD shows
				                // only names containing " HD" that are not hidden. The genre and
				                // language filters can still hide a button, so a FAVS star of type
				                // TV is hidden, shown again, then kept unless its genre
				                // mismatches.
				                if ((MyAV.deviceTable[deviceIndex][29]!=null) && (MyAV.deviceTable[deviceIndex][28]!=null) ) {
				                if (MyAV.channelTable[currentChann][7]!=null) {
				                	
				                	if (MyAV.channelTable[currentChann][7].equals("0")) {		                    	
				            			channelButton.setVisibility(View.GONE);
				            		}
				            		
				            		if ( !(MyAV.deviceTable[deviceIndex][29].equals(MyAV.channelTable[currentChann][5])) && !(MyAV.deviceTable[deviceIndex][29].equals("ALL")) ) { 
				            			channelButton.setVisibility(View.GONE);
				            		}
				            		
				                	if ((MyAV.deviceTable[deviceIndex][29].equals("FAVS")) && (MyAV.channelTable[currentChann][7].equals("2")) ) {
				                			channelButton.setVisibility(View.VISIBLE);
				            		}
				            		
				                	if ((MyAV.deviceTable[deviceIndex][29].equals("HD")) ) {
				                		if ( (MyAV.channelTable[currentChann][1].contains(" HD")) && (!MyAV.channelTable[currentChann][7].equals("0")) )
				                			channelButton.setVisibility(View.VISIBLE);
				                		else
				                			channelButton.setVisibility(View.GONE);
				                		
				            		}
				            		
				            		if ( !(MyAV.channelTable[currentChann][3].equals(MyAV.deviceTable[deviceIndex][28])) && !(MyAV.deviceTable[deviceIndex][28].equals("ALL")) ) { 
				            			channelButton.setVisibility(View.GONE);
				            		} 
				            		
				                	if (MyAV.channelTable[currentChann][11]!=null) {
				                		if (   !(MyAV.channelTable[currentChann][11].equals(MyAV.deviceTable[deviceIndex][43])) && !((MyAV.deviceTable[deviceIndex][43]).equals("ALL"))   )
				                			channelButton.setVisibility(View.GONE);
				                	}
				            		
				                }
				                
				                channIc++;
				                } 
								
							}
							
						}
						
							Bundle data = new Bundle();		
							data.putString("My Key", "");  
	                        
			        		final Message msg=new Message();
			        		msg.setData(data);
	                      
			        		// Starts logo loading half a second after the buttons are added.
			        		new DelayedScroller().scheduleNudge(activity, context, 500);
			        		 
						}
						// Clears the flag for both the active and inactive device paths, which
						// lets a waiting build proceed.
						isLoading=false;
					}
			});
			
		}
		}.start();
}

}
