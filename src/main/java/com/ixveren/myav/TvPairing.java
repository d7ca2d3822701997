/*
 * Pairs the app with a TV over HTTP and records the resulting session in AppState. The constructor
 * runs the whole exchange on its calling thread, blocking on each HttpGetTask or PostRequestTask
 * through get(). It first gets a PIN: either a saved one, or one entered while it polls the TV's
 * PIN page. It then passes the PIN through the SecurePairingApi client steps against the TV's step
 * 0 to 2 pairing URLs, and afterwards reads the session key and id, the TV id and a socket
 * session. It shares state with MyAV through layerAction and pendingCommand, and a failed new PIN
 * starts another TvPairing until requestCount passes 2.
 */
package com.ixveren.myav;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ixveren.myav.ui2.RemoteLayoutBuilder;
import com.samsung.smartview.service.pairing.api.SecurePairingApi;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TvPairing {
	/**
	 * Counts pairing attempts across all instances. Each attempt adds one before its requests and
	 * uses the value as request_id. It is reset to 0 only when a failed new-PIN attempt finds it
	 * above 2.
	 */
	public static int requestCount;
	public TvPairing(final Context ctx,final String deviceAddressStr,final int deviceId,final String userCode,String deviceTag) {
		System.out.println("WS==CON==requestCount=="+requestCount);
		AppState.connecting=true;
		Bundle messBun=new Bundle();
		int newCode=0;
		System.out.println("IP==="+deviceAddressStr);
		if(AppState.pairingApi!=null){AppState.pairingApi=null;}
		AppState.pairingApi=new SecurePairingApi();
		AppState.pairingApi.a();
		System.out.println("WS==CON==savedPin=="+userCode);
		// A missing PIN, including the literal string "null", takes the new-PIN path. newCode=1
		// marks this path, so success rebuilds the remote layout and failure retries.
		if (userCode==null || (userCode!=null && userCode.equals("null")) ){
			newCode=1;
			MyAV.layerAction=1;
			String query_pin_result_str=null;
			try {
				Thread.sleep(600);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try {query_pin_result_str=new HttpGetTask().execute("http://"+deviceAddressStr+":"+MyAV.tvPairingPort+"/ws/apps/CloudPINPage","",null,"4000").get(4000, TimeUnit.MILLISECONDS);
			System.out.println("queryPinPage="+query_pin_result_str);
				// contains("") holds for any string, so every non-null reply leads to the two
				// POSTs of "pin4"; the second uses a longer timeout.
				if (query_pin_result_str!=null && (query_pin_result_str.contains("") || query_pin_result_str.contains("<state>stopped</state>"))){
					query_pin_result_str=null;
					try {
						query_pin_result_str = new PostRequestTask().execute("http://"+deviceAddressStr+":"+MyAV.tvPairingPort+"/ws/apps/CloudPINPage","pin4","content-type,@text/plain; charset=ISO-8859-1","1500").get();
						query_pin_result_str = new PostRequestTask().execute("http://"+deviceAddressStr+":"+MyAV.tvPairingPort+"/ws/apps/CloudPINPage","pin4","content-type,@text/plain; charset=ISO-8859-1","2500").get();
					} catch (InterruptedException e) {e.printStackTrace();} catch (ExecutionException e) {e.printStackTrace();}
				}
			} catch (InterruptedException e) {e.printStackTrace();} 
			catch (ExecutionException e) {e.printStackTrace();} 
			catch (TimeoutException e) {e.printStackTrace();}
			System.out.println("REPLY="+query_pin_result_str);
			// CODE IS DISPLAYED - WAIT FOR ENTRY
			MyAV.layerAction=1;
			// Polls the PIN page every 600 ms until another thread sets pinStatus to 1 or moves
			// layerAction off 1 and 2. The PIN is then read from MyAV.pendingCommand below.
			while ((MyAV.layerAction==1 || MyAV.layerAction==2) && AppState.pinStatus!=1){
				try{Thread.sleep(600);}catch (InterruptedException e){e.printStackTrace();}
				try {query_pin_result_str=new HttpGetTask().execute("http://"+deviceAddressStr+":"+MyAV.tvPairingPort+"/ws/apps/CloudPINPage","",null,"4000").get(4000, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {e.printStackTrace();} catch (ExecutionException e) {e.printStackTrace();} catch (TimeoutException e) {e.printStackTrace();}
			}
		}
		else{
			// A saved PIN goes into pendingCommand so the code below reads it the same way as a
			// new one.
			MyAV.pendingCommand=userCode;
			com.samsung.smartview.service.a_2.c(messBun,userCode);
		}
		TvPairing.requestCount++;
		com.samsung.smartview.service.a_2.a(messBun,deviceAddressStr);
		String pinCode;
		pinCode = MyAV.pendingCommand;
		System.out.println ("WS==CON==pinCode======"+pinCode);
		String returnStr=null;
		String registered=null;
		// A PIN of fewer than four characters skips pairing: a PIN read from the screen starts a new
		// attempt, which waits for the next one typed.
		if (pinCode!=null && pinCode.length()>3){
			if (MyAV.licenceInvalid){MyAV.showToast(ctx,"Pairing Please Wait, may take 60 seconds",true);}
			MyAV.layerAction=0;
			try {
				// Step 0 is sent only when userCode is null, not when it is the string "null".
				if (userCode==null){String clientstep1Str= new HttpGetTask().execute("http://"+deviceAddressStr+":"+MyAV.tvPairingPort+"/ws/pairing?step=0&app_id=12345&device_id="+MyAV.androidId+"&type=1","",null,"2000").get(2000, TimeUnit.MILLISECONDS);System.out.println ("step======"+clientstep1Str);}
				String str=AppState.pairingApi.clientstep1(pinCode);
				registered = new PostRequestTask().execute("http://"+deviceAddressStr+":"+MyAV.tvPairingPort+"/ws/pairing?step=1&app_id=12345&device_id="+MyAV.androidId+"&type=1&request_id="+requestCount,str,"content-type,@text/plain; charset=ISO-8859-1","4000").get(4000, TimeUnit.MILLISECONDS);
				System.out.println ("WS==CON=str1======"+registered);
				if (registered!=null){
					// PostRequestTask appends the headers after %@, so the first piece is the
					// body. Its backslashes are removed before clientstep2.
					String str2=registered.split("%@")[0];
					registered=str2.replace("\\", "");
					System.out.println ("WS==CON=str3======"+registered);
					com.samsung.smartview.service.a_2.c(messBun,pinCode);
					com.samsung.smartview.service.a_2.b(messBun,str2);
					com.samsung.smartview.service.a_2.a(messBun);
					com.samsung.smartview.service.a_2.b(messBun);
					if (pinCode!=null && registered!=null){returnStr=AppState.pairingApi.clientstep2(registered, pinCode);}}
				System.out.println ("WS==CON=str4======"+returnStr);
				// Pairing counts as accepted only when clientstep2's result contains ServerAckMsg.
				if (returnStr!=null && returnStr.contains("ServerAckMsg")){
					// Remember the pin for this device
					storeUserInfo(ctx,"AUTHCOOKIE",deviceTag,pinCode);
					// Column 38 of the device's row keeps the PIN in memory alongside the stored
					// copy.
					MyAV.deviceTable[deviceId][38]=pinCode;
					// The OK of the PIN field built the PIN screen again while this ran: show the TV's remote
					if (newCode==1){
						final Activity activity=(Activity)ctx;
						activity.runOnUiThread(new Runnable(){public void run(){new RemoteLayoutBuilder().buildLayout(activity,ctx,MyAV.activeDeviceIndex,1);}});
					}
					registered = new PostRequestTask().execute("http://"+deviceAddressStr+":"+MyAV.tvPairingPort+"/ws/pairing?step=2&app_id=12345&device_id="+MyAV.androidId+"&type=1&request_id="+requestCount,returnStr,"content-type,@text/plain; charset=ISO-8859-1","1500").get();
					if (registered!=null){
						String[] str2=registered.split("%@");
						// clientstep3 runs only when the step-2 reply had at least one header
						// after its body.
						if (str2!=null && str2.length>1 && str2[0]!=null){
							registered=str2[0].replace("\\", "");
							if (registered!=null && AppState.pairingApi!=null){
								returnStr=AppState.pairingApi.clientstep3(registered);
								for(int i1b=0;i1b<str2.length;i1b++){
									if(str2[i1b]!=null && str2[i1b].contains("Secure-Mode: true")){break;}
								}
								// Each pattern takes the text after the quoted key and its ":" up
								// to the next quote. For example,
								// session_key":"k1","session_id":"s9" gives k1 and s9.
								AppState.sessionKey=MyAV.findMatch("(?<=session_key\":\")(.*?(?=\"))",returnStr);
								AppState.sessionId=MyAV.findMatch("(?<=session_id\":\")(.*?(?=\"))",returnStr);
								if (userCode==null){
									MyAV.layerAction=0;
								}
								deletePinPage(deviceAddressStr);
								try{Thread.sleep(300);}catch (InterruptedException e){e.printStackTrace();}
								deletePinPage(deviceAddressStr);
								if (userCode==null){MyAV.layerAction=0;}
								// Start the service session, then read the TV id and the socket session
								String serviceStr=new HttpGetTask().execute("http://"+deviceAddressStr+":"+MyAV.tvServicePort+"/common/1.0.0/service/startService?appID=com.samsung.companion","",null,"4000").get(4000, TimeUnit.MILLISECONDS);
								// The /api/v2/ reply must be JSON with an id field. A missing
								// field throws JSONException, which is caught below, and the
								// socket session is then not read.
								String apiStr=new HttpGetTask().execute("http://"+deviceAddressStr+":"+MyAV.tvApiPort+"/api/v2/","",null,"4000").get(4000, TimeUnit.MILLISECONDS);
								if (apiStr!=null){
									JSONObject father=new JSONObject(apiStr.trim());
									String guid=father.getString("id");
									AppState.tvId=guid;
									apiStr=new HttpGetTask().execute("http://"+deviceAddressStr+":"+MyAV.tvServicePort+"/socket.io/1/","",null,"4000").get(4000, TimeUnit.MILLISECONDS);
									if (apiStr!=null && apiStr.contains(":")){
										// The part before the first colon is the session, e.g.
										// "abc:60:60:websocket" gives "abc".
										String[] stringSplit1=apiStr.split(":");
										AppState.socketSession = stringSplit1[0];
									}
								}
							}}}}
				else{
					// Only a new PIN is retried; a rejected saved PIN falls through to the line
					// that clears connecting.
					if (newCode==1){
						AppState.socketSession=null;
						deletePinPage(deviceAddressStr);
						MyAV.layerAction=1;
						pinCode=null;
						// The count is raised before the requests, so an attempt that finds it at
						// 3 or more gives up, shows the toast and resets the counter.
						if (requestCount>2){
							AppState.connecting=false;
							MyAV.showToast(ctx,"Pairing failed, please try again by restarting MyAV\nIf no code appears on your TV it may not be compatible",true);
							requestCount=0;
							MyAV.layerAction=0;
						}
						else{new TvPairing(ctx,deviceAddressStr,deviceId,null,deviceTag);System.out.println("WS==CON==PIN DID NOT MATCH, SO LAUNCHING AGAIN!!");}
					}
				}
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}catch (JSONException e) {e.printStackTrace();
			}catch (TimeoutException e) {e.printStackTrace();}
			// pinCode is null only after the reset in the failure branch. In that case, while
			// still connecting, layerAction stays 1 for the retry; otherwise connecting ends here.
			if (pinCode==null || (pinCode!=null && pinCode.equals("null"))){if (AppState.connecting){MyAV.layerAction=1;}}else{AppState.connecting=false;}
		}
		else{
			// A short saved PIN is not retried and leaves connecting set.
			MyAV.layerAction=1;
			if (newCode==1){new TvPairing(ctx,deviceAddressStr,deviceId,null,deviceTag);}
		}
	}
	/**
	 * Sends DELETE to the PIN page's run resource. Reading the response code sends the request,
	 * and any failure is only printed.
	 */
	protected void deletePinPage(String deviceAddressStr) {
		try {  
	        URL url=new URL("http://"+deviceAddressStr+":"+MyAV.tvPairingPort+"/ws/apps/CloudPINPage/run");  
	        URLConnection connection=url.openConnection();  
	        HttpURLConnection httpConn = (HttpURLConnection)connection;
	        connection.setDoOutput(true);  
	        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); 	        
	        httpConn.setRequestMethod("DELETE");  
	        try{httpConn.getResponseCode();}finally{httpConn.disconnect();}
	    }
	    catch(MalformedURLException e){// new URL() failed  
	        e.printStackTrace(); 
	    } catch (IOException e1) {
	        e1.printStackTrace(); 	    }    
	}
	public class PostRequestTask extends AsyncTask<String, String, String > {
		@Override protected String doInBackground(String... params) {
			return postForBody(params);
		}
		protected String postForBody(String... params) {
			String returnString = null;
			String deviceAddressStr = params[0];
			String postData = params[1];
			String headers = params[2];
			System.out.println("POSTURL"+deviceAddressStr);
			String timeout = params[3];
			int to=Integer.parseInt(timeout);
			try{
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, to);
				HttpConnectionParams.setSoTimeout(httpParameters, to);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(deviceAddressStr);
				StringEntity str = new  StringEntity(postData,"UTF-8");			
				httppost.setEntity(str);
				if (headers!=null && headers.length()>1){
					if (headers.contains("%@")){
						String[] headerArray=headers.split("%@");
						for(String header:headerArray){
							String[] keyArray=header.split(",@");
							httppost.addHeader(keyArray[0],keyArray[1]);
						}
					}
					else{
						String[] keyArray=headers.split(",@");
						httppost.addHeader(keyArray[0],keyArray[1]);
					}
				}
				HttpResponse response = httpclient.execute(httppost);
				returnString = EntityUtils.toString(response.getEntity());
				Header[] h=response.getAllHeaders();
				if (returnString!=null){for(int i=0;i<h.length;i++){returnString+="%@"+h[i].toString();}}
			}catch (Exception e) {e.printStackTrace();}  
			return returnString;
		}	
	}

	protected void storeUserInfo(Context ctx,String key,String deviceName,String userCode) {	
		String authCodeStr;
		if (deviceName!=null){
			SharedPreferences userInfo = ctx.getSharedPreferences("UserInfo", 0);
			String authCode = userInfo.getString(key, "");
			// A stored value of three characters or fewer is replaced outright by the new entry.
			if (authCode!=null && authCode.length()>3){
				String entryEnd="%@"+deviceName;
				int entryAt=authCode.indexOf(entryEnd+"----");
				// The last entry has no ---- after it, so it is matched at the end of the string
				// instead.
				if (entryAt<0 && authCode.endsWith(entryEnd)){entryAt=authCode.length()-entryEnd.length();}
				if (authCode!=null && entryAt>=0){
					int index1=entryAt;
					int index2=authCode.lastIndexOf("----",index1-1)+4;
					// lastIndexOf gives -1 when the entry is the first one, which makes index2
					// equal 3, so it is reset to 0; a ---- at position 0 is handled the same way.
					if(index2<=4){index2=0;}
					String str2=authCode.substring(index2, index1);
					String str3=str2+"%@"+deviceName;
					String str4=userCode+"%@"+deviceName;
					authCodeStr=authCode.substring(0,index2)+str4+authCode.substring(index2+str3.length());
				}
				else{authCodeStr=authCode+"----"+userCode+"%@"+deviceName;}
			}
			else{authCodeStr=userCode+"%@"+deviceName;}
			// commit writes synchronously, and its boolean result is ignored.
			SharedPreferences.Editor editor = userInfo.edit();
			editor.putString(key, authCodeStr);
			// Commit the edits!
			editor.commit();
		}
	}
}
