/*
 * Opens a light's colour or settings dialog depending on the clicked view's tag, for the device at
 * the stored index. The constructor captures the activity, context, device index and saved colours
 * once, and every click reuses them. A tag of CLICKCOLOURPICKER opens the colour menu with the
 * saved colours, CLICKLIGHTSETTINGS opens the light settings, and a null or other tag does
 * nothing.
 */
package com.ixveren.myav.buttons.listeners;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixveren.myav.AppState;
import com.ixveren.myav.ui.dialog.ColourMenuActivity;
import com.ixveren.myav.ui.dialog.LightSettingsActivity;

import java.util.List;

public class ColourLightClickListener implements android.view.View.OnClickListener{

	 Activity dropZoneDumb;
	 Context passerDumb;
	 String clickTagDumb = "";
	 
	 //ModuleItemListener initialization properties
	 String nameDumb = "";
	 String typeDumb = "";
	 int sourceId = 999;
	 int fontSize = 9999; //Normal font size
	 int identifier = 999;
	 String userLabel = "";
	 int textColor = 0;
	 List<Integer> savedColors = null;
	 

	 public ColourLightClickListener(Activity initActivity, Context initPasser, String initName, 
			 int initSourceId, String initNameDumb, String initTypeDumb, int initFontSize, int initIdentifier, 
			 String initUserLabel, int initTextColor, List<Integer> initSavedColors){
		 
		 sourceId = initSourceId;
		 passerDumb = initPasser;
		 nameDumb = initNameDumb;
		 fontSize = initFontSize;
		 typeDumb = initTypeDumb;
		 textColor = initTextColor;
		 dropZoneDumb = initActivity;
		 savedColors = initSavedColors;
		 identifier = initIdentifier;

		 userLabel = initUserLabel;
	 }

	@Override
	public void onClick(View v) {
	    clickTagDumb = (String) v.getTag();
	    
	    if(clickTagDumb != null){
	    	List<String> result = AppState.deviceList.get(identifier);
	    	
	    	if(clickTagDumb.equals("CLICKCOLOURPICKER")){
	    		ColourMenuActivity mutateLights = new ColourMenuActivity();
	    		// The identifier that indexes AppState.deviceList is the one handed to the dialog,
	    		// so the dialog acts on this listener's device.
	    		mutateLights.showColourMenu(dropZoneDumb, 0, passerDumb, identifier, savedColors);
	    	}
	    	
	    	if(clickTagDumb.equals("CLICKLIGHTSETTINGS")){
	    		LightSettingsActivity mutateLights = new LightSettingsActivity();
	    		mutateLights.showLightSettings(dropZoneDumb, 0, passerDumb, identifier);
	    	}
	    }
    }
}
