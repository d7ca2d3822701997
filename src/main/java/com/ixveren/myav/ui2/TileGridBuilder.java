/*
 * Builds the input tile grid. It reads each row of InputRepository, derives the tile's text or
 * image name, highlight color and power-status color, and builds the tile with TileBuilder. Each
 * tile gets id 72000 plus its position, and that id is also written back to the repository. The
 * tile's tag is the row's command code, and its content description combines x with the row's
 * field 9. An existing view with id 50042 is cleared and reused; otherwise a new one is created
 * with that id.
 */
package com.ixveren.myav.ui2;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.inputs.DeviceLongClickListener;
import com.ixveren.myav.inputs.InputRepository;
import com.ixveren.myav.buttons.listeners.RemoteButtonListener;
import com.ixveren.myav.buttons.listeners.TouchFeedbackHolder;

import java.util.List;

/**
 * Orchestrates building the input tile grid layout
 */
public class TileGridBuilder {

	/**
	 * Build the complete input tile grid from source data
	 */
	public LinearLayout buildTileGrid(Activity activity, Context context, int x) {
		// A layout found by id 50042 stays in its current parent; removeAllViewsInLayout drops its
		// children without requesting a new layout pass.
		LinearLayout vGrid = (LinearLayout)activity.findViewById(50042);
		if (vGrid != null) {
			vGrid.removeAllViewsInLayout();
		} else {
			vGrid = new LinearLayout(context);
			vGrid.setId(50042);
		}
		int rowIdTmp2 = 0;
		// When density2 is below 1, the grid stacks vertically and its cells get the narrow-screen
		// sizes set below.
		if (MyAV.density2 < 1) {
			vGrid.setOrientation(vGrid.VERTICAL);
			vGrid.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		}
		if (MyAV.activeZone != 999 && MyAV.deviceTable[MyAV.activeZone][9] != null && MyAV.deviceTable[MyAV.activeZone][9].equals("REARRANGED")) {
		}
		InputRepository inputs = new InputRepository();
		int inputCount = inputs.count();
		if (inputCount > 0) {
			// Example: on a 1080 by 1920 screen, cells are 172 by 153 pixels; when density2 is
			// below 1 they become 356 by 111.
			int cellWidth = (int)(MyAV.screenWidth*0.16);
			int cellHeight = (int)(MyAV.screenHeight*0.08);
			if (MyAV.density2 < 1) {
				cellWidth = (int)(MyAV.screenWidth*0.33);
				cellHeight = (int)(MyAV.screenHeight*0.058);
			}
			for (int n = 0; n < inputCount; n++) {
				List<String> currRow = inputs.getInputRow(n);
				String amp = currRow.get(9);
				String name = currRow.get(0);
				String labelText = currRow.get(16);
				String commandCode = currRow.get(11);
				String myAvrState = currRow.get(2);
				// parseInt throws if field 8 is not an integer; a value of 0 or more is used below
				// as a device table row.
				int active = Integer.parseInt(currRow.get(8));
				// A non-empty field 16 replaces the name in the label; the names Spotify, AVHOME
				// and DLNA switch to image tiles instead.
				String fieldText = "TEXT:"+name+":#FFFFFF:0.8";
				if (labelText != null && labelText.length() > 0) {
					fieldText = "TEXT:"+labelText+":#FFFFFF:0.8";
				}
				if (name.equals("Spotify")) {
					fieldText="spotify_logo";
				}
				if (name.equals("AVHOME")) {
					fieldText="avhome";
					// AVHOME rows get position 999 in the repository and amp "999" in their
					// description.
					inputs.setPosition(n, 999);
					amp="999";
				}
				if (name.equals("DLNA")) {
					fieldText="dlna_logo";
				}
				String textColor = "#B3B1B1";
				// Example: with activeZone 999, a command "NOAVR-3" is highlighted when
				// activeDeviceIndex is 3; otherwise only the tile at selectedInputIndex is
				// highlighted.
				if (MyAV.activeZone == 999 && commandCode != null && commandCode.startsWith("NOAVR-")) {
					String[] split1=commandCode.split("-");
					if (split1[1].equals(""+MyAV.activeDeviceIndex)) {
						textColor="#8080FF";
					}
				} else {
					if (n == MyAV.selectedInputIndex) {
						textColor="#8080FF";
					}
				}
				String colorX=null;
				
				// Rows whose field 2 starts with "!" get a pale color and amp "999". The power dot
				// is green for PWON and red for PWOFF in column 19, and red wins if both appear.
				if (myAvrState.length() > 1 && active >=0) {
					if (myAvrState.startsWith("!")) {
						textColor="#EBC7C7";
						fieldText = fieldText.replace("!", "");
						amp ="999";
					}
					if (MyAV.deviceTable[active][19] != null) {
						if (MyAV.deviceTable[active][19].contains("PWON")) {
							colorX="#00C000";
						}
						if (MyAV.deviceTable[active][19].contains("PWOFF")) {
							colorX="#FF4040";
						}
					}
				}
				TileBuilder tileBuilder = new TileBuilder();
				rowIdTmp2 = 72000+n;
				inputs.setLayoutId(n, rowIdTmp2);
				String fieldText2 = "";
				// The caption comes from column 47 of the device row, else column 1, with "!"
				// removed; IR devices use column 6 instead. Rows 40 and above, and rows with a
				// null column 1, get an empty caption.
				if (active >= 0 && active<40) {
					if (MyAV.deviceTable[active][1] != null) {
						fieldText2 = MyAV.deviceTable[active][47]!=null? MyAV.deviceTable[active][47]: MyAV.deviceTable[active][1];
						fieldText2 = fieldText2.replace("!", "");
						if (MyAV.deviceTable[active][3]!=null && MyAV.deviceTable[active][3].equals("IR")) {
							fieldText2=MyAV.deviceTable[active][6];
						}
					}
				}
				RelativeLayout gridCell = tileBuilder.buildTile(activity, context, fieldText, fieldText2, rowIdTmp2, cellWidth, cellHeight, textColor, colorX);
				gridCell.setTag(commandCode);
				gridCell.setOnClickListener(new RemoteButtonListener());
				gridCell.setContentDescription(x+"%-%"+amp);
				gridCell.setClickable(true);
				gridCell.setOnTouchListener(new TouchFeedbackHolder().touchListener);
				// Long-press and drag listeners are attached only when activeZone is not 999.
				if (MyAV.activeZone != 999) {
					gridCell.setOnLongClickListener(new DeviceLongClickListener());
					gridCell.setOnDragListener(new DeviceLongClickListener());
				}
				vGrid.addView(gridCell);
			}
			vGrid.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		}
		return vGrid;

	}
}
