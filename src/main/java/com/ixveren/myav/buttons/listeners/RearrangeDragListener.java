/*
 * Handles drops of a rearrangeable input panel onto one of three target areas. Drag-location
 * events record the x position, id and tag of the view under the drag, and the drop acts on the
 * last recorded id: 50040 removes the panel and reorders the list, 50041 opens a rename dialog
 * that writes to the view and to InputRepository, and 50043 switches to the device's remote
 * layout. The dragged panel is found through MyAV.draggedViewId and mapped to a repository row by
 * its tag. After a drop with a recorded position, the three target overlays are hidden.
 */
package com.ixveren.myav.buttons.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.DragEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.ui2.RemoteLayoutBuilder;
import com.ixveren.myav.inputs.ChannelListReloader;
import com.ixveren.myav.inputs.ChannelLoader;
import com.ixveren.myav.inputs.InputRepository;

import java.util.List;

public class RearrangeDragListener implements View.OnDragListener { 

	/**
	 * These fields persist on the listener between events, so a drop uses the values from the most
	 * recent ACTION_DRAG_LOCATION event this listener received.
	 */
	Activity act;
	Context context;
	int dragX;
	int dropId;
	String lastTag;
	
	@Override
	public boolean onDrag(View view, DragEvent dragEvent) {

		act = null;
		context =  view.getContext();
	         
         // act is used below without a null check, so the view's context must lead to an Activity
         // through this chain.
         while (context instanceof ContextWrapper) {
             if (context instanceof Activity) {
                 act = (Activity)context;
                 break;
             }
             context = ((ContextWrapper)context).getBaseContext();
         }
         
    	  final LinearLayout removeLayer = (LinearLayout) act.findViewById(50040);
    	  final LinearLayout editLayer = (LinearLayout) act.findViewById(50041);
    	  final LinearLayout powerLayer = (LinearLayout) act.findViewById(50043);
         
         switch (dragEvent.getAction()) {
             case DragEvent.ACTION_DRAG_STARTED:
                 break;
             case DragEvent.ACTION_DRAG_LOCATION:
                 dragX = (int) dragEvent.getX();
                 dropId = view.getId();
                 lastTag = (String) view.getTag();
                 break;
             case DragEvent.ACTION_DROP:
        	  
        	  RelativeLayout rearrangePanel = (RelativeLayout) act.findViewById(MyAV.draggedViewId);
        	  String tag = (String) rearrangePanel.getTag();
        	  
      			//Find the device
      			InputRepository editFind = new InputRepository();
      			// The dragged panel's tag gives the repository row whose label, layout id and
      			// product number the drop targets use.
      			int identifier = editFind.indexOfTag(tag);
      			final List<String> result = editFind.getInputRow(identifier);
      			final int layoutId = editFind.getLayoutId(identifier);

        	  //Remove
        	  if(dropId == 50040){
					RelativeLayout innerLayer = (RelativeLayout) act.findViewById(layoutId);
					innerLayer.getChildAt(0);
					LinearLayout outerLayer = (LinearLayout) act.findViewById(50042);	    
					// The panel is taken out of the container with id 50042 before reorder is
					// called.
					outerLayer.removeView(act.findViewById(layoutId));

					//Refresh the list
					ChannelListReloader reloader = new ChannelListReloader();
					reloader.reorder(act, context, true);
        	  }
        	  
        	  
        	  //Edit
        	  if(dropId == 50041){
        			
        			AlertDialog.Builder alert = new AlertDialog.Builder(context);
        			alert.setTitle("Rename " + result.get(0));
        			final EditText input = new EditText(context);
        			input.setInputType(InputType.TYPE_CLASS_TEXT);
        			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) {
        				String rename = input.getText().toString();
        				// Semicolons and exclamation marks are stripped, so "Den;TV!" becomes
        				// "DenTV"; an empty entry leaves the label unchanged.
        				if(rename != null && rename.length() > 0){
        					rename = rename.replace(";", "");
        					rename = rename.replace("!", "");

                			RelativeLayout sourceLayer = (RelativeLayout) act.findViewById(layoutId);
                			LinearLayout subLayer = (LinearLayout) sourceLayer.getChildAt(1);
                			String viewClass = subLayer.getChildAt(0).getClass().toString();

                			// The match is on the exact class name, so only a plain TextView, not
                			// a subclass, is renamed and persisted.
                			if(viewClass.equals("class android.widget.TextView")){
	                			TextView edit = (TextView) subLayer.getChildAt(0);
	                			edit.setText(rename);
	                			
	                			//Persist the new label
	                			editFind.setUserLabel(identifier, rename);
	                			
	                			//If we are in active zone mode, reload the zone
	                			if(MyAV.activeZone != 999){
	                				ChannelLoader zoneLoader = new ChannelLoader();
	                				zoneLoader.saveInputs(act, context, MyAV.deviceTable[MyAV.activeZone][1]);
	                				MyAV.deviceTable[MyAV.activeZone][9] = "REARRANGED";
	                			}
                			}
        				}
        			}
        			});
        			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) {
        				dialog.dismiss();
        			}
        			});
        			alert.setView(input);
        			alert.show();
        	  }
        	  
        	  
        	  //Activate Power Edit Screen
        	  if(dropId == 50043){
        		  int device = editFind.getProductNum(identifier);
        		  // A negative product number skips the switch and leaves the navigation state
        		  // untouched.
        		  if(device >= 0){
            		  // pinStatus is 10 while the navigation fields are reset and the layout is
            		  // rebuilt, and becomes 11 once buildLayout returns.
            		  AppState.pinStatus = 10;
            		  MyAV.navStack[1][0] = device +"";
            		  MyAV.navDepth = 1;
              		MyAV.activeDeviceIndex = device;
              		MyAV.dlnaFolder = 0;
              		
            		MyAV.dlnaMode = true;

                    MyAV.dlnaMode = true;
                    
                    // Clears column 13 of each queued command, stopping at the first empty row or
                    // after 200 rows; activeDeviceIndex was just set to device, so both indices
                    // address the same queue.
                    for(int i=0; i<200; i++){
                    	if(MyAV.commandQueue[device][i][0] == null){break;}
                		MyAV.commandQueue[MyAV.activeDeviceIndex][i][13] = "";
                	}
              		
              		RemoteLayoutBuilder remote = new RemoteLayoutBuilder();
              		remote.buildLayout(act, context, device, 1);
              		
            		AppState.pinStatus = 11;
        		  }

        	  }
        	  
        	 // The overlays are hidden only when a location event recorded a positive x and a
        	 // positive view id; otherwise they stay as they were.
        	 if(dragX > 0 && dropId > 0){
                 removeLayer.setVisibility(View.INVISIBLE);
                 editLayer.setVisibility(View.INVISIBLE);
                 powerLayer.setVisibility(View.INVISIBLE);
        	 }
        		 
                 break;
             case DragEvent.ACTION_DRAG_ENTERED:
                 break;

             case DragEvent.ACTION_DRAG_EXITED:
                 break;
                 
             case DragEvent.ACTION_DRAG_ENDED:
                 break;
         }	
         // Returning true for every action, including ACTION_DRAG_STARTED, keeps this view
         // receiving the rest of the drag's events.
         return true;
	}

}
