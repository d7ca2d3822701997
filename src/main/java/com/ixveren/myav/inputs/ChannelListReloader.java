/*
 * Makes the stored input order match the on-screen order of the channel list (view 50042): each
 * child's layout id is mapped to its input index and that input is moved to the child's position;
 * when activatep is true the order is also saved for the active zone's device.
 */
package com.ixveren.myav.inputs;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixveren.myav.MyAV;

public class ChannelListReloader{
	

	public void reorder(Activity activity, Context context,Boolean activatep) {
		final LinearLayout li=(LinearLayout) activity.findViewById(50042);
		InputRepository dr=new InputRepository(); 

	
		if(li!=null){
	    			int d=li.getChildCount();
	    		// set channel order in device arrays order as visible all channels in layout currently
	    			for(int k=0; k<d; k++){
	    				RelativeLayout r=(RelativeLayout)li.getChildAt(k);
	    				if(r!=null){
	    					int rr=r.getId();
	    					// A child whose id maps to no input (index below 0) is skipped and
	    					// nothing is moved for it.
	    					int mdint=dr.indexOfLayoutId(rr);
	    					if(mdint>=0){
	    						dr.moveInput(mdint, k);
	    					}
	    				}
	    			} 
	    			if(activatep){
	    				new ChannelLoader().saveInputs(activity, context,MyAV.deviceTable[MyAV.activeZone][1]);
	    				MyAV.deviceTable[MyAV.activeZone][9]="REARRANGED";
	    			}
		}
	}

	
}
