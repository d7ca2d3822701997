/*
 * Waits on a background thread, then on the UI thread either nudges the channel scroller or
 * updates the logos directly, so the first logos appear without the user scrolling.
 */
package com.ixveren.myav.channel;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.ixveren.myav.ChannelScrollView;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.R;

public class DelayedScroller {

	/**
	 * If the scroller (id 50035) or the channel row is not found, nothing happens.
	 */
	public void scheduleNudge(Activity activity, Context context, final int delay) {

		new Thread() {
			public void run() {

				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				activity.runOnUiThread(new Runnable() {
					public void run() {
						ChannelScrollView Scroller = (ChannelScrollView) activity.findViewById(50035);
						LinearLayout ChannelTopLayout = (LinearLayout) activity.findViewById(R.id.ChannelTopLayout);
						if ((Scroller != null) && (ChannelTopLayout != null)) {
							int wide = ChannelTopLayout.getWidth();
							// Wider than the screen: nudge the scroller so the listener refreshes the logos
							if (wide > MyAV.screenWidth) {
								// Moving right and then left by one pixel leaves the position
								// unchanged but reports deltas of ±1, which makes the scroll
								// listener refresh the logos.
								Scroller.scrollBy(1, 0);
								Scroller.scrollBy(-1, 0);
							} else if (wide > 0) {
								new ChannelLogoUpdater().updateLogoVisibility(activity,	context, 0);
							}

						}
					}
				});
			}
		}.start();

	}

}
