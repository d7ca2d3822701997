/*
 * A Handler that turns Bundle messages into UI changes or a notification beep. The activity must
 * be set before the first message arrives, since each message looks up a view by viewID in it.
 * Messages with a positive beep value only play the sound. Others update a TextView,
 * RelativeLayout or LinearLayout matched by class name, setting text, colour, alpha and an
 * optional blink.
 */
package com.ixveren.myav.ui3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;

public class UiMessageHandler extends Handler {
	private Activity activity;
	Context context;
	public void setContext(Context context) {
		this.context = context;
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public UiMessageHandler() {
		
	}
    @Override
    public void handleMessage(Message message) {
        // Missing keys read as 0, false or null, so a message without alpha makes the view fully
        // transparent.
        Bundle messageData = message.getData();
        int viewID = messageData.getInt("viewID");
        String text = messageData.getString("text");
        String colour = messageData.getString("colour");
        Float alpha = messageData.getFloat("alpha");
        Boolean blinker = messageData.getBoolean("blinker");
        int beep = messageData.getInt("beep");
        Animation animation1;
        
		View view = activity.findViewById(viewID);
		
		// beep is passed through as the audio stream type; failures are printed, and the view is
		// not touched in this case.
		if (beep > 0) {
			try {
				playBeep(this.context,beep);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
		
			if(view != null) {
	
	        		// Matching is by the end of the class name, so subclasses whose names end in
	        		// TextView, RelativeLayout or LinearLayout are handled too; colour must be
	        		// non-null in every branch.
	        		String viewClass = view.getClass().toString().trim();
	        		if(viewClass.endsWith("TextView")) {
	        			TextView textView = (TextView) view;
	    	  			textView.setText(text);
	    	  			if (colour.length()>0) {
	    	  				textView.setTextColor(Color.parseColor(colour));
	    	  			}
	    	  			//set alpha here
	    		        if (blinker) {
	    		            // The blink fades between alpha and 0.5 over 500 ms and repeats 20
	    		            // times in reverse, 21 runs or about 10.5 s. The view then goes back
	    		            // to its own alpha.
	    		            animation1 = new AlphaAnimation(alpha, 0.5f);
	    		            animation1.setDuration(500);
	    		            animation1.setInterpolator(new LinearInterpolator());
	    		            animation1.setRepeatCount(20);
	    		            animation1.setRepeatMode(Animation.REVERSE);
	    		            textView.startAnimation(animation1);
	    		        } else {
	    		        	textView.clearAnimation();
	    		        	textView.setAlpha(alpha);
	    		        }
	        		}
	        		if(viewClass.endsWith("RelativeLayout")) {
	        			RelativeLayout relativeLayout = (RelativeLayout) view;
	        			
	        			if (colour.length()>0) {
	            			Drawable background = relativeLayout.getBackground();
	            		    if (background != null) {
	            		    	// The colour multiplies the existing background, so a layout with
	            		    	// no background gets no tint.
	            		    	background.setColorFilter(Color.parseColor(colour),PorterDuff.Mode.MULTIPLY);
	            		    }	     
	        			}
	    		        if (blinker) {
	    		            animation1 = new AlphaAnimation(alpha, 0.5f);
	    		            animation1.setDuration(500);
	    		            animation1.setInterpolator(new LinearInterpolator());
	    		            animation1.setRepeatCount(20);
	    		            animation1.setRepeatMode(Animation.REVERSE);
	    		            relativeLayout.startAnimation(animation1);
	    		        } else {
	    		        	relativeLayout.clearAnimation();
	    		        	relativeLayout.setAlpha(alpha);
	    		        }
	        		}
	        		if(viewClass.endsWith("LinearLayout")) {
	        			LinearLayout linearLayout = (LinearLayout) view;
	        			if (colour.length()>0) {
	        				// A LinearLayout has its background replaced by a flat colour rather
	        				// than tinted, and it never blinks.
	        				linearLayout.setBackgroundColor(Color.parseColor(colour));
	        			}
	        			linearLayout.setAlpha(alpha);
	        		}
	    		}
		}
    }
    
    /**
     * Plays the default notification sound once on the given stream. setDataSource and prepare run
     * synchronously and may throw IOException to the caller.
     */
    public void playBeep(Context applicationContext, int volumeStream)
            throws IOException {
        Uri alert = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(applicationContext, alert);
        final AudioManager audioManager = (AudioManager) applicationContext
                .getSystemService(Context.AUDIO_SERVICE);
        // At zero stream volume the player is released without playing; otherwise it releases
        // itself when playback completes.
        if (audioManager.getStreamVolume(volumeStream) != 0 ) {
            mp.setAudioStreamType(volumeStream);
            mp.setLooping(false);
            mp.prepare();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        } else {
            mp.release();
        }
    }
    
    
}
