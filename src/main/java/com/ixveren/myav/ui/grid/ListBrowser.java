/*
 * Moves the receiver's network-audio cursor to a chosen list item and opens it, all on a
 * background thread. It reads the title, play status and list position from a GetNetAudioStatus
 * reply, scrolls by the gap between the target and the reported position, then sends CurRight to
 * select. Classes starting with "d" clear the list view and start a NetAudioPoller to refill it;
 * classes starting with "p" or "cp" load album art. Some cases start the routine again on a new
 * ListBrowser with command "refresh" and stop this run. The static listPosition is shared with
 * NetAudioPoller.
 */
package com.ixveren.myav.ui.grid;

import android.app.Activity;
import android.content.Context;
import android.widget.GridLayout;
import android.widget.ScrollView;
import android.widget.TableRow;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.HttpGetTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ListBrowser {
	Activity activity;
	Context context;
	String playStatus;
	String trackTitle;
	int zoneIndex;
	/**
	 * active gates each later step and is cleared when this run hands off or stops. pending starts
	 * true, so CurRight is sent even when no scroll is needed.
	 */
	Boolean active=true;
	boolean pending=true;
	/**
	 * Last position reported by the receiver. It is compared with zero-based indexes plus one, and
	 * is written both here and by NetAudioPoller.
	 */
	public static int listPosition;
	
		
	
	
	/**
	 * currentPos is the zero-based index of the clicked item. Command "refresh" marks a repeat
	 * run, which skips the hand-offs below and waits before selecting.
	 */
	public void browseList(
			final Activity activity,
			final Context context,
			final int zoneIndex,
			final int currentPos,
			final String itemClass,
			final String command
			
			) {
		
		this.zoneIndex=zoneIndex;
		this.activity=activity;
		this.context=context;
		final int afterClick=currentPos+1;
		
		new Thread() {
			public void run() {
				
				// Classes starting with "rtrt" always start a separate refresh run first. This run
				// then stops after 550 ms without querying.
				if(itemClass.startsWith("rtrt") && !command.equals("refresh")){
					new ListBrowser().browseList(activity,context,zoneIndex,currentPos,itemClass,"refresh");
					
					try {
						Thread.sleep(550);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					active=false;
					pending=false;
				}
				
				if(active){
					//get track name
					HttpClient httpclient = new DefaultHttpClient();
					try {
						
						String hname = ""+MyAV.deviceTable[zoneIndex][3]+":"+MyAV.receiverWebPort;
						HttpPost httppost = new HttpPost("http://" + hname + "/goform/AppCommand.xml");
						httppost.setEntity(new StringEntity(
								"<?xml version=\"1.0\" encoding=\"utf-8\"?>\r<tx>\r<cmd id=\"1\">GetNetAudioStatus</cmd>\r</tx>\r",
								"UTF-8"));
						httppost.addHeader("Content-Type", "text/xml; charset=\"utf-8\"");
						httppost.addHeader("Sser-Agent", " CyberGarage-HTTP/1.1 DLNADOC/1.50");
						HttpResponse httpresponse = httpclient.execute(httppost);
						// The reply is kept in the shared MyAV.lastItemsXml. If the request fails,
						// the thread returns before any scrolling.
						MyAV.lastItemsXml = EntityUtils.toString(httpresponse.getEntity());
					} catch (Exception e) {
						e.printStackTrace();
						return;
					} finally {
						httpclient.getConnectionManager().shutdown();
					}
					
					// The patterns capture the text up to the closing tag. A missing match is
					// treated as null, hence the null check below.
					trackTitle=  MyAV.findMatch("(?<=\"title\">)(?!\"title\">)(.*?(?=</text>))", MyAV.lastItemsXml);
					playStatus=  MyAV.findMatch("(?<=<playstatus>)(?!<playstatus>)(.*?(?=</playstatus>))", MyAV.lastItemsXml);
					
					System.out.println("DENON==new====getdenonstatusandmove=="+" itemclass="+itemClass+" ttitle="+trackTitle+" =playstat="+playStatus+" denopos="+listPosition);
					// On "Now Playing", CurLeft leaves the player screen. After 550 ms a refresh
					// run repeats the navigation, unless the item is MOVEBACK.
					if(trackTitle!=null && trackTitle.equals("Now Playing") && !command.equals("refresh")){
						///trigger refresh trick
						new HttpGetTask().execute("http://"+MyAV.deviceTable[zoneIndex][3]+":"+MyAV.receiverWebPort+"/goform/formiPhoneAppNetAudioCommand.xml?CurLeft","","");
							try {
								Thread.sleep(550);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if(!itemClass.equals("MOVEBACK")){
								new ListBrowser().browseList(activity,context,zoneIndex,currentPos,itemClass,"refresh");
							}
							
							active=false;
							pending=false;
					}
					
					if(active){
						
						// MOVEBACK stops after the status read, sending no scroll or select.
						if(itemClass.equals("MOVEBACK")){
							active=false;
							pending=false;
						}
						
						if(active){
							///get list position
							String vAll3=  MyAV.findMatch("(?<=<listposition>)(?!<listposition>)(.*?(?=</listposition>))", MyAV.lastItemsXml);
							if(vAll3!=null){
								// parseInt throws on non-numeric text, which ends the thread.
								listPosition = Integer.parseInt(vAll3);
							}
							if(active){
								// Clicking item 4 (afterClick 5) at position 2 scrolls direction 0
								// by 3 lines. At position 8 it scrolls direction 1 by 3 lines.
								if (afterClick > listPosition) {
									int myval = afterClick-listPosition;
									new NetAudioPoller().sendLineScroll(0, myval, zoneIndex);
									pending=true;
								}
								if (afterClick < listPosition) {
									int myval = listPosition-afterClick;
									new NetAudioPoller().sendLineScroll(1, myval, zoneIndex);
									pending=true;
								}
								if (command.equals("refresh")) {
									try {
										// A refresh run waits 450 ms after scrolling before
										// CurRight is sent.
										Thread.sleep(450);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
							
							if(pending){
								new HttpGetTask().execute("http://"+MyAV.deviceTable[zoneIndex][3]+":"+MyAV.receiverWebPort+"/goform/formiPhoneAppNetAudioCommand.xml?CurRight","","");
								
								if(itemClass!=null && itemClass.startsWith("d")){
									// The scroll view 50103 gets a fresh, empty vertical
									// GridLayout with id 50100 for the folder's tiles.
									activity.runOnUiThread(new Runnable()
								  { 
									public void run() {
										//OPEN
										ScrollView list = (ScrollView)activity.findViewById(50103);
										  if (list != null) {
											  list.removeAllViews();
										  }
										  GridLayout tileGrid = new GridLayout(context);
										    tileGrid.setId(50100);
										    tileGrid.setOrientation(GridLayout.VERTICAL);
									        TableRow.LayoutParams lpv  = new TableRow.LayoutParams(
									        		TableRow.LayoutParams.MATCH_PARENT, 
									        		TableRow.LayoutParams.MATCH_PARENT
									        		);
									        
									        tileGrid.setLayoutParams(lpv);    
									        if (list != null) {
									        	list.addView(tileGrid);
									        }
									  };
								     });
									// These shared values change on this thread right away,
									// without waiting for the posted view change. dlnaFolder goes
									// up once per opened folder, and "ds$" opens without starting
									// a poll.
									MyAV.currentMode=1;
									MyAV.dlnaFolder++;
									if(!itemClass.equals("ds$")){
										new NetAudioPoller().pollStatus(activity,context,zoneIndex,MyAV.deviceTable[zoneIndex][17],"0");
									}
									
								}
								
								if(itemClass.startsWith("p") || itemClass.startsWith("cp")){
									MyAV.currentMode=1;
									// This blocks the thread for at least 4050 ms before the art
									// request.
									new AlbumArtLoader().loadAlbumArt(activity, context,zoneIndex,0,"http://"+MyAV.deviceTable[zoneIndex][3]+":"+MyAV.receiverWebPort+"/NetAudio/art.asp-jpg", 4050, 8250, null);
								}
							}
						}
					}	
				}
			}
		}.start();	
	}
	
}
