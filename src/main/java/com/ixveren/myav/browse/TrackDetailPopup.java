/*
 * Shows a centred popup with details of one browsed media entry and the actions that fit its type.
 * The entry is found in MyAV.browseCache through PlaylistLookup, using the id part of item within
 * group playlistID. Title, artist, album and art URL come from fixed positions in that row.
 * Containers get a button that makes the folder the default, audio entries get playlist buttons,
 * and any popup already shown in MyAV.popupWindow is replaced.
 */
package com.ixveren.myav.browse;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.buttons.listeners.ButtonActionHandler;
import com.ixveren.myav.buttons.listeners.PopupDismissListener;
import com.ixveren.myav.buttons.listeners.TouchFeedbackHolder;
import com.ixveren.myav_harman_trial.R;

import java.util.ArrayList;
import java.util.List;

public class TrackDetailPopup {

	/**
	 * item must hold "<id>&lt&pt<type>". With no separator, tokens[1] throws
	 * ArrayIndexOutOfBoundsException. Nothing is shown when the entry is not found in playlist
	 * playlistID.
	 */
	public void showTrackMenu(Activity activity, Context context, String item, String playlistID) {
		String[] tokens = item.split("&lt&pt");
		String obiddf = tokens[0];   
		// The type part is only tested with contains, so one type string can match both
		// "container" and "audio" and get both sets of buttons.
		String type = tokens[1];		
		List<String> moo = new ArrayList<String>();
		PlaylistLookup lookForObiddf = new PlaylistLookup();
		moo = lookForObiddf.findEntry(obiddf, playlistID);

		if (moo != null) {
			// Row positions used are 3 for the title, 6 for the artist, 8 for the second artist
			// field, 9 for the album and 14 for the art URL. A row with fewer than 15 fields
			// throws IndexOutOfBoundsException here.
			String title = moo.get(3);
			String artist = moo.get(6);
			String rArtist = moo.get(8);
			String sAlbum = moo.get(9);
			String albumArt = moo.get(14);

			ScrollView svgsvg = new ScrollView(context);
			LinearLayout ILlayout = new LinearLayout(context);
			ILlayout.setOrientation(LinearLayout.VERTICAL);
			ILlayout.setId(50003);
			ILlayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			TableLayout GSVLayOut = new TableLayout(context);
			TableRow tableRow = new TableRow(context);  // ROW 1

			tableRow.setGravity(Gravity.CENTER);

			LinearLayout MMLayout1 = new LinearLayout(context);
			MMLayout1.setPadding(3, 6, 3, 3);
			MMLayout1.setBackgroundColor(Color.WHITE);

			LinearLayout iconLayout = null;
			// Art is loaded only for a value longer than one character that is not the marker
			// "noart". Without it, the row holds just the text column.
			if ((albumArt != null) && (albumArt.length()>1) && (!albumArt.equals("noart"))) {
				iconLayout = new LinearLayout(context);
			    iconLayout.setId(25259);
				// The art slot is a fixed square of 15% of screen height per side, e.g. 120 px on
				// an 800 px tall screen.
				iconLayout.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenHeight * 0.15),(int)(MyAV.screenHeight * 0.15)));  		
				MMLayout1.addView(iconLayout); 
			    // This loader is given the layout itself rather than a view id, unlike the browse
			    // package's IconLoader.
			    new com.ixveren.myav.ui2.IconLoader().loadIcon(activity, context, albumArt, iconLayout);
			}

			LinearLayout MMLayout = new LinearLayout(context);
			MMLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout MMLayout3 = new LinearLayout(context);  // This is the big horizontal block
			MMLayout3.setOrientation(LinearLayout.HORIZONTAL);
			TextView summaryText = new TextView(context);
			// The title column is fixed at 40% of screen width, so long titles wrap instead of
			// widening the popup.
			summaryText.setWidth((int) (MyAV.screenWidth * 0.4));
			summaryText.setTextColor(Color.BLACK);

			if (title==null) {
				title = "";
			}
			summaryText.setText(title);
			// The title is 3% of screen height in pixels, or 2.3% below density 1, e.g. 24 or 18
			// px on an 800 px tall screen.
			int titleSize = (int)(MyAV.screenHeight*0.03);
			if (MyAV.density2 < 1.0) {titleSize = (int)(MyAV.screenHeight*0.023);}
			summaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleSize);		

			MMLayout3.addView(summaryText);	
			MMLayout3.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			MMLayout.addView(MMLayout3);
			TextView summaryText2 = new TextView(context);
			summaryText2.setTextColor(Color.BLACK);
			String pString = "";
			// Values of one character or less are ignored. When both artist fields qualify, the
			// second replaces the first instead of being added. E.g. artist A1, second field B2
			// and album C3 give "Artist :B2", a newline, then "Album:C3".
			if ((artist != null)&&(artist.length()>1)) {					
				pString = "Artist :" + artist + "\n";
			}
			if ((rArtist != null)&&(rArtist.length()>1)) {					
				pString = "Artist :" + rArtist + "\n";
			}

			if ((sAlbum != null)&&(sAlbum.length()>1)) {					
				pString = pString + "Album:" +  sAlbum;  
			}

			// Removing "amp;" turns "&amp;" into "&". The other two replacements restore the
			// apostrophe and the double quote.
			if (pString != null) {					
				pString = pString.replace("amp;","");
				pString = pString.replace("&apos;","'");
				pString = pString.replace("&quot;", "\"");
			}
			summaryText2.setText(pString);			
			// Detail text is 2.2% of screen height, or 1.7% below density 1.
			int artistSize = (int)(MyAV.screenHeight*0.022);
			if (MyAV.density2 < 1.0) {artistSize = (int)(MyAV.screenHeight*0.017);}
			summaryText2.setTextSize(TypedValue.COMPLEX_UNIT_PX,artistSize);	
			MMLayout.addView(summaryText2);					
			MMLayout.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			MMLayout1.addView(MMLayout);					
			tableRow.addView(MMLayout1);
			GSVLayOut.addView(tableRow);

			TableRow tableRow3 = new TableRow(context);
			tableRow3.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

			LinearLayout MMLayout4 = new LinearLayout(context);
			// An empty black layout whose 2 px bottom padding draws a separator under the details.
			MMLayout4.setOrientation(LinearLayout.VERTICAL);
			MMLayout4.setPadding(0, 0, 0, 2);
			MMLayout4.setBackgroundColor(Color.BLACK);
			tableRow3.addView(MMLayout4);
			GSVLayOut.addView(tableRow3);
			ILlayout.addView(GSVLayOut);

			// Container entries get a single button that sets this folder as the default. Its tag
			// joins "DEFDLNAFOLDER-" with the entry id, and ButtonActionHandler's listener
			// receives the click.
			if ((type != null) && (type.contains("container"))) {
				LinearLayout buttonRow = new LinearLayout(context);
				Button addToPlaylistButton = new Button(context);
				addToPlaylistButton.setText("Make this folder the default folder");

				// Button text is 2.5% of screen height, or 2% below density 1. The "Add to new
				// playlist" button below keeps 2.5% at every density.
				int bH = (int)(MyAV.screenHeight*0.025);
				if (MyAV.density2 < 1.0) {bH = (int)(MyAV.screenHeight*0.02);}
				addToPlaylistButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,bH);
				addToPlaylistButton.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
				addToPlaylistButton.setWidth((int) (MyAV.screenWidth * 0.4));
				addToPlaylistButton.isClickable();
				addToPlaylistButton.setBackgroundColor(0xff0a5cda);
				addToPlaylistButton.setTextColor(Color.WHITE);
				addToPlaylistButton.isClickable();
				addToPlaylistButton.setOnTouchListener((new TouchFeedbackHolder()).touchListener);
				// The active device index travels with each action button as its content
				// description.
				addToPlaylistButton.setContentDescription("" + MyAV.activeDeviceIndex);
				addToPlaylistButton.setOnClickListener(new ButtonActionHandler().clickListener);
				addToPlaylistButton.setTag("DEFDLNAFOLDER-" + obiddf);
				buttonRow.addView(addToPlaylistButton);
				buttonRow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				ILlayout.addView(buttonRow);
			}

			// Audio entries always get "Add to new playlist". "Add to current playlist" appears
			// only while MyAV.mediaList exists. Both tags join id and playlist with the same
			// "&lt&pt" separator the item uses.
			if ((type != null) && (type.contains("audio"))) {
				// Each playlist button row gets vertical padding of 1.5% of screen height above
				// and below, e.g. 12 px on an 800 px tall screen.
				int padSize = (int)(MyAV.screenHeight*0.015);
				if (MyAV.mediaList != null) {
					LinearLayout buttonRow2 = new LinearLayout(context);
					Button addToPlaylistButton2 = new Button(context);
					addToPlaylistButton2.setText("Add to current playlist");
					int bH2 = (int)(MyAV.screenHeight*0.025);
					if (MyAV.density2 < 1.0) {bH2 = (int)(MyAV.screenHeight*0.02);}
					addToPlaylistButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX,bH2);
					addToPlaylistButton2.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
					addToPlaylistButton2.setWidth((int) (MyAV.screenWidth * 0.4));
					addToPlaylistButton2.isClickable();
					addToPlaylistButton2.setBackgroundColor(0xff0a5cda);
					addToPlaylistButton2.setTextColor(Color.WHITE);
					addToPlaylistButton2.isClickable();
					addToPlaylistButton2.setOnTouchListener((new TouchFeedbackHolder()).touchListener);
					addToPlaylistButton2.setContentDescription("" + MyAV.activeDeviceIndex);
					addToPlaylistButton2.setOnClickListener(new PlaylistClickListener());
					// E.g. id 42 in playlist 7 gives the tag "ADDTOPLAYLIST-42&lt&pt7".
					addToPlaylistButton2.setTag("ADDTOPLAYLIST-" + obiddf + "&lt&pt" + playlistID);
					buttonRow2.setPadding(0, padSize, 0, padSize);
					buttonRow2.addView(addToPlaylistButton2);
					buttonRow2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					ILlayout.addView(buttonRow2);
				}

				LinearLayout buttonRow3 = new LinearLayout(context);
				Button addToPlaylistButton3 = new Button(context);
				addToPlaylistButton3.setText("Add to new playlist");
				addToPlaylistButton3.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(MyAV.screenHeight *0.025));
				addToPlaylistButton3.setTypeface(MyAV.customTypeface, Typeface.NORMAL);
				addToPlaylistButton3.setWidth((int) (MyAV.screenWidth * 0.4));
				addToPlaylistButton3.isClickable();
				addToPlaylistButton3.setBackgroundColor(0xff0a5cda);
				addToPlaylistButton3.setTextColor(Color.WHITE);
				addToPlaylistButton3.isClickable();
				addToPlaylistButton3.setOnTouchListener((new TouchFeedbackHolder()).touchListener);
				addToPlaylistButton3.setContentDescription("" + MyAV.activeDeviceIndex);
				addToPlaylistButton3.setOnClickListener(new PlaylistClickListener());
				// Same layout as the tag above with a different prefix, so the click listener
				// receives the id and playlist in the same form.
				addToPlaylistButton3.setTag("ADDTONEWPLAYLIST-" + obiddf + "&lt&pt" + playlistID);
				buttonRow3.setPadding(0, padSize, 0, padSize);
				buttonRow3.addView(addToPlaylistButton3);
				buttonRow3.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				ILlayout.addView(buttonRow3);
			}

			svgsvg.addView(ILlayout);

			// Dismissing the old popup before reassigning the shared field keeps only one popup on
			// screen.
			if (MyAV.popupWindow != null) {
				if (MyAV.popupWindow.isShowing()) {
					MyAV.popupWindow.dismiss();
					System.out.println("DIMISS==4757");
				}
			}

			MyAV.popupWindow = new PopupWindow(context); 
			MyAV.popupWindow.setOutsideTouchable(true);
			MyAV.popupWindow.setTouchable(true);

			Drawable d = activity.getApplicationContext().getResources().getDrawable(R.drawable.deviceselbg);
			// Alpha 227 of 255 makes the background about 89% opaque, the same as MenuPopup's.
			d.setAlpha( 227 );
			MyAV.popupWindow.setBackgroundDrawable(d);
			// Below density 1 the popup covers 90% of screen width and 70% of screen height.
			// Otherwise it covers 60% of the width and 40% of the height.
			if (MyAV.density2 < 1.0) {
				MyAV.popupWindow.setWidth((int)(MyAV.screenWidth * 0.9));
				MyAV.popupWindow.setHeight((int)(MyAV.screenHeight * 0.7));			            
			} else {
				MyAV.popupWindow.setHeight((int)(MyAV.screenHeight * 0.4));			
				MyAV.popupWindow.setWidth((int)(MyAV.screenWidth*0.6));			            	
			}

			MyAV.popupWindow.setContentView(svgsvg);
			ILlayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			// The dismiss listener is attached before showing, so it is in place for the popup's
			// whole life.
			MyAV.popupWindow.setOnDismissListener(new PopupDismissListener());

			// Centred over the activity's R.id.main view with no offset.
			View layout = activity.findViewById(R.id.main);
			MyAV.popupWindow.showAtLocation(layout,  Gravity.CENTER, 0, 0);
		}
		
	}

}
