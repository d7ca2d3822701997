/*
 * Downloads an image on a background thread. If a popup window is showing when decoding finishes,
 * it sets the image as the background of the view with id viewId inside that popup and resizes
 * that view to a square. A malformed URL, a failed connection open or an image that cannot be
 * decoded ends the thread with nothing drawn.
 */
package com.ixveren.myav.ui2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Loads bitmap from remote URL in background thread
 */
public class RemoteBitmapLoader {
	
	/**
	 * Fetch bitmap from remote URL and apply to popup window background
	 */
	public void loadRemoteBitmap(final Activity activity, final Context context, final String imageUrl, final int viewId) {
		new Thread() {
			@Override
			public void run() {
				URL url = null;
				try {
					url = new URL(imageUrl);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return;
				}
				InputStream is = null;
				HttpURLConnection urlConnection = null;
				try {
					urlConnection = (HttpURLConnection) url.openConnection();
					// Only the connect phase is limited, to 450 milliseconds.
					urlConnection.setConnectTimeout(450);
				} catch (IOException e1) {
					e1.printStackTrace();
					return;
				}
				try {
					is = urlConnection.getInputStream();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				urlConnection.disconnect();
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (bitmap == null) {
					return;
				}
				final Drawable drawable2 = new BitmapDrawable(activity.getResources(), bitmap);
				// The popup is checked on the background thread and read again on the UI thread,
				// so the view is searched for in whatever popup is current when the runnable runs.
				if (MyAV.popupWindow != null && MyAV.popupWindow.isShowing()) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LinearLayout layout0 = (LinearLayout) MyAV.popupWindow.getContentView().findViewById(viewId);
							// If the popup's content has no view with viewId, nothing is changed.
							if (drawable2 != null && layout0 != null) {
								layout0.setBackgroundDrawable(drawable2);
								
								// Both sides are 10% of the screen height; with a 1920-pixel
								// height the view becomes 192 by 192 pixels.
								layout0.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenHeight*0.1),(int)(MyAV.screenHeight*0.1)));
							}
						}
					});
				}
			}
		}.start();
	}
}
