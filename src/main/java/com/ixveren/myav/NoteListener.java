/*
 * Turns a broadcast's "do_action" string into device commands using the shared static tables in
 * MyAV. The action picks a target device from the active device, fallback device or active zone,
 * with 999 meaning none. Input-toggle actions first resolve to the next saved input's command
 * name, which then goes through the normal name lookup. Power-all actions wake devices over the
 * network and by infrared, then dispatch every matching power command on each configured device.
 * Any other action dispatches the first command whose name matches, sent through CommandDispatcher
 * as the device's prefix, code and suffix.
 */
package com.ixveren.myav;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixveren.myav.inputs.InputRepository;
import com.ixveren.myav.remote2.CommandDispatcher;
import com.ixveren.myav.remote2.ConsumerIrSender;
import com.ixveren.myav.remote2.WakeOnLan;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

public class NoteListener extends BroadcastReceiver {
	 
	 /**
	  * Saved by onReceive so that sendIrCommand, called from within it, can reach the IR system
	  * service.
	  */
	 private Context context;
	 
	 
		@Override
		public void onReceive(Context context, Intent intent) {

			this.context = context;
			
			String wma = intent.getStringExtra("do_action");
			
			System.out.println("Action="+wma+" MyAV");
			
       	  // 999 is the no-device sentinel here and in MyAV's device fields; nothing is dispatched
       	  // while it stays 999.
       	  int devicenum=999;

			if (wma!=null) {
			
				devicenum=MyAV.activeDeviceIndex;
				
				// Volume actions prefer the active zone, then the fallback device, then the active
				// device, because each later check overwrites the earlier one.
				if (wma.equals("VOLUP") || wma.equals("VOLDOWN") || wma.equals("MUTE")) {
					if (MyAV.fallbackDevice!=999) {
						devicenum=MyAV.fallbackDevice;
					}
					if (MyAV.activeZone!=999) {
						devicenum=MyAV.activeZone;	
					}
				}
				
				// Ends the whole process, not just this receiver.
				if (wma.equals("MYAVCLOSE")){
					System.exit(0);
					devicenum=999;
				}

				if (devicenum!=999) {

					String command="";			

					if (wma.equals("INPUTTOGGLE")||wma.equals("?CURRENTINPUT")) {

						// With a zone active the input comes from MyAV.currentinput; otherwise it
						// comes from column 2 of the active device's row in deviceTable.
						String avrinputcur=null;
						
						if (MyAV.activeZone!=999) {
							devicenum=MyAV.activeZone;
							System.out.println("currentinput=="+MyAV.currentinput);
							avrinputcur=MyAV.currentinput;
							
						} else {
							avrinputcur=MyAV.deviceTable[MyAV.activeDeviceIndex][2];
						}
						
						if (avrinputcur!=null) {

							int nexti=0;
							System.out.println("avrinputCODE=="+avrinputcur);

							InputRepository savedInputs = new InputRepository();
							int avrInputsCount = savedInputs.count();
							
							// When currentinput is an empty string and inputs are saved, the
							// lookup uses the first saved command instead of the device's input.
							int lastindex=savedInputs.indexOfTag(MyAV.currentinput!=null && MyAV.currentinput.equals("") && avrInputsCount>0
									? savedInputs.getCommand(0) : avrinputcur);
							
							// If there was no match for old inputs, maybe we have new inputs
							int noAvrIndex=savedInputs.indexOfTag("NOAVR-"+MyAV.activeDeviceIndex);
							if (lastindex<0) {
								lastindex=noAvrIndex;
							}
							
							// Example with 3 saved inputs: lastindex 2 gives nexti 3, which wraps
							// to 0; ?CURRENTINPUT keeps nexti at 2 and re-sends the current input.
							if (lastindex>=0) {
								nexti=lastindex+1;    // Go to the next item
								if (nexti>=avrInputsCount)nexti=0;    // Deal with end of array
								if (wma.equals("?CURRENTINPUT")) {   // Don't advance for '?CURRENTINPUT' command
									nexti=lastindex;
								}

								// wma now holds the chosen input's command name, so the lookups
								// below treat it like any other action; currentinput is stored
								// before the brackets are stripped.
								wma=savedInputs.getCommand(nexti);
								MyAV.currentinput=wma;
								if (MyAV.activeZone!=999 && MyAV.deviceTable[MyAV.activeZone][3].equals("IR")) {
									String sourceName=MyAV.sourceName;
								}

								System.out.println("T buttonid=="+wma+" nexti=="+nexti+" avrinputs.length="+avrInputsCount);

								if (wma!=null) {
									wma=wma.replace("[", "");
									wma=wma.replace("]", "");
									if (wma.equals("AVHOME")) {
									}
									
									String inputname=savedInputs.getType(nexti);
									int layoutidx=savedInputs.getProductNum(nexti);

									// A valid product number switches the active device to the one
									// owning this input, so this and later actions target it.
									if (inputname!=null && layoutidx>=0) {
										MyAV.activeDeviceIndex=layoutidx;
										if (MyAV.activeZone==999) {
											inputname=MyAV.deviceTable[MyAV.activeDeviceIndex][2];
										}

										System.out.println("T inputname="+inputname+" buttonid=="+wma+" nexti=="+nexti+" layout=="+MyAV.activeDeviceIndex+" "+MyAV.deviceTable[MyAV.activeDeviceIndex][33]);
									}
								}
							}
						}
					}				

					if (wma.equals("ALLPOWEROFF") || wma.equals("ALLPOWERON")) {

						// Power-on first wakes devices over the network and by IR, before the PWON
						// commands below go out.
						if (wma.equals("ALLPOWERON")) { // Send IP Wake ups
							String toipaddress,irpowerstring,powerdata;

							if (MyAV.debugMode) {
							  for (int d=0;d<MyAV.deviceUuids.size();d++) {
								  toipaddress=MyAV.presetUrls.get(d);
								  if (toipaddress!=null) {
									  powerdata=MyAV.profileNumbers.get(d);
									  String channelNames = MyAV.channelLabels.get(d);

									  boolean profileconnect = true;  // Connect by default
									  if (powerdata != null) {
										  // This is a prefix test on the profile text: current
										  // profile 1 matches "1" and also "12"; a null profile
										  // number always connects.
										  if (!powerdata.startsWith(""+MyAV.currentProfile)) profileconnect=false;  // Don't connect because profile doesn't match current profile
									  }

									  if (profileconnect == true){
										  // Only devices with no channel labels are sent a
										  // wake-on-LAN packet.
										  if (channelNames==null) {
											  WakeOnLan wolclient=new WakeOnLan();
											  WakeOnLan.wake(toipaddress,7, null);
										  }
									  }
								  }
							  }
							}

							if (MyAV.irFound == 2){
								if (MyAV.hasIrPower == true){
									for (int d=0;d<MyAV.deviceUuids.size();d++) {
										irpowerstring=MyAV.irPowerOnFlags.get(d);
										if (irpowerstring!=null) {
											String powerondata = irpowerstring;
											powerdata=MyAV.profileNumbers.get(d);
											boolean profileconnect = true;  // Connect by default
											if (powerdata != null) {
												if (!powerdata.startsWith(""+MyAV.currentProfile)) profileconnect=false;  // Don't connect because profile doesn't match current profile
											}

											if (profileconnect == true){
												// Fields 1, 2 and 3 are passed as the repeat count,
												// spacing and IR data; field 0 is not used. Example:
												// "x--2--100--data" sends data twice, 100 ms apart,
												// through sendIrCommand.
												String[] params = powerondata.split("--");										
												if (MyAV.irdaOnboard == true) sendIrCommand(Integer.parseInt(params[1]),Integer.parseInt(params[2]), params[3]);												
												if (MyAV.hasIrEmitter == true) {
													ConsumerIrSender irsend = new ConsumerIrSender();
													irsend.transmit(this.context, Integer.parseInt(params[1]), Integer.parseInt(params[2]), params[3], 999);
												}
											}
										}
									}									
								}
							}

						}

						// Walks up to 20 devices, stopping at the first whose command-name list is
						// empty; index 2 of commandTable holds command names and index 0 the
						// matching codes.
						for (int dev=0;dev<20 && MyAV.commandTable[dev][2][0]!=null;dev++) {

							
							devicenum=dev;
							
							// Each device has at most 400 commands, and a null name ends its list
							// early.
							for (int cmdids=0;cmdids<400;cmdids++) {
								if (MyAV.commandTable[devicenum][2][cmdids]==null)break;
								
								if (wma.equals("ALLPOWEROFF")) {
									if (MyAV.commandTable[devicenum][2][cmdids].equals("PWOFF") ||
											MyAV.commandTable[devicenum][2][cmdids].equals("CECTVPWOFF") ||
											MyAV.commandTable[devicenum][2][cmdids].equals("CECBDPWOFF")) {
										
										command=MyAV.deviceTable[dev][5]+ MyAV.commandTable[devicenum][0][cmdids] + MyAV.deviceTable[dev][6];
										CommandDispatcher.dispatch(null, context, command, devicenum, MyAV.commandTable[devicenum][0][cmdids], cmdids, null, null);
										// Pauses this thread 250 ms after each power-off command,
										// spacing successive ones.
										try {
										    Thread.sleep(250);
										} catch(InterruptedException e) {
										    e.printStackTrace();
										}
									}
								}
								if ((wma.equals("ALLPOWERON"))) {
									if (MyAV.commandTable[devicenum][2][cmdids].equals("PWON")){
										
										command=MyAV.deviceTable[dev][5]+ MyAV.commandTable[devicenum][0][cmdids] + MyAV.deviceTable[dev][6];
										CommandDispatcher.dispatch(null, context, command, devicenum, MyAV.commandTable[devicenum][0][cmdids], cmdids, null, null);
									}
								}
								if ((wma.equals("ALLPOWERON"))) {
									if ((MyAV.commandTable[devicenum][2][cmdids].equals("CECTVPWON") ||
											MyAV.commandTable[devicenum][2][cmdids].equals("CECBDPWON"))){
										
										// CEC power-on commands wait 250 ms before sending,
										// whereas plain PWON commands go out at once.
										try {
										    Thread.sleep(250);
										} catch(InterruptedException e) {
										    e.printStackTrace();
										}
										command=MyAV.deviceTable[dev][5]+ MyAV.commandTable[devicenum][0][cmdids] + MyAV.deviceTable[dev][6];
										CommandDispatcher.dispatch(null, context, command, devicenum, MyAV.commandTable[devicenum][0][cmdids], cmdids, null, null);
									}
								}
								
								
							}
						}
					} else if (devicenum != 999){
						int cmdindex=9999;  // Stays 9999 when no matching command is found
						// Only the first name equal to the action, or to the action prefixed with
						// TV, is used; the break below ends the search.
						for (int cmdids=0;cmdids<400;cmdids++) {
							if (MyAV.commandTable[devicenum][2][cmdids]==null)break;

							if (MyAV.commandTable[devicenum][2][cmdids].equals(wma) ||
									MyAV.commandTable[devicenum][2][cmdids].equals("TV"+wma)) {
								command=MyAV.commandTable[devicenum][0][cmdids];
								cmdindex=cmdids;
	
								// *** Check if the command has a series of possible values (e.g. for switches that only have one button in remote)
								if (command.contains("%@")){

									String currentCommandValue = MyAV.commandTable[devicenum][9][cmdids]; // Remember the last executed command for switches with multiple values from single button

									String[] possiblenumbers = command.split("%@");

									// Values cycle in order with index 9 holding the last one
									// sent: for "A%@B%@C", nothing stored sends A, stored B sends
									// C, stored C wraps to A. A stored value not in the list
									// leaves command as the full unsplit string.
									if (currentCommandValue==null || currentCommandValue.length()==0){
										command=possiblenumbers[0];
										// The stored value keeps any ${...}$ tag, so it still
										// equals its split entry on the next press.
										MyAV.commandTable[devicenum][9][cmdids] = command;
									}else{
										int listitems = possiblenumbers.length;
										for (int pn=0;pn<listitems;pn++){
											String possnum = possiblenumbers[pn];

											if (possnum.equals(currentCommandValue)){
												if (pn == (listitems-1)){
													command=possiblenumbers[0];
													MyAV.commandTable[devicenum][9][cmdids] = command;
												}else{
													command=possiblenumbers[pn+1];
													MyAV.commandTable[devicenum][9][cmdids] = command;
												}
											}
										}
									}
									// Extract the ${...}$ tag and strip it from the command
									if (command.contains("${")){
										// The regex takes the text between the first ${ and the
										// last }$: for "ON${p1}$" macroParam is p1, command
										// becomes ON, and macroTime records the current time in
										// milliseconds.
										MyAV.macroParam = MyAV.findMatch("((?<=\\$\\{).*(?=\\}\\$))",command);
										command=command.replace("${"+MyAV.macroParam+"}$","");
										MyAV.macroTime = new Date().getTime();
									}

									System.out.println("IS TOGGLE=="+command);
									
								}

								break;
							}

						}
	
						// command starts as an empty string, so cmdindex alone shows whether a
						// match was found; the sent text is column 5 of the device row, the code,
						// then column 6.
						if (command!=null && cmdindex!=9999) {
							CommandDispatcher.dispatch(null, context, MyAV.deviceTable[devicenum][5] + command + MyAV.deviceTable[devicenum][6],
									devicenum, command, cmdindex, null, null);
						}
					}					
				}
			}
		}
		/**
		 * Sends IR data by reflection through the "irda" system service's write_irsend(String),
		 * passing the list built by MyAV.buildIrCodeList, repeatNumber times with rnSpaceMs
		 * between sends; needs context set by onReceive first.
		 */
		public void sendIrCommand(int repeatNumber, int rnSpaceMs, String irData){

			String actualData="";

			// getSystemService returns null for a service the device lacks, and then nothing is
			// sent.
			Object irObj = this.context.getSystemService("irda");

			if (irObj != null) {


				Class irCls = irObj.getClass();


				Class[] paramString = new Class[1];
				paramString[0] = String.class;
				Method irMethod = null;
				try {
					irMethod = irCls.getMethod("write_irsend", paramString);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}

				actualData = MyAV.buildIrCodeList(irData);

				// A missing write_irsend method only logs a stack trace and sends nothing.
				if (irMethod == null) return;

				// A repeat count of 0 or less sends nothing; the pause also follows the last send,
				// and any reflection failure stops the remaining repeats.
				for (int r=0;r<repeatNumber;r++){
					try {
						irMethod.invoke(irObj, actualData);
						try {
							Thread.sleep(rnSpaceMs);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						break;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						break;
					} catch (InvocationTargetException e) {
						e.printStackTrace();
						break;
					}

				}

			}

		}
		
	}
