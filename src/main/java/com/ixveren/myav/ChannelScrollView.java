/*
 * Hands every horizontal scroll change, with its new and old offsets, to one listener set after
 * construction; until a listener is set, scrolling works without reporting.
 */
package com.ixveren.myav;

import android.content.Context;
import android.widget.HorizontalScrollView;

/** The channel bar's scroller: reports each scroll to its BoundsCallback. */
public class ChannelScrollView extends HorizontalScrollView {
	private BoundsCallback scrollViewListener;

	public ChannelScrollView(Context context) {
		super(context);
	}

	public void setScrollViewListener(BoundsCallback scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			// The view itself goes along with the offsets, so the listener knows which scroller
			// moved.
			scrollViewListener.onBoundsChanged(this, x, y, oldx, oldy);
		}
	}
}
