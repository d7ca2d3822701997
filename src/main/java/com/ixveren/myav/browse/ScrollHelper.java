/*
 * On the UI thread, scrolls a view found by id to a position. The vertical flag decides whether it
 * is treated as a ScrollView or a HorizontalScrollView. If no view has that id, nothing happens.
 */
package com.ixveren.myav.browse;

import android.app.Activity;
import android.content.Context;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

public class ScrollHelper {

	public void scrollTo(final Activity activity, Context context, final int x,final int y,final int viewId,final boolean vertical) {

         activity.runOnUiThread(new Runnable() {
                 public void run() {

        			 
        			 if (vertical) {
        				 ScrollView scroll1 = (ScrollView) activity.findViewById(viewId);
        				 if (scroll1 != null)
        					 scroll1.scrollTo(y, x);
        			 } else {
        				 HorizontalScrollView scroll2 = (HorizontalScrollView) activity.findViewById(viewId);
        				 if (scroll2 != null)
        					 scroll2.scrollTo(y, x);
        			 }
                 }
         });
			 
		}

}
