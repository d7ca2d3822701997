/*
 * Runs the Xfinity login on a background thread and turns the account's devices into rows of the
 * index-aligned MyAV lists. It first looks for stored credentials on a "COMCAST" row and, failing
 * that, shows a LoginDialog and polls until it returns them. It posts them to the account server's
 * /xip/login. If the reply carries a consumerKey, it fetches the account's device list with the
 * returned key and secret, then adds or updates one row per device. Status text goes to the view
 * with id 60010 on the UI thread.
 */
package com.ixveren.myav.DeviceDiscovery;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.crypto.ProductsFoundStore;
import com.ixveren.myav.remote2.http.HttpClient2;
import com.ixveren.myav.remote2.http.HttpPostClient;
import com.ixveren.myav.ui.dialog.LoginDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComcastDeviceLoader {
  
	/**
	 * Prompt shown in the login dialog; while it is null the default Xfinity message is used, and
	 * each retry builds a new loader, so retries start from null again.
	 */
	public String loginMessage = null;
	
	/**
	 * Returns at once, since all work happens on the started thread; force is handed to the
	 * dialog, and the login argument is only passed on to the retry.
	 */
	public void loginAndLoadDevices(final Activity activity, final Context context, final String login, final Boolean force, final Boolean retry) { 
	Thread thread1 = new Thread() {
		public void run() {
			int accountRow = -1;
			String username = null;
			String password = null;
			// A "COMCAST" entry in deviceControlUrls marks an account row, and macroLists and
			// passwords hold the username and password at the same index.
			accountRow = MyAV.deviceControlUrls.indexOf("COMCAST");
			if (accountRow >= 0) {
				username = MyAV.macroLists.get(accountRow);
				password = MyAV.passwords.get(accountRow);
    	    }
			// The dialog is shown when there is no account row or when either stored credential is
			// an empty string.
			if (accountRow < 0 || "".equals(username) || "".equals(password)) {
    	    	LoginDialog loginDialog = new LoginDialog();
    	    	if (loginMessage == null) {
    	    		loginMessage = "Please enter your Xfinity username and password in order to connect to your X1 box";
    	    	}
    	    	loginDialog.show(activity, context, loginMessage, true, force);
    	    	// wait until the dialog has returned the credentials
    	    	while (AppState.pinStatus != 1 && (LoginDialog.username == null || LoginDialog.password == null )) {
    		        try {
    					Thread.sleep(400);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    	    	}
    	    	username = LoginDialog.username;
    			password = LoginDialog.password;
    	    }
		    if (username != null && password != null) {
		        // The header list is empty, and each form field is written as a "name,@value"
		        // string.
		        ArrayList<String> headerLabels = new ArrayList<String>();
	    		List<String> loginData = new ArrayList<String>();
	    		loginData.add("username,@"+username);
	    	    loginData.add("password,@"+password);
	    	    loginData.add("deviceId,@"+MyAV.androidId);
	    	    loginData.add("deviceName,@"+MyAV.deviceModel );
	    	    loginData.add("deviceType,@Android"); 
	    	    loginData.add("appId,@X1Remote"); 
	    		HttpPostClient httpPostClient = new HttpPostClient();
		        String serverResponse = httpPostClient.sendRequest(MyAV.accountServer + "/xip/login", headerLabels, loginData, null, null, null, "POST");
		        try {
					String resp = serverResponse;
					// A null response matches no branch, so the status text is left as it was.
					if (resp != null) {
						// Rejected credentials are cleared on every marked row from accountRow to index
						// 254, the dialog password is dropped, and the login runs again in a new
						// call with force false.
						if (resp.contains("Incorrect username or password")) {
							activity.runOnUiThread(new Runnable()
						    {
					    	public void run() 
				    	        {
					    		TextView nextText = (TextView) activity.findViewById(60010);
					    		if (nextText != null) {
					    			nextText.setTextColor(Color.RED);
									nextText.setText("Incorrect username or password");
					    		}
				    	        }
						    });		
							if (accountRow >= 0) {
								for (int i = accountRow; i < 255; i = i + 1) {
									String exhost = MyAV.deviceControlUrls.get(i);
									if ("COMCAST".equals(exhost)) {  
										MyAV.macroLists.set(i, "");
										MyAV.passwords.set(i, "");
									}
								}
							}
							MyAV.loginCounter = MyAV.loginCounter - 1;
							LoginDialog.password = null;
							ComcastDeviceLoader comcastDeviceLoader = new ComcastDeviceLoader();
							comcastDeviceLoader.loginAndLoadDevices(activity, context, login, false, true);
						}
						else if (resp.contains("consumerKey")) {
							activity.runOnUiThread(new Runnable()
						    {
					    	public void run() 
				    	        {
					    		TextView nextText = (TextView) activity.findViewById(60010);
					    		if (nextText != null) {
					    			nextText.setTextColor(Color.GREEN);
									nextText.setText("Logged in, please wait");
					    		}
				    	        }
						    });	
							// getString throws when consumerSecret or greetingName is missing,
							// which ends in the catch below and shows "Error"; greetingName is
							// read only so that its presence is required.
							JSONObject jsonResponse = new JSONObject(resp);
				            String consumerKey = jsonResponse.getString("consumerKey");
				            String consumerSecret = jsonResponse.getString("consumerSecret");
				            jsonResponse.getString("greetingName");
				            HttpClient2 httpClient2 = new HttpClient2();
				            ArrayList<List<String>> returnURLs = httpClient2.request(null, MyAV.accountServer + "/xip/proxy/rtune/account/unified/", 
				            		null, null, "GET",
				    				consumerKey, consumerSecret, 0);
				            if (returnURLs != null) {
				            	// Only the first element of the first list is used as the account
				            	// reply; an empty result throws and is reported as "Error".
				            	String accountReply = returnURLs.get(0).get(0);
				            	
				            	if (accountReply != null && accountReply.contains("account")) {
						            JSONObject jsonObject = new JSONObject(accountReply);
				 	                new JSONObject(jsonObject.getString("account")); 
					                JSONArray devObj = new JSONArray(jsonObject.getString("devices")); 
					                 
					                int length = devObj.length(); 
					                boolean hadDevice = false;
					                for (int i = 0; i < length; i++) {	
					                	JSONObject deviceDetails = devObj.getJSONObject(i);
					                	String deviceName = deviceDetails.getString("name");
					                	deviceDetails.getString("type");
					                	String deviceId = deviceDetails.getString("deviceId");                	
					                	// The per-device "rtune" field is itself a JSON string,
					                	// parsed again to reach deviceKey.
					                	deviceDetails = new JSONObject(deviceDetails.getString("rtune"));
					                	String deviceKey = deviceDetails.getString("deviceKey");
					                	if (deviceId != null) {
		            						// Rows are keyed by deviceId in deviceUuids, and a new
		            						// id is appended and its row found again; List.set
		            						// does not grow a list, so every other list must
		            						// already be at least that long.
		            						int deviceRow = MyAV.deviceUuids.indexOf(deviceId);
		            						if (deviceRow < 0) {	
		            							MyAV.deviceUuids.add(deviceId);	
		            							deviceRow = MyAV.deviceUuids.indexOf(deviceId);
		            							MyAV.macroLists.set(deviceRow, username);
		            							MyAV.passwords.set(deviceRow, password);
		            							MyAV.friendlyNames.set(deviceRow, deviceName);
		            							MyAV.deviceControlUrls.set(deviceRow, "COMCAST");
		            							MyAV.deviceModels.set(deviceRow, "CABLE");
		            							MyAV.modelNames.set(deviceRow, "XFINITYX1");
		            							MyAV.deviceNames.set(deviceRow, deviceId);
		            							MyAV.deviceHosts.set(deviceRow, "WEB---"+deviceKey);
		            							MyAV.extraLists.set(deviceRow, consumerKey);
		            							MyAV.settingLists.set(deviceRow, consumerSecret);
		            							ProductsFoundStore pfstore = new ProductsFoundStore();
		            							// Runs once for each newly added device.
		            							pfstore.rewriteProductsFound(activity, context);
		            							hadDevice = true;
		            						}
		            						else {
		            							// A known device keeps its name and credentials and
		            							// only gets the new key, secret and "WEB---" host.
		            							MyAV.extraLists.set(deviceRow, consumerKey);
		            							MyAV.settingLists.set(deviceRow, consumerSecret);
		            							MyAV.deviceHosts.set(deviceRow, "WEB---"+deviceKey);
		            						}
					                	}
					
					                }
					                // Country code, prefs and the recreate happen only when at
					                // least one new device was added; a login that only refreshed
					                // known rows leaves the screen as it is.
					                if (hadDevice == true) {
					                	 MyAV.countryCode = "US";
									     SharedPreferences.Editor editor = activity.getSharedPreferences("UserInfo", 0).edit();
									     editor.putString("COUNTRYCODE", "US");
									     editor.commit();
										activity.runOnUiThread(new Runnable()
									    {
									        public void run() 
									        {
									        	// The counter is reset and the activity rebuilt on
									        	// the UI thread, so the new rows are read again.
									        	MyAV.loginCounter = 0;
									        	MyAV.activityReady = true;
								        		activity.recreate();
						        			}
					        			});
					                }
				            	}
				            }
				         }
				         else {
							   // A reply with neither the rejection text nor a consumerKey shows
							   // "Error".
							   activity.runOnUiThread(new Runnable()
						   {
							       	public void run() 
								       {
								    		TextView nextText = (TextView) activity.findViewById(60010);
								    		if (nextText != null) {
								    			nextText.setTextColor(Color.RED);
												nextText.setText("Error");
								    		}
								       }
							   });	
						  }
				    } 
				} catch (Exception e) {
					// Any JSON, index or request failure in the steps above ends here.
					e.printStackTrace();
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							TextView nextText = (TextView) activity.findViewById(60010);
							if (nextText != null) {
								nextText.setTextColor(Color.RED);
								nextText.setText("Error");
							}
						}
					});
				}
		    }
		}
	};
	  thread1.start();
  }
}
