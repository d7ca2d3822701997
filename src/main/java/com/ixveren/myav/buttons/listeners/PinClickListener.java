/*
 * Submits a typed PIN when the clicked view is tagged PIN. The text of the field with id 60001 is
 * stored as MyAV.pendingCommand, the keyboard is hidden, navigation steps back one level and the
 * remote layout for the active device is rebuilt. The shared MyAV fields are written before
 * buildLayout is called, and authDialogState is cleared after it returns.
 */
package com.ixveren.myav.buttons.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.ui2.RemoteLayoutBuilder;

public class PinClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {

        Activity activity = null;
        Context context = v.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                activity = (Activity)context;
                break;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }         

		String clickTag = (String) v.getTag();
		String contentDescription = (String) v.getContentDescription();
		int deviceIndex = Integer.parseInt(contentDescription);
		
		String pin = "";
	    EditText pinBox = (EditText) activity.findViewById(60001);
	    // If the field is absent the PIN stays an empty string, and a PIN click still stores it.
	    if(pinBox != null){
	    	pin = pinBox.getText().toString();
	    }
	    
		if(clickTag.equals("PIN")){
			MyAV.pendingCommand = pin;
		    
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				MyAV.layerAction = 3;
				MyAV.navDepth = MyAV.navDepth - 1;
				RemoteLayoutBuilder remote = new RemoteLayoutBuilder();
				remote.buildLayout(activity, context, MyAV.activeDeviceIndex, 1);

		    MyAV.authDialogState = 0;
		}
    }

}
