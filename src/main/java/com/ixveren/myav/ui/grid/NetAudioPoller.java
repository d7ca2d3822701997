/*
 * Pages the receiver's network-audio list into the tile grid seven items at a time, with each page
 * on its own background thread. A poll waits for MyAV.busy2 to clear, claims it, and posts
 * GetNetAudioStatus. When MyAV.currentMode is 0, it parses the reply with StatusXmlHandler and
 * passes each item to TileGrid.populate. If the reported list position is not the expected one, it
 * scrolls to match and polls the same page again; otherwise it scrolls seven lines and starts a
 * poller for the next page until total is reached. sendLineScroll builds the SetNetAudioLineScroll
 * request used for every cursor move.
 */
package com.ixveren.myav.ui.grid;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.browse.LoadingStatusUpdater;
import com.ixveren.myav.remote2.http.HttpPoster;
import com.ixveren.myav.ui.grid.status.StatusData;
import com.ixveren.myav.ui.grid.status.StatusXmlHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NetAudioPoller {
	public static String lastStatus;
	int currentPos;
	int total;
	int start=0;
	int pending;
	/**
	 * 999 marks nextStart and total as unset, so the next page is requested only after a page has
	 * been read.
	 */
	int nextStart=999;
	
	
	
	public NetAudioPoller(){
		total=999;
	}
	
	/**
	 * stnIN is the zero-based start position as text, or "START" to wait 1450 ms and begin at 0.
	 * source is only logged.
	 */
	public void pollStatus(
			final Activity activity,
			final Context context,
			final int deviceIndex,
			final String source,
			final String stnIN
			
			) {
		new Thread() {
			   public void run() {
				   System.out.println("DENON==new====starting=="+source+" stnIN="+stnIN+" LOOPER=="+Looper.myLooper());
				   String stnIN2 =stnIN; 
					   if(stnIN.equals("START")){
						   try {
						   Thread.sleep(1450);
						   } catch (InterruptedException e) {
								e.printStackTrace();
							}
						   stnIN2="0";
						}
					   currentPos=Integer.parseInt(stnIN2);

				   // wait until no other poll is running
				   while(MyAV.busy2){
					   MyAV.currentMode=1;
						   System.out.println("DENON===gui99isrunning");
				   }
				   // A poll from position 0 waits 950 ms and then sets currentMode to 0, which the
				   // parsing and paging checks below require. Polls from other positions keep the
				   // current mode.
				   if(currentPos==0){
					   try {
						   Thread.sleep(950);
					   } catch (InterruptedException e) {
							e.printStackTrace();
						}
					   MyAV.currentMode=0;
				   }
				   // busy2 is released at the end of the thread and before the early return below.
				   MyAV.busy2=true;
				   pending=999;
				   // Set once this poll's reply is read, so a failed poll parses no earlier reply.
				   boolean answered = false;
					   try {
						   System.out.println("DENON===HTTP START");
						   HttpClient httpclient = new DefaultHttpClient();
						   String thostname = ""+MyAV.deviceTable[deviceIndex][3]+":"+MyAV.receiverWebPort;
						   HttpPost httppost = new HttpPost("http://" + thostname + "/goform/AppCommand.xml");
						   httppost.setEntity(new StringEntity(
								   "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r<tx>\r<cmd id=\"1\">GetNetAudioStatus</cmd>\r</tx>\r",
								   "UTF-8"));
						   httppost.addHeader("Content-Type", "text/xml; charset=\"utf-8\"");
						   httppost.addHeader("Sser-Agent", " CyberGarage-HTTP/1.1 DLNADOC/1.50");
						   HttpResponse httpresponse = httpclient.execute(httppost);
						   MyAV.lastItemsXml = EntityUtils.toString(httpresponse.getEntity());
						   answered = true;
						   System.out.println("DENON==CURRENTURI RESPONSE="+MyAV.lastItemsXml.replace("\n", "").replace("\r", ""));
					   } catch (Exception e) {
						   e.printStackTrace();
					   }
				   
					// Parsing runs only in mode 0, so setting the mode to 1 elsewhere, as
					// ListBrowser does, stops the paging.
					if(answered && MyAV.lastItemsXml != null&& MyAV.currentMode==0){
						
						// "&amp;" is replaced by the word "and", so "Rock &amp; Roll" is shown as
						// "Rock and Roll".
						MyAV.lastItemsXml = MyAV.lastItemsXml.replaceAll("&apos;", "'");
						MyAV.lastItemsXml= MyAV.lastItemsXml.replaceAll("&amp;", "and");
						
						
						try {
							SAXParserFactory spf = SAXParserFactory.newInstance();
							SAXParser sp;
							sp = spf.newSAXParser();
							XMLReader xr = sp.getXMLReader();

							StatusXmlHandler statusXmlHandler = new StatusXmlHandler();
							xr.setContentHandler(statusXmlHandler);
							String tmpXml = MyAV.lastItemsXml;
							// getBytes uses the platform default charset.
							InputStream is = new ByteArrayInputStream(tmpXml.getBytes());
							xr.parse(new InputSource(is));

						} catch (Exception e) {
						}

						// The result is read from the handler's static parsedStatus field.
						StatusData mLastStatus = StatusXmlHandler.parsedStatus;
						if (mLastStatus != null) {
							ArrayList urls = mLastStatus.getUrls();
							ArrayList arts = mLastStatus.getArts();
							ArrayList vals = mLastStatus.getValues();
							ArrayList ixs = mLastStatus.getIndexes();

							// fill the tile grid with the returned items
							if (urls.size() > 0 && vals.size()>3 &&  ixs.size()>5) {
								String vAll =""+vals.get(1); 
								// A home screen or popup clears the loading status and restarts
								// from position 0. The new thread spins until busy2 is released on
								// the next lines.
								if (vAll.equals("home") || vAll.contains("popup")) {
									new LoadingStatusUpdater().updateStatus(activity,context,"");
									new NetAudioPoller().pollStatus(activity,context,deviceIndex,MyAV.deviceTable[deviceIndex][17],"0");
									MyAV.busy2=false;
									return;
								}

								String vAll3 =""+ixs.get(4);
								if(vAll3!=null){
									ListBrowser.listPosition = Integer.parseInt(vAll3);
								}
								if(currentPos==0){
									int firstPosition = ListBrowser.listPosition;
								}

								// A page is accepted only when the position equals currentPos+1.
								// For example, the page starting at 7 expects position 8.
								if(ListBrowser.listPosition==currentPos+1){
									String vAll2 =""+ixs.get(3);
									total = Integer.parseInt(vAll2);

									
									for (int i = 0; i < urls.size(); i++) {
										// Tile i gets position currentPos+i, so the third item of
										// the page starting at 7 becomes tile 9.
										int myPos = currentPos + i;
										if(MyAV.currentMode==0){
											new TileGrid().populate(activity,context,""+myPos, ""+urls.get(i),total,""+deviceIndex,""+arts.get(i));
										}
										
										
										// At position 8 with total 10, the loop stops after item 2
										// and scrolls direction 1 by 8 lines.
										if(ListBrowser.listPosition>7 && ListBrowser.listPosition+i==total){
											sendLineScroll(1, ListBrowser.listPosition,deviceIndex);
											break;
										}
									}
									// nextStart is set only here, so the follow-up page runs only
									// after an accepted page.
									nextStart = currentPos + 7;
									
								}else{
									// Position 10 when 8 is expected sends direction 1 by 2 lines.
									// The same page is then polled again with listPosition reset
									// to 0.
									if(ListBrowser.listPosition>currentPos+1){
										sendLineScroll(1, (ListBrowser.listPosition-(currentPos+1)),deviceIndex);
									}else{
										sendLineScroll(0, ((currentPos+1)-ListBrowser.listPosition),deviceIndex);
									}
									System.out.println("currentlistpos not expected, restarting");
									MyAV.busy2=false;
									if(MyAV.currentMode==0){
										ListBrowser.listPosition=0;
										new NetAudioPoller().pollStatus(activity,context,deviceIndex,MyAV.deviceTable[deviceIndex][17],""+currentPos);
									}
									MyAV.busy2=false;
								}

							}

						}
					}
				   
											
					// With total 20 after the page at 7, nextStart is 14 and 20 > 14, so the
					// cursor moves 7 lines in direction 0 and a poller for 14 starts. Once
					// nextStart reaches total, paging stops.
					if(MyAV.currentMode==0 && nextStart!=999 && total!=999){	
						if (total > nextStart) {
							sendLineScroll(0, 7,deviceIndex);
							new NetAudioPoller().pollStatus(activity,context,deviceIndex,MyAV.deviceTable[deviceIndex][17], ""+nextStart);
							
						}
					}
				
				MyAV.busy2=false;

				   MyAV.busy2=false;
			   }
					
		}.start();
	}

	/**
	 * dir and val go into the request body unchanged. The call blocks the current thread, and the
	 * reply is only logged.
	 */
	protected void sendLineScroll(final int dir, final int val, final int deviceIndex) {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<tx>\r<cmd id=\"1\">SetNetAudioLineScroll</cmd>\n" +
				"<direction>" + dir + "</direction>\n" +
				"<value>" + val +"</value>\n</tx>\n";
		

				String requestUrl= "http://" + MyAV.deviceTable[deviceIndex][3] + ":" + MyAV.receiverWebPort + "/goform/AppCommand.xml";
		
				String xmlresp = new HttpPoster().post(requestUrl,xml, "Content-Type,@text/xml; charset=\"utf-8\"%@User-Agent,@CyberGarage-HTTP/1.1 DLNADOC/1.50",1000 );
				System.out.println("XML==="+xmlresp);
	}

}
