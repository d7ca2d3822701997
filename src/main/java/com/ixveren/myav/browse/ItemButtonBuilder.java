/*
 * Builds one browse-entry button and queues it onto the grid with id 50100. Sizes come from MyAV's
 * screen metrics. Fewer than 20 entries gives a wide list row with the icon on the left and cover
 * art loaded separately, and 20 or more gives a narrow tile with the icon above the text. The
 * button is added on the UI thread only if MyAV.currentFolder still equals the entry's parent ID.
 */
package com.ixveren.myav.browse;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TableRow;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.R;
import com.ixveren.myav.buttons.listeners.TouchFeedbackListener;

public class ItemButtonBuilder {
	String label;
	Button button;
	GridLayout grid;
	public void buildItem(final Activity activity, final Context context, final int loopCount, final String folderId, final String parentId, final String folderClass, String folderTitle, String folderArt, final int itemCount) {
		this.label = folderTitle;
		final String parentId_ = parentId;
		final String id = folderId;
		final String className = folderClass;
		int buttonWidth = (int) ((MyAV.screenWidth*0.45));
		int screenHeight = MyAV.screenHeight;
		double widthFactor;
		// Screens with density2 under 1 get wider buttons, 90% instead of 45% of screen width in
		// list mode and 17% instead of 9% in grid mode, with heights based on 70% of the screen
		// height.
		if (MyAV.density2 < 1) {
			buttonWidth = (int) ((MyAV.screenWidth*0.9));
			widthFactor = 0.17;
			screenHeight = (int) (screenHeight*0.7);
		}
		else {
			widthFactor = 0.09;
		}
		grid = (GridLayout) activity.findViewById(50100);
		if (grid != null) {
			button = new Button(context);
			button.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
			button.setOnTouchListener(new TouchFeedbackListener());
			int buttonId = 430000+loopCount;
			button.setId(buttonId);
			button.setContentDescription(parentId_);
			// The tag joins the entry ID and class with the literal "&lt&pt"; ID 7 with class
			// object.container gives "7&lt&ptobject.container".
			button.setTag(id + "&lt&pt" + className);
			if (label != null) {
				label = label.replace(" - ", " ");
				label = label.replace("_", " ");
				int labelLength = label.length();				
				if (itemCount > 19) {
					button.setHorizontallyScrolling(false);
					button.setMaxLines(5);
					
				}
				if (itemCount < 20) {
					button.setHorizontallyScrolling(false);
					button.setMaxLines(2);
					button.setText("" + label);
					button.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					button.setLayoutParams(new TableRow.LayoutParams(buttonWidth, (int) (screenHeight*0.11)));
					if (className.contains("container")) button.setCompoundDrawables(MyAV.folderIcon, null, null, null);
					if (className.contains("audio")) button.setCompoundDrawables(MyAV.formatIconM, null, null, null);
					if (className.contains("video")) button.setCompoundDrawables(MyAV.videoIcon, null, null, null);
					
					
					// Art is only loaded for strings longer than seven characters, so "" and
					// "noart" are skipped; IconLoader is given the button id.
					if(folderArt != null && folderArt.length()>7) {
						IconLoader iconLoader = new IconLoader();
						iconLoader.loadIcon(activity, context, folderArt, buttonId);
					}
					button.setTextColor(Color.WHITE);
					button.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyAV.iconSize);	
				}
				else {
					button.setTextColor(Color.WHITE);
					button.setText(label);
					
					button.setLayoutParams(new TableRow.LayoutParams((int) ((MyAV.screenWidth*widthFactor)), (int) (screenHeight*0.21)));
					button.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
					button.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyAV.iconPadding);
					
					if (className.contains("container")) button.setCompoundDrawables(null, MyAV.folderIcon, null, null);
					if (className.contains("audio")) button.setCompoundDrawables(null, MyAV.formatIconM, null, null);
					if (className.contains("video")) button.setCompoundDrawables(null, MyAV.videoIcon, null, null);
				}
			}
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (grid != null) {
					if (itemCount < 20) {
						grid.setColumnCount(1);	
						grid.setOrientation(GridLayout.VERTICAL);
					}
					else {
						grid.setColumnCount(5);
						grid.setOrientation(GridLayout.HORIZONTAL);
					}
					// The check runs when the post executes, so a button for a folder the user has
					// already left is dropped.
					if (MyAV.currentFolder != null && parentId_ != null && MyAV.currentFolder.equals(parentId_)) grid.addView(button);
				}
			}
		});	
	}
}
