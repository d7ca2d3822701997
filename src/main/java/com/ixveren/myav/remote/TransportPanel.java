/*
 * Builds the transport grid for the active device: three rows of three buttons, and a fourth row
 * of colour buttons. The buttons send deviceName followed by EJECT, PLAY, RECORD, REWIND, STOP,
 * FASTFORWARD, SKIPBACK, PAUSE and SKIPFORWARD. The colour row is read from the shared MyAV
 * command table when the device's entry asks for it, and otherwise falls back to four fixed
 * buttons. The table is tagged "trans" and added to the adapter if one is given, else to
 * tab5container.
 */
package com.ixveren.myav.remote;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.ViewPagerAdapter;
import com.ixveren.myav.ui2.ButtonLayoutBuilder;

public class TransportPanel {

	public void buildTransportPanel(Activity activity, Context context, LinearLayout tab5container, int activeDevice, String deviceName, String skin, ViewPagerAdapter adapter, float transportButtonSizeFactor, int fontColor, int cellColor) {
	
		TableLayout tl = new TableLayout(context);
		tl.setTag("trans");
		
		TableRow tr = new TableRow(context);
		tr.setGravity(Gravity.CENTER);
		
		ButtonLayoutBuilder buttonLayoutBuilder = new ButtonLayoutBuilder();
		// Every transport button is screenHeight * 0.14 * transportButtonSizeFactor wide, for
		// example 1920 * 0.14 * 0.5 = 134.4. Its style name is btn_rectangle followed by skin.
		buttonLayoutBuilder.buildButton(activity, context, 0, activeDevice, tr, ("btn_rectangle"+skin), "transport_ejectb", deviceName+"EJECT",  0.14D, (MyAV.screenHeight*0.14*transportButtonSizeFactor), 0.5D, 0D, fontColor, cellColor);
		ButtonLayoutBuilder buttonLayoutBuilder2 = new ButtonLayoutBuilder();
		buttonLayoutBuilder2.buildButton(activity, context, 0, activeDevice, tr, ("btn_rectangle"+skin), "transport_playb", deviceName+"PLAY",  0.14D, (MyAV.screenHeight*0.14*transportButtonSizeFactor), 0.5D, 0D, fontColor, cellColor);
		ButtonLayoutBuilder buttonLayoutBuilder3 = new ButtonLayoutBuilder();
		// RECORD gets a fixed cell colour in place of cellColor.
		buttonLayoutBuilder3.buildButton(activity, context, 0, activeDevice, tr, ("btn_rectangle"+skin), "btn_circle0", deviceName+"RECORD",  0.14D, (MyAV.screenHeight*0.14*transportButtonSizeFactor), 0.5D, 0D, fontColor, (Color.parseColor("#DC5C5C")));

		tl.addView(tr);
		
		TableRow tr1 = new TableRow(context);
		tr1.setGravity(Gravity.CENTER);
		ButtonLayoutBuilder buttonLayoutBuilder4 = new ButtonLayoutBuilder();
		buttonLayoutBuilder4.buildButton(activity, context, 0, activeDevice, tr1, ("btn_rectangle"+skin), "transport_rewindb", deviceName+"REWIND",  0.14D, (MyAV.screenHeight*0.14*transportButtonSizeFactor), 0.5D, 0D, fontColor, cellColor);
		ButtonLayoutBuilder buttonLayoutBuilder5 = new ButtonLayoutBuilder();
		buttonLayoutBuilder5.buildButton(activity, context, 0, activeDevice, tr1, ("btn_rectangle"+skin), "transport_stopb", deviceName+"STOP",  0.14D, (MyAV.screenHeight*0.14*transportButtonSizeFactor), 0.5D, 0D, fontColor, cellColor);
		ButtonLayoutBuilder buttonLayoutBuilder6 = new ButtonLayoutBuilder();
		buttonLayoutBuilder6.buildButton(activity, context, 0, activeDevice, tr1, ("btn_rectangle"+skin), "transport_fast_forwardb", deviceName+"FASTFORWARD", 0.14D, (MyAV.screenHeight*0.14*transportButtonSizeFactor), 0.5D, 0D, fontColor, cellColor);
		tl.addView(tr1);
		
		TableRow tr2 = new TableRow(context);
		tr2.setGravity(Gravity.CENTER);
		ButtonLayoutBuilder buttonLayoutBuilder7 = new ButtonLayoutBuilder();
		buttonLayoutBuilder7.buildButton(activity, context, 0, activeDevice, tr2, ("btn_rectangle"+skin), "transport_skip_backb", deviceName+"SKIPBACK",  0.14D, (MyAV.screenHeight*0.14*transportButtonSizeFactor), 0.5D, 0D, fontColor, cellColor);
		ButtonLayoutBuilder buttonLayoutBuilder8 = new ButtonLayoutBuilder();
		buttonLayoutBuilder8.buildButton(activity, context, 0, activeDevice, tr2, ("btn_rectangle"+skin), "transport_pauseb", deviceName+"PAUSE",  0.14D, (MyAV.screenHeight*0.14*transportButtonSizeFactor), 0.5D, 0D, fontColor, cellColor);
		ButtonLayoutBuilder buttonLayoutBuilder9 = new ButtonLayoutBuilder();
		buttonLayoutBuilder9.buildButton(activity, context, 0, activeDevice, tr2, ("btn_rectangle"+skin), "transport_skip_forwardb", deviceName+"SKIPFORWARD", 0.14D, (MyAV.screenHeight*0.14*transportButtonSizeFactor), 0.5D, 0D, fontColor, cellColor);
		tl.addView(tr2);
		
		TableRow tr3 = new TableRow(context);
		tr3.setGravity(Gravity.CENTER);
		// The colour row holds one LinearLayout spanning all three columns, so its buttons sit
		// together in one centred strip rather than in separate cells.
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
		layoutParams.span = 3;
		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(layoutParams);
		ll.setGravity(Gravity.CENTER);

		int foundCol=0;
		// Custom colours are used only when column 33 of the device's row contains CUSTOMCOLS.
		if (MyAV.deviceTable[activeDevice][33] != null) {
			if (MyAV.deviceTable[activeDevice][33].contains("CUSTOMCOLS")) {
				// Custom colors defined
				for (int i=0;i<400;i++) {
					if (MyAV.commandTable[activeDevice][2][i]!=null) {
						if (MyAV.commandTable[activeDevice][7][i]!=null) {
							// Rows whose type in row 7 is 101 to 104 count toward foundCol,
							// whether or not a button is drawn for them.
							if (MyAV.commandTable[activeDevice][7][i].equals("101") || MyAV.commandTable[activeDevice][7][i].equals("102") || MyAV.commandTable[activeDevice][7][i].equals("103") || MyAV.commandTable[activeDevice][7][i].equals("104")) {
								foundCol++;
								String cmd=MyAV.commandTable[activeDevice][2][i];
								// A label in row 8 becomes a text spec; for example, A gives
								// TEXT:A:#B0B0B0. With no label the button is built with null.
								String imgStr=MyAV.commandTable[activeDevice][8][i];
								if (imgStr!=null) {
									imgStr="TEXT:"+imgStr+":#B0B0B0";
								}
								if (cmd != null) {
									String colorStr=null;
									if (cmd.equals("RED")) {
										colorStr="#FA0000";
									}
									if (cmd.equals("GREEN")) {
										colorStr="#0B8B32";
									}
									if (cmd.equals("YELLOW")) {
										colorStr="#FFFF40";
									}
									if (cmd.equals("BLUE")) {
										colorStr="#06DEE6";
									}
									// Only the command names RED, GREEN, YELLOW and BLUE get a
									// fixed colour and a button. Any other name is counted but
									// adds nothing. Custom buttons are added without spacers
									// between them.
									if (colorStr!=null) {
										int col = Color.parseColor(colorStr);
										ButtonLayoutBuilder buttonLayoutBuilder10 = new ButtonLayoutBuilder();
										buttonLayoutBuilder10.buildButton(activity, context, 0, activeDevice, ll, "btn_circle0", imgStr, deviceName+cmd, 0.1D, MyAV.screenHeight*0.1, 0.9D, 0D, col, 0);
									}
								}	
							}
						}	
					} else {
						break;
					}
					// Stops once four matching rows are counted, even if slots remain.
					if (foundCol==4) {
						// All 4 colors
						break;
					}
				}
			}
		}
		

		// When nothing matched, four unlabelled fixed-colour buttons are added. They are separated
		// by spacers of 1% by 9% of screen height, which is 19 by 172 px on a 1920 screen.
		if (foundCol==0) {
		  // Use default colors
		  int col = Color.parseColor("#FA0000");
		  ButtonLayoutBuilder buttonLayoutBuilder10 = new ButtonLayoutBuilder();
		  buttonLayoutBuilder10.buildButton(activity, context, 0, activeDevice, ll, "btn_circle0", null, deviceName+"RED", 0.1D, MyAV.screenHeight*0.1, 0.9D, 0D, col, 0);
		  
		  LinearLayout ll1a = new LinearLayout(context);
		  ll1a.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenHeight*0.01), (int) (MyAV.screenHeight*0.09)));
		  ll.addView(ll1a);
		
		  col = Color.parseColor("#0B8B32");
		  ButtonLayoutBuilder buttonLayoutBuilder11 = new ButtonLayoutBuilder();
		  buttonLayoutBuilder11.buildButton(activity, context, 0, activeDevice, ll, "btn_circle0", null, deviceName+"GREEN", 0.1D, MyAV.screenHeight*0.1, 0.9D, 0D, col, 0);
		  
		  LinearLayout ll2a = new LinearLayout(context);
		  ll2a.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenHeight*0.01), (int) (MyAV.screenHeight*0.09)));
		  ll.addView(ll2a);
		  
		  col = Color.parseColor("#FFFF40");
		  ButtonLayoutBuilder buttonLayoutBuilder12 = new ButtonLayoutBuilder();
		  buttonLayoutBuilder12.buildButton(activity, context, 0, activeDevice, ll, "btn_circle0", null, deviceName+"YELLOW", 0.1D, MyAV.screenHeight*0.1, 0.9D, 0D, col, 0);
		  
		  LinearLayout ll3a = new LinearLayout(context);
		  ll3a.setLayoutParams(new TableRow.LayoutParams((int)(MyAV.screenHeight*0.01), (int) (MyAV.screenHeight*0.09)));
		  ll.addView(ll3a);
		  
		  col = Color.parseColor("#06DEE6");
		  ButtonLayoutBuilder buttonLayoutBuilder13 = new ButtonLayoutBuilder();
		  buttonLayoutBuilder13.buildButton(activity, context, 0, activeDevice, ll, "btn_circle0", null, deviceName+"BLUE", 0.1D, MyAV.screenHeight*0.1, 0.9D, 0D, col, 0);
		}
		
		tr3.addView(ll);
		tl.addView(tr3);
		
		// WRAP_CONTENT sizes the table to its content inside its parent.
		tl.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
		
		if (adapter != null) {
			adapter.addView(tl);
		} else {
			tab5container.addView(tl);
		}


	}
}
