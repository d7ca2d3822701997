/*
 * Turns a touch on a remote-control button into a device command and repeats sending it while the
 * button is held. Each touch event runs onTouch, which finds the hosting Activity and reads the
 * device index and optional start index from the content description. It then finds the row whose
 * action name equals the view's tag, taking the command text and repeat interval from that row.
 * Unless the edit popup takes over, ACTION_DOWN starts repeatRunnable on a Handler and draws the
 * pressed image, and UP, CANCEL or OUTSIDE stop it. The fields set in onTouch are what the
 * runnable reads, so they must be filled before the handler is posted.
 */
package com.ixveren.myav.buttons.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.remote2.CommandDispatcher;
import com.ixveren.myav.ui.dialog.IrCodeEditPopup;
import com.ixveren.myav.ui3.PressButtonLoader;
import com.ixveren.myav.ui3.VolumeButtonLoader;

public class ActionTouchListener implements View.OnTouchListener {


	int deviceIndex=0;
	int commandIndex=0;	
	String command="";
	View view;

	/**
	 * Row of the matched command, passed to dispatch; it keeps its last value when a later lookup
	 * finds no match.
	 */
	int mIdx=9999;
	/**
	 * Static, so every instance shares it; it is cleared on each touch event, so the runnable
	 * sends only when the matched row has a column-5 value.
	 */
	public static int repeatInterval=0;
	Context context;
	Activity activity;


	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {
		// Stays null if the context chain ends without reaching an Activity.
		activity= null;
		context = v.getContext();
		// unwrap the context until the hosting activity is found
		while (context instanceof  ContextWrapper){

			if (context instanceof Activity) {
				activity = (Activity) context;
				break;
			}
			context = ((ContextWrapper) context).getBaseContext();

		}

		repeatInterval=0;
		view=v;
		String action=(String)v.getTag();
		int id=v.getId();	
		if (MyAV.hapticOn==2){
			MyAV.vibrator.vibrate(50);
		}
		// content description is "deviceIndex" or "deviceIndex%-%startCommandIndex"
		String identifier = (String)v.getContentDescription();
		// Example: "3%-%40" selects device 3 and starts the scan at row 40, while "3" scans device
		// 3 from row 0.
		if (identifier.contains("%-%")) {
			String[] idx=identifier.split("%-%");
			deviceIndex=Integer.parseInt(idx[0]);
			commandIndex=Integer.parseInt(idx[1]);
		} else {
			deviceIndex=Integer.parseInt(identifier);
			commandIndex=0;
		}
		// Linear scan that stops at the first empty action cell or at row 400; a match at row 42
		// sets command to column 0 of row 42, mIdx to 42, and the repeat interval from column 5 if
		// present.
		while ( commandIndex<400  && MyAV.commandTable[deviceIndex][2][commandIndex]!=null ){
			if (MyAV.commandTable[deviceIndex][2][commandIndex].equals(action)){
				command=MyAV.commandTable[deviceIndex][0][commandIndex];
				mIdx=commandIndex;							
				if (MyAV.commandTable[deviceIndex][5][commandIndex]!=null ){
					repeatInterval=Integer.parseInt(MyAV.commandTable[deviceIndex][5][commandIndex]);
				}
				break;
			}               				
			commandIndex=commandIndex+1;
		}
		// The first three tests hold only when the scan broke on a match, because a miss ends at
		// row 400 or at a null cell; the popup also requires a command longer than 15 characters
		// and device column 32 starting with "9".
		if (AppState.active && commandIndex<400 && MyAV.commandTable[deviceIndex][2][commandIndex]!=null && MyAV.commandTable[deviceIndex][0][commandIndex]!=null && MyAV.commandTable[deviceIndex][0][commandIndex].length()>15 && MyAV.deviceTable[deviceIndex][32].startsWith("9")){
			IrCodeEditPopup icp = new IrCodeEditPopup();
			icp.showCodeEditor(activity, context, action, deviceIndex, commandIndex, v);
			return false;


		} else {

			switch (motionEvent.getAction()) {                		
			case MotionEvent.ACTION_DOWN:
				// A second DOWN while a repeat is running cancels it and consumes the event
				// without starting another.
				if (handler != null) {
					handler.removeCallbacks(repeatRunnable);
					handler = null;
					return true;
				} else {				
					// Handler on the thread delivering touches; post runs the first send
					// immediately, then the runnable reschedules itself.
					handler = new Handler();				
					handler.post(repeatRunnable);						
					PressButtonLoader ui = null;
					// Volume and channel actions pass true to the image loader, here and in the
					// release cases.
					if (action.equals("VOLUP") || action.equals("VOLDOWN") 
							|| action.equals("TVVOLDOWN") || action.equals("TVVOLUP")
							|| action.equals("CHANNELUP") || action.equals("CHANNELDOWN")){
						ui=new PressButtonLoader();
						ui.loadPressButton(activity, context, id, true, deviceIndex);						
					}	else {
						ui = new PressButtonLoader();
						ui.loadPressButton(activity, context, id, false, deviceIndex);	
					}
				}	
				break;                           

			case MotionEvent.ACTION_UP:			
				if (handler==null)
					return true;
				handler.removeCallbacks(repeatRunnable);
				command="";
				handler = null;
				VolumeButtonLoader vl=null;
				if (action.equals("VOLUP") || action.equals("VOLDOWN") 
						|| action.equals("TVVOLDOWN") || action.equals("TVVOLUP")
						|| action.equals("CHANNELUP") || action.equals("CHANNELDOWN")){
					vl = new VolumeButtonLoader();
					vl.loadVolumeButton(activity, context, id, true, deviceIndex);	
				} else {
					vl=new VolumeButtonLoader();
					vl.loadVolumeButton(activity, context, id, false, deviceIndex);				
				}
				v.setPressed(false);
				break;

			// Unlike UP and OUTSIDE, only VOLUP and VOLDOWN redraw the released image here; every
			// other button is only unpressed.
			case MotionEvent.ACTION_CANCEL:
			{
				if (handler==null)
					return true;
				handler.removeCallbacks(repeatRunnable);
				command=null;
				handler = null;
				if (action.equals("VOLUP") || action.equals("VOLDOWN") ){
					new VolumeButtonLoader().loadVolumeButton(activity, context, id, true, deviceIndex);								
				}
				v.setPressed(false);
				break;		
			}


			// Last case, so no break is needed.
			case MotionEvent.ACTION_OUTSIDE:
			{
				if (handler==null)
					return true;
				handler.removeCallbacks(repeatRunnable);
				command="";
				handler = null;
				VolumeButtonLoader v2=null;
				if (action.equals("VOLUP") || action.equals("VOLDOWN") 
						|| action.equals("TVVOLDOWN") || action.equals("TVVOLUP")
						|| action.equals("CHANNELUP") || action.equals("CHANNELDOWN")){
					v2 = new VolumeButtonLoader();						
					v2.loadVolumeButton(activity, context, id, true, deviceIndex);	
				} else {
					v2=new VolumeButtonLoader();
					v2.loadVolumeButton(activity, context, id, false, deviceIndex);				
				}		
				v.setPressed(false);
			}
			}

		}	
		return false;
	}




	/**
	 * Non-null exactly while a repeat chain is active.
	 */
	private Handler handler;

	// Resends the command every repeatInterval ms while the button is held.
	Runnable repeatRunnable = new Runnable() {
		// Sends device prefix column 5, then the command, then suffix column 6, and re-posts
		// itself every repeatInterval ms until removeCallbacks in a release case ends the chain;
		// with an interval of 0 nothing is sent and it does not reschedule.
		public void run() {
			if (repeatInterval!=0) {
				CommandDispatcher.dispatch(activity, context, MyAV.deviceTable[deviceIndex][5] + command + MyAV.deviceTable[deviceIndex][6], deviceIndex, command, mIdx, view, null);
				handler.postDelayed(this, repeatInterval);
			}	

		}
	};

}
