/*
 * Shows a one-line search prompt on the UI thread and sends the typed text to a receiver in a way
 * chosen by the device type. For "ONKYO" the text becomes an NKY command handed to
 * CommandDispatcher. For "DENON" it fills a SetNetAudio XML request posted to the receiver's
 * AppCommand.xml, and a NetAudioPoller then reloads the list. The keyboard action and the OK
 * button run the same send step, while Cancel sends NTCRETURN for ONKYO before closing.
 */
package com.ixveren.myav.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.ui.grid.NetAudioPoller;
import com.ixveren.myav.remote2.CommandDispatcher;
import com.ixveren.myav.remote2.http.HttpPoster;

public class SearchDialog {
	AlertDialog dialog;
	AlertDialog.Builder builder;
	String placeholder = "";
	/**
	 * DENON request template: ACCOUNTIDDATA is replaced by the escaped search text, and each line
	 * ends with a bare carriage return.
	 */
	String setNetAudioXml=
            "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r" +
                    "<tx>\r" +
                    "<cmd id=\"1\">SetNetAudio</cmd>\r" +
                    "<accountid>ACCOUNTIDDATA</accountid>\r" +
                    "<accountpassword></accountpassword>\r" +
                    "</tx>\r";
	
	/**
	 * deviceIndex picks the row of MyAV.deviceTable that supplies the host (column 3) and the text
	 * placed before and after ONKYO commands (columns 5 and 6). deviceType is compared exactly, so
	 * any other value sends nothing.
	 */
	public void showSearchDialog(
			final Activity activity,
			final Context context,
			final int deviceIndex,
			final String deviceType 
			)  {
		
		// Dialogs must be built and shown on the UI thread, so the whole setup is posted there and
		// callers may run on any thread.
		activity.runOnUiThread(new Runnable() { 
			public void run() {
				
				builder = new AlertDialog.Builder(context);
				builder.setTitle("Search ");
				
				//Set an EditText view to get user input 
				final EditText text = new EditText(context);
				text.setInputType(InputType.TYPE_CLASS_TEXT);
				text.setSingleLine();
				// Runs for every editor action. Search, done and an Enter key-down send the query
				// and toggle the keyboard; any other action closes the dialog.
				text.setOnEditorActionListener(new OnEditorActionListener(){
					@Override
				        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				            boolean handled = false;
				            
				            // Appending an empty string turns the editable text into a plain
				            // String.
				            String pureTypedValue = v.getText()+"";
				            
				            if(deviceType.equals("ONKYO")){
			       				CommandDispatcher.dispatch(activity,context,MyAV.deviceTable[deviceIndex][5]+"NKY"+pureTypedValue+MyAV.deviceTable[deviceIndex][6], deviceIndex, "NKY"+pureTypedValue, 9999, null, null);   
			       			}
				            // event is null for soft-keyboard actions, so it is null-checked
				            // before its key code is read.
				            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				            	if(deviceType.equals("ONKYO")){
				       				CommandDispatcher.dispatch(activity,context,MyAV.deviceTable[deviceIndex][5]+"NKY"+pureTypedValue+MyAV.deviceTable[deviceIndex][6], deviceIndex, "NKY"+pureTypedValue, 9999, null, null);   
				       			}
				            	
				    			if(deviceType.equals("DENON")){
				    				// Escapes &, < and > before the text goes inside the XML
				    				// element; & is replaced first so the entities added
				    				// afterwards are not escaped again. For example, "a&b<c"
				    				// becomes "a&amp;b&lt;c".
				    				String requestXml = setNetAudioXml.replace("ACCOUNTIDDATA", pureTypedValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
				    				// Headers are packed as name,@value pairs joined by %@.
				    				new HttpPoster().post("http://"+MyAV.deviceTable[deviceIndex][3]+":"+MyAV.receiverWebPort+"/goform/AppCommand.xml", requestXml,"Content-Type,@text/xml; charset=\"utf-8\"%@User-Agent,@CyberGarage-HTTP/1.1 DLNADOC/1.50",1000 );
				    				// Polling uses MyAV.activeDeviceIndex rather than deviceIndex,
				    				// and "START" makes the poller wait and then read from
				    				// position 0.
				    				new NetAudioPoller().pollStatus(activity,context,MyAV.activeDeviceIndex,MyAV.deviceTable[MyAV.activeDeviceIndex][17],"START");
				    			}
				            	InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				            	// toggleSoftInput flips the keyboard's visibility. Returning true
				            	// marks the action as consumed, so the default handling does not
				            	// also run.
				            	imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
				                handled = true;
				                return handled;
				                     
				            }else{
				            	dialog.dismiss();
				            }
				            
				            
				            return handled;
				        }
				});
				
				// OK repeats the keyboard send path but leaves the keyboard alone. AlertDialog
				// closes itself after a button's onClick.
				builder.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
	    	        public void onClick(DialogInterface dialog, int whichButton) {
			  				// User clicked OK
			  				String pureTypedValue = text.getText().toString();
			
			  			if(deviceType.equals("ONKYO")){
		       				CommandDispatcher.dispatch(activity,context,MyAV.deviceTable[deviceIndex][5]+"NKY"+pureTypedValue+MyAV.deviceTable[deviceIndex][6], deviceIndex, "NKY"+pureTypedValue, 9999, null, null);   
		       			}
		       		
		       			
		       			if(deviceType.equals("DENON")){
		    				String requestXml = setNetAudioXml.replace("ACCOUNTIDDATA", pureTypedValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		    				new HttpPoster().post("http://"+MyAV.deviceTable[deviceIndex][3]+":"+MyAV.receiverWebPort+"/goform/AppCommand.xml", requestXml,"Content-Type,@text/xml; charset=\"utf-8\"%@User-Agent,@CyberGarage-HTTP/1.1 DLNADOC/1.50",1000 );
		    				new NetAudioPoller().pollStatus(activity,context,MyAV.activeDeviceIndex,MyAV.deviceTable[MyAV.activeDeviceIndex][17],"START");
		    			}
			        }
			    });
				
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    	        public void onClick(DialogInterface dialog, int whichButton) {
			  				// User clicked Cancel

		       				if(deviceType.equals("ONKYO")){
			       				// Cancel addresses MyAV.activeDeviceIndex, not deviceIndex.
			       				CommandDispatcher.dispatch(activity,context,MyAV.deviceTable[MyAV.activeDeviceIndex][5]+"NTCRETURN"+MyAV.deviceTable[MyAV.activeDeviceIndex][6], MyAV.activeDeviceIndex, "NTCRETURN", 9999, null, null);   
			       			}
		       				dialog.dismiss();
			        }
			    });
				
				builder.setView(text);
			    
			    //After we created our alert, we display it on screen 
			    dialog = builder.create();
			    
			    // Show the alert
			    dialog.show();

				}
		});
		
	}

	
}
