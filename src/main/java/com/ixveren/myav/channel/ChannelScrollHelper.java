/*
 * Provides the channel strip's scroll callback, which records the horizontal offset and refreshes
 * channel logos after small moves. The Activity is found by unwrapping the scroller's context.
 */
package com.ixveren.myav.channel;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.ixveren.myav.BoundsCallback;
import com.ixveren.myav.ChannelScrollView;

public class ChannelScrollHelper {

	/**
	 * The latest horizontal offset, shared statically with any reader.
	 */
	public static int scrollX;
	Activity activity;
	Context context;

	public BoundsCallback scrollListener = new BoundsCallback() {

		@Override
		public void onBoundsChanged(ChannelScrollView Scroller, int x, int y,
				int oldx, int oldy) {
				
			activity=Scroller.getContext() instanceof Activity ? (Activity) Scroller.getContext() : null;
			
			context=Scroller.getContext();
			// Walks the ContextWrapper chain until it reaches an Activity.
			while (context instanceof ContextWrapper){
				if (context instanceof Activity){
					activity=( Activity)context;
					break;
				}
				context=((ContextWrapper)context).getBaseContext();
			}

			scrollX=x;
			// A delta of 0, ±1 (such as DelayedScroller's nudge) or ±35 refreshes the logos; any
			// other delta skips the refresh.
			int diff = x - oldx;

			// Only refresh the logos for small or page-sized moves
			if (diff == -1 || diff == 1 || diff == 0 || diff == 35
					|| diff == -35)
				new ChannelLogoUpdater().updateLogoVisibility(activity, context, x);
		}

	};

}
