/*
 * Handles drag-to-reorder of input tiles through three callbacks, and each callback first walks
 * the ContextWrapper chain to find the hosting Activity. A long press starts a platform drag that
 * carries the pressed view, records the view's id in MyAV.draggedViewId and shows the jump panels.
 * Each drag event that reaches a tile auto-scrolls the list near the screen edges. When the drag
 * ends, the panels are hidden. On a drop, the dragged tile moves to the child slot under the
 * target view, and ChannelListReloader.reorder then saves the new order. onTouch only records the
 * raw touch X.
 */
package com.ixveren.myav.inputs;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixveren.myav.MyAV;

public class DeviceLongClickListener implements View.OnLongClickListener, View.OnTouchListener, View.OnDragListener{
	Activity activity;
	Context context;
	LinearLayout rowPanel;
	LinearLayout jumpPanel;
	LinearLayout jumpBar;	
	public int touchX;
	public int dragX;
	String tag;
	
    @Override
	public boolean onLongClick(View v) {
		// activity is reset on each callback and stays null when no Activity is found in the
		// wrapper chain.
		activity=null;
		// loop until the base context to activity is found
		context=v.getContext();
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				activity = (Activity)context;
				break;
			}
			context = ((ContextWrapper)context).getBaseContext();
		}	

		jumpPanel=(LinearLayout)activity.findViewById(50040);
		rowPanel=(LinearLayout)activity.findViewById(50041);
		jumpBar=(LinearLayout)activity.findViewById(50043);
		// start dragging the pressed input
        ClipData dragData = ClipData.newPlainText("", "");
        tag=(String) v.getTag();
        System.out.println("TAG=="+tag);
        
        View.DragShadowBuilder myShadow =null;
    	myShadow = new View.DragShadowBuilder(v);
        v.startDrag(dragData,  // the data to be dragged
            myShadow,  // the drag shadow builder
            v,      // the dragged view as local state
            0          // no flags
        );

		if(jumpPanel!=null){
			jumpPanel.setVisibility(View.VISIBLE);
			new InputRepository();
			jumpBar.setVisibility(View.VISIBLE);

			((TextView)jumpBar.getChildAt(1)).setText("Jump to:"+tag);
			// The drop target's listener finds the dragged tile through this global id, because
			// the drop arrives on another view.
			MyAV.draggedViewId=v.getId();

			RelativeLayout rl=(RelativeLayout) v;
			// show the row panel when the item holds a text label
            if(rl.getChildAt(1).getClass().toString().equals("class android.widget.LinearLayout") && ((LinearLayout) rl.getChildAt(1)).getChildAt(0).getClass().toString().equals("class android.widget.TextView")){
       			rowPanel.setVisibility(View.VISIBLE);
		    }
		}
		return true;   
}

	@Override
 	public boolean onTouch(View view, MotionEvent event) {   
		activity=null;
		// loop until the base context to activity is found
		context=view.getContext();
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				activity = (Activity)context;
				break;
			}
			context = ((ContextWrapper)context).getBaseContext();
		}  
	    
	    touchX = (int) event.getRawX();

	    // Returning false leaves the touch unconsumed, so the long-click can still fire.
	    return false;
	}	
	
	@Override
	public boolean onDrag(View view, DragEvent event) {
		activity=null;
		// loop until the base context to activity is found
		context=view.getContext();
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				activity = (Activity)context;
				break;
			}
			context = ((ContextWrapper)context).getBaseContext();
		}  

		int[] pos = new int[2];
	    view.getLocationOnScreen(pos);
	    // This runs for every drag event before the switch. In landscape with a width of 1000, a
	    // tile past x 600 scrolls right by 35 px and one below x 300 scrolls left.
	    if(MyAV.aspectRatio>1){
	    	 HorizontalScrollView sc=(HorizontalScrollView)activity.findViewById(50022);
	    	 if (pos[0]>MyAV.screenWidth-(MyAV.screenWidth*0.4) ){
	    		 sc.smoothScrollBy(35, 0);
	    	 }			
	    	 if (pos[0]<MyAV.screenWidth*0.3){
	    		 sc.smoothScrollBy(-35, 0);
	    	 }
	    } else{
	    	ScrollView sc=(ScrollView)activity.findViewById(50049);

	    	 // In portrait with a height of 2000, a tile below y 1960 scrolls down by 35 px and
	    	 // one above y 1580 scrolls up.
	    	 if (pos[1]>(MyAV.screenHeight*0.98) ){
	    		 sc.smoothScrollBy(0, 35);
	    	 }	
	    	 if (pos[1]<MyAV.screenHeight*0.79){
	    		 sc.smoothScrollBy(0, -35);
	    	 }        
	    }

	    final LinearLayout li=(LinearLayout) activity.findViewById(50042);

	    switch (event.getAction()) {
        case DragEvent.ACTION_DRAG_STARTED:
    	   // dragX is the drag's X inside the view at the moment the drag starts.
    	   dragX = (int)event.getX();
            ClipDescription ds=	event.getClipDescription();
           if (ds.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
               break;
        } 
        // a drag without plain text hides the panels like an ended drag
        case DragEvent.ACTION_DRAG_ENDED:
        	LinearLayout jumpLayout=(LinearLayout) activity.findViewById(50040);
        	LinearLayout rowLayout=(LinearLayout) activity.findViewById(50041);
        	LinearLayout barLayout=(LinearLayout) activity.findViewById(50043);
        	if(jumpLayout!=null){
        		jumpLayout.setVisibility(View.INVISIBLE);
        		rowLayout.setVisibility(View.INVISIBLE);
        		barLayout.setVisibility(View.INVISIBLE);
        	}
        break;
        case DragEvent.ACTION_DROP:
        	LinearLayout lit=(LinearLayout) activity.findViewById(50042);
        	LinearLayout lif=(LinearLayout) activity.findViewById(50042);
        	int c=lit.getChildCount();
        	// r is the target tile's left edge in the list's coordinates and picks the slot. For
        	// tiles at lefts 0, 200 and 400 with width 200, a drop on the tile at left 400 gives
        	// slot 2.
        	int r=view.getLeft();
        	final int root=MyAV.draggedViewId;
        	RelativeLayout ril=(RelativeLayout)activity.findViewById(root);
        	
        	if(ril!=null){
        		tag=ril.getTag().toString();
        		System.out.println("PJDEVICE== tag"+tag);
        		if(tag!=null){
        			// AVHOME tiles are refused with a toast; NOAVR tiles move like any other tile.
        			if(tag.startsWith("NOAVR")||tag.equals("AVHOME")){
        				if(tag.equals("AVHOME")){
        	        		MyAV.showToast(context, "Cannot move this type of input",true); 
        	        		break;        	        	 
        				}
        			}
        		} else{
        			break;
        		}
        	}       
        	if(ril!=null){
	        	for (int i=0; i<c; i++){
	        		RelativeLayout rl=(RelativeLayout) lit.getChildAt(i);
	        		int xL=rl.getLeft();
	        		int xR=rl.getRight();
	        		// The dragged tile is removed before it is inserted, so the index i refers to
	        		// the list without the tile when addView runs.
	        		if((xL<=r)&&(r<xR)){
	        			lif.removeView(ril);
	        			// insert at the position of the input it was dropped on
	        	        lif.addView(ril, i);        
	            		lif.refreshDrawableState();
	        			// Passing true makes reorder save the new order and mark the zone as
	        			// REARRANGED.
	        			new ChannelListReloader().reorder(activity, context,true);
	        			break;
	        		} 
	        	}
        	} 
	    break;
        default:
        break;
        }
		// Returning true keeps this view receiving the later drag events, including the drop.
		return true;
	}
}
