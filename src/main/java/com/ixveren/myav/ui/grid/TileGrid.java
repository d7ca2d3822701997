/*
 * Adds one clickable tile for a listed item to the GridLayout with id 50100 and opens that item
 * when it is tapped. populate builds the tile views on a background thread. It then posts a
 * UI-thread step that sets the grid's column layout and adds the tile. The tile's tag carries
 * "name----type" and its content description carries the index. The click listener parses these
 * back and hands them to ListBrowser, reusing the activity and context that populate stored.
 */
package com.ixveren.myav.ui.grid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.buttons.listeners.TouchFeedbackHolder;
import com.ixveren.myav.ui.SearchDialog;

public class TileGrid {

	/*****
	 * HOLDS A LIST OF ALL ITEMS REPLIED BY A LIST REQUEST
	 */

	Activity activity;
	Context context;
	LinearLayout container;
	TextView label;
	int count=0;
	GridLayout grid;

	public void populate(final Activity act, final Context con, final String name,
			final String uri, final int sdkLevel, final String index, final String type) {

		activity = act;
		context = con;

		new Thread(){
			public void run() {

				// The field is a wrapper that goes into the grid; the local container declared
				// below shadows it and holds the tile itself, which is added to the wrapper.
				container = new LinearLayout(context);
				
				label = new TextView(context);
				grid = (GridLayout)activity.findViewById(50100);
				LinearLayout container = new LinearLayout(context);
				// These are fractions of screen width: with a 1000 px screen a list row is 450 px
				// and a tile 90 px, or 850 and 170 on devices where density2 is below 1.
				double cellWidth = 0.45;		// width of a row in list layout
				double tileWidth = 0.09;		// width of a tile in grid layout
				int maxLines = 5;

				// Nothing is built outside mode 0 or without the grid; clicking a tile sets mode
				// 2, so later calls add nothing until the mode is reset.
				if(grid!=null&&MyAV.currentMode==0){

					if(MyAV.density2<1){		// SMALLER DEVICES
						cellWidth = 0.85;
						tileWidth = 0.17;
					}

					container.setOnClickListener(clickListener);
					container.setOnTouchListener(new TouchFeedbackHolder().touchListener);
					container.setContentDescription(index);
					// onClick splits this tag on "----" and parses the first part as an int, so
					// name must be numeric text.
					String tag = name+"----"+type;
					if(tag.length()==1){
						tag="0"+tag;
					}
					container.setTag(tag);

					if(uri!=null&&type!=null){
						String text = uri.replace(" - ", " ").replace("_", " ");

						// sdkLevel below 20 or compactMode gives a wide horizontal row with one
						// label line; otherwise a narrow vertical tile whose label wraps to at
						// most five lines.
						if(sdkLevel<20||MyAV.compactMode){

							label.setText(text);
							container.setOrientation(LinearLayout.HORIZONTAL);
							container.setLayoutParams(new TableRow.LayoutParams((int)((MyAV.screenWidth)*cellWidth),
									(int)((MyAV.screenHeight)*0.11)));
							label.setTextColor(Color.BLACK);
							container.setPadding(5, 5, 5, 5);

							GradientDrawable gd = new GradientDrawable();

							gd.setColor(0xFF98E6F2);
							gd.setCornerRadius((int)(MyAV.screenHeight*0.018));
							gd.setStroke(3, 0xFF000000);
							container.setBackgroundDrawable(gd); 
							label.setTextSize(TypedValue.COMPLEX_UNIT_PX , MyAV.iconSize);
						}
						else{
							label.setText(text);
							container.setOrientation(LinearLayout.VERTICAL);
							container.setLayoutParams(new TableRow.LayoutParams((int)((MyAV.screenWidth)*tileWidth),
										(int)((MyAV.screenHeight)*0.21)));
							label.setMaxLines(maxLines);
							label.setTextSize(TypedValue.COMPLEX_UNIT_PX , MyAV.iconPadding);
							label.setTextColor(Color.BLACK);
							container.setPadding(5, 5, 5, 5);

							GradientDrawable gd = new GradientDrawable();
							gd.setColor(0xFF98E6F2);
							gd.setCornerRadius((int)(MyAV.screenHeight*0.018));
							gd.setStroke(3, 0xFF000000);
							container.setBackgroundDrawable(gd); 
						}
					}


					ImageView iIcon = new ImageView(context);
					LinearLayout lIcon = new LinearLayout(context);


					// Types starting with "d" get the folder icon and those starting with "p" get
					// formatIconM; any other type gets an empty icon box with default size.
					if(type!=null&&type.startsWith("d")){

						lIcon.setLayoutParams(new TableRow.LayoutParams((int)((MyAV.screenHeight)*0.06),
								(int)((MyAV.screenHeight)*0.05)));

						if(MyAV.sdkVersion>15){
							iIcon.setBackground(MyAV.folderIcon);
						}else{
							iIcon.setBackgroundDrawable(MyAV.folderIcon);
						}
					}

					if(type!=null&&type.startsWith("p")){
						lIcon.setLayoutParams(new TableRow.LayoutParams((int)((MyAV.screenHeight)*0.06),
								(int)((MyAV.screenHeight)*0.05)));
						if(MyAV.sdkVersion>15){
							iIcon.setBackground(MyAV.formatIconM);
						}else{
							iIcon.setBackgroundDrawable(MyAV.formatIconM);
						}
					}

					lIcon.addView(iIcon);

					container.addView(lIcon);
					container.addView(label);

					TileGrid.this.container.addView(container);
				}

				// UPDATE UI WITH COLLECTED ICONS / TEXTBOXES
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if(grid!=null&&MyAV.currentMode==0){

							if(sdkLevel<20||MyAV.compactMode){

								grid.setColumnCount(1);
								grid.setOrientation( GridLayout.VERTICAL );
							}
							else{
								grid.setColumnCount(5);
								grid.setOrientation( GridLayout.HORIZONTAL );
							}
							grid.addView(TileGrid.this.container);
						}
					}
				});
			}

		}.start();
	}

	/******
	 * LISTENS TO ITEMCLICK ON DENON STYLE 
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		

		@Override
		public void onClick(View arg0) {

			// The tag is "name----type"; without the separator type stays null and only the name
			// part is used.
			String data = (String)arg0.getTag();
			System.out.println("DENON==new==Denon listener==ccd=="+data);

			if(data!=null){
				String [] dataSplit = data.split("----");
				String type = null; 
				if(dataSplit.length>1){
					type = dataSplit[1];
				}

				// Setting mode 2 stops further populate calls from adding tiles.
				MyAV.currentMode = 2;

				// Folder-type items clear the scroll view with id 50103 before the new list is
				// browsed.
				if(type!=null&&type.startsWith("d")){
					ScrollView scroller = (ScrollView)activity.findViewById(50103);
					if(scroller!=null){
						scroller.removeAllViews();
					}
				}

				// A content description or name that is not integer text throws
				// NumberFormatException here.
				int screenId = Integer.parseInt((String)arg0.getContentDescription());
				new ListBrowser().browseList(activity, context, screenId, Integer.parseInt(dataSplit[0]) , type, "");

				// The "ds$" type also opens a search dialog after the list request starts.
				if(type!=null&&type.equals("ds$")){

					new SearchDialog().showSearchDialog(activity, context, screenId , "DENON");
				}
			}
		}
	};
}
