/*
 * Downloads an image on a new background thread and, once it decodes, sets it as the background of
 * the given layout on the main thread. The parsed URL and the decoded drawable are kept in the
 * instance fields iconUrl and icon, so calls made on one instance share those fields.
 */
package com.ixveren.myav.ui2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Loads and displays source icons from remote URLs
 */
public class IconLoader {
	
	URL iconUrl = null;
	Drawable icon;

	/**
	 * Fetch source icon from remote URL and set as background
	 */
	public void loadIcon(final Activity activity, final Context context, final String url, final LinearLayout view) {
		// loadIcon returns at once with no result; all network and decoding work runs on this
		// thread.
		new Thread() {
			@Override
			public void run() {
				try {
					// A malformed URL ends the thread with nothing shown.
					iconUrl = new URL(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return;
				}
				System.out.println("MANGO==request image URL=="+url);
				InputStream is = null;
				HttpURLConnection urlConnection = null;
				try {
					urlConnection = (HttpURLConnection) iconUrl.openConnection();
					// Only the connect phase is limited, to 450 milliseconds.
					urlConnection.setConnectTimeout(450);
				} catch (IOException e1) {
					e1.printStackTrace();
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
				// The drawable is only created when decoding returned a bitmap.
				if (bitmap == null) {
					return;
				}
				icon = new BitmapDrawable(context.getResources(), bitmap);
				// The view is changed only through the main looper, because Android views must be
				// changed on the UI thread; a null view is skipped.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						System.out.println("IMGLOAD=="+"drawIcon"+icon);
						if (icon != null) {
							System.out.println("IMGLOAD=="+"imgView1"+String.valueOf(view));
							if (view != null) {
								view.setBackground(icon);	
							}
						}
					}
				});
			}
		}.start();
	}
}
