/*
 * Opens a settings panel for the clicked item. It finds the hosting activity, reads the item
 * number from the view's content description and the id of the parent view, then passes these with
 * the view tag to SettingsPanelBuilder.buildPanel.
 */
package com.ixveren.myav.buttons.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.ixveren.myav.ui.dialog.SettingsPanelBuilder;

public class ItemClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
        Activity activity = null;
        Context context = v.getContext();
        // Walks down the ContextWrapper chain until an Activity appears; if none does, activity
        // stays null and context ends as the innermost base context, and that is what gets passed
        // on.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                activity = (Activity)context;
                break;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }         
            
	    String clickTag = (String) v.getTag();
        
	    View rel = (View)v.getParent();
	    int sourceId = rel.getId();
	    
	    String contentDescription = (String) v.getContentDescription();
	    int itemNum = 999;
	    int sourceSection = 999;
	    // The description is either a bare number or "item%-%section", so "12%-%3" gives item 12
	    // and section 3; anything not numeric makes parseInt throw.
	    if(contentDescription.contains("%-%")){
		    String[] buttons = contentDescription.split("%-%");
		    itemNum = Integer.parseInt(buttons[0]);
		    sourceSection = Integer.parseInt(buttons[1]);
	    } else {
	    	itemNum = Integer.parseInt(contentDescription);
	    }

	    SettingsPanelBuilder panel = new SettingsPanelBuilder();
	    panel.buildPanel(activity, context, itemNum, clickTag, sourceId);
    }

    
}
