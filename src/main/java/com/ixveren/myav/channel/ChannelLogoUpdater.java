package com.ixveren.myav.channel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.R;

/**
 * Shows logos for channels whose left edge is within 600 px of the screen on either side. Example:
 * x=1000, screenWidth=800 gives left edges in [400, 2400).
 */
public class ChannelLogoUpdater {

	public void updateLogoVisibility(Activity activity, Context context,	int x) {

		// For each channel near the visible area hide the text and show the
		// logo image; for channels outside it remove the logo and show the
		// text again

		LinearLayout ChannelTopLayout = (LinearLayout) activity
				.findViewById(R.id.ChannelTopLayout);
		if (ChannelTopLayout != null) {
			int views = ChannelTopLayout.getChildCount();
			LinearLayout Channel = null;
			for (int i = 0; i < views; i++) {
				Channel = (LinearLayout) ChannelTopLayout.getChildAt(i);
				// GONE channels are skipped and keep whatever state they had.
				if ((Channel != null) && (Channel.getVisibility() != View.GONE)) {
					int chann_location = Channel.getLeft();
					// The first child is the title. Its alpha doubles as the state flag: 0 means
					// the logo is shown, 1 means the text is shown.
					TextView titlename = (TextView) Channel.getChildAt(0);

					if ((chann_location >= x - 600)
							&& (chann_location < x + MyAV.screenWidth + 600)) {

						// Only if the logo is not already showing
						if (titlename.getAlpha() != 0) {
							String logosplit = (String) Channel.getTag();

							// The tag is "---"-separated and its first part names the logo; " "
							// means no logo.
							String[] logopart = logosplit.split("---");

							String callsign = logopart[0];
							Bitmap bmp = null;
							if ((callsign != null) && !callsign.equals(" ")) {
								bmp = MyAV.getCachedBitmap(
										callsign,
										MyAV.baseUrl + "channellogos/"
												+ callsign + ".png");
								// If no bitmap is loaded the text stays and the next update tries
								// again.
								if (bmp != null) {
									titlename.setAlpha(0);
									Channel.setBackgroundDrawable(new BitmapDrawable(
											bmp));
								}
							}

						}
					} else {
						// Outside of the viewable area so reset
						if (titlename.getAlpha() != 1) {
							Channel.setBackgroundResource(android.R.drawable.btn_default);
							titlename.setAlpha(1);
						}
					}
				}

			}

		}
	}

}
