/*
 * Builds one remote-control button, appends it to the given row and returns its view id together
 * with the command section it resolved to. The tag is mapped to a section: 1001, 1003, 1004 or
 * 1005 for special tags, a row index in MyAV.commandTable for a matching command, or 1000 when
 * nothing matches. The section then drives blanking, tinting, text overrides and the choice of
 * listeners. The button is an outer RelativeLayout with an image background around an inner
 * RelativeLayout that holds a text label or an icon, sized from MyAV.screenHeight, and each new
 * view takes its id from the shared MyAV.viewIdCounter.
 */
package com.ixveren.myav.ui2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.buttons.listeners.ActionTouchListener;
import com.ixveren.myav.buttons.listeners.ButtonActionHandler;
import com.ixveren.myav.buttons.listeners.RemoteButtonListener;
import com.ixveren.myav.buttons.listeners.TouchFeedbackHolder;
import com.ixveren.myav.buttons.listeners.TouchFeedbackListener;
import com.ixveren.myav.inputs.DeviceLongClickListener;
import com.ixveren.myav.browse.TransportClickListener;

public class ButtonLayoutBuilder {
	
	public ButtonLayoutBuilder(){ }
	
	public int[] buildButton(Activity activity, Context context, int rotation, int deviceNum, LinearLayout moduleRow, 
			String img, String label, String tag, double buttonHeight, double buttonWidth, double imgScale, double imgRescaleFactor, int filterColor, int transColor){

		//Send to appropriate panel if a special function is requested
		int section = 1000;
		// The checks run in order and a later match wins, so "SETTINGS-NOCODE" ends at 1004, and
		// deviceNum 999 always yields 1004.
		if(tag.startsWith("ALLPOWER")){ section = 1001; }
		if(tag.startsWith("SETTINGS-")){ section = 1003; }
		if(tag.equals("AVHOME")){ section = 1005; }
		if(tag.contains("NOCODE") || tag.contains("NOAVR-") || deviceNum == 999){ section = 1004; }

		//Find the command for regular buttons and its custom layout if requested
		int customLayout = 0;
		if(section == 1000){
			// Scans up to 400 command names in column 2 until the first null, matching the tag
			// exactly or wrapped in brackets, so "[VOLUP]" matches a command named VOLUP; column 5
			// of the matched row, when set, is parsed as the custom layout number.
			for(int s=0; s<400; s++){
			
				if(MyAV.commandTable[deviceNum][2][s] == null){break;}

				if(MyAV.commandTable[deviceNum][2][s].equals(tag) || tag.equals("[" + MyAV.commandTable[deviceNum][2][s] + "]")){
					section = s;
					if(MyAV.commandTable[deviceNum][5][s] != null){
						customLayout = Integer.parseInt(MyAV.commandTable[deviceNum][5][s]);
					}
					break;
				}
			}
		}
		
		boolean irFound = false;
		if(section<1000 && MyAV.commandTable[deviceNum][0][section] != null && MyAV.commandTable[deviceNum][0][section].startsWith("IR--")){
			irFound = true;
		}

		// An IR command is demoted to 1000 when MyAV.irFound is 1, or when its code ends in "null"
		// while AppState.active is false.
		if(irFound == true){
			if(MyAV.irFound == 1 || (MyAV.commandTable[deviceNum][0][section].endsWith("null") && AppState.active == false)){
				//Make this IR button into a null tag
				section = 1000;
			}
		}
		
		//If this is a dedicated Keyboard button, then switch to the Keyboard image
		if(section<1000 && MyAV.commandTable[deviceNum][8][section] != null){
			if(MyAV.commandTable[deviceNum][8][section].equals("Keyboard")){
				label = "icon_keyboard";
			}
		}
		
		String barImg = img;
		boolean blankTag = false;
		// Unresolved buttons outside active mode become blank: image, tag and label all switch to
		// "blank", and blankTag later skips every listener, tag and content description.
		if(section == 1000 && AppState.active == false){
			blankTag = true;
			barImg = "blank";
			tag = "blank";
			label="blank";
		}
		
		// Active mode forces black for text and icon tinting, overriding the transColor argument.
		if(AppState.active == true){
			transColor = Color.parseColor("#FF000000");
		}
		
		RelativeLayout buttonLayer = new RelativeLayout(context);
        MyAV.viewIdCounter++;
        buttonLayer.setId(MyAV.viewIdCounter);
        
        Bitmap buttonBitmap = MyAV.getCachedBitmap(barImg, MyAV.baseUrl + "images/" + barImg + ".png");
        Drawable newImg = new BitmapDrawable(buttonBitmap);
        
        // In active mode, a device whose column 32 starts with "9" gets a white filter, and its
        // buttons whose code ends in "null" are dimmed to 20% opacity.
        if(AppState.active == true && MyAV.deviceTable[deviceNum][32].startsWith("9")){
        	filterColor = Color.parseColor("#FFFFFF");
        	if(section<1000 && MyAV.commandTable[deviceNum][0][section] != null && MyAV.commandTable[deviceNum][0][section].endsWith("null")){
        		buttonLayer.setAlpha(0.2f);
        	}
        }
        
        // A filterColor of 0 leaves the background image untinted; any other value is multiplied
        // over it.
        if(filterColor != 0){
        	newImg.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
        }
        buttonLayer.setBackgroundDrawable(newImg);
         
        if(blankTag == false){
	        // btn_rectmenu images get only a TouchFeedbackListener and long-clickability. With no
	        // custom layout, device buttons use RemoteButtonListener, deviceNum 999 uses
	        // TransportClickListener, and press feedback is added outside active mode. A custom
	        // layout gets an ActionTouchListener instead.
	        if(barImg.startsWith("btn_rectmenu")){
	        	buttonLayer.setLongClickable(true);
	        	OnTouchListener btnFader = new TouchFeedbackListener();	
	        	buttonLayer.setOnTouchListener(btnFader);
	        } else if(customLayout == 0){
	    	    if(deviceNum != 999){
	    	    	//Short click sends command
	    	    	OnClickListener clickListener = new RemoteButtonListener();
	    	    	buttonLayer.setOnClickListener(clickListener);

	    	    } else {
	        		OnClickListener transportListener = new TransportClickListener();	
	        		buttonLayer.setOnClickListener(transportListener);
	            }
	    	    
	    	    if(AppState.active == false){
	        		TouchFeedbackHolder btnFader = new TouchFeedbackHolder();	
	        		OnTouchListener listener = btnFader.touchListener;	
	        		buttonLayer.setOnTouchListener(listener);
	        	}
	        	
	        } else {
	        	OnTouchListener listener = new ActionTouchListener();
	        	buttonLayer.setOnTouchListener(listener);
	        }
	        
	        // Input buttons get long-click and drag handling only when activeZone is not 999 and
	        // the row id is neither 99999 nor 50045, with a separate DeviceLongClickListener
	        // instance for each role.
	        if(barImg.contains("btn_inputnew") && moduleRow.getId() != 99999 && MyAV.activeZone != 999 && moduleRow.getId() != 50045){
	        	//Long click opens context menu
	        	OnLongClickListener longClickListener = new DeviceLongClickListener();
	        	buttonLayer.setOnLongClickListener(longClickListener);
	        	OnDragListener dragListener = new DeviceLongClickListener();
	        	buttonLayer.setOnDragListener(dragListener);

	        }
	        
	        //Assignment button overrides normal touch operation
	        if(tag.contains("ASSIGN")){
	        	// Set after the other listeners, so for ASSIGN tags it replaces any click listener
	        	// attached above.
	        	OnClickListener clickListener = new ButtonActionHandler().clickListener;
	        	buttonLayer.setOnClickListener(clickListener);
	        }
	        
	        buttonLayer.setTag(tag);
	        // The content description takes the form "deviceNum%-%section", for example "3%-%17",
	        // the same form ItemClickListener splits back into two numbers.
	        buttonLayer.setContentDescription(deviceNum+"%-%"+section);
	        buttonLayer.setClickable(true);
        }
        
        // Rotations of 90 and 270 are not applied to the view here; every other angle is.
        if(rotation == 90 || rotation == 270){
        	//Leave 90 and 270 unrotated here
        } else {
        	buttonLayer.setRotation(rotation);
        }
        
        RelativeLayout innerLayer = new RelativeLayout(context);
        // A column 7 value of "20" gives the inner layer its own rectangle background.
        if(section<1000 && MyAV.commandTable[deviceNum][7][section] != null && MyAV.commandTable[deviceNum][7][section].equals("20")){
	        Bitmap innerBitmap = MyAV.getCachedBitmap("btn_rectangle_un", MyAV.baseUrl + "images/" + "btn_rectangle_un" + ".png");
	        Drawable innerImg = new BitmapDrawable(innerBitmap);
	        innerLayer.setBackgroundDrawable(innerImg);
        }
        
        MyAV.viewIdCounter++;
        innerLayer.setId(MyAV.viewIdCounter);
        TableRow.LayoutParams params1 = new TableRow.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        innerLayer.setLayoutParams(params1); 
        innerLayer.setGravity(Gravity.CENTER);
        
        // With imgScale 0 the button fills the row width; otherwise it is buttonWidth pixels wide.
        // Height is always screenHeight times buttonHeight, so 1000 and 0.08 give 80 pixels.
        if(imgScale == 0){
            TableRow.LayoutParams params = new TableRow.LayoutParams(
            		LayoutParams.MATCH_PARENT,
                    (int) (MyAV.screenHeight * buttonHeight)
            );
            buttonLayer.setLayoutParams(params); 
        } else {
            TableRow.LayoutParams params = new TableRow.LayoutParams(
            		(int) buttonWidth,
            		(int) (MyAV.screenHeight * buttonHeight)
            );
            buttonLayer.setLayoutParams(params);
        }
        buttonLayer.addView(innerLayer);
        
        
        //Add a text item if we have any
        if(label != null){ if(label.startsWith("TEXT:") && tag.equals("blank")==false){			

        	//Create the textView layer to pass the text tag to
            TextView buttonText = new TextView(context);
            buttonText.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
            buttonText.setTextColor(Color.parseColor("#FF000000"));
 		
            buttonText.setGravity(Gravity.CENTER);
            String fullText = null;
            // For "TEXT:IMG:name" only the TEXT: prefix is removed, leaving "IMG:name" for the
            // image branch; otherwise "TEXT:Menu:#000000" gives the text Menu plus a colour
            // override.
            if(label.contains("IMG:")){
            	fullText = label.replace("TEXT:", "");
            } else {
	            String[] subLabels = label.split(":");
	            fullText = subLabels[1];

	            //Check for a color override here
	            if(subLabels.length > 2){
	            	buttonText.setTextColor(Color.parseColor(subLabels[2]));
	            }
            
	            // A nonzero transColor overrides the label's colour, and a name in column 8 of the
	            // command row overrides the label text itself.
	            if(transColor != 0){
	            	buttonText.setTextColor(transColor);
	            }
	            
	            if(section<1000 && MyAV.commandTable[deviceNum][8][section] != null){
	            	fullText = MyAV.commandTable[deviceNum][8][section];
	            }
                
            }
            //Now see if we have a special IMG request or a text send
            if(fullText != null && fullText.startsWith("IMG:")){
            	String imgSplit = fullText.split(":")[1];
            	LinearLayout imgView = new LinearLayout(context);
	            MyAV.viewIdCounter++;
	            imgView.setId(MyAV.viewIdCounter);
	            Bitmap imgBitmap = MyAV.getCachedBitmap(imgSplit, MyAV.baseUrl + "images/" + imgSplit + ".png");
	            
	            if(imgBitmap != null){
	            	Drawable iconImg = new BitmapDrawable(imgBitmap);
	            	// A transColor of 999999 leaves the icon untinted, and 0 becomes black.
	            	if(transColor != 999999){
	            		if(transColor == 0){
	            			transColor = Color.parseColor("#FF000000");
	            		}
	                    iconImg.setColorFilter(transColor, PorterDuff.Mode.MULTIPLY);
	            	}
	            	imgView.setBackgroundDrawable(iconImg);
	            	double imgWidth = imgBitmap.getWidth();
	                double imgHeight = imgBitmap.getHeight();
	                double imgRatio = imgWidth/imgHeight;
	            	// The icon is imgScale of the button height tall and keeps the bitmap's aspect
	            	// ratio, so 80 pixels at scale 0.5 gives 40 high, and a 2:1 image is 80 wide.
	            	TableRow.LayoutParams params = new TableRow.LayoutParams(
	                        (int) (MyAV.screenHeight * buttonHeight * imgScale * imgRatio),
	                        (int) (MyAV.screenHeight * buttonHeight * imgScale)
	                );
	            	imgView.setLayoutParams(params);
	                innerLayer.addView(imgView);
	                imgView.setGravity(Gravity.CENTER);
	            }
            	
            } else {

                //Pick a font size based on the button size
	    		int fontSizeOut = (int) (buttonWidth * 0.6);  //OUTER
	    		// The size starts at 60% of buttonWidth. If that exceeds the button height it
	    		// becomes 70% of the height; otherwise it is halved past one character and divided
	    		// by 1.5 past two. It is then cut by 1.1 past six characters and again past eight.
	    		// Width 100, height 80 and "MENU" give 60, then 30, then 20 pixels.
	    		if(fontSizeOut > MyAV.screenHeight * buttonHeight){
	    			fontSizeOut = (int) (MyAV.screenHeight * buttonHeight * 0.7);  //INNER
	    		} else {
	    			//If we have more than 1 character, scale the font in
	    			if(fullText.length()>1){
	    				fontSizeOut = fontSizeOut/2;
	    			}
		    		
		    		if(fullText.length()>2){
		    			fontSizeOut = (int) (fontSizeOut/1.5);
		    		}
	    		}
	    		if(fullText.length()>4){
	    			fontSizeOut = (int) (fontSizeOut/1.0);
	    		}
	    		if(fullText.length()>6){
	    			fontSizeOut = (int) (fontSizeOut/1.1);
	    		}
	    		if(fullText.length()>8){
	    			fontSizeOut = (int) (fontSizeOut/1.1);
	    		}
	    		
	    		
	    		int aspectRatio = fontSizeOut;
	    		// A positive imgRescaleFactor scales the final pixel size, so 20 with a factor of
	    		// 1.5 becomes 30.
	    		if(imgRescaleFactor > 0){
	    			
	    			//Rescale the font here
					aspectRatio = (int) (fontSizeOut*imgRescaleFactor);
	    		}
	    		
	            buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, aspectRatio);
	            
	            buttonText.setText(fullText + "");
	            MyAV.viewIdCounter++;
	            buttonText.setId(MyAV.viewIdCounter);
	            innerLayer.addView(buttonText);
            }
        } else {
            //No text tag, so apply the label as an icon
			LinearLayout imgView = new LinearLayout(context);
            MyAV.viewIdCounter++;
            imgView.setId(MyAV.viewIdCounter);
            Bitmap imgBitmap = MyAV.getCachedBitmap(label, MyAV.baseUrl + "images/" + label + ".png");
            
            if(imgBitmap != null){
            	Drawable iconImg = new BitmapDrawable(imgBitmap);
            	if(transColor != 0){
                    iconImg.setColorFilter(transColor, PorterDuff.Mode.MULTIPLY);
            	}
            	imgView.setBackgroundDrawable(iconImg);
            	double imgWidth = imgBitmap.getWidth();
                double imgHeight = imgBitmap.getHeight();
                double imgRatio = imgWidth/imgHeight;
            	TableRow.LayoutParams params = new TableRow.LayoutParams(
                        (int) (MyAV.screenHeight * buttonHeight * imgScale * imgRatio),
                        (int) (MyAV.screenHeight * buttonHeight * imgScale)
                );
            	imgView.setLayoutParams(params);
                innerLayer.addView(imgView);
                imgView.setGravity(Gravity.CENTER);
            }
        }
        }
        moduleRow.addView(buttonLayer);
        moduleRow.setGravity(Gravity.CENTER);
        
        // Callers get the outer view id and the section, where any value of 1000 or more means no
        // command row was matched.
        int[] results = {buttonLayer.getId(), section};
        
		return results;
	}

}
