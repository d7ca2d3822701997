/*
 * Handles drops of a channel button onto visibility targets and saves the result. Location events
 * store the x position and the id of the view under the drag, and the drop acts on the last stored
 * id. 50048 opens the renumber dialog; any other id writes a visibility mode into
 * MyAV.channelTable and into the channels table of the chosen database, with mode 2 for 50039 and
 * 0 otherwise. A drop on 50036 also hides the channel button, and a drop does nothing unless a
 * positive x and id were recorded.
 */
package com.ixveren.myav.buttons.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.view.DragEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixveren.myav.IrDatabaseHelper;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.channel.ChannelRenumberDialog;

import java.io.File;

public class VisibilityDragListener implements View.OnDragListener { 

		Activity act;
		Context context;
		int dragX;
		int dropId;
		
		@Override
		  public boolean onDrag(View view, DragEvent dragEvent) {

			act = null;
			context =  view.getContext();
		         
	         while (context instanceof ContextWrapper) {
	             if (context instanceof Activity) {
	                 act = (Activity)context;
	                 break;
	             }
	             context = ((ContextWrapper)context).getBaseContext();
	         }
	         
	         final LinearLayout removeLayer = (LinearLayout) act.findViewById(50036);
	         final LinearLayout editLayer = (LinearLayout) act.findViewById(50039);
	         final LinearLayout renumberLayer = (LinearLayout) act.findViewById(50048);
	         // The dragged channel frame is looked up on every event through the shared
	         // MyAV.draggedViewId.
	         final LinearLayout channelFrame = (LinearLayout) act.findViewById(MyAV.draggedViewId);
	         
	         switch (dragEvent.getAction()) {
	             case DragEvent.ACTION_DRAG_STARTED:
	                 break;
	             case DragEvent.ACTION_DRAG_LOCATION:
	                 dragX = (int) dragEvent.getX();
	                 dropId = view.getId();
	                 break;
	             case DragEvent.ACTION_DROP:
	            	 
	            	 //Flag as visible
	            	 int newMode = 0; //Visible
	            	 
	            	 if(dropId == 50039){
	            		 newMode = 2; //Edit
	            	 }
	            	 
	        	         if(dragX > 0 && dropId > 0){
	        	         
	        		 		String channelNum = (String) channelFrame.getTag();
	        		 		String contentDescription = (String) channelFrame.getContentDescription();
	        	       
							// The tag is split on "---" and field 3 is the channel address, so a
							// tag such as "a---b---7---42" addresses row 42 of channelTable.
							String[] channelData = channelNum.split("---");
							String channelNumRaw = channelData[2];
	        				int channelAddress = Integer.parseInt(channelData[3]);
	        				String tableName = "user_channels";
	        				// user_channels is replaced by a per-device database only when column
	        				// 9 starts with "$" and the file exists; a column 31 of "AA:BB" would
	        				// give device_channels_AABB.
	        				if(MyAV.deviceTable[MyAV.activeDeviceIndex][9] != null && MyAV.deviceTable[MyAV.activeDeviceIndex][9].startsWith("$")){
	        					String strippedColon = MyAV.deviceTable[MyAV.activeDeviceIndex][31].replace(":", "");
	        					//Now check to make sure we have a file to check
	        					if(new File(MyAV.baseUrl + "databases/device_channels_" + strippedColon).exists()){
	        						tableName = "device_channels_" + strippedColon;
	        					}
	        				}

	        				if(dropId == 50048){
	        					ChannelRenumberDialog renumberDialog = new ChannelRenumberDialog();
	        					renumberDialog.showRenumberDialog(act, context, channelAddress, Integer.parseInt(contentDescription));
	        				} else {
			        			MyAV.channelTable[channelAddress][7] = newMode +"";
			            		 IrDatabaseHelper dbHelp = new IrDatabaseHelper(context, tableName, null, 1);
			            		 SQLiteDatabase db = dbHelp.getWritableDatabase();
			            		 // The row is matched by the database id held in column 8 of the
			            		 // channel's table row, and its visible column gets the same mode
			            		 // string as column 7.
			            		 db.execSQL("UPDATE channels SET visible = ? WHERE _id = ?", new Object[]{newMode + "", MyAV.channelTable[channelAddress][8]});
			            		 dbHelp.close();
	        				}
	        				
	        				if(dropId == 50036){
	        					//Setting it to gone here will effectively disable touch for this button
		    		        	channelFrame.setVisibility(View.GONE);
	        				}
	        				
	        	         removeLayer.setVisibility(View.INVISIBLE);
	        	         editLayer.setVisibility(View.INVISIBLE);
	        	         renumberLayer.setVisibility(View.INVISIBLE);
	        		 	}
	        		 
	                 break;
	             case DragEvent.ACTION_DRAG_ENTERED:
	                 break;

	             case DragEvent.ACTION_DRAG_EXITED:
	                 break;
	                 
	             case DragEvent.ACTION_DRAG_ENDED:
	                 break;
	         }	
	         return true;
		}

}
