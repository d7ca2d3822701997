/*
 * Lets the user reorder channel boxes by dragging them. A long-click starts a platform drag that
 * carries the box itself as local state, and it shows the header and body drop areas, plus the
 * footer for some tags. Touches record the raw X position. Drag events highlight the receiving
 * view and auto-scroll the ChannelScrollView near either edge. On drop, the box is reinserted at
 * the child whose horizontal span holds the last drag X. The new order is then written to column 2
 * of MyAV.channelTable and, with one CASE update, to the userorder column of the active channel
 * database. Each of the three callbacks first walks the context wrappers to find the hosting
 * Activity and looks up the layouts again.
 */
package com.ixveren.myav.channel;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixveren.myav.ChannelScrollView;
import com.ixveren.myav.IrDatabaseHelper;
import com.ixveren.myav.MyAV;

import java.io.File;

/**
 * Handles drag-and-drop reordering of channel boxes in the channel scroll view.
 * Starts a drag on long-click, tracks touches, scrolls near the edges and
 * saves the new channel order.
 */
public class ChannelDragListener implements View.OnDragListener, View.OnLongClickListener, View.OnTouchListener
{
	/**
	 * Hosting activity, found again in every callback by unwrapping the view's context rather than
	 * kept from an earlier call.
	 */
	Activity activity;
	Context context;
	LinearLayout headerLayout;
	LinearLayout bodyLayout;
	LinearLayout footerLayout;
	/**
	 * Last drag X in the receiving view's coordinates, updated on drag start and on each location
	 * event, and read on drop to choose the insert position.
	 */
	public int dragX;
	/**
	 * Last drag Y from a location event; only written in this class.
	 */
	public int dragY;
	/**
	 * Raw screen X of the latest touch on a view using this listener; only written in this class.
	 */
	public int touchRawX;

	@Override
	public boolean onLongClick(View v)
	{
		activity = null;
		context=v.getContext();
		// A view's context may be a wrapper around the Activity, so base contexts are followed
		// until an Activity is found or a non-wrapper is reached.
		while (context instanceof ContextWrapper) {
		    if (context instanceof Activity) {
		    	activity=(Activity)context;
		        break;
		    }
		    context = ((ContextWrapper) context).getBaseContext();
		}
		// The three drop-area layouts are fetched by fixed ids on every call instead of being
		// cached in fields.
		headerLayout=(LinearLayout)activity.findViewById(50036);
		bodyLayout=(LinearLayout)activity.findViewById(50039);
		footerLayout=(LinearLayout)activity.findViewById(50048);
		
		String ct= (String) v.getTag();
		// Box tags are '---'-separated fields; field 1 is compared with CHSENDAPP and field 2 is
		// length-checked below.
		String ccd[]=ct.split("---");
		
		// An empty plain-text clip is enough for the MIMETYPE_TEXT_PLAIN check in
		// ACTION_DRAG_STARTED; the dragged view itself travels as local state and is read back on
		// ACTION_DROP.
		ClipData dragData = ClipData.newPlainText("", "");
		v.startDrag(dragData,  new View.DragShadowBuilder(v), v, 0);
		
		int id = v.getId();
		// Records the dragged box id in MyAV's static state.
		MyAV.draggedViewId=id;
		headerLayout.setVisibility(View.VISIBLE);
		bodyLayout.setVisibility(View.VISIBLE);
		if(ccd.length>1)
		{
			// The footer drop area is shown only when field 2 has at most four characters and
			// field 1 is not CHSENDAPP, e.g. field 2 "12" shows it and "12345" does not.
			if(ccd[2]!=null && ccd[2].length()<=4 &&!ccd[1].equals("CHSENDAPP"))
				{
				footerLayout.setVisibility(View.VISIBLE);
				}
		}
		System.out.println("ccd[2]==="+ccd[2]);
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity = null;
		context=v.getContext();
		while (context instanceof ContextWrapper) {
		    if (context instanceof Activity) {
		    	activity=(Activity)context;
		        break;
		    }
		    context = ((ContextWrapper) context).getBaseContext();
		}
		headerLayout=(LinearLayout)activity.findViewById(50036);
		bodyLayout=(LinearLayout)activity.findViewById(50039);
		footerLayout=(LinearLayout)activity.findViewById(50048);
		
		String ctag=(String) v.getTag();
		Bundle bundle = new Bundle();
		bundle.putString("My Key", "");
		Message message = new Message();
		message.setData(bundle);
        // Only the raw X is kept; returning false leaves the touch unconsumed, so long-click
        // detection still runs.
        touchRawX=(int) event.getRawX();
		return false;
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		activity = null;
		context=v.getContext();
		while (context instanceof ContextWrapper) {
		    if (context instanceof Activity) {
		    	activity=(Activity)context;
		        break;
		    }
		    context = ((ContextWrapper) context).getBaseContext();
		}
		headerLayout=(LinearLayout)activity.findViewById(50036);
		bodyLayout=(LinearLayout)activity.findViewById(50039);
		footerLayout=(LinearLayout)activity.findViewById(50048);
		final ChannelScrollView scrollView = (ChannelScrollView) activity.findViewById(50035);
		LinearLayout chanListLayout=(LinearLayout)activity.findViewById(50099);
		
		Bundle bundle = new Bundle();
		bundle.putString("My Key", "");
		Message message = new Message();
		message.setData(bundle);
		
		switch (event.getAction())
	    {
	        // Every drag started by onLongClick carries plain text, so the receiving view turns
	        // blue.
	        case DragEvent.ACTION_DRAG_STARTED:
	            dragX=(int) event.getX();
		        if ( event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
		            v.setBackgroundColor(Color.BLUE);
		            break;
		        }
		        // A drag without plain text falls through and is reset like an ended drag
	        case DragEvent.ACTION_DRAG_ENDED:   
	        	// Resets to idle by clearing the highlight and hiding all three drop areas, both
	        	// when the drag ends and when a start was refused.
	        	LinearLayout hLayout=(LinearLayout)activity.findViewById(50036);
            	LinearLayout bLayout=(LinearLayout)activity.findViewById(50039);
            	LinearLayout fLayout=(LinearLayout)activity.findViewById(50048);
	        	v.setBackgroundColor(Color.TRANSPARENT);
	        	hLayout.setVisibility(View.INVISIBLE);
	        	bLayout.setVisibility(View.INVISIBLE);
	            fLayout.setVisibility(View.INVISIBLE);
	        	break;
	        case DragEvent.ACTION_DRAG_LOCATION: 
	        	dragY=(int) event.getY();
	        	dragX=(int) event.getX();
	        	int sx=scrollView.getScrollX();
	    		// dragX minus the scroll offset is compared with the screen width: beyond 85% it
	    		// scrolls right by 35 pixels, e.g. X 900 with offset 0 on a 1000-pixel screen, and
	    		// below 10%, under 100 there, it scrolls left.
	    		if(dragX-sx>MyAV.screenWidth-MyAV.screenWidth*0.15)
	    		{
	    			scrollView.smoothScrollBy(35, 0);
	    			dragX=(int) event.getX();
	    		}
	    		
	    		if(dragX-sx<MyAV.screenWidth*0.1)
	    		{
	    			scrollView.smoothScrollBy(-35, 0);
	    		}
	        	break;
	        case DragEvent.ACTION_DROP: 
	        	
	        	
	            View view = (View) event.getLocalState();
	            ViewGroup owner = (ViewGroup) view.getParent();
                LinearLayout container = (LinearLayout) v;

                // The insert index stays 0 when dragX lies inside no child's left-right span;
                // otherwise the first containing child wins, e.g. spans 0-100 and 100-200 with
                // dragX 100 give index 0.
                int pos=0;

                int len = owner.getChildCount();
                for (int i=0; i<len; i++) {
                    LinearLayout child = (LinearLayout) owner.getChildAt(i);
                    int left  = (int) child.getLeft();
                    int right = (int) child.getRight();;
                    if (dragX >= left && dragX <= right) {
                        pos = i;
                        break;
                    }
                }
                // Removal must come before addView because a view can have only one parent.
                owner.removeView(view);
                container.addView(view, pos);
                
                
                int s = owner.getChildCount();
                
                
                // Builds the WHEN/THEN list of a CASE keyed by the row _id in column 8; a box
                // whose tag field 2 equals a channel's column 0 gets its new index in column 2 and
                // in the SQL.
                String q="";
                for (int i=0; i<s;i++)
                {
                	View childy = container.getChildAt(i);
                	String ct= (String)childy.getTag();
                	String ccd[]=ct.split("---");
                	for(int j=0;j<MyAV.channelCount;j++)
                	{
                		if(MyAV.channelTable[j][0].equals(ccd[2]))
                		{
                			MyAV.channelTable[j][2]=""+i;
                			
                			// For example, ids 7 and 3 at positions 0 and 1 give " WHEN 7 THEN '0'
                			// WHEN 3 THEN '1' ".
                			q=q+" WHEN "+MyAV.channelTable[j][8]+" THEN '"+i+"' ";
                			break;
                		}
                		
                	}
                }
                
                
                new DelayedScroller().scheduleNudge(activity, context, 0);
                
                
                
                String importDevice = "user_channels";
    			
                // Use the device's own channel database when the active device is
                // marked with '$' and its device_channels_* file exists.
                if(MyAV.deviceTable[MyAV.activeDeviceIndex][9]!=null && MyAV.deviceTable[MyAV.activeDeviceIndex][9].startsWith("$"))
    			{

    				String deviceChannelsName=MyAV.deviceTable[MyAV.activeDeviceIndex][31];
    	    		// Colons are removed from column 31 to form the file name, e.g. "AA:BB" gives
    	    		// device_channels_AABB.
    	    		deviceChannelsName=deviceChannelsName.replace(":", "");
    	    		File f=new File(MyAV.baseUrl+"databases/device_channels_"+deviceChannelsName);
    	    		if(f.exists())
    	    		{
    				importDevice="device_channels_"+deviceChannelsName;
    	    		}
    	    		
    			}
                
                IrDatabaseHelper irDataBaseHelper = new IrDatabaseHelper(context,importDevice, null, 1);
                SQLiteDatabase db = irDataBaseHelper.getWritableDatabase();
                // The statement updates every row of channels; a row whose _id matches no WHEN
                // gets NULL, since the CASE has no ELSE.
                db.execSQL("UPDATE channels SET userorder  = CASE _id"+q
	  				         +"END");
                irDataBaseHelper.close();
	        break;
	        default: 
	        	break;
	    }
		// Returning true, including for ACTION_DRAG_STARTED, keeps this view receiving the rest of
		// the drag's events.
		return true;
	}
	
	
	
}
