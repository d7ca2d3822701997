/*
 * Supplies a touch listener that gives visual press feedback. Pressing fades the view to half
 * opacity, and releasing or cancelling restores full opacity. Views whose tag contains
 * PRODUCTPICKED-, RESET- or REFRESH- also get a highlight background on press, which is set back
 * to white on release or cancel.
 */
package com.ixveren.myav.buttons.listeners;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

public class TouchFeedbackHolder {

	public TouchFeedbackHolder(){ }
	
	public android.view.View.OnTouchListener touchListener = new View.OnTouchListener() {

	    	@Override 
	    	public boolean onTouch(View v, MotionEvent event) {
	    		
		        String clickTag = (String) v.getTag();
		        // Untagged views get no feedback, and the event passes through.
		        if(clickTag == null){return false;}
	    		
	    		int action = event.getAction();
	    	    switch (action) {
	    	    case MotionEvent.ACTION_DOWN:
	    	    	
	    	    	v.setAlpha(0.5f);
	    	        
	    	        //Highlight active items or clear them
	    	        if(clickTag.contains("PRODUCTPICKED-") || clickTag.contains("RESET-") || clickTag.contains("REFRESH-")){
	    	            if(v!=null) {
	    	              v.setBackgroundColor(Color.parseColor("#FF80FFFF"));

	    	            }
	    	        }
	    	        break;
	    	    
	    	    case MotionEvent.ACTION_UP:
	    		
	    		v.setAlpha(1f);
	    		
	    		//Highlight active items or clear them
	    	        if(clickTag.contains("PRODUCTPICKED-") || clickTag.contains("RESET-") || clickTag.contains("REFRESH-")){
	    	            if(v!=null) {
	    	              v.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
	    	            }
	    	        }
	    	       
	    		break;
	    	    
	    	    case MotionEvent.ACTION_CANCEL:
	    	    	
		    	v.setAlpha(1f);
		    	   
		    		if(clickTag.contains("PRODUCTPICKED-") || clickTag.contains("RESET-") || clickTag.contains("REFRESH-")){
		    		    if(v!=null) {
		    		  	    v.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
		    		    }
		    	    }
	    	    break;
	    	    }
	    	    
	    	    // Every path returns false, so the event is never consumed and click listeners on
	    	    // the same view still receive the touch sequence.
	    	    return false;
	    	}	
	    };
}
