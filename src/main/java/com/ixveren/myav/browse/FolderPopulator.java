/*
 * Rebuilds the browse grid from one cached folder listing on a background thread. It clears the
 * grid, picks a one-column list for fewer than 20 entries or a five-column grid otherwise, builds
 * a button for each entry row, and then scrolls to the position saved for the folder depth.
 */
package com.ixveren.myav.browse;

import android.app.Activity;
import android.content.Context;
import android.widget.GridLayout;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.R;

import java.util.ArrayList;
import java.util.List;

public class FolderPopulator {
	int itemCount = 0;
	GridLayout grid;
	public void populate(final Activity activity, final Context context, final int lastIndex, final ArrayList<List<String>> items) {
	new Thread() {
        public void run() {
        if (items == null) return;
        // itemCount, three less than the row count, decides the layout and is passed to every
        // button.
        itemCount  = items.size()-3;
		final int scrollIndex_ = lastIndex;
		grid = (GridLayout) activity.findViewById(50100);
		if (grid != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					grid.removeAllViews();
				}
			});
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (itemCount < 20) {
						grid.removeAllViews();
						 grid.setColumnCount(1);
						grid.setOrientation(GridLayout.VERTICAL);
					}
					else {
						grid.removeAllViews();
						grid.setColumnCount(5);
						grid.setOrientation(GridLayout.HORIZONTAL);
					}
				}
			});	
			int loopCount = 0;	  
			for(List<String> item  : items) {
				String className = item.get(4);
				// Rows with a null class at index 4, such as the cache's header row, get no
				// button; loopCount counts only the rows that do.
				if(className != null) {
					String folderId = item.get(0);
					String parentId = item.get(1);
					String count = item.get(2); //Childcount
					String label = item.get(3);
					String folderArt = item.get(14);
					ItemButtonBuilder itemButtonBuilder = new ItemButtonBuilder();
					itemButtonBuilder.buildItem(activity, context, loopCount, folderId, parentId, className, label, folderArt, itemCount);
					loopCount++;
				}

			}
		}
		// Scrolling to the position kept for folder depth lastIndex is skipped for a lastIndex of
		// 999 or below zero, and when itemCount is under two.
		if (scrollIndex_ != 999 && scrollIndex_ >= 0 && itemCount > 1) {
			ScrollHelper scrollHelper = new ScrollHelper();
			scrollHelper.scrollTo(activity, context, MyAV.scrollPositions[scrollIndex_], 0, 50103, true);
		}
        }
	}.start();
}
	
	
}
