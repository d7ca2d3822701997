/*
 * Fetches the lights of one bridge over HTTP and merges them into AppState.deviceList, all inside
 * the constructor on the calling thread. The request URL is built from the bridge's address and
 * the value in column 38 of its MyAV.deviceTable row; when that column is empty a BridgeLogin
 * dialog opens instead. Each light in the JSON reply is matched by its uniqueid against the saved
 * list. A match has its live state refreshed; otherwise a new 26-slot entry is built, with command
 * strings taken from MyAV.commandTable for the same device index.
 */
package com.ixveren.myav.lights;

import android.app.Activity;
import android.content.Context;

import com.ixveren.myav.AppState;
import com.ixveren.myav.HttpGetTask;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.ui.dialog.BridgeLogin;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class LightLoader {

	Activity activity;
	Context context;
	int deviceIndex = 999;
	
	public LightLoader(Activity activity, Context context, int deviceIndex){
		Date currentTime = new Date();
		long time = currentTime.getTime(); 
		this.activity = activity;
		this.context = context;
		this.deviceIndex = deviceIndex;
		
		// This runs only when more than 2000 ms have passed since AppState.lastSearchTime;
		// otherwise the constructor just stores its arguments.
		if(time - AppState.lastSearchTime > 2000){
			if(MyAV.deviceTable[deviceIndex][38] == null){
				new BridgeLogin(activity, context, deviceIndex);
		    }else{
				String ip = MyAV.deviceTable[deviceIndex][3];
				try {
				  	// The call blocks for up to 5000 ms; a late reply raises TimeoutException and
				  	// nothing is merged.
				  	String response = new HttpGetTask().execute("http://" + ip + "/api/" 
				  	+ MyAV.deviceTable[deviceIndex][38] + "/lights/", "", "NOHEADERS", "5000").get(5000, TimeUnit.MILLISECONDS); 
				  	if(response != null){
				  		JSONObject lightArray = new JSONObject(response);
						
				  		// The list is created here if nothing has filled it yet, so the merge
				  		// below can always add to it.
				  		if(AppState.deviceList == null){
				  			AppState.deviceList = new ArrayList<List<String>>();
				  		} 
						
				  		// Every light key present in the response is read, so gaps in the ids are
				  		// skipped over. A JSONException ends the loop; lights merged before it stay
				  		// in the list.
				  		Iterator<?> lightKeys = lightArray.keys();
				  		while(lightKeys.hasNext()){
				  			String lightKey = (String)lightKeys.next();
				  			// The JSON key is the bridge's light number, and it is reused below
				  			// for the favbar rule and the "<lightnum>" substitution.
				  			int i = Integer.parseInt(lightKey);
				  			JSONObject lightChild = lightArray.getJSONObject(lightKey);

				  			String uniqueid = lightChild.getString("uniqueid");
				  			JSONObject state = lightChild.getJSONObject("state");

				  			int existsIndex = -1;

				  			//Search stops at the first entry without a list or UUID
				  			int savedListSize = AppState.deviceList.size();
				  			for(int c=0;c<savedListSize;c++){
				  				List<String> savedDevice = AppState.deviceList.get(c);
				  				if(savedDevice != null){
				  					String savedUUID = savedDevice.get(0);
				  					if(savedUUID != null){
				  						if(uniqueid.equals(savedUUID)){
				  							existsIndex = c;
				  							break;
				  						}
				  					}else{
				  						break;
				  					}
				  				}else{
				  					break;
				  				}
				  			}

				  			// A matched light keeps its name, type and command slots. Only
				  			// brightness, on state, device index, reachability and, for "COLOUR"
				  			// entries, the four colour values are overwritten.
				  			if(existsIndex >= 0){
				  				List<String> existingDevice = AppState.deviceList.get(existsIndex);
				  				existingDevice.set(6, state.getInt("bri") + "");
				  				existingDevice.set(7, state.getBoolean("on") + "");
				  				existingDevice.set(2, deviceIndex + ""); //Update device index
				  				String lightType = existingDevice.get(3);
				  				if(lightType != null){
				  					if(lightType.equals("COLOUR")){
				  						existingDevice.set(8, state.getInt("hue") + "");
				  						existingDevice.set(9, state.getInt("sat") + "");
				  						existingDevice.set(10, state.getInt("ct") + "");
				  						existingDevice.set(11, state.getString("xy"));
				  					}
				  				}
				  				existingDevice.set(12, state.getBoolean("reachable") + "");
				  			}else{
				  				// Slots 0 to 16 follow the order of the lightingsettings columns
				  				// that LightTableSync writes, from uuid to lightnum.
				  				List<String> device = new ArrayList<String>();
				  				device.add(uniqueid);
				  				device.add("HUE"); //Device protocol
				  				device.add(deviceIndex + ""); //Device index
				  				String lightType = lightChild.getString("type");
				  				if(lightType != null){
				  					// Only "Extended color light" is renamed to "COLOUR". Any
				  					// other type string is stored unchanged and gets null colour
				  					// slots 8 to 11.
				  					if(lightType.equals("Extended color light")){
				  						lightType = "COLOUR";
				  					}
				  				}
				  				device.add(lightType);
				  				device.add(lightChild.getString("name"));
				  				device.add("0-254"); //Brightscale
				  				device.add(state.getInt("bri") + "");
				  				device.add(state.getBoolean("on") + "");
				  				if(lightType.equals("COLOUR")){
				  					device.add(state.getInt("hue") + "");
				  					device.add(state.getInt("sat") + "");
				  					device.add(state.getInt("ct") + "");
				  					device.add(state.getString("xy"));
				  				}else{
				  					device.add(null);
				  					device.add(null);
				  					device.add(null);
				  					device.add(null);
				  				}
				  				device.add(state.getBoolean("reachable") + "");
				  				device.add("0"); //Profile Number
				  				device.add("0"); //Group
				  				// Only the light with key 1 can start on the favbar, and only
				  				// while MyAV.licenceInvalid is set.
				  				if(i == 1 && MyAV.licenceInvalid){
				  					device.add("true"); //Favbar
				  				}else{
				  					device.add("false"); //Favbar
				  				}
				  				device.add(i+""); //LightNumber
				  				// These nine null slots, indices 17 to 25, reserve room for the
				  				// command strings filled below, because set() needs the slots to
				  				// exist.
				  				device.add(null);
				  				device.add(null);
				  				device.add(null);
				  				device.add(null);
				  				device.add(null);
				  				device.add(null);
				  				device.add(null);
				  				device.add(null);
				  				device.add(null);
				  				//Add custom codes
				  				for(int c=0; c < 400; c++){
				  					// The scan covers at most 400 command rows and stops at the
				  					// first row with no name. Each matching name fills its slot
				  					// with the command text after "<lightnum>" becomes the light
				  					// key and "<authcookie>" becomes the column 38 value, so
				  					// "/lights/<lightnum>/state" for light 3 becomes
				  					// "/lights/3/state". A later row with the same name overwrites
				  					// an earlier one.
				  					if(MyAV.commandTable[deviceIndex][2][c] != null){
				  						if(MyAV.commandTable[deviceIndex][2][c].equals("LIGHTON")){
				  							device.set(17, MyAV.commandTable[deviceIndex][0][c].replace("<lightnum>", i + "").replace("<authcookie>", MyAV.deviceTable[deviceIndex][38]));
				  						}
				  						if(MyAV.commandTable[deviceIndex][2][c].equals("LIGHTOFF")){
				  							device.set(18, MyAV.commandTable[deviceIndex][0][c].replace("<lightnum>", i + "").replace("<authcookie>", MyAV.deviceTable[deviceIndex][38]));
				  							// Slot 21 takes row 5 of the LIGHTOFF command, which
				  							// LightTableSync stores as commandelay.
				  							device.set(21, MyAV.commandTable[deviceIndex][5][c]);
				  						}
				  						if(MyAV.commandTable[deviceIndex][2][c].equals("+LIGHTBRI")){
				  							device.set(19, MyAV.commandTable[deviceIndex][0][c].replace("<lightnum>", i + "").replace("<authcookie>", MyAV.deviceTable[deviceIndex][38]));
				  						}
				  						if(MyAV.commandTable[deviceIndex][2][c].equals("+LIGHTHSV")){
				  							device.set(22, MyAV.commandTable[deviceIndex][0][c].replace("<lightnum>", i + "").replace("<authcookie>", MyAV.deviceTable[deviceIndex][38]));
				  							// Slot 23 takes row 4 of the +LIGHTHSV command, which
				  							// is the hsvrange column.
				  							device.set(23, MyAV.commandTable[deviceIndex][4][c]);
				  						}
				  						if(MyAV.commandTable[deviceIndex][2][c].equals("+LIGHTBRIDOWN")){
				  							device.set(20, MyAV.commandTable[deviceIndex][0][c].replace("<lightnum>", i + "").replace("<authcookie>", MyAV.deviceTable[deviceIndex][38]));
				  						}
				  					}else{
				  						break;
				  					}
				  				}
				  				AppState.deviceList.add(device);
				  			}	
				  		}
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (TimeoutException e) {
					e.printStackTrace();
				}	
		    }
		}
	}
	
}
