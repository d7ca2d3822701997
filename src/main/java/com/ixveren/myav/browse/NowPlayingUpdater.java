/*
 * Shows the artist, title and album of one entry of the shared media list in the now-playing text
 * view, doing the view work on the UI thread so background threads such as the playback thread can
 * call it.
 */
package com.ixveren.myav.browse;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.ixveren.myav.MyAV;

import java.util.ArrayList;

public class NowPlayingUpdater {
	
	public void showNowPlaying(Activity activity, Context context, int index) {
		
		final Activity activity2 = activity;

         activity.runOnUiThread(new Runnable() {
                 public void run() {
        			 TextView nowPlaying = (TextView) activity2.findViewById(50104);
        			 // Does nothing when the view is absent or the index is past the end of the
        			 // media list.
        			 if (nowPlaying !=null && MyAV.mediaList.size()>index) {
        					ArrayList<String>mItem = new ArrayList<String>();   				
        					mItem = (ArrayList<String>) MyAV.mediaList.get(index);  
			    			String artist = mItem.get(6);
			    			String trackTitle = mItem.get(3);
			    			String album = mItem.get(9);
			    			// Field 8 replaces field 6 as the artist only when it is longer than
			    			// two characters.
			    			if (mItem.get(8) != null && mItem.get(8).length()>2) {
			    				artist = mItem.get(8);
			    			}
			    			
			    			if (artist != null || trackTitle != null || album != null) {
				    			String playingInfo = "";
				    			if (artist != null ){
				    				playingInfo = "Artist:"+artist;
				    			}
				    			if (trackTitle != null ){
				    				playingInfo = "   Title:"+trackTitle;
				    			}
				    			// With artist A and title T, the text becomes "Artist:A -
				    			// Title:T". With only one of them, only that part is kept. The
				    			// album then follows on a second line.
				    			if (artist != null && trackTitle != null ){
				    				playingInfo = "Artist:"+artist+" -    Title:"+trackTitle;
				    			}
				    			if (album != null ){
				    				playingInfo = playingInfo +"\n"+"   Album:"+album;
				    			}
				    		   	nowPlaying.setText(playingInfo);
				    			nowPlaying.setGravity(Gravity.CENTER);
			    			}

			    			
        			 }

                 }
         });

			 
		}
	

}
