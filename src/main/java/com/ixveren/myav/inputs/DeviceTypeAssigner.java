/*
 * Links a found device to an input, but only when column 2 of the device's row in MyAV.deviceTable
 * equals devRow. Names from alanguagecodes are tried in list order and looked up in
 * InputStore.names. The first untyped input found gets devRow as its type and deviceint as its
 * product number, and its tile label is set; the method then returns that input's index at once.
 * An input that already has a type and a null column 1 only has its label refreshed from the
 * device at its column 8. The method returns 999 when no untyped input is claimed.
 */
package com.ixveren.myav.inputs;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.ui2.AlertPopup;

import java.util.List;

public class DeviceTypeAssigner{

	public int assignInput(Activity activity, Context context, String devRow, String type, List<String>alanguagecodes, int deviceint){
	    	if(MyAV.deviceTable[deviceint][2].equals(devRow)){
	    		for(int s=0; s<alanguagecodes.size(); s++){
	    			final String nam=alanguagecodes.get(s);
	    			InputRepository addd=new InputRepository();   	
	    	    	// The position of the name in InputStore.names is used as the index for
	    	    	// InputRepository rows, and a name that is not found (-1) is skipped.
	    	    	int foundint=InputStore.names.indexOf(nam);  
	    	    	System.out.println("INPUT===31 foundint=="+foundint+" inputname"+nam);
	    	    	if(foundint>=0){	    	    		
	    	    		List<String> newef=addd.getInputRow(foundint);
	    	    		String itype=newef.get(2);
	    	    		final String nm1=newef.get(0);
						final String devcom=newef.get(11);

	    	    		String usbnam=newef.get(1); 
	    	    		System.out.println("INPUT===38 foundint=="+foundint+" type"+itype);
	    	    		// Column 7 holds the tile's view id, and a negative value means no tile is
	    	    		// updated.
	    	    		int viewid=Integer.parseInt(newef.get(7));
	
	    	    		List<String> addl=addd.getInputRow(foundint);    	    	
	    	    		// An empty type string marks an input that no device has claimed yet.
	    	    		if(itype.length()==0){
	    	    			itype=null;
	    	    		} 
	    	        	// input has no type yet: assign this device to it and label it
	    	        	if(foundint>=0 && itype==null){
	    	            	// The help alert shows only when help text is on, currentDevice is not
	    	            	// 999 and alertMode is not 0.
	    	            	if(MyAV.showHelpText){
	    	    	    		if (MyAV.currentDevice!=999 && MyAV.alertMode!=0){
	    		    	        	double fontsize1, fontsize2;
	    	    		        	// Portrait (aspect ratio below 1) uses sizes 0.9 and 0.85, and
	    	    		        	// landscape uses 0.85 and 0.6.
	    	    		        	if(MyAV.aspectRatio<1){
	    	    		        		fontsize2 = 0.9;
	    	    		        		fontsize1 = 0.85;
	    	    		        	}else{
	    	    		        		fontsize2 = 0.85;
	    	    		        		fontsize1 = 0.6;
	    	    		        	}
	    	    		        	final String mname=MyAV.deviceTable[deviceint][1];
	    	    					String mn="";
	    	    					if(MyAV.deviceTable[deviceint][1]!=null){
	    	    						// Column 47 replaces the name only when the name contains
	    	    						// "_" and column 47 is set.
	    	    						if(MyAV.deviceTable[deviceint][1].contains("_") && MyAV.deviceTable[deviceint][47]!=null){
	    	    							mn=MyAV.deviceTable[deviceint][47];
	    	    						}else{
	    	    							mn=mname;
	    	    						}
	    	    					}else{
	    	    						mn=mname;
	    	    					}

	    		        			AlertPopup abs=new AlertPopup();
	    	    		    		abs.showAlert(activity, context,"Device found", MyAV.deviceTable[deviceint][0]+" "+mn+" "+MyAV.deviceTable[deviceint][2]+" >>> "+ MyAV.deviceTable[MyAV.currentDevice][1] +" >>>\""+nm1+"\" input<br>To change this assignment:<br> Slide along using the input scroll bar at the bottom of the screen.<br> Click on\""+nm1+"\".<br> Click on the settings cog.<br> Press advanced settings<br> Choose another input under reassign input<br> To return back to the controls for the "+MyAV.deviceTable[MyAV.currentDevice][1]+" just click your android device's back button<br><br>This alert will not show the next time you start MyAV<br><br>If you are having problems getting a device to work, please see our website www.support.example for instructions",fontsize2,fontsize1,0XFF,null,0XFFD8F2D8,10000);	        
	    	    				}
	    	            	}
	    	    			addd.setInputType(foundint, devRow);
	    	    			addd.setProductNum(foundint, deviceint);
	    	    			if(viewid>=0){	    	
				                // A NOAVR- command is tied to this device and gets position 999;
				                // with deviceint 4 the command becomes NOAVR-4.
				                if(devcom.startsWith("NOAVR-")){
				                	addd.setCommand(foundint, "NOAVR-"+deviceint);
				                	addd.setPosition(foundint,999);
				                }								
	    	    				String prodname=null;
	    	    				// use either long name or short name if nulled
	    	    				if (MyAV.deviceTable[deviceint][47]!=null){
	    	    					prodname=MyAV.deviceTable[deviceint][47].replace("!", "");
	    	    				}else{
	    	    					prodname=MyAV.deviceTable[deviceint][1].replace("!", "");
	    	    				}
	    	    				
	    	    				// change name if IR dev
	    	    				if(MyAV.deviceTable[deviceint][3]!=null){
	    	                    	if (MyAV.deviceTable[deviceint][3].equals("IR")){
	    	                    		prodname=MyAV.deviceTable[deviceint][6];
	    	                    	}
	    	                	}
	    	    				if(prodname!=null){
	    	        				final RelativeLayout rl=(RelativeLayout)activity.findViewById(viewid);
	    	        				
	    	        				// With no tile, the model name is cleared to an empty string.
	    	        				// If the tile lacks its label text view, the model name is
	    	        				// left unchanged.
	    	        				if(rl!=null){
	    		        				final LinearLayout ll=(LinearLayout)rl.getChildAt(2);
	    		        				if(ll!=null){
	    		        					final TextView tv=(TextView)ll.getChildAt(0);
	    		        					if(tv!=null){
	    		    	            			addd.setModelName(foundint, prodname);
	    		    	            			final String prname=prodname;
	    			        					// The label change is posted to the UI thread, and
	    			        					// the final copy prname is what the Runnable can
	    			        					// capture.
	    			        					activity.runOnUiThread(new Runnable() {
	    											 public void run() {	
	    												 tv.setText(prname);
	    											 }
	    										 });  
	    		        					}
	    		        				}
	    							}else{
	    		    	            			addd.setModelName(foundint, "");							
	    							}
	    	    				}
	    	    			}   	    	    			
	    	    			// Returning here means that only the first untyped match in
	    	    			// alanguagecodes is claimed.
	    	    			return foundint;
	    	    		}
	    	    		// This relabels an already-typed input from the device index in column 8,
	    	    		// but only when column 1 is null.
	    	    		if(itype!=null && usbnam==null){
		    	    	        int firstint=Integer.parseInt(addl.get(8));
	    	    				String langname=null;
	    	    	        // use either long name or short name if nulled
	    	    	        if(firstint>=0 && firstint<40){
	    		    			if (MyAV.deviceTable[firstint][47]!=null){
	    		    				langname=MyAV.deviceTable[firstint][47].replace("!", "");
	    		    			}else{
	    		    				langname=MyAV.deviceTable[firstint][1].replace("!", "");
	    		    			}
	    		    			// change name if IR dev being found
		    					if (MyAV.deviceTable[firstint][3]!=null){
		                        	if (MyAV.deviceTable[firstint][3].equals("IR")){
		                        		langname=MyAV.deviceTable[firstint][6];	     
		      	                	}                    	
		    					}
	    	    	        }
		    	    	        
	    						if(langname!=null){
	    			        		int bviewid=Integer.parseInt(newef.get(7));
	    			            	if(bviewid>=0){
	    				        		final RelativeLayout rl=(RelativeLayout)activity.findViewById(bviewid);
	    			        			if(rl!=null){
	    			                		final LinearLayout ll=(LinearLayout)rl.getChildAt(2);
	    			                		
	    			                	if (ll!=null){
	    			                		final TextView tv=(TextView)ll.getChildAt(0);
	    			                		if(tv!=null){
	        									System.out.println("PRODNAME==="+langname);
	    			                			addd.setModelName(foundint, langname);	
	    										 final String prname=langname;
	    					        				activity.runOnUiThread(new Runnable() {
	    												 public void run() {	
	    													 tv.setText(prname);
	    												 }
	    											 });
	    										}
	    				            		} 	    				            	
	    			            	}
	    			            }
	    		        	}            	      		
	    	    		}
	    			} 	     		
	    		}
	    	}
    	// 999 tells the caller that no untyped input was claimed.
    	return 999;
    }	           
}
