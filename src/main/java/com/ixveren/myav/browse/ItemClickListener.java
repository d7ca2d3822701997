/*
 * Handles a click on a command button. It finds the hosting Activity, reads the view's tag as the
 * command payload, and passes CommandDispatcher a command built by wrapping that payload between
 * columns 5 and 6 of the device's deviceTable row.
 */
package com.ixveren.myav.browse;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.remote2.CommandDispatcher;

public class ItemClickListener implements View.OnClickListener {
	Activity activity;
	Context context;
	@Override
	public void onClick(View v) {
		activity = null;
		context = v.getContext();
		// Unwraps ContextWrappers until an Activity is reached. If none is found, activity stays
		// null.
		while (context instanceof ContextWrapper) {
		    if (context instanceof Activity) {
		        activity = (Activity)context;
		        break;
		    }
		    context = ((ContextWrapper)context).getBaseContext();
		}
		final String info = (String) v.getTag();
		if (MyAV.hapticOn == 2) MyAV.vibrator.vibrate(50);
		String contentDescription = (String) v.getContentDescription();
		int mainIndex = 0;
		int correctLength = 0;
		// The content description is either a device index such as "2" or an index and a length
		// such as "2%-%14".
		if (contentDescription.contains("%-%")) {
			String[] split = contentDescription.split("%-%");
			mainIndex = Integer.parseInt(split[0]);
			correctLength = Integer.parseInt(split[1]);
		}
		else mainIndex = Integer.parseInt(contentDescription);
		CommandDispatcher.dispatch(activity, context, MyAV.deviceTable[mainIndex][5] + info + MyAV.deviceTable[mainIndex][6], mainIndex, info, 9999, v, null);
		
	}
}
