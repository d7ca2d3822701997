package com.ixveren.myav;

/** Callback for bounds changes of a {@link ChannelScrollView}. */
public interface BoundsCallback {
  /**
   * Gets the view whose bounds changed, so one callback can serve several views.
   */
  void onBoundsChanged(ChannelScrollView view, int left, int right, int w, int h);
}
