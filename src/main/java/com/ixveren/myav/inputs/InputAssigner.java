/*
 * Matches entries of the static MyAV.deviceTable to rows of the input table in InputRepository,
 * and puts the result on the input tiles shown in the activity. A pass for device n first asks
 * InputLabelUpdater whether the device's stream number already names a row. Only when it does not
 * does the pass run three sweeps: copy device data into rows whose model name matches a device,
 * call DeviceTypeAssigner for devices whose type no row holds yet, and give each "!"-typed device
 * with no row a new row and tile. The running field spaces out passes, and all views are changed
 * on the UI thread.
 */
package com.ixveren.myav.inputs;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.ui2.TileBuilder;
import com.ixveren.myav.buttons.listeners.TouchFeedbackHolder;

import java.util.Arrays;
import java.util.List;

public class InputAssigner {
	public boolean running = false;
	public void assignDevices(final Activity activity, final Context c, final int n){
	
			String productRef = MyAV.deviceTable[n][2];
			// Devices whose type starts with "!" are only reached through the third sweep of a
			// pass started for some other device.
			if(productRef==null || productRef.startsWith("^") || productRef.startsWith("!"))return;
			InputRepository inputRepository = new InputRepository();
			int inputCount = inputRepository.count();
			// An empty input table ends the pass here, which also keeps maxLayoutId below from
			// running on an empty list.
			if(inputCount<=0)return;		
			int prodnum = n;
			System.out.println("assign======35"+MyAV.deviceTable[n][1]+" 47="+MyAV.deviceTable[n][47]+" prodTpe="+productRef);
			// wait while another assignment pass is still running
			while (AppState.pinStatus != 1 && running)try{ Thread.sleep(250); }catch(InterruptedException e){e.printStackTrace();}
			running = true;

			// Example: a 1080 by 1920 screen gives 172 by 153 pixel tiles; with density2 below 1
			// it gives 356 by 111.
			int width = (int) (((MyAV.screenWidth)*.16)); 
			int height = (int) (((MyAV.screenHeight)*.08)); 
			if(MyAV.density2 < 1) { width = (int) (((MyAV.screenWidth)*.33)); 
			height = (int) (((MyAV.screenHeight)*.058)); }
			InputLabelUpdater labelUpdater = new InputLabelUpdater();
			// A non-negative result means that call has already updated the row; everything below
			// runs only when the lookup fails with -1.
			int inputNumber = labelUpdater.updateInputLabel(activity, c, prodnum);
			if (inputNumber<0){
	
				for(int i=0; i<inputCount; i++) {
					List<String> in = inputRepository.getInputRow(i);
					String inputModel = in.get(1);
					String noTag = in.get(11);
					String inType = in.get(2);
					String mediaType2 = in.get(3);
					int layoutId = inputRepository.getLayoutIdAt(i);
					if( inputModel.length()<=0) continue;
					// Scans at most 20 device entries and stops at the first one with no name, so
					// a device listed after a gap is never matched.
					for(int p1=0; p1<20; p1++) {
						if(MyAV.deviceTable[p1][1]==null )break;
						if(MyAV.deviceTable[p1][1]!=null && MyAV.deviceTable[p1][1].equals(inputModel)){
							// A tag of the form "NOAVR-" plus a number is renamed after the
							// matched device index, and its position is set to 999, the same
							// marker the third sweep gives to the rows it adds.
							if(noTag!=null && noTag.startsWith("NOAVR-")){in.set(11,"NOAVR-"+p1); in.set(9,"999"); }
							in.set(2,MyAV.deviceTable[p1][2]);
							in.set(6,""+p1);
							if (layoutId>0){
								final RelativeLayout thisTile = (RelativeLayout) activity.findViewById( layoutId );
								if(thisTile!=null){
									final LinearLayout txt = (LinearLayout)thisTile.getChildAt(2);
									if(txt!=null){
										final TextView tv2 = (TextView) txt.getChildAt(0);
										if(tv2!=null){
											String lbl = MyAV.deviceTable[p1][1]; if(p1<40 && MyAV.deviceTable[p1][47]!=null)lbl=MyAV.deviceTable[p1][47];
											final String tag =lbl.replace("!", "");
											// Read after the rename above, so the tile gets the
											// new tag.
											final String tag2 =in.get(11);
											activity.runOnUiThread(new Runnable(){
												public void run(){
													thisTile.setTag(tag2);
													tv2.setText(tag);
												}
											});
										}
									}
								}
							}
							// getInputRow returns a copy, so without this write-back none of the
							// changes above would reach the table.
							inputRepository.setInput(i, in);
							// Only the first device with this model name is used.
							break;
						}
					}

				}
		
				System.out.println("assign======prod="+n+" avrprod="+MyAV.activeZone);
				for(int i=0; i<20; i++) {
					// Second sweep: devices whose stream number finds no row and whose type is not
					// yet in any row. The lookup also updates a row when it succeeds.
					if(MyAV.deviceTable[i][2]!=null && new InputLabelUpdater().updateInputLabel(activity, c, i)<0){
						boolean searchfordev = hasInput(MyAV.deviceTable[i][2]);
						System.out.println("assign======searchfordev=="+searchfordev+" xxx=="+MyAV.deviceTable[i][2]);
						if(!searchfordev ){
							// All nine categories are tried for each such device, each with its
							// own ordered list of input names; the SAT and CABLE lists are the
							// same.
							final List<String> typeList = Arrays.asList("TV-CD","TV","AUX1","AUX2","HDMI5","HDMI6");
							new DeviceTypeAssigner().assignInput(activity, c,"TV", MyAV.deviceTable[i][2], typeList, i);

							final List<String> typeList4 = Arrays.asList("BD", "HDP","DVD","AUX1","AUX2","HDMI5","HDMI6");
							new DeviceTypeAssigner().assignInput(activity, c,"BDP", MyAV.deviceTable[i][2], typeList4, i);

							final List<String> typeList5 = Arrays.asList("GAME", "PC", "AUX1","AUX2","DVD","BD","HDMI5","HDMI6");
							new DeviceTypeAssigner().assignInput(activity, c,"GAME", MyAV.deviceTable[i][2], typeList5, i);

							final List<String> typeList6 = Arrays.asList("SAT","AUX1","AUX2","HDMI5","HDMI6");
							new DeviceTypeAssigner().assignInput(activity, c,"SAT", MyAV.deviceTable[i][2], typeList6, i);

							final List<String> typeList7 = Arrays.asList("SAT","AUX1","AUX2","HDMI5","HDMI6");
							new DeviceTypeAssigner().assignInput(activity, c,"CABLE", MyAV.deviceTable[i][2], typeList7, i);

							final List<String> typeList8 = Arrays.asList("DVR","VCR","AUX1","AUX2","HDMI5","HDMI6");
							new DeviceTypeAssigner().assignInput(activity, c,"HDR", MyAV.deviceTable[i][2], typeList8, i);

							final List<String> typeList9 = Arrays.asList("PC","AUX1","AUX2","VCR","HDMI5","HDMI6");
							new DeviceTypeAssigner().assignInput(activity, c,"PC", MyAV.deviceTable[i][2], typeList9, i);

							final List<String> typeList10 = Arrays.asList("AUX1","AUX2","VCR","PC","HDMI5","HDMI6","SAT");
							new DeviceTypeAssigner().assignInput(activity, c,"IPTV", MyAV.deviceTable[i][2], typeList10, i);

							final List<String> typeList11 = Arrays.asList("MEDIA","AUX1","AUX2","VCR","PC","HDMI5","HDMI6");
							new DeviceTypeAssigner().assignInput(activity, c,"STREAMER", MyAV.deviceTable[i][2], typeList11, i);
						}
					}
				}
				for(int i=0; i<20; i++) {
					if(MyAV.deviceTable[i][2]!=null && MyAV.deviceTable[i][2].startsWith("!") && MyAV.deviceTable[i][1] !=null){
						// findByName compares against modelNames, the column that the third sweep
						// fills with the device name.
						List<String> thisInput2 = inputRepository.findByName(MyAV.deviceTable[i][1]);
						System.out.println("PJDEVICE==FIND==INPUT Name="+MyAV.deviceTable[i][1] + " thisInput"+ thisInput2);

						if(thisInput2!=null){ thisInput2.get(2).equals("!LIGHTS"); }
						MyAV.deviceTable[i][2].equals("!LIGHTS");
						// devices without an entry in the input table get their own tile
						if(thisInput2==null){

							String thisUser = null;
							String cmd=MyAV.deviceTable[i][31];
							if(cmd==null)cmd="";
							// One above the largest layout id in use, so the new row and its tile
							// get an id no other row has.
							int layoutId = inputRepository.maxLayoutId();
							int slot = i;
							String deviceName = "NOAVR-"+slot;
							String imageName = MyAV.deviceTable[slot][1];
							if(MyAV.deviceTable[slot][47]!=null) imageName = MyAV.deviceTable[slot][47];
							imageName = imageName.replace("!", "");
							// For IR devices the image name comes from column 6 instead of the
							// device's label.
							if(MyAV.deviceTable[i][3]!=null && MyAV.deviceTable[i][3].equals("IR") ) imageName = MyAV.deviceTable[i][6];
							System.out.println("PJDEVICE==[2]="+MyAV.deviceTable[i][2]+" [1]=="+MyAV.deviceTable[i][1]+" thisInput"+ thisInput2);
							String thisName = MyAV.deviceTable[i][2].replace("!", "");
							// Inserted at row 1 with slots and productNums both set to i,
							// positions 999, commandIndexes -1 and tag "NOAVR-" plus i, the tag
							// the first sweep looks for.
							inputRepository.addInput(1,thisName,MyAV.deviceTable[i][1],MyAV.deviceTable[i][2],cmd,thisUser,"",i,layoutId+1,slot,999,-1,deviceName,"","","","");
							if(MyAV.activeZone != 999){
								final LinearLayout lbl = (LinearLayout) activity.findViewById(50042);
								final TileBuilder button = new TileBuilder();
								String mediaType = "TEXT:"+thisName+":#FFFFFF:0.8";
								final String deviceName2 = deviceName;
								final RelativeLayout myAVRTiles = button.buildTile(activity, c,mediaType,imageName,layoutId+1,width,height,"#EBC7C7",null);
								myAVRTiles.setTag(deviceName2);
								myAVRTiles.setOnClickListener(new com.ixveren.myav.buttons.listeners.RemoteButtonListener());
								// Holds the device index and 999 joined by "%-%".
								myAVRTiles.setContentDescription(i+"%-%"+"999");
								myAVRTiles.setClickable(true);
								myAVRTiles.setOnTouchListener(new TouchFeedbackHolder().touchListener);
								if(!deviceName2.startsWith("NOAVR") || deviceName2.equals("AVHOME") )
									myAVRTiles.setOnLongClickListener(new com.ixveren.myav.inputs.DeviceLongClickListener());
								myAVRTiles.setOnDragListener(new com.ixveren.myav.inputs.DeviceLongClickListener());

								activity.runOnUiThread(new Runnable(){
									public void run(){
										// add the tile only if no tile with this tag is shown yet
										int ind2 = 1;
										LinearLayout tiles = (LinearLayout)activity.findViewById(50042);
										if(tiles == null) return;
										int inputNamesSize2 = tiles.getChildCount();
										for (int k=0; k<inputNamesSize2; k++) {
											// Every child of the container must have a tag; one
											// without a tag throws here.
											String thisTag = tiles.getChildAt(k).getTag().toString();
											System.out.println("PJDEVICE=====thisTag=="+thisTag );
											if(thisTag!=null  && thisTag.equals(deviceName2)){ ind2=-1; break; }
										}
										// Added at child position 1 only when no child carries the
										// same tag, so repeated passes do not show the device
										// twice.
										if(ind2!=-1)tiles.addView(myAVRTiles,1);}});
							}
						}
					}
				}
			}
		// Not reached by the early returns above, which happen before running is set.
		running = false;
		}

	/**
	 * InputRepository keeps no state of its own, so a new instance sees the same static table as
	 * every other instance.
	 */
	protected boolean hasInput(String productType) {
		InputRepository inputRepository = new InputRepository();
		return inputRepository.indexOfType(productType) >= 0;
	}

	}
