/*
 * Imports a device's app list as rows of the user_channels database. The list comes either from a
 * JSON array or from XML parsed by a SAX handler chosen by protocol name. Each app becomes a row
 * with a fresh id, its name, a logo, and its device id stored in a per-model APPS_ column. Logos
 * marked for on-device loading are requested through CommandDispatcher and polled from the shared
 * response buffer; base64 ones are saved as PNG files. The app count is returned as text, or null
 * when nothing can be imported.
 */
package com.ixveren.myav.crypto;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.ixveren.myav.AppState;
import com.ixveren.myav.IrDatabaseHelper;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.remote2.CommandDispatcher;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ChannelBuilder {

	String pendingLogoImg = null;
	
	public String buildChannels(Context context, Activity activity, int authId, String handleChannels,String protocol,String appIdxUrl,JSONArray channelArray,String[] tagsArray, int commandIdx){

// Index of the $APPICONLOAD command in the device's command table. It is searched from commandIdx
// up to the first null or index 400. It stays 999 when not found or when commandIdx is not
// positive.
int icIdx=999;
		if (commandIdx >0) {
			for (int x=commandIdx;x< 400 && MyAV.commandTable[authId][2][x] !=null;x++) {
				if (MyAV.commandTable[authId][2][x].equals("$APPICONLOAD")) {
					icIdx=x;
					break;
				}
			}
		}
		
		// Without the user_channels database file, nothing is imported and null is returned.
		File db = new File(MyAV.baseUrl + "databases/"+"user_channels");	
		if (!db.exists()) {
			return null;
		}
		
		if (appIdxUrl !=null) appIdxUrl = appIdxUrl.replace("<controlip>", MyAV.deviceTable[authId][3]);
		
		ArrayList<String> id = null;
		ArrayList<String> logos = null;
		ArrayList<String> channels = null;
		ChannelHandlers.ChannelListHandler mHandler = null;
		
		String model = MyAV.deviceTable[authId][1];
		 
		// JSON input is used only when the model is known. tagsArray entries 1, 2 and 3 name the
		// id, name and logo keys. An object missing any key is skipped entirely, which keeps the
		// three lists aligned.
		if (channelArray != null && model != null){
			id = new ArrayList<String>();
			logos = new ArrayList<String>();
			channels = new ArrayList<String>();	
			
				 for(int i=0; i<channelArray.length(); i++) {
					try {					
						JSONObject channelData = channelArray.getJSONObject(i);
						String cId = channelData.get(tagsArray[1]).toString();
						String cName = channelData.get(tagsArray[2]).toString();
						String icLogo = channelData.get(tagsArray[3]).toString();
						// Backslashes are stripped from logo values.
						if (icLogo != null) icLogo = icLogo.replace("\\","");
						id.add(cId);
						channels.add(cName);
						logos.add(icLogo);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}								
		}else {									
		
		
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				try {
					// External entities are turned off where the parser allows it. A parser that
					// rejects these features still goes on to parse.
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception fe) {
					// parser does not support these features
				}
				
					if (protocol.equals("LGTVXMLHandler")) {
						 xr.setContentHandler(new ChannelHandlers.LgTvHandler());
					}
					
					if (protocol.equals("SONYBDPXMLHandler")) {
						 xr.setContentHandler(new ChannelHandlers.SonyBdpHandler());
					}
					
					if (protocol.equals("ROKUXMLHandler")) {
						ChannelHandlers.RokuHandler rokuHandler = new ChannelHandlers.RokuHandler();
						ChannelHandlers.RokuHandler.deviceSetting = MyAV.deviceTable[authId][31];
						 xr.setContentHandler(rokuHandler);
					}
									
				 // Parse errors are swallowed. Handlers publish their output through a static
				 // result field read below, so the protocol checks there must match the ones here.
				 xr.parse(new InputSource(new ByteArrayInputStream(handleChannels.getBytes())));
				
				 
			} catch(Exception e) {
				System.out.println("SAX Error");
			}
			
			
			if (protocol.equals("LGTVXMLHandler")) 
				mHandler = ChannelHandlers.LgTvHandler.result;
			if (protocol.equals("SONYBDPXMLHandler"))
				mHandler = ChannelHandlers.SonyBdpHandler.result;	
			if (protocol.equals("ROKUXMLHandler"))
				mHandler = ChannelHandlers.RokuHandler.result;			
			}			
			
			if (mHandler != null) {
				 channels = mHandler.getNames();
				 id = mHandler.getIds();
				 logos = mHandler.getLogos();				 
			}
			
			String channel = null;
			String lcn = null;
			String orderStr = "";
		
			
			if (channels!= null && model != null) {
				int channelCount = channels.size();
				// The model name without % and _ becomes the column suffix. For example, model
				// "AB_1%" gives column APPS_AB1.
				String oTag = model.replace("%", "");
				oTag = oTag.replace("_", "");
		        
		        IrDatabaseHelper irdbh = new IrDatabaseHelper(context, "user_channels", null, 1);
		        try {
		        	// Adding a column that already exists fails, and that failure is ignored, so
		        	// importing again for the same model works.
		        	irdbh.getWritableDatabase().execSQL("ALTER TABLE channels ADD COLUMN APPS_"+oTag+" TEXT");
		        } catch (android.database.SQLException e) {
		        	// column already exists for this model
		        }
		        
		        Cursor c = irdbh.getReadableDatabase().rawQuery("SELECT MAX(_id) FROM channels",null);
		        c.moveToFirst();
		        // New ids start at 9000, or 1000 past the current maximum once ids have reached
		        // 9000. For example, a maximum of 9050 gives 10050, then 10050+i for the i-th app.
		        int startId = c.getInt(0); c.close();
		        if (startId >= 9000) {
		        	startId = startId+1000;
		        }else {
		        	startId = 9000;
		        }

			        for ( int i=0 ;i < channelCount;i++) {
			        		channel = channels.get(i);				        		
			        		// Single quotes are doubled because values are spliced straight into
			        		// the SQL text.
			        		if (channel !=null) channel = channel.replace("'", "''");		        		

			        		lcn = id.get(i);
			        		
								        		
			        		// Apps lacking a name or an id are skipped but still counted in the
			        		// returned total.
			        		if (channel != null && lcn !=null ) {
			        			String entry = "("+(startId+i)+",";
			        			entry = entry + "'"+channel+"','APP',";	
			        			
			        			// When logo data exists, only http URLs and APPICONLOAD-- markers
			        			// are kept. Any other value stores Null.
			        			if (logos.size()>0) {	        				
	        			        		String tlogo = ""+logos.get(i);
	        			        		if (tlogo.contains("http") || tlogo.contains("APPICONLOAD--")) {
	        			        			System.out.println("apP== ADDING to db="+tlogo);
	        			        			if (tlogo.contains("APPICONLOAD--")){
	        			        				// Rows 0, 1 and 7 of the icon command hold the
	        			        				// request with an <appiconid> placeholder, the
	        			        				// pattern matched against the response, and the
	        			        				// format marker.
	        			        				String appLogoUrl = MyAV.commandTable[authId][0][icIdx];	
	        			        				String appLogoUrl2 = MyAV.commandTable[authId][1][icIdx];
	        			        				String appLogoUrl3 = MyAV.commandTable[authId][7][icIdx];
	        			        				tlogo = tlogo.replace("APPICONLOAD--", "");// icon id to request from the device
	        			        				if (appLogoUrl !=null) {
	        			        					appLogoUrl = appLogoUrl.replace("<appiconid>",tlogo);										
													CommandDispatcher.dispatch(activity, context, MyAV.deviceTable[authId][5]+appLogoUrl+MyAV.deviceTable[authId][6], authId, appLogoUrl,9999,null,null);												
													if (AppState.responseBuffers[authId] != null) {// poll the response buffer for the icon data
														String iconData = null;
														int ccx=0;
														// Polls every 100 ms up to ten times, about one
														// second. It stops early on a match or when
														// pinStatus is 1; setting ccx to 22 ends the loop
														// after the current pass.
														while ( AppState.pinStatus !=1 && ccx<10) {														
															iconData = MyAV.findMatch(appLogoUrl2, AppState.responseBuffers[authId].toString());
															if (iconData != null) {
																ccx =22;
															}
															try {Thread.sleep(100);} catch (InterruptedException e1) {e1.printStackTrace();}
															ccx++;															
														}
														if (iconData != null && AppState.responseBuffers[authId] != null) {
															// Drops the first 95% of the buffer so later matches
															// see newer data. For example, 2000 characters
															// leaves the last 100.
															AppState.responseBuffers[authId].delete(0, (int) (AppState.responseBuffers[authId].length() * 0.95));
															if (appLogoUrl3 != null && appLogoUrl3.contains("BASE64")) {
																try {														
													        		// Icon files get a time-based name under
													        		// channellogos, and the row stores a file:/ path to
													        		// the file.
													        		Bitmap bitmap = decodeBase64(iconData);
													        		String imgFileName = "appicon"+new Date().getTime();
													        		String filename = MyAV.baseUrl + "channellogos/"+imgFileName+".png";
													        		File foleString = new File(filename);
													        		OutputStream fOut = new FileOutputStream(foleString);
													        		try {
													        			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
													        		} finally {
													        			fOut.close();
													        		}
													        		tlogo = "file:/" + filename;										        		
													        		}catch (FileNotFoundException e1) {e1.printStackTrace();} catch (IOException e1) {e1.printStackTrace();}
															}
														}else {
															// If no icon data arrives within the poll window,
															// the app gets no logo.
															tlogo = null;
														}															
													}	        			        				
	        			        				}
	        			        			}
	        			        			
	        			        			// Logos of two characters or fewer count as absent.
	        			        			// Logos that are kept lose their spaces.
	        			        			if (tlogo == null || tlogo.length()<=2) {
	        			        				entry = entry + "Null";	
	        			        			}else {
	        			        				entry = entry + "'" + tlogo.replace(" ","").replace("'", "''")+"'";			
	        			        			}
	        			        			
	        			        		} else {
	        			        			entry = entry + "Null";
	        			        		}
			        			}else {
			        				// Without any logo data, the logo column gets a launch URL
			        				// instead: appIdxUrl with <appauid> set to the app id,
			        				// followed by the name with spaces turned into +.
			        				String completeAppUrl = appIdxUrl.replace("<appauid>",lcn).replace("'", "''");
			        				completeAppUrl = completeAppUrl +channel.replace(" ", "+");
			        				entry = entry + "'"+completeAppUrl+"'";
			        			}
			        			
			        			// The remaining values set type 'APP', paytv 0, visible 1 and
			        			// scaled 0, and put the app id in the model column.
			        			entry = entry + ",'APP',0,1,0,'";
		        				entry = entry + lcn.replace("'", "''")+"')";
		        				orderStr = orderStr.length() == 0 ? orderStr + entry : orderStr + "," + entry;
			        		}
						
			        	}

			        // All rows go in one multi-row INSERT, which is skipped when no app qualified.
			        if (orderStr.length() > 0) irdbh.getWritableDatabase().execSQL("INSERT INTO channels (_id,name,genre,logo,type,paytv,visible,scaled, APPS_"+oTag+") VALUES "+orderStr);
			        irdbh.close();
			        irdbh = null;
			        // Marks channel logos for resizing and saves the flag in preferences as
			        // RESIZECHANLOGOS.
			        MyAV.channelLogosResized = 1;
						SharedPreferences sprefs1 = activity.getSharedPreferences("UserInfo", 0);
						SharedPreferences.Editor prefsEditor1 = sprefs1.edit();
				        prefsEditor1.putInt("RESIZECHANLOGOS",MyAV.channelLogosResized);
				        prefsEditor1.apply();
				        
			        // The count covers every entry read, including skipped ones.
			        return ""+channelCount+"";
			        
				}				
				return null;
				
	}
	
	/**
	 * Decodes default base64 into a Bitmap. BitmapFactory returns null when the bytes are not an
	 * image.
	 */
	public Bitmap decodeBase64(String input) 
			{
			    byte[] decodedByte = Base64.decode(input, 0);
			    return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
			} 

}
