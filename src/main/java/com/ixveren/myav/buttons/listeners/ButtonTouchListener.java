/*
 * Repeats a level step for a group of devices while a button is held, sending each device its new
 * level. ACTION_DOWN posts repeatRunnable on a Handler, and UP, CANCEL and OUTSIDE remove it, with
 * AppState.pinStatus set to 10 during the press and 11 after. Each run reads the stored level of
 * every device at the given positions of AppState.deviceList and steps it up or down by the view
 * tag's direction. It clamps the new level, first sends a power-on command to devices marked off,
 * and sends the rebuilt command. It then shows the level in a label and as the alpha of an
 * indicator view, and reschedules after repeatDelay ms.
 */
package com.ixveren.myav.buttons.listeners;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.remote2.CommandDispatcher;

import java.util.Date;
import java.util.List;

public class ButtonTouchListener implements View.OnTouchListener   {

	/**
	 * Read from the touched view on every event; a value ending in "DOWN" lowers levels, anything
	 * else raises them.
	 */
	String tag="";
	String	alternateTag = "";
	String extraTag = "";
	/**
	 * Forwarded unchanged to every dispatch call.
	 */
	int maxValue = 9999;
	String suffix = "";
	Context context;
	Activity activity;
	int repeatDelay=0;
	/**
	 * Copied from repeatDelay on each touch and zeroed on release; the runnable only works while
	 * it is non-zero, so a repeatDelay of 0 disables the listener.
	 */
	int currentDelay=0;
	int textViewId;
	View touchedView=null;
	List<Integer> positions;


	/**
	 * textViewId is the label showing the level, and textViewId+1 is the indicator whose alpha
	 * tracks it; positions index AppState.deviceList.
	 */
	public ButtonTouchListener(final Activity activity, final Context context, List<Integer> positions, final int textViewId, final int repeatDelay, final int maxValue) {			
		this.repeatDelay=repeatDelay;
		this.context=context;
		this.activity=activity;
		this.maxValue=maxValue;
		this.textViewId=textViewId;
		this.positions = positions;

	}



	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {
		currentDelay=0;
		touchedView=v;
		tag=(String)touchedView.getTag();
		currentDelay=this.repeatDelay;
		int actionId = motionEvent.getAction();
		switch (actionId) {
		case MotionEvent.ACTION_DOWN:
			AppState.pinStatus=10;
			// A DOWN while a repeat runs acts as a toggle and stops it.
			if (handler != null) {
				handler.removeCallbacks(repeatRunnable);
				handler = null;
			} else {				
				handler = new Handler();				
				handler.post(repeatRunnable);		

			}	
			return true;		
		case MotionEvent.ACTION_CANCEL:		
			AppState.pinStatus=11;
			if (handler==null)
				return true;

			currentDelay=0;
			handler.removeCallbacks(repeatRunnable);
			handler = null;		
			return true;
		case MotionEvent.ACTION_OUTSIDE:
			AppState.pinStatus=11;
			if (handler==null)
				return true;
			currentDelay=0;
			handler.removeCallbacks(repeatRunnable);
			handler = null;
			v.setPressed(false);
			return true;


		case MotionEvent.ACTION_UP:
			AppState.pinStatus=11;
			if (handler==null)
				return true;

			currentDelay=0;
			handler.removeCallbacks(repeatRunnable);
			handler = null;
			v.setPressed(false);
			return true;
		}
		return false;
	}


	private Handler handler;

	// Repeats while the button is held: steps each device's level up or down and sends the command.
	Runnable repeatRunnable = new Runnable() {		

		public void run() {	

			if (currentDelay!=0) {						
				AppState.lastSearchTime=new Date().getTime();	
				int value=0;
				int maxTab=100;
				boolean update=false;
				StringBuilder sb;
				for (int idx=0;idx<positions.size();idx++) {
					int pos = positions.get(idx);
					List<String> device=AppState.deviceList.get(pos);
					String command=device.get(19);
					int deviceIndex=Integer.parseInt(device.get(2));
					int deviceType=Integer.parseInt(device.get(14));
					Boolean standby = false;
					// "¬%" marks a level command: prefix¬%step,min,max[¬%tail]
					if (command.contains("¬%")){
						// Example: "LV¬%5,0,100¬%;" gives opts ["LV","5,0,100",";"] and cmds step
						// 5, minimum 0, maximum 100.
						String[] opts=command.split("¬%");
						String[] cmds=opts[1].split(",");
						Boolean powerOn=Boolean.parseBoolean(device.get(7));
						// Device column 7 holds the power flag, and column 17 the power-on command
						// sent before the level.
						if (!powerOn){
							sb=new StringBuilder ();
							sb.append(MyAV.deviceTable[deviceIndex][5]);
							sb.append(device.get(17));
							sb.append(MyAV.deviceTable[deviceIndex][6]);
							String payload=sb.toString();
							CommandDispatcher.dispatch(activity, context, payload, deviceIndex, device.get(17), maxValue, touchedView, null);
							powerOn=true;
							update=true;
						}		
							String value1 = device.get(6);
							int start=Integer.parseInt(cmds[1]);
							maxTab=Integer.parseInt(cmds[2]);
							if (value1!=null){
								// Example with step 5, range 0 to 100: level "97" going up gives
								// 102, clamped to 100; level "3" going down gives -2, clamped to
								// 0; with no stored level it becomes 50.
								if (tag.endsWith("DOWN")){
									value=Integer.parseInt(value1)-Integer.parseInt(cmds[0]);
									if (value<start) {
										value=start;
										
									}
								} else {
									value=Integer.parseInt(value1)+Integer.parseInt(cmds[0]);

									if (value>maxTab) {
										value=maxTab;										
									}	
								}											
							} else {
								value=50;
							}
							// Written back so the next run steps from the new level and sees the
							// device as on.
							device.set(6,""+value);
							device.set(7,""+powerOn);
							AppState.deviceList.set(pos, device);
							String prefix=command;
							
							// Rebuilds the command as prefix, level and optional tail, for example
							// "LV" + 100 + ";" gives "LV100;".
							if (opts.length>2){
								StringBuilder sb2 = new StringBuilder(opts[0]);
								sb2.append(value);
								sb2.append(opts[2]);
								prefix=sb2.toString();
							} else 	{
								StringBuilder sb2 = new StringBuilder(opts[0]);
								sb2.append(value);									
								prefix=sb2.toString();
							}
							command=prefix;
						}
						// Commands without "¬%" are sent as stored, leaving value unchanged for
						// that device.
						sb=new StringBuilder ();
						sb.append(MyAV.deviceTable[deviceIndex][5]);
						sb.append(command);
						sb.append(MyAV.deviceTable[deviceIndex][6]);
						String payload=sb.toString();
						CommandDispatcher.dispatch(activity, context, payload, deviceIndex, command, maxValue, touchedView, null);
				}
				// The label and indicator are searched in the touched view's grandparent, and the
				// label shows the level of the last stepped device, or 0 if none was stepped.
				View p = (View)touchedView.getParent().getParent();				
				if (p !=null) {
					TextView tv = (TextView)p.findViewById(textViewId);
					if (tv!=null) {
						tv.setText(""+value);
						View v=p.findViewById(textViewId+1);
						if (v!=null){
							// Set when any device in this run was switched on, which swaps in the
							// "lighton" image.
							if (update){
								Bitmap b=MyAV.getCachedBitmap("lighton",MyAV.baseUrl+"lighton");
								BitmapDrawable db = new BitmapDrawable(b);
								if (db!=null)
									v.setBackgroundDrawable(db);
							}
							// Example: level 30 of 100 gives alpha 0.3, and level 10 gives 0.1,
							// raised to the 0.2 floor; maxTab stays 100 when no level command was
							// seen.
							float alpha=(float)value/(float)maxTab;
							if (alpha<0.2){
								alpha=0.2f;
							}
							v.setAlpha(alpha);
						}
					}
					// Rescheduling happens only inside the grandparent check, so without a
					// grandparent the repeat stops after one run.
					handler.postDelayed(this, currentDelay);
				}

			}
		}
	};









}
