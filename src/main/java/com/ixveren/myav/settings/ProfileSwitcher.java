/*
 * Switches the app to another profile by clearing connection and device state on a background
 * thread, then rebuilding the power-on layout on the UI thread and starting discovery. Shared
 * state in AppState and MyAV is reset to fresh arrays and default values. The sockets held in the
 * 20 device slots are closed, and the chosen profile's last device is read from preferences. The
 * UI rebuild is posted, not awaited, so discovery begins alongside it.
 */
package com.ixveren.myav.settings;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.ixveren.myav.AppState;
import com.ixveren.myav.DeviceDiscovery.DeviceDiscoverer;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.inputs.InputRepository;
import com.ixveren.myav.ui.dialog.LayoutBuilder;
import com.ixveren.myav.util.PreferenceReader;
import com.ixveren.myav.websocket.SamsungSocketConnector;
import com.ixveren.myav_harman_trial.R;

import java.io.IOException;
import java.util.ArrayList;

public class ProfileSwitcher {

	/**
	 * Re-initialise app state before switching profile
	 * and relaunching UI.
	 * 
	 */
	public void switchProfile(final Activity activity, final Context context, final int profile){
		// pinStatus stays 8 during the reset and is set to 11 after the layout rebuild has been
		// posted.
		AppState.pinStatus = 8;
        new Thread(){
				public void run(){
					
					AppState.pinStatus = 8;
					MyAV.authDialogState = 0;

					try {
						Thread.sleep(300);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					
					new InputRepository().reset();
					
					AppState.sessionKey = null;
					AppState.sessionId = null;
					AppState.tvId = null;
					AppState.socketSession = null;
					AppState.responseBuffers = new StringBuilder[40];
					
					AppState.pairingApi = null;
					AppState.connecting = false;
					AppState.socketSession = null;

					AppState.sessionId = null;
					AppState.tvId = null;
					AppState.sessionKey = null;
					
					MyAV.activeZone = 999;
					MyAV.fallbackDevice = 999;
					MyAV.zoneIndex = 999;
					MyAV.retryCount = 0;
					// Fresh arrays replace the device and command tables, so the device rows and
					// commands of the previous profile are gone. The commandTable shape keeps 400
					// slots per row, matching the LightLoader scan.
					MyAV.deviceTable = new String[20][99];
					MyAV.activeDeviceIndex = 999;
					MyAV.commandTable = new String[20][20][400];
					MyAV.lastInputName = "";
					MyAV.displayTitle = "";
					MyAV.displayName = "";
					MyAV.dspText = "";
					MyAV.dspMode = "";
					MyAV.selectedInputIndex = 0;
					MyAV.frontPanelText = null;
					MyAV.sessionTimeout = 1800;
					MyAV.selectedInputIndex = 0;
					MyAV.volumeValues = new String[3];
					MyAV.commandQueue = new String[20][200][20];
					// Clearing before replacing empties the old list for any code still holding
					// it. The new lists start as copies of templateList.
					MyAV.commandLists.clear();
					MyAV.commandLists = new ArrayList<String>(MyAV.templateList);
					MyAV.channelLabels.clear();
					MyAV.channelLabels = new ArrayList<String>(MyAV.templateList);
					MyAV.pendingCommand = "";
					
					//Close data sockets
					for(int x=0;x<20;x++){
						// Each of the 20 device slots owns UDP listeners at x, x+20 and x+40 and
						// Samsung sockets at x and x+20. An IOException skips the rest of that
						// slot, but the loop goes on to the next one.
						MyAV.deviceTable[x][59] = null;
						try {
							if(MyAV.sockets[x] != null){
								if(MyAV.sockets[x].isConnected()){
									MyAV.sockets[x].close();
								}
								
							}
							if(MyAV.udpListeners[x] != null){
								MyAV.udpListeners[x].close();
							}
							if(MyAV.udpListeners[x+20] != null){
								MyAV.udpListeners[x+20].close();
							}
							if(MyAV.udpListeners[x+40] != null){
								MyAV.udpListeners[x+40].close();
							}
							
							MyAV.udpListeners[x] = null;
							MyAV.udpListeners[x+20] = null;
							MyAV.udpListeners[x+40] = null;
							
							//Close Samsung sockets
							if(SamsungSocketConnector.connected[x] != null){
								if(SamsungSocketConnector.connected[x]){
									if(SamsungSocketConnector.sockets[x] != null){
										// 1000 is the WebSocket normal-closure status code.
										SamsungSocketConnector.sockets[x].close(1000, null);
										SamsungSocketConnector.connected[x] = false;
									}
									
								}
							}
							
							if(SamsungSocketConnector.connected[x+20] != null){
								if(SamsungSocketConnector.connected[x+20]){
									if(SamsungSocketConnector.sockets[x+20] != null){
										SamsungSocketConnector.sockets[x+20].close(1000, null);
									}
								}
							}
							
							if(SamsungSocketConnector.connected != null){
								SamsungSocketConnector.connected[x+20] = false;
								SamsungSocketConnector.connected[x+20] = false;
							}
							
						} catch (IOException e) {
							e.printStackTrace();
						}
					}	

					MyAV.connectionStatus = 0;
					MyAV.currentProfile = profile;
					MyAV.loadingFlag = false;
					
					// The preference key carries the profile number; for example, profile 2 reads
					// "LASTDEVICE2".
					MyAV.lastDevice = new PreferenceReader().read(activity, "LASTDEVICE" + MyAV.currentProfile, "DEVICEMAC");
					System.out.println("PROFILECHANGER==132==STARTUI=" + AppState.pinStatus);
					
					//Call back to UI thread
					activity.runOnUiThread(new Runnable(){
		                // runOnUiThread posts this and returns, so pinStatus 11 and discovery may
		                // come before the layout is rebuilt.
		                public void run(){
		                	if(MyAV.popupWindow != null){
		                		if(MyAV.popupWindow.isShowing()){
		                			MyAV.popupWindow.dismiss();
		                		}
							}
							
							// Without the main view nothing is rebuilt, though the popup is still
							// dismissed.
							RelativeLayout main = (RelativeLayout) activity.findViewById(R.id.main);
		                	if(main != null){
		                		main.removeAllViewsInLayout();
		                    	main.removeAllViews();
		        				new LayoutBuilder().buildPowerOnLayout(activity, context, main, profile);
		                	}
		                }
		            });
					System.out.println("PROFILECHANGER==150==STARTUI=" + AppState.pinStatus);
					AppState.pinStatus = 11;
					
					//Start device discovery
					new DeviceDiscoverer().startDiscovery(activity, context, false, false);
				}
        }.start();
	}
}
