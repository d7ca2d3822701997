/*
 * Handles transport buttons by the clicked view's tag: "Play" and "Stop" are sent through
 * TransInfo's SendCommandTask, while "skipforward" and "skipback" move MyAV.currentIndex to
 * another audio entry found by MediaIndexFinder and play it with UpnpPlayer. Skips do nothing
 * while MyAV.mediaList is null, and other tags are ignored.
 */
package com.ixveren.myav.browse;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.TransInfo;

public class TransportClickListener implements View.OnClickListener {

	@Override
	public void onClick(View clickedView) {
		Activity activity = null;
		Context context = (Context) clickedView.getContext();
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				activity = (Activity) context;
				break;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		String id = (String) clickedView.getTag();
		if( id.equals("Play") || id.equals("Stop") ) {
			new TransInfo().new SendCommandTask().execute(new String[]{id}); 
		}
		if( id.equals("skipforward") ) {
			if(MyAV.mediaList!=null) {
			MyAV.currentIndex = new MediaIndexFinder().findMediaIndex("audio", true, MyAV.currentIndex+1);
			new UpnpPlayer().playItem(activity,context, MyAV.currentIndex); 
			}
		}
		if( id.equals("skipback") ) {
			if(MyAV.mediaList!=null) {
			MyAV.currentIndex = new MediaIndexFinder().findMediaIndex("audio", false, MyAV.currentIndex-1);
			new UpnpPlayer().playItem(activity,context, MyAV.currentIndex); 
			}
		}
		
	}

}
