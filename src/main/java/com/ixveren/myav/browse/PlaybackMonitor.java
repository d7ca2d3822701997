/*
 * Runs a background loop that polls the renderer's transport state while DLNA mode is off and
 * recovers playback when the state does not match the expected PLAYING. Each pass waits on an
 * async query, stores the state in the shared MyAV fields, then may resend Play or move on to the
 * next audio item. It then sleeps for MyAV.pollInterval. TransInfo.lastPlayTime limits how often
 * either recovery can fire.
 */
package com.ixveren.myav.browse;

import android.app.Activity;
import android.content.Context;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.TransInfo;

import java.util.Date;

public class PlaybackMonitor {

	public void startMonitor(final Activity activity, final Context context) {

        	Thread li = new Thread() {
        		public void run(){
        			while (true) {
        				if (!MyAV.dlnaMode) {
        					
	        				MyAV.monitoring = true;
	        				// get() blocks this thread until the task finishes. If it fails, the
	        				// previous state stays in place.
	        				try { MyAV.transportState = (String) new TransInfo().new GetTransportStateTask().execute(new String[0]).get(); } catch (Exception e) { e.printStackTrace(); }
	        				if (MyAV.transportState != null && MyAV.transportState.equals("TRANSITIONING") && TransInfo.expectedTransportState.equals("PLAYING")) {
	        					// Play is resent at most once every 4 seconds. For example, a
	        					// stall seen 3 s after the last play waits for a later pass.
	        					if (new Date().getTime() - TransInfo.lastPlayTime >=4000) {
		        					TransInfo.lastPlayTime = new Date().getTime();
		        					System.out.println("FAIL DETECTED"+MyAV.transportState);
		        					MyAV.transportState = "PLAYING";
		        					new TransInfo().new SendCommandTask().execute(new String[]{"Play"});
		    						System.out.println("POSTPAUSE");
	        					}
	        				}
	        				
	        				if (MyAV.transportState != null && MyAV.transportState.equals("STOPPED") && TransInfo.expectedTransportState.equals("PLAYING")) {
	        					// After 7 seconds stopped while playing was expected, the next
	        					// audio item after currentIndex becomes current and is played.
	        					if (new Date().getTime() - TransInfo.lastPlayTime >=7000) {	        					
		        					TransInfo.lastPlayTime = new Date().getTime();
		        					System.out.println("TRANSPORTINFO==="+MyAV.transportState + " lastplaytime="+(new Date().getTime() - TransInfo.lastPlayTime));
				        			int mediaIndex = new MediaIndexFinder().findMediaIndex("audio", true, MyAV.currentIndex+1);
				        			MyAV.currentIndex = mediaIndex;
				        			new UpnpPlayer().playItem(activity, context, MyAV.currentIndex);
	        					}
	        				}


	        			    try {
	        				    Thread.sleep(MyAV.pollInterval);
	        				} catch (InterruptedException e1) {
	        					e1.printStackTrace();
	        				}
        				} else {
        					// The loop ends only when DLNA mode is switched on, and it clears the
        					// monitoring flag as it exits.
        					MyAV.monitoring = false;
        					break;
        				}
        			}

        		}
        	};
        	li.start();

	}

}
