/*
 * Turns one discovery response into a row of the index-aligned MyAV lists, on a background thread.
 * It takes the uuid and LOCATION from the response, claims a row under a lock on deviceUuids and
 * repairs the description URL. It then downloads the description and fills make, model, names,
 * serial, service control URLs and icon, and lets ModelPatternLookup pick the control kind and
 * device type. For a uuid that is already listed it only refreshes the host, and also the
 * deviceTable entry when the row has a command slot.
 */
package com.ixveren.myav.DeviceDiscovery;

import android.content.Context;
import android.util.Patterns;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.crypto.ModelPatternLookup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UpnpResponseParser {
public void parseUpnpResponse(final Context context, final int timeout, final String deviceResponse, final String deviceUrl, final String deviceTitle) { 
	new Thread() {
    	public void run() {
		String IP = deviceUrl.replace("/", "");
		// The uuid is the text after "uuid:" up to the next ":" or line break, so "USN:
		// uuid:abcd::urn" gives "abcd".
		String UUID = MyAV.findMatch("(?<=uuid:)(.*?(?=(:)|(\r)|(\n)))", deviceResponse);
		// A response without one (a manual add) takes the title and host as a placeholder uuid,
		// which the description's uuid replaces below.
		if (UUID == null && deviceTitle != null) {
			UUID = deviceTitle + IP + "nouuid";
		}
		if (UUID != null) {
			String xmllocUrl = MyAV.findMatch("(?<=OCATION:)(.*?(?=(\r)|(\n)))", deviceResponse);
            // The LOCATION value runs to the end of its line and must be longer than 4 characters.
            if (xmllocUrl != null && xmllocUrl.length() > 4) {
        		int foundRow = MyAV.deviceUuids.indexOf(UUID);
        		boolean alreadyCommand = false;
        		String commandRow = null;
        		// A known row counts as commanded when it has both a channelLists and a
        		// commandLists entry, and commandRow is then its slot in deviceTable.
        		if (foundRow >= 0 && MyAV.channelLists.get(foundRow) != null) {
        			commandRow = MyAV.commandLists.get(foundRow);
        			if (commandRow != null) {
        				alreadyCommand = true;
                	}
        		}
        		if (foundRow < 0) {
        			if (alreadyCommand != true) {
        				synchronized (MyAV.deviceUuids) {
        					// Looking again under the lock stops two threads from appending the
        					// same uuid; a thread that loses the race gets -1 and skips the
        					// response.
        					foundRow = MyAV.deviceUuids.indexOf(UUID);
        					if (foundRow < 0) {
        						MyAV.deviceUuids.add(UUID);
        						foundRow = MyAV.deviceUuids.indexOf(UUID);
        					} else {
        						foundRow = -1;
        					}
        				}
        			}
        			if (foundRow >= 0) {
        	            MyAV.deviceHosts.set(foundRow, IP);
        				String finalXmlUrl = xmllocUrl.trim();
        				boolean isURL = Patterns.WEB_URL.matcher(finalXmlUrl).matches();
        				// repair a LOCATION that lacks the scheme or the host
        				if (!(isURL == true && finalXmlUrl.contains("http://"))) {
        					boolean formed = false;
        					if (!finalXmlUrl.contains(IP) || !finalXmlUrl.contains("http://")) {
        						String XmlUrl = finalXmlUrl.replace("http://", "");
        						if (!XmlUrl.contains(IP)) {
        							XmlUrl = "http://"+IP+XmlUrl;
        						}
        						else {
        							XmlUrl = "http://" + XmlUrl;
        						}
        						if (Patterns.WEB_URL.matcher(XmlUrl).matches()) {
        							formed = true;
        							finalXmlUrl = XmlUrl;
        						}
        					}
        					// A URL that still fails the web-URL pattern is stored as null, and no
        					// description is fetched.
        					if (formed == false) {
        						finalXmlUrl =  null;
        					}
        				}
        	            MyAV.xmlUrls.set(foundRow, finalXmlUrl);
        	            final HttpParams httpParameters = new BasicHttpParams();
    	    			HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
    					HttpConnectionParams.setSoTimeout(httpParameters, timeout);

    					HttpClient xhttpclient2 = new DefaultHttpClient(httpParameters);
    	        		if (finalXmlUrl != null && finalXmlUrl.length() > 15) {
    	        			HttpGet locrequest2 = new HttpGet(finalXmlUrl);
    	        			// Only uuids starting with these two prefixes get the custom
    	        			// User-Agent.
    	        			if (UUID.startsWith("444D5276") || UUID.startsWith("52554976")) {
    	        				locrequest2.addHeader("User-Agent", "MyAV : SKY_skyplus");
    	        			}
    	        			locrequest2.setParams(httpParameters);
    	                    if (locrequest2 != null) {
    				        	final String urlString = locrequest2.getURI().toString();
    				    	    if (urlString != null && urlString.length() > 5) {
    				    	    	String xml = null;
    				    	    	Header[] hdrs = null;
    	    		        		try
    	    		        		{
        				    			final HttpResponse locresponse2 = xhttpclient2.execute(locrequest2);
        				    			final HttpEntity xresEntity = locresponse2.getEntity();
        				    			StatusLine statusLine = locresponse2.getStatusLine();
        				    			int statusCode = statusLine.getStatusCode();
        				    			// A non-200 status closes the body and is treated like a
        				    			// timeout, giving "TIMEOUT-" plus the timeout, while a
        				    			// protocol error leaves xml null; the client is shut down
        				    			// in every case.
        				    			if(statusCode != 200){
        				    				xresEntity.getContent().close();
        				    				throw new IOException(statusLine.getReasonPhrase());
        				    			}
        				    			@SuppressWarnings("resource")
        								ByteArrayOutputStream os = new ByteArrayOutputStream();
        				                locresponse2.getEntity().writeTo(os);
        				                hdrs = locresponse2.getAllHeaders();
        				                xml = os.toString(); 
        								os.close();
    	    		        		}
    	    		        		catch(ClientProtocolException e) {
    	    		        		} catch (IOException e) {
    	    		        			xml = "TIMEOUT-"+timeout;
    	    		        		} finally {
    	    		        			xhttpclient2.getConnectionManager().shutdown();
    	    		        		}
        	        				// The MAC lookup is stored even when the fetch failed.
        	        				String finalHost = MyAV.getMacAddress2(IP);
        	        				MyAV.deviceNames.set(foundRow, finalHost); 
        	        				String title = null;
	        	        			// On a failed fetch or timeout nothing below runs, so the row
	        	        			// keeps only its host, description URL and MAC.
	        	        			if (xml != null && !xml.contains("TIMEOUT")) { 
     	        						// Unescaping the angle brackets lets the tag patterns
     	        						// below also match XML that was embedded as escaped text.
     	        						xml = xml.replace("&gt;", ">");
       		        					xml = xml.replace("&lt;", "<");	
       		        					if (UUID.endsWith("nouuid")) {	
       		        						// The placeholder uuid is swapped for the
       		        						// description's uuid under the same lock used to claim
       		        						// rows.
       		        						String UUID2 = MyAV.findMatch("((?<=uuid:)(.*?(?=<\\/)))", xml);
       		        						if (UUID2 != null) {
       		        							synchronized (MyAV.deviceUuids) { MyAV.deviceUuids.set(foundRow, UUID2); }
       		        							UUID = UUID2;
       		        						}
                        				}

       		        					if (hdrs != null) {
       		        						for (int ix = 0; ix < hdrs.length; ix++) {
                        						String hdrString = hdrs[ix].getName();
                        						if (hdrString != null  && hdrString.equalsIgnoreCase("Application-URL")) {
                        							title = hdrs[ix].getValue();
                        							if (title != null) {
                        								title = title.replace("http://"+IP+":", "");
                        							}
                        							if (title != null) {
                        								MyAV.channelLists.set(foundRow, title);
														if (commandRow != null) {
															int deviceSlot = Integer.parseInt(commandRow);
															MyAV.deviceTable[deviceSlot][3] = IP;
															MyAV.deviceTable[deviceSlot][51] = title;
														}
                        								break;
                        							}
                        						}
       		        						}
       		        					}
	        	        				String manufacturer;
	        	        				String UPnPModelName;
	        	        				String rawModelName;
	        	        				String models_number;
	        	        				String models_name;
	        	        				String iconUrl;
	        	        				if (alreadyCommand != true) {
	        	        					// Each tag value ends at the first "/" or closing tag,
	        	        					// so a value holding a slash is cut there.
	        	        					String match = "(?<=<manufacturer>)(.*?(?=(\\/)|(<\\/)))";
	        	        					manufacturer = MyAV.findMatch(match, xml);
	        	        					if (manufacturer != null && manufacturer.length() > 1) {
	        	        						// Names drop "*", spaces, apostrophes and hyphens
	        	        						// and are upper-cased, so "Blu-ray Disc Player"
	        	        						// becomes "BLURAYDISCPLAYER"; a value shorter than 2
	        	        						// characters becomes "NONAME".
	        	        						manufacturer = manufacturer.replace("*", "").replace(" ", "").replace("'","").replace("-", "").toUpperCase(Locale.US);
		        	        				}
	        	        					else {
	        	        						manufacturer = "NONAME";
	        	        					}
	        	        					match = "(?<=<modelName>)(.*?(?=(\\/)|(<\\/)))";
	        	        					rawModelName = MyAV.findMatch(match, xml);
	        	        					if (rawModelName != null && rawModelName.length() > 1) {
	        	        						UPnPModelName = rawModelName.replace("*", "").replace(" ", "").replace("'","").replace("-", "").toUpperCase(Locale.US);
		        	        				}
	        	        					else {
	        	        						UPnPModelName = "NONAME";
	        	        					}
	        	        					match = "(?<=<modelNumber>)(.*?(?=(\\/)|(<\\/)))";
	        	        					models_number = MyAV.findMatch(match, xml);
	        	        					if (models_number != null && models_number.length() > 1) {
	        	        						models_number = models_number.replace("*", "").replace(" ", "").replace("'","");
	        	        						// An LGTV with model number "4.0" is renamed
	        	        						// "LGTV2013", and a missing model name takes the
	        	        						// upper-cased model number in its place.
	        	        						if (UPnPModelName != null && (UPnPModelName.equals("LGTV") && models_number.equals("4.0"))) {
	        	        							models_number = "LGTV2013";
	        	        						}
	        	        						models_number = models_number.replace("-", "");
	        	        						if (UPnPModelName.equals("NONAME")) {
	        	        							UPnPModelName = models_number.toUpperCase(Locale.US);
	        	        						}
		        	        				}
	        	        					else {
	        	        						models_number = "NONAME";
	        	        					}
	        	        					match = "(?<=<friendlyName>)(.*?(?=(\\/)|(<\\/)))";
	        	        					models_name = MyAV.findMatch(match, xml);
	        	        					if (models_name != null && models_name.length() > 1) {
		        	        					models_name = models_name.replace("*", "").replace("'","").replace(" ", "").replace("-", "").toUpperCase(Locale.US);
			        	        				// The friendly name also stands in for a missing
			        	        				// model number.
			        	        				if (models_number.equals("NONAME")) {
			        	        					models_number = models_name;
			        	        				}
		        	        				}
	        	        					else {
	        	        						models_name = "NONAME";
	        	        					}
	        	        					MyAV.serials.set(foundRow, MyAV.findMatch("(?<=<serialNumber>)(.*?(?=(\\/)|(<\\/)))", xml));
	        	        					match = "((<service>)(.*?(?=<\\/service>)))";
					        				Pattern xmlPattern2 = Pattern.compile(match, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
					        				Matcher matcher2 = xmlPattern2.matcher(xml);
            				    			while (matcher2.find()) {
	            				    			String xml2 = matcher2.group(0);
	            				    			if (xml2.contains("AVTransport")) {
	            				    				String port = MyAV.findMatch("((?<=\\d:)(.*?(?=\\/)))", finalXmlUrl);
	            				    				String controlUrl = MyAV.findMatch("((?<=controlURL>)(.*?(?=<\\/controlURL>)))", xml2);
	            				    				if (port != null) {
	            				    					controlUrl = (":"+port+"/"+controlUrl).replace("//", "/");
	            				    				}
	            				    				MyAV.upnpTransports.set(foundRow, controlUrl);
	            				    			}
	            				    			if (xml2.contains("ContentDirectory")) {
	            				    				String port = MyAV.findMatch("((?<=\\d:)(.*?(?=\\/)))", finalXmlUrl);
	            				    				String controlUrl = MyAV.findMatch("((?<=controlURL>)(.*?(?=<\\/controlURL>)))", xml2);
	            				    				if (port != null) {
	            				    					controlUrl = (":"+port+"/"+controlUrl).replace("//", "/");
	            				    				}
	            				    				MyAV.contentDirectories.set(foundRow, controlUrl);
	            				    			}
	            				    		}
			        	        			iconUrl = MyAV.findMatch("((<icon>)(.*?(?=<\\/icon>)))", xml);
	    	        	        			if (iconUrl != null && iconUrl.length() > 1) {
	        	        						iconUrl = MyAV.findMatch("((?<=<url>)(.*?(?=<\\/url>)))", xml);
	        	        						if (iconUrl != null && iconUrl.length() > 1) {
	        	        							if (!iconUrl.contains("http")) { 
		        	        							String packageName2 = MyAV.findMatch("((?<=\\d):(\\d*?(?=\\/)))", finalXmlUrl);
		        	        							if (packageName2 == null) {packageName2 = "";}
														if (!iconUrl.startsWith("/")) {
															iconUrl = "/"+iconUrl;
														}
														iconUrl = "http://"+IP+packageName2+iconUrl;
		        	        						}
		        	        						MyAV.deviceNames2.set(foundRow, iconUrl);
		        	        					}
	        	        					}
	        	        				} else {	
	        	        					// Commanded rows skip parsing, so all description
	        	        					// fields stay null.
	        	        					manufacturer = null;
	        	        					UPnPModelName = null;
	        	        					rawModelName = null;
	        	        					models_number = null;
	        	        					models_name = null;
	        	        					iconUrl = null;
	        	        				}
	        	        				// Sky boxes without the SkyPlay service are kept as satellite boxes
	        	        				if (alreadyCommand != true && xml != null && UPnPModelName != null && UPnPModelName.startsWith("SKY")) {
	        	        					System.out.println("SKYQ===node URLR="+finalXmlUrl);
	        	        					if (!xml.contains("SkyPlay</eventSubURL>")) {
	        	        						// The TIMEOUTNC names send the row past the model
	        	        						// lookup to the "$" host branch below, where the
	        	        						// prefix is not added twice.
	        	        						UPnPModelName = "TIMEOUTNC";
	            	        					models_number = "TIMEOUTNC";
		                						MyAV.deviceModels.set(foundRow, "$SAT");
		                						MyAV.isFixedFlags.set(foundRow, "Y");
		                						IP = "$"+IP;
		                                		MyAV.deviceHosts.set(foundRow, IP);
		                					}
	        	        				}
	        	        				if (alreadyCommand != true && UPnPModelName != null && !UPnPModelName.contains("TIMEOUT")) {
	        	        					// A BLURAYDISCPLAYER whose uuid starts with eight
	        	        					// zeros is looked up as BDP2012.
	        	        					if (UUID != null && UUID.startsWith("00000000") && UPnPModelName.equals("BLURAYDISCPLAYER")) {
	        	        						UPnPModelName = "BDP2012";
	        	        					}
		        	        				ModelPatternLookup mpl = new ModelPatternLookup();
	        	        					String[] dLookup = mpl.lookupByModels(context, IP, UPnPModelName, models_number, models_name, finalXmlUrl);
	        	        					// Element 0 becomes the control kind, 1 the model name
	        	        					// and 2 the device type, and a null result or a
	        	        					// missing name marks the row "NOTFOUND".
	        	        					if (dLookup != null && dLookup[1] != null)  {
	                							String Devicetype = dLookup[2];
		                						// When several rows share this host, the range from
		                						// the first to the last of them is walked, and this
		                						// row borrows another row's logo only if it found no
		                						// icon itself.
		                						int n = Collections.frequency(MyAV.deviceHosts, IP);
	        	            					int hindex = -1;
	        	            					int lindex = -1;
	        	            					if (n > 1) {
	        	            						hindex = MyAV.deviceHosts.indexOf(IP);
	        	            						lindex = MyAV.deviceHosts.lastIndexOf(IP);
	                							if (lindex == foundRow && hindex == foundRow) {
	                								hindex = -1;
	                							}
	        	            					}
	                							UPnPModelName = dLookup[1];
	                							MyAV.deviceControlUrls.set(foundRow, dLookup[0]);
	                							MyAV.deviceModels.set(foundRow, Devicetype); 
	                							// other entries on the same host may already have a logo
	                							if (n > 1 && hindex >= 0 ) { 
		                							for (int hindex2 = hindex; hindex2 < (lindex + 1); hindex2 = hindex2 + 1) {
		                								String existName = MyAV.deviceHosts.get(hindex2);
		                								if (hindex2 != foundRow && (existName != null && existName.equals(IP))) {
															String existDevicelogo = MyAV.deviceNames2.get(hindex2);
															if (existDevicelogo != null && iconUrl == null) {
																MyAV.deviceNames2.set(foundRow, existDevicelogo);
															}
															String existType = MyAV.deviceModels.get(hindex2);
		                								}
		                							}
	                							}
	        	                			} 
	        	        					else {
	        	        						MyAV.deviceModels.set(foundRow, "NOTFOUND");
	        	        					}
	        	        				}
	        	        				else {
	        	        					// Commanded rows and rows whose names contain TIMEOUT
	        	        					// keep a "$"-prefixed host.
	        	        					if (!IP.startsWith("$")) { IP = "$"+IP; }
	                						MyAV.deviceHosts.set(foundRow, IP);
	        	        				}
	        	        				System.out.println("XMLPARSE==adding to PF==="+UPnPModelName);
	        	        				MyAV.modelNames.set(foundRow, UPnPModelName);
	        	        				MyAV.modelNumbers.set(foundRow, models_number);
	        	        				MyAV.friendlyNames.set(foundRow, models_name);
		        	        			MyAV.foundMakes.set(foundRow, manufacturer);
		        	        			MyAV.foundFlags.set(foundRow, rawModelName);
		        	        			// inputLabels holds the time of this parse in
		        	        			// milliseconds, as text.
		        	        			MyAV.inputLabels.set(foundRow, ""+new Date().getTime());
		        	        			// Uuids starting with "MANIP" are flagged "YMANIP".
		        	        			if (UUID.startsWith("MANIP")) {
		        	        				MyAV.isFixedFlags.set(foundRow, "YMANIP");
		        	        			}
			        	        		if (UPnPModelName != null && UPnPModelName.contains("TIMEOUT")) {
			        	        		}
	        	        			}
    				    	    }
    	                    }
        	        	}
	        		}
            	}
        		else {
        			// For a known uuid only the host is refreshed, when it is empty or differs
        			// from the new one.
        			String ExistData = MyAV.deviceHosts.get(foundRow);
                	boolean hasChanged = false;
                	if (ExistData != null) {
                		if (!ExistData.equals(IP)) {
                			hasChanged = true;
                		}
                	}
                	if (ExistData == null || hasChanged == true) {
	                	MyAV.deviceHosts.set(foundRow, IP);
	                	String existCommand = MyAV.commandLists.get(foundRow);
	                	// A changed host of a row with a command slot is also written to column 3
	                	// of its deviceTable entry.
	                	if (hasChanged == true && existCommand != null) {
							int deviceSlot = Integer.parseInt(existCommand);
							MyAV.deviceTable[deviceSlot][3] = IP;
						}
                		String existMake = MyAV.deviceModels.get(foundRow);
                		if (existMake != null) {
                			Collections.frequency(MyAV.deviceModels, existMake);
                		}
                	}
            	}
        	}
		}
    }
	}.start();
  }
  
}
