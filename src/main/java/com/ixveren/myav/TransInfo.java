/*
 * Keeps a UPnP AVTransport media renderer playing through a queue of tracks while running as a
 * sticky foreground service. onStartCommand takes the queue, the current index, the renderer
 * control address and the expected state from the intent. It then holds wake and Wi-Fi locks and
 * starts one polling thread. That thread launches GetTransportStateTask about every 500 ms, which
 * stores the renderer's reply in transportState. When that state disagrees with
 * expectedTransportState for long enough, the thread resends Play through SendCommandTask or moves
 * to the next audio track through findTrackIndex and SetUriTask, which itself ends by sending
 * Play.
 */
package com.ixveren.myav;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;

import com.ixveren.myav_harman_trial.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class TransInfo extends Service {


	/**
	 * Position in nowPlaying of the track last handed to the renderer; SetUriTask overwrites it
	 * and the poll loop advances it.
	 */
	public static int nowPlayingIndex;
	/**
	 * Track queue; each inner list is read by position, with position 4 holding the class string
	 * that findTrackIndex matches and position 13 the address sent as CurrentURI.
	 */
	public static ArrayList<List<String>> nowPlaying;
	/**
	 * Last state read from the renderer, or null when a reply held no CurrentTransportState; the
	 * poll loop also sets it to PLAYING itself right after resending Play.
	 */
	public static String transportState = "STOPPED";
	/**
	 * State the app wants the renderer in; set from the start intent and by SendCommandTask, and
	 * compared with transportState on every poll pass.
	 */
	public static String expectedTransportState = "";
	/**
	 * polling is true while the poll thread runs, so a second onStartCommand does not start
	 * another; setting stopRequested ends the loop at its next pass.
	 */
	public static volatile boolean polling;
	public static volatile boolean stopRequested;
	public static WifiManager.WifiLock wifiLock;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Epoch milliseconds of the last Play or recovery step; the 4000 and 7000 ms waits in the poll
	 * loop are measured from it, so a recovery is not repeated every 500 ms.
	 */
	public static long lastPlayTime = new Date().getTime(); 


	Notification notification = new Notification(R.drawable.myav_logo, "Application started", System.currentTimeMillis());

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		startForeground(1, notification);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The wake lock is created and acquired only once per service instance, so repeated start
		// commands do not stack acquisitions.
		if (wakeLock == null) {
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
			wakeLock.acquire();
		}

		// A sticky restart delivers a null intent; the queue, index and addresses then keep the
		// values already held in the static fields.
		if (intent != null) {
			nowPlaying = (ArrayList<List<String>>) intent.getSerializableExtra("nowplaying");
			nowPlayingIndex = intent.getIntExtra("nowplayingint", 0);
			MyAV.mediaUrl = intent.getStringExtra("mediaRendererIP");
			expectedTransportState = intent.getStringExtra("expectedtransportstate");
		}


		WifiManager wifi = (WifiManager)  
				getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifi != null) {
			// The Wi-Fi lock is static and is not cleared in onDestroy, so a later service
			// instance reuses the same lock object.
			if (wifiLock == null) {
				wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF,"mywlock");
			}

			while(!wifiLock.isHeld()){
				wifiLock.acquire();
			}
		}



		// polling is set here, before the thread starts, so a quick second start command already
		// sees it and skips creating another thread.
		if (!polling) {
		polling = true;
		new Thread(){
			public void run(){

				while(stopRequested == false){
					polling = true;
					// The state request runs asynchronously, so the checks below see
					// transportState from an earlier reply, not from this request.
					GetTransportStateTask task = new GetTransportStateTask();
					task.execute(new String[0]);
					// Renderer stuck in TRANSITIONING while playback is expected: once 4000 ms
					// have passed since lastPlayTime, Play is sent again and transportState is set
					// to PLAYING locally so this branch does not fire again before a fresh reply
					// arrives.
					if(transportState != null  && transportState.equals("TRANSITIONING") && expectedTransportState.equals("PLAYING") && (new Date().getTime()-lastPlayTime>=4000)){

						lastPlayTime = new Date().getTime();
						System.out.println("FAIL DETECTED"+transportState);
						transportState="PLAYING";
						SendCommandTask play = new SendCommandTask();
						play.execute(new String[]{"Play"});
						System.out.println("POSTPAUSE");


					}




					// Renderer STOPPED while playback is expected: after 7000 ms the next audio
					// entry is loaded. Example: with five tracks and nowPlayingIndex 4,
					// findTrackIndex gets start 5, equal to the size, and wraps to search from 0.
					if(transportState != null  && transportState.equals("STOPPED") && expectedTransportState.equals("PLAYING") && (new Date().getTime()-lastPlayTime>=7000)){

						lastPlayTime = new Date().getTime();
						System.out.println("TRANSPORTINFO==="+transportState+" lastplaytime="+(new Date().getTime()-lastPlayTime));
						nowPlayingIndex = findTrackIndex("audio", true, nowPlayingIndex+1);
						SetUriTask setUriTask = new SetUriTask();
						setUriTask.execute(new String[]{nowPlayingIndex+""});




					}

					// The 500 ms pause sets the poll rate; each pass starts a new request whether
					// or not the earlier one has finished.
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					System.out.println("TRANSPORTINFO====="+transportState+" expTP==="+expectedTransportState);



				}
				// Cleared only after the loop exits, so a start command arriving while the loop
				// winds down still sees polling true.
				polling = false;
			}
		}.start();
		}
		System.out.println("SERVICEENDING");
		// START_STICKY asks the system to recreate the service after it is killed, calling this
		// method again with a null intent.
		return START_STICKY;  
	}


	/**
	 * Sends one AVTransport action, named by the first parameter, to MyAV.mediaUrl and ignores the
	 * reply.
	 */
	public class SendCommandTask extends AsyncTask{
		@Override
		protected Object doInBackground(Object[] params) {
			return sendCommand((String[]) params);
		}
		protected String sendCommand(String... strings){
			HttpClient client = new DefaultHttpClient();
			try {
				HttpPost post = new HttpPost(MyAV.mediaUrl);
				String action = "Play";
				String vars = "<Speed>1</Speed>";
				// Play carries Speed 1 and restarts the recovery timers. Every other action is
				// sent without arguments and sets the expected state to PLAYING, except Stop,
				// which sets STOPPED. StopT sends Stop on the wire but leaves the expectation at
				// PLAYING, so the poll loop still advances to the next track 7000 ms after the
				// renderer reports STOPPED.
				if(strings[0].equals("Play")){
					expectedTransportState = "PLAYING";
					lastPlayTime = new Date().getTime();
				}else{
					expectedTransportState = "PLAYING";
					action = strings[0];
					if (strings[0].equals("StopT")){
						action = "Stop";
					}
					if (strings[0].equals("Stop")){
						expectedTransportState = "STOPPED";
					}

					if(strings[0].equals("Seek")){
						// Seek is not handled
					}
					// actions other than Play carry no extra arguments
					vars = ""; 
				}
				String body = "<?xml version=\"1.0\"?>\n"+
						"<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "+
						"s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"+
						"<s:Body>"+
						"<u:"+action+" xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">"+
						"<InstanceID>0</InstanceID>"+
						vars+
						"</u:"+action+">"+
						"</s:Body></s:Envelope>";
				HttpEntity postEntity = new StringEntity(body, "UTF-8");
				post.setEntity(postEntity);
				post.addHeader("Content-Type", "text/xml; charset=utf-8");
				post.addHeader("SOAPACTION", "\"urn:schemas-upnp-org:service:AVTransport:1#"+action+"\"");
				client.execute(post);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The client is shut down on every path, failures included, so each call opens its
				// own connection.
				client.getConnectionManager().shutdown();
			}
			return null;
		}
	}


	/*
	 * Handles all requests towards the media renderer about which track is to be played
	 */
	public class SetUriTask extends AsyncTask{
		@Override
		protected Object doInBackground(Object[] params) {
			return setCurrentUri((String[]) params);
		}
		@Override
		protected void onPostExecute(Object result) {
			// onResult only passes the returned index text to the base handler, which does
			// nothing, so no UI work follows a load.
			onResult((String)result);
		}
		protected void onResult(String result) {
			super.onPostExecute(result);
		}

		/**
		 * Loads queue entry strings[0] on the renderer with SetAVTransportURI, then sends Play and
		 * returns the index as text; a non-numeric parameter or an index outside nowPlaying throws
		 * before any request is made.
		 */
		protected String setCurrentUri(String... strings) {

			int p = Integer.parseInt(strings[0]);
			nowPlayingIndex = p;
			ArrayList<String> song = new ArrayList<String>();
			song = (ArrayList<String>) nowPlaying.get(p);

			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(MyAV.mediaUrl);
				// The DIDL-Lite document is carried as text inside CurrentURIMetaData, so its
				// markup is written with &lt; &gt; &quot; entities.
				String metaData = "&lt;DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\"&gt;";

				// Position 0 becomes the item id and position 1 its parentID, both wrapped in
				// escaped quotes.
				if(song.get(0)!=null){
					metaData = "&lt;DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\"&gt;&lt;item id=" +
							"&quot;"+song.get(0)+"&quot;"+
							" parentID="+
							"&quot;" +song.get(1)+"&quot;" +
							" restricted=\"true\"&gt;";
				}
				if(song.get(3)!= null){
					// The title is escaped twice for & and <, because the metadata is itself
					// escaped text inside CurrentURIMetaData: a title R&B becomes R&amp;amp;B,
					// which the renderer reads back as R&amp;B inside the DIDL-Lite document.
					metaData += "&lt;dc:title&gt;"+song.get(3).replace("&", "&amp;amp;").replace("<", "&amp;lt;").replace("'", "&apos;")+"&lt;/dc:title&gt;";
				}
				if(song.get(4)!= null){
					metaData += "&lt;upnp:class&gt;"+song.get(4)+"&lt;/upnp:class&gt;";
				}
				if(song.get(6)!= null){
					metaData += "&lt;dc:creator&gt;"+song.get(6).replace("&", "&amp;").replace("'", "&apos;")+"&lt;/dc:creator&gt;";
				}
				if(song.get(8)!= null){
					metaData += "&lt;upnp:artist&gt;"+song.get(8).replace("&", "&amp;").replace("'", "&apos;")+"&lt;/upnp:artist&gt;";
				}
				if(song.get(9)!= null){
					metaData += "&lt;upnp:album&gt;"+song.get(9).replace("&", "&amp;").replace("'", "&apos;")+"&lt;/upnp:album&gt;";
				}
				if(song.get(10)!= null){
					metaData += "&lt;upnp:genre&gt;"+song.get(10)+"&lt;/upnp:genre&gt;";
				}
				if(song.get(11)!= null){
					metaData += "&lt;upnp:originalTrackNumber&gt;"+song.get(11)+"&lt;/upnp:originalTrackNumber&gt;";
				}
				if(song.get(14)!= null){
					metaData += "&lt;upnp:albumArtURI&gt;"+song.get(14)+"&lt;/upnp:albumArtURI&gt;";
				}
				if(song.get(12)!=null){
					// Position 12 holds everything between "&lt;res" and "/res&gt;", meaning the
					// attributes, the closing &gt;, the resource address and the trailing &lt;.
					metaData += "&lt;res"+song.get(12)+"/res&gt;";
				}
				
				metaData += "&lt;/item&gt;&lt;/DIDL-Lite&gt;";
				

				// Position 13 goes in unescaped as CurrentURI, so the renderer gets the address
				// and its metadata in the same request.
				String body = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\n"+
						"<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "+
						"s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"+
						"<s:Body>"+
						"<u:SetAVTransportURI xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">"+
						"<InstanceID>0</InstanceID>"+
						"<CurrentURI>"+song.get(13)+"</CurrentURI>"+
						"<CurrentURIMetaData>"+metaData+"</CurrentURIMetaData>"+
						"</u:SetAVTransportURI>"+
						"</s:Body></s:Envelope>";

				HttpEntity postEntity = new StringEntity(body, "UTF-8");
				post.setEntity(postEntity);
				post.addHeader("Content-Type", "text/xml; charset=utf-8");
				post.addHeader("SOAPACTION", "\"urn:schemas-upnp-org:service:AVTransport:1#SetAVTransportURI\"");

				HttpResponse postResponse = client.execute(post);
				HttpEntity responseEntity = postResponse.getEntity();
				EntityUtils.toString(responseEntity);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Play is sent even when the SetAVTransportURI request failed, since every exception
			// above is only printed.
			SendCommandTask play = new SendCommandTask();
			play.execute(new String[]{"Play"});

			return p+"";
		}
	}


	// Handles all requests towards the mediarenderer for the transportstate
	public class GetTransportStateTask extends AsyncTask{
		@Override
		protected Object doInBackground(Object[] params) {
			return fetchTransportState((String[]) params);
		}


		/**
		 * Asks the renderer for its transport info and stores the CurrentTransportState text in
		 * transportState; any failure leaves transportState unchanged, while a reply without that
		 * element sets it to null.
		 */
		protected String fetchTransportState(String... strings) {
			String responseString = null;
			HttpClient client = null;
			try {
				HttpParams httpParams = new BasicHttpParams();
				// 600 ms connect and read timeouts keep each poll close to the loop's 500 ms
				// period, so stalled requests do not pile up for long.
				HttpConnectionParams.setConnectionTimeout(httpParams, 600);
				HttpConnectionParams.setSoTimeout(httpParams, 600);

				client = new DefaultHttpClient(httpParams);
				HttpPost post = new HttpPost(MyAV.mediaUrl);
				String body = "<?xml version=\"1.0\"?>\n"+
						"<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "+
						"s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"+
						"<s:Body>"+
						"<u:GetTransportInfo xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">"+
						"<InstanceID>0</InstanceID>"+
						"</u:GetTransportInfo>"+
						"  </s:Body></s:Envelope>";
				HttpEntity postEntity = new StringEntity(body, "UTF-8");
				post.setEntity(postEntity);
				post.addHeader("Content-Type", "text/xml; charset=utf-8");
				post.addHeader("SOAPACTION", "\"urn:schemas-upnp-org:service:AVTransport:1#GetTransportInfo\"");
				HttpResponse postResponse = client.execute(post);
				HttpEntity responseEntity = postResponse.getEntity();
				responseString = EntityUtils.toString(responseEntity);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}
			if(responseString!=null){
				// The look-behind and look-ahead keep the tag names out of the match: a reply
				// whose CurrentTransportState element holds PLAYING yields just PLAYING.
				transportState = firstMatch("(?<=CurrentTransportState>)(.*?(?=<\\/CurrentTransportState))", responseString);
			}
			return transportState;
		}
	}

	@Override
	public void onDestroy() {
		// Releases both locks taken in onStartCommand, checking isHeld first so a lock that was
		// never acquired is not released.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}
		super.onDestroy();
	}

	/**
	 * Returning null means the service cannot be bound; it is driven only through start intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {


		System.out.println("bobo");
		return null;
	}



	/**
	 * Returns the whole first match of pattern in content, case-insensitive and with dot matching
	 * newlines, or null when nothing matches; the pattern is compiled on every call.
	 */
	protected String firstMatch(String pattern, String content) {       
		Matcher matcher = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(content);
		if (matcher.find()) {
			return matcher.group(0);
		} else {
			return null;
		} 
	}
	/**
	 * With next true, scans nowPlaying from start for the first entry whose position 4 contains
	 * type; reaching the end exactly restarts the scan at 0 for audio. With next false, only the
	 * entry at start is checked, and only when start is above 0. Every miss returns 0, so 0 also
	 * stands for the first track. Example: if entries 2 and 3 are not audio and entry 4 is, start
	 * 2 returns 4.
	 */
	public int findTrackIndex(String type, boolean next, int start){
		System.out.println("type="+type+" start="+start);
		if(next == true){
			if(start==nowPlaying.size()){

				return findTrackIndex("audio", true, 0);

			}else{
				for(int i = start; i<nowPlaying.size(); i++){
					ArrayList<String> track = new ArrayList<String>();
					track=(ArrayList<String>) nowPlaying.get(i);
					System.out.println("type="+track.get(4)+" i="+i);
					
					if(track.get(4)!= null){
						if(track.get(4).contains(type)){
							return i;
						}
					}
				}
			}
		}else{
			if(start>0){
			if(start<0){start++;return start;}
			ArrayList<String> track = new ArrayList<String>();
			track=(ArrayList<String>) nowPlaying.get(start);
			if(track.get(0)!=null){
				System.out.println("type="+track.get(4)+" i="+start);

				if(track.get(4)!= null){
					if(track.get(4).contains(type)){
						return start;
					}
				}
			}
		}
		}
		return 0;
	}
	
	
	 
	
}
