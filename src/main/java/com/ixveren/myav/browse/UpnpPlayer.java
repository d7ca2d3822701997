/*
 * Starts playback of one media list entry on a UPnP renderer from a background thread. It
 * completes the control URL, builds DIDL-Lite metadata from the entry's fields, and posts a SOAP
 * SetAVTransportURI request carrying the entry's resource URL. Only after that request returns
 * does it update the now-playing text, send the Play command and load the album art. Any failure
 * prints the error and stops there.
 */
package com.ixveren.myav.browse;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.TransInfo;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UpnpPlayer {
	
	public void playItem(Activity activity,Context context, int index) {	
		
		    	Thread playThread =	new Thread() {
					public void run() {
						// This runs inside the thread, so currentIndex changes when the thread
						// starts, not when playItem returns.
						MyAV.currentIndex = index;
						HttpClient mHttpClient = null;
				    	ArrayList<String>mItem = new ArrayList<String>();
				    	mItem = (ArrayList<String>) MyAV.mediaList.get(index);   
						try {
							  
							 mHttpClient = new DefaultHttpClient();							
								// a media URL without a host takes it from the matching known device entry
							    int sonosUlistIndex = -1; String sonosIpPort = "";								
								if (MyAV.mediaUrl != null && MyAV.mediaUrl.contains("null")) {
									String ipPort = "";									
									ipPort = MyAV.mediaUrl.replace("http://","");
									ipPort = ipPort.replace("null","");
									 
									if (Collections.frequency(MyAV.deviceHosts, ipPort)>0) {
										int start = MyAV.deviceHosts.indexOf(ipPort);
										int end = MyAV.deviceHosts.lastIndexOf(ipPort);
										if (start >=0) {											
											for (int si= start; si< end+1; si++)	{
												String sonIp = MyAV.deviceHosts.get(si);
												if (sonIp != null && sonIp.equals(ipPort)) {
													sonosUlistIndex = si;
													String sonosMediaUrl = MyAV.upnpTransports.get(sonosUlistIndex);
													if (sonosMediaUrl != null) {
														sonosIpPort = sonosMediaUrl;
														break;
													}
												}
											}
										}
									}
									MyAV.mediaUrl = MyAV.mediaUrl.replace("null",sonosIpPort);
								}										
							    String playMediaUrl = MyAV.mediaUrl;

						        String url = playMediaUrl; 
					            HttpPost httpPost = new HttpPost(url);
					            String upnpBody = "";
					            // The request always uses InstanceID 0.
					            String mediaId = "0";

					            String upnpHeader ="<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">";
					            // Field 0 is the item id and field 1 its parent id, and both go on
					            // the item element.
					            if (mItem.get(0) != null ){
					            upnpHeader ="<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\"><item id=\"" + mItem.get(0) + "\" parentID=\"" + mItem.get(1) + "\" restricted=\"true\">";
					            }
					            // Each optional field adds one element only when non-null: 3
					            // title, 4 class, 6 creator, 8 artist, 9 album, 10 genre, 11 track
					            // number.
					            if (mItem.get(3) != null ) 
					            	upnpHeader += "<dc:title>"+TextUtils.htmlEncode(mItem.get(3)) +"</dc:title>";
					            
					            if (mItem.get(4) != null ) 
					            	upnpHeader += "<upnp:class>"+mItem.get(4) +"</upnp:class>";
					            
					            if (mItem.get(6) != null ) 
					            	upnpHeader += "<dc:creator>"+mItem.get(6) +"</dc:creator>";
					            
					            if (mItem.get(8) != null ) 
					            	upnpHeader += "<upnp:artist>"+mItem.get(8) +"</upnp:artist>";
					            
					            if (mItem.get(9) != null ) 
					            	upnpHeader += "<upnp:album>"+mItem.get(9) +"</upnp:album>";	
					            
					            if (mItem.get(10) != null ) 
					            	upnpHeader += "<upnp:genre>"+mItem.get(10) +"</upnp:genre>";					            
					            
					            if (mItem.get(11) != null ) 
					            	upnpHeader += "<upnp:originalTrackNumber>"+mItem.get(11) +"</upnp:originalTrackNumber>";					            
					            
					            // Field 14 is the album art URL. Field 5, when longer than one
					            // character, is added as its DLNA profile id.
					            if (mItem.get(14) != null ) {
					            	String albumDlnaid = mItem.get(5);
					            	if(albumDlnaid != null && albumDlnaid.length()>1)
					            		upnpHeader += "<upnp:albumArtURI dlna:profileID=\"" + albumDlnaid + "\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">"+mItem.get(14) +"</upnp:albumArtURI>";
					            	else
					            		upnpHeader += "<upnp:albumArtURI>"+mItem.get(14) +"</upnp:albumArtURI>";
					            }	
					            						            
					            // Each field from 15 to the end must be a "key,@value" pair and
					            // becomes a res attribute. For example, "size,@1234" adds
					            // size="1234". A field without ",@" throws and aborts the play.
					            // Field 13 is the resource URL, used both as the res text and as
					            // CurrentURI.
					            if (mItem.get(15) != null ){
					            	upnpHeader = upnpHeader+"<res";
						            for(int ri=15; ri< mItem.size();ri++) {
							            String resInfo = mItem.get(ri);
							            String[] resInfo1 = resInfo.split(",@");
							            String key = resInfo1[0];
							            String value = resInfo1[1];									            
							            if (true) {
							            	resInfo =" "+key+"=\""+value+"\"";
							            	upnpHeader = upnpHeader+resInfo;
							            	System.out.println("mango============resInfo"+resInfo);
							            }								            
							            
							        }
						            upnpHeader = upnpHeader+">"+ mItem.get(13)+"</res>";
						         }

					            upnpHeader += "</item></DIDL-Lite>";								
								// The finished DIDL-Lite is escaped as a whole so it can sit as
								// text inside the CurrentURIMetaData element of the SOAP body.
								upnpHeader = TextUtils.htmlEncode(upnpHeader);
					            
					            upnpBody = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:SetAVTransportURI xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>" + mediaId + "</InstanceID><CurrentURI>"+ mItem.get(13)+"</CurrentURI><CurrentURIMetaData>"+ upnpHeader + "</CurrentURIMetaData></u:SetAVTransportURI></s:Body></s:Envelope>";
					            
					            StringEntity reqEntity = new StringEntity(upnpBody,"UTF-8");
					            httpPost.setEntity(reqEntity);
					            httpPost.addHeader("Content-Type", "text/xml; charset=utf-8");
					            // The SOAPACTION header names the same AVTransport action as the
					            // body.
					            httpPost.addHeader("SOAPACTION", "\"urn:schemas-upnp-org:service:AVTransport:1#SetAVTransportURI\"");
					            HttpResponse response = mHttpClient.execute(httpPost);
	            				HttpEntity entity = response.getEntity();
	            				// The response body is read and dropped. The HTTP status is not
	            				// checked, so only a thrown exception counts as a failure.
	            				EntityUtils.toString(entity);
							}
							catch (Exception ex) {
								ex.printStackTrace();
								System.out.println("mango=== ERROR PLAYING="+ex);
								ex.printStackTrace();
								// Returning here skips the now-playing update, the Play command
								// and the album art load.
								return;
							}  								
							finally {
								// Runs on both the success and failure paths and releases the
								// client's connections.
								if (mHttpClient != null) mHttpClient.getConnectionManager().shutdown();
							}
							final Activity activityX = activity;
							final Context contextX = context;
							final String albumArtUrlX = mItem.get(14);
							// These steps run only after the SetAVTransportURI request has
							// returned, so Play follows the URI change.
							new NowPlayingUpdater().showNowPlaying(activityX, contextX, index);
							new TransInfo().new SendCommandTask().execute(new String[]{"Play"});
						    
							new AlbumArtLoader().loadAlbumArt(activityX, contextX, mItem.get(14));
					}
				};								   	    
		    	playThread.start();		    	
		}

}
