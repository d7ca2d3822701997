/*
 * Downloads an image after a fixed delay, scales it against the screen size and sets it as the
 * background of the view with id 50105. A failed download restarts the whole load, delay included,
 * until the retry limit is reached or MyAV.currentMode is 2. The method blocks on sleep and
 * network I/O, so it runs on a worker thread, as ListBrowser calls it.
 */
package com.ixveren.myav.ui.grid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav_harman_trial.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class AlbumArtLoader {
	Activity activity;
	Drawable artwork=null;
	int retryCount;
	
	/**
	 * artPlayStart is the wait in milliseconds before the request. zoneRetryCount is the attempt
	 * number, starting at 0. artPollerStart and instId are only passed on to retries.
	 */
	public void loadAlbumArt(Activity activity, Context context,int zoneIndex,int zoneRetryCount ,String url, int artPlayStart, int artPollerStart,String instId) {
		this.retryCount=zoneRetryCount;
		this.activity=activity;
		try {
			Thread.sleep(artPlayStart);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		Bitmap bm=null;
		try {
	        HttpGet httpRequest = new HttpGet();
	        httpRequest.setURI(new URI(url));
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpResponse response = httpclient.execute(httpRequest);

	        HttpEntity entity = response.getEntity();

	        BufferedHttpEntity b_entity = new BufferedHttpEntity(entity);
	        InputStream input = b_entity.getContent();

	        // decodeStream returns null when the bytes are not a decodable image, which leads to a
	        // retry below.
	        bm = BitmapFactory.decodeStream(input);
	        httpRequest.abort();

	    } catch (ClientProtocolException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } catch (URISyntaxException e) {
		e.printStackTrace();
	}
		
		
		if (bm !=null){
			// Height is 59% of screen height and width follows the aspect ratio. Images wider than
			// 1.2:1 instead use 24% of screen width as height. With screenWidth 1080, a 600 by 300
			// image (ratio 2.0) gets height (int)259.2 = 259 and width (int)518.4 = 518. The ratio
			// is also stored in the shared MyAV.aspectRatio.
			MyAV.aspectRatio = bm.getWidth() / (double)bm.getHeight();
			int scaleHeight = (int) (MyAV.screenHeight*0.59);
			int scaleWidth = (int) ((MyAV.screenHeight*0.59)*MyAV.aspectRatio);
			if(MyAV.aspectRatio > 1.2){
				scaleHeight = (int) (MyAV.screenWidth*0.24);
				scaleWidth = (int) ((MyAV.screenWidth*0.24)*MyAV.aspectRatio);
			}
			Bitmap scaledartwork = Bitmap.createScaledBitmap(bm, scaleWidth, scaleHeight, true);
			artwork = new BitmapDrawable(context.getResources(), scaledartwork);
		}
		
		// A retry runs a new loader on this same thread. Starting from 0, attempts 0 through 3
		// run, four in all. In mode 2 no retry happens.
		if (artwork == null && retryCount < 3 && MyAV.currentMode != 2) {
			retryCount++;
			new AlbumArtLoader().loadAlbumArt(this.activity, context, zoneIndex, retryCount, url, artPlayStart, artPollerStart , instId);
			return;
		}
		
		// Only the last attempt posts its update, so the view is set once per
		// load.
		this.activity.runOnUiThread(new Runnable()
		{  
			public void run() {
				
				ImageView albumart = (ImageView)activity.findViewById(50105);
				// The view may not exist if the screen has changed. Without artwork, the
				// no_album_art drawable is shown.
				if(albumart != null){
					if (artwork != null){
						albumart.setBackgroundDrawable(artwork);
					}else{
						albumart.setBackgroundResource(R.drawable.no_album_art);
					}
				}
			};
		});
		
	  }
}
