/*
 * Fetches the children of one DLNA ContentDirectory object page by page on a background thread, by
 * posting SOAP Browse requests to MyAV.dlnaUrl and pull-parsing the DIDL-Lite listing in the
 * reply. Each item or container becomes a row of strings appended to a per-folder list kept in
 * MyAV.browseCache, whose first row holds the object ID so later pages can find it. While the user
 * is still viewing that folder, each row is also turned into a button through ItemButtonBuilder.
 * When entries remain, the thread starts another browse for the next page, so pages arrive in
 * order, each on its own thread.
 */
package com.ixveren.myav.browse;

import android.app.Activity;
import android.content.Context;

import com.ixveren.myav.MyAV;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DlnaBrowser {
	/**
	 * startIndex is the entry to begin at, and 0 means a fresh listing that starts a new cache
	 * list; totalCount is how many entries earlier pages already produced. rootPostion is only
	 * passed on to the next page.
	 */
	public void browse(final Activity activity, final Context context, final String objectId, final int startIndex, final int reqCount, final int rootPostion, final int totalCount) {
		// All network and parsing work runs on this new thread, so browse returns at once;
		// ItemButtonBuilder posts its grid changes to the UI thread.
		new Thread() {
	        public void run() {	
	            // Running entry index, used for the loop limit, for button positions and as the
	            // next page's start.
	            int totalCount_ = totalCount;
	            // Raised to 4000 for the whole browse and lowered to 750 only when no further page
	            // is requested.
	            MyAV.browseDelay = 4000;
	            MyAV.browseError = null;
	            int cachePosition = 0;
	            // Matches the toString form of a one-element list, so objectId "64" gives "[64]",
	            // the same text as a header row's subList(0, 1).
	            String searchString = "["+objectId+"]";
	            ArrayList<List<String>> cache = new ArrayList<List<String>>();
	            if (startIndex != 0) {
	            	// For a follow-up page, finds the list this folder's first page stored;
	            	// cachePosition ends as its index, or as browseCache.size() when no header
	            	// matches.
	            	for (ArrayList<List<String>> cacheItem : MyAV.browseCache) {
	            		if (cacheItem.get(0).subList(0, 1) != null && cacheItem.get(0).subList(0, 1).toString().equals(searchString)) {
	            			// The cached list itself is used, so rows added below go straight into
	            			// the stored listing.
	            			cache = MyAV.browseCache.get(cachePosition);
	            			break;
	            		}
	            		cachePosition++;
	            	}		 
	        	}
	            else {
	        		// A first page starts a new list whose header row is objectId followed by 16
	        		// nulls, 17 entries; its null at index 4 keeps FolderPopulator from turning
	        		// the header into a button.
	        		cache = new ArrayList<List<String>>();
	        		List<String> rowCache = new ArrayList<String>();
	        		rowCache.add(objectId);
	        		rowCache.add(null);
	        		rowCache.add(null);
	        		rowCache.add(null);
	        		rowCache.add(null);
	        		rowCache.add(null);
	        		rowCache.add(null);
	        		rowCache.add(null);
	        		rowCache.add(null);
	        		rowCache.add(null);
	        		rowCache.add(null);
	        		rowCache.add(null);
	        		rowCache.add(null);
	        		rowCache.add(null);
	        		rowCache.add(null);
	        		rowCache.add(null);
	        		rowCache.add(null);
	        		cache.add(rowCache);
	        	}
	            String xmlResult = null;
	            HttpClient mHttpClient = null;
	            try {
					// Connect and read timeouts of 3.2 seconds each; a slow server makes execute
					// throw, which is caught below and leaves xmlResult null.
					int timeoutConnection = 3200;
					int timeoutSocket = 3200;
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
					mHttpClient = new DefaultHttpClient(httpParameters);
	                String url = MyAV.dlnaUrl;
	                HttpPost mHttpPost = new HttpPost(url);
	                mHttpPost.setParams(httpParameters);
	                // SOAP Browse request for the direct children of objectId, asking for reqCount
	                // entries from startIndex with all properties and no sort order.
	                String content = "<?xml version=\"1.0\"?>\n" + 
	                        "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"" + 
	                        " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
	                        "<s:Body>" +
	                        "<u:Browse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\">" +
	                        "<ObjectID>"+objectId+"</ObjectID>" +
	                        "<BrowseFlag>BrowseDirectChildren</BrowseFlag>" +
	                        "<Filter>*</Filter>" +
	                        "<StartingIndex>"+startIndex+"</StartingIndex>" +
	                        "<RequestedCount>"+reqCount+"</RequestedCount>" +
	                        "<SortCriteria></SortCriteria>" +
	                        "</u:Browse>" +
	                        "  </s:Body>" +
	                        "</s:Envelope>";
	           
	                mHttpPost.setEntity(new StringEntity(content, HTTP.UTF_8));
	                mHttpPost.addHeader("Content-Type", "text/xml; charset=utf-8");
	                // ContentDirectory servers route the call by this quoted SOAPACTION value.
	                mHttpPost.addHeader("SOAPACTION", "\"urn:schemas-upnp-org:service:ContentDirectory:1#Browse\"");
	                HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);
	                HttpEntity resEntity = mHttpResponse.getEntity();
	                // The whole reply is read into memory as UTF-8 text.
	                xmlResult = EntityUtils.toString(resEntity, HTTP.UTF_8);
	            }	
				catch(Exception e){
					// Any failure, timeouts included, is only logged; xmlResult stays null and the
					// else branch further down ends the paging.
					System.out.println("DLNA XML DOWNLOAD ERROR");
	                e.printStackTrace();
	            }
	            finally {
	                // Runs whether or not the request succeeded, releasing the client's
	                // connections.
	                if (mHttpClient != null) mHttpClient.getConnectionManager().shutdown();
	            }
	            String totalItemsSpan = null;
	            if (xmlResult != null) {
	    			// The DIDL-Lite listing arrives escaped inside the Result element. Unescaping
	    			// it lets the pull parser see item, container and their child tags as
	    			// elements. &amp; is left alone, so an ampersand still reaches the parser
	    			// escaped once.
	    			xmlResult = xmlResult.replace("&lt;", "<");
	    			xmlResult = xmlResult.replace("&gt;", ">");
	    			xmlResult = xmlResult.replaceAll("&quot;", "\"");

	                try {
	                	
	                    /* Create a new instance of XmlPullParserFactory for creating
	                     * a new parser */
	                    XmlPullParserFactory factory = XmlPullParserFactory
	                            .newInstance();

	                    factory.setNamespaceAware(true);
	                    /* Get the XmlPullParser */
	                    XmlPullParser parser = factory.newPullParser();
						
	                    // getBytes and the reader both use the platform default charset, so they
	                    // match each other.
	                    InputStream in = new ByteArrayInputStream(xmlResult.getBytes());
	                    InputStreamReader isr = new InputStreamReader(in);
	                    BufferedReader bf = new BufferedReader(isr);

	                    parser.setInput(bf);

	                    // Starts at START_DOCUMENT; the loop advances with next() at the bottom of
	                    // each pass.
	                    int eventType = parser.getEventType();

	                    // Attribute names and values of the current entry's first res element,
	                    // kept in matching positions.
	                    ArrayList<String> attributeName = new ArrayList<String>();
	                    ArrayList<String> attributeValue = new ArrayList<String>();

	                    //Get total matches
	                    totalItemsSpan = MyAV.findMatch("(?<=<TotalMatches>)(.*?(?=(</TotalMatches)))", xmlResult);
	                    // TotalMatches comes from a regex over the whole reply rather than from
	                    // the parser; when totalItemsSpan is null, totalMatches stays 0 and the
	                    // loop below never runs.
	                    int totalMatches = 0;
	                    if (totalItemsSpan != null) totalMatches = Integer.parseInt(totalItemsSpan);

	                    // done makes sure only the first text after a res start tag becomes
	                    // resUri.
	                    boolean done = false;

	                    boolean resParse = false;

						String id = null;
	                    String className = null;
	                    String resUri = null;
	                    String albumArt = "";
	                    String titleText = null;
	                    // Each of these flags is set by a start tag and cleared by the next text
	                    // event, which then stores that text in the matching field.
	                    boolean Title = false;
	                    boolean Static = false;
	                    boolean albumArtString = false;
	                    String parentId = null;
	                    String packetName = null;

						String childCount = null;

	                    boolean creator = false;
	                    boolean artist = false;
	                    boolean album = false;
	                    boolean track = false;
	                    boolean genre = false;
	                    boolean date = false;

	                    String creatorInfo = null;
	                    String artistInfo = null;
	                    String albumInfo = null;
	                    String dateInfo = null;
	                    String genreInfo = null;
	                    String trackNumberInfo = null;

	                    // Stops at the end of the reply or once the running count reaches
	                    // TotalMatches; with totalCount 10 and TotalMatches 15, at most five
	                    // entries are taken from this page.
	                    while (eventType != XmlPullParser.END_DOCUMENT && totalCount_ < totalMatches) {
	                       
	                        if (eventType == XmlPullParser.START_DOCUMENT
	                                || eventType == XmlPullParser.END_DOCUMENT) {
	                        } else if (eventType == XmlPullParser.START_TAG) {

	                            String name = parser.getName();

	                            /* Get number of attributes for the current tag */
	                            int attributeCount = parser.getAttributeCount();

	                            // TotalMatches was already read by regex, so its tag is passed
	                            // over here.
	                            if (name.equals("TotalMatches")) {
	                               
	                            } else if ((name.equalsIgnoreCase("item") || name.equalsIgnoreCase("container"))
	                                    && attributeCount > 0) {
		                           
	                                    // Only the id, parentID and childCount attributes are
	                                    // kept; any others are ignored.
	                                    for(int i=0;i<attributeCount;i++){
	                                    	String attName = parser.getAttributeName(i);
	                                        String attVal = parser.getAttributeValue(i);
	                                        if(attName.equals("id")){
	                                        	id = attVal;
	                                        }
	                                        if(attName.equals("parentID")){
	                                        	parentId = attVal;
	                                        }
	                                        if(attName.equals("childCount")) {
	                                        	childCount = attVal;
	                                        }
	                                    }

	                            } else if (name.equalsIgnoreCase("res")) {
	                            	// Only the first res element of an entry is recorded
	                            	if (!resParse) {
	                        		if (attributeCount > 0) {
		                            	for(int i=0;i<attributeCount;i++){
		                            		String attName = parser.getAttributeName(i);
		                                    String attVal = parser.getAttributeValue(i);
		                            		attributeName.add(attName);
		                            		attributeValue.add(attVal);
		                                }
	                        		}
		                              
		                            // Set even when res has no attributes, so the next text event
		                            // is still read as resUri.
		                            resParse = true;
	                        	}
	                              
	                            } else if (name.equalsIgnoreCase("albumArtURI")) {
	                                if (attributeCount > 0) { 
	                                // packetName comes from the profileID attribute looked up
	                                // under the namespace string "dlna", and stays null when that
	                                // lookup finds nothing.
	                                if (parser.getAttributeValue("dlna", "profileID") != null) {
	                                packetName = parser.getAttributeValue("dlna", "profileID");
	                                }
	                                }
	                                albumArtString = true;
	                              
	                            } else if (name.equalsIgnoreCase("title")) {
	                                Title = true;
	                            } else if (name.equalsIgnoreCase("class")) {
	                                Static = true;
	                            }
			  
	                            else if (name.equalsIgnoreCase("creator")) {
	                                creator = true;
	                            } else if (name.equalsIgnoreCase("artist")) {
	                                artist = true;
	                            }  else if (name.equalsIgnoreCase("album")) {
	                                album = true;
	                            } else if (name.equalsIgnoreCase("originalTrackNumber")) {
	                                track = true;
	                            } else if (name.equalsIgnoreCase("genre")) {
	                                genre = true;
	                            }
	                            else if (name.equalsIgnoreCase("date")) {
	                                date = true;
	                            }
	                            
	                        } else if (eventType == XmlPullParser.END_TAG) {
	                            String name = parser.getName();
	                            // An entry closes, and its values become one cache row in a fixed
	                            // order: id, parentId, childCount, title, class, packetName,
	                            // creator, date, artist, album, genre, track number, an empty
	                            // string, resUri, albumArt, then one string per res attribute.
	                            // FolderPopulator reads class at index 4 and art at index 14.
	                            if (name.equalsIgnoreCase("item") || name.equalsIgnoreCase("container")) {
	                                ArrayList<String> array = new ArrayList<String>();
	                                array.add(id);
	                                array.add(parentId);
									array.add(childCount);
									
	                                if (titleText != null) {	
	                                	// The parser decodes one level of escaping. A title
	                                	// ampersand sent as "&amp;amp;" arrives as "&amp;" and
	                                	// becomes "&", and "&amp;apos;" arrives as "&apos;" and
	                                	// becomes an apostrophe.
	                                	titleText = titleText.replace("amp;", "");
	                                	titleText = titleText.replace("&apos;", "'");
	                                	titleText = titleText.replace("&quot;", "\"");
	                                }
	                              
	                                array.add(titleText);

	                                array.add(className);
	                                array.add(packetName);
	                                if (albumArt == null) albumArt = "noart";
	                                
	                                if (!"".equals("container")) {
	    							
									array.add(creatorInfo);
	                                array.add(dateInfo);
	                                array.add(artistInfo);
	                                array.add(albumInfo);
	                                array.add(genreInfo);
	                                array.add(trackNumberInfo);
	                                array.add("");
									array.add(resUri);
	                                
	                                array.add(albumArt);
	                                
	                                for (int i=0;i<attributeName.size();i++) {
	                                	// For example, a res attribute size with value 1024
	                                	// becomes "size,@1024".
	                                	array.add(attributeName.get(i) + "," + "@" + attributeValue.get(i));	
	                                }
								}
	                                else {
	                                	array.add("");
	                                	array.add("");
		                                array.add("");
		                                array.add("");
		                                array.add("");
		                                array.add("");
		                                array.add("");
		                                array.add("");
	                                	array.add(albumArt);
	                                }
	                                
									// Stored before any button is built, so the row is cached
									// whether or not the folder is on screen.
									cache.add(array);
									if (MyAV.currentFolder != null) {
										// Buttons are only built while the user is still in the
										// folder being listed, and only for its first 600 entries;
										// totalCount_ serves as the button's position, giving ids
										// from 430000 upward.
										if (objectId != null && MyAV.currentFolder.equals(objectId) && totalCount_ < 600) {
											ItemButtonBuilder itemButtonBuilder = new ItemButtonBuilder();
											itemButtonBuilder.buildItem(activity, context, totalCount_, array.get(0), array.get(1), array.get(4), titleText, albumArt, totalMatches);
										}
									}
									
									 // Counts the entry just stored; both the loop guard and the
									 // next page's start use it.
									 totalCount_++;
	                                
	                                //Reset attibutes for next set
	                                attributeName = new ArrayList<String>();
	                                attributeValue = new ArrayList<String>();
	                                // Cleared so the next entry's first res element is recorded
	                                // again.
	                                resParse = false;
	                                done = false;
	                                childCount = null;
	                                className = null;
	                                id = null;
	                                packetName = null;
	                                titleText = null;
                                    parentId = null;
	                                artistInfo = null;
	                                albumInfo = null;
	                                dateInfo = null;
	                                creatorInfo = null;
	                                genreInfo  = null;
	                                trackNumberInfo = null;
	                                resUri = null;
	                                // albumArt goes back to an empty string rather than null, so
	                                // an entry without art stores "" at index 14.
	                                albumArt = "";
	                            }
	                        }

	                        else if (eventType == XmlPullParser.TEXT) {
	                        	String textTest;
	                            textTest = parser.getText();
	                            if (textTest != null) {
	                                // The checks are ordered: pending res text wins over every
	                                // flag, and then the first flag that is set takes the text.
	                                if (resParse && !done) {	    
	                                	done = true;
	                                	resUri = textTest;
	                                }
	                                else if (Title) {
	                                    Title = false;
	                                    titleText = textTest;
	                                } 
	                                 else if (Static) {
	                                    Static = false;
	                                    className = textTest;
	                                }
	                                else if (albumArtString) {
	                                    albumArtString = false;
	                                    albumArt = textTest;
	                                }
	                                else if (creator) {
	                                    creator = false;
	                                    creatorInfo = textTest;
	                                }
	                                else if (artist) {
	                                    artist = false;
	                                    artistInfo = textTest;
	                                }
	                                else if (album) {
	                                    album = false;
	                                    albumInfo = textTest;
	                                }
	                                else if (track) {
	                                    track = false;
	                                    trackNumberInfo = textTest;
	                                }
	                                else if (genre) {
	                                    genre = false;
	                                    genreInfo = textTest;
	                                }
	                                else if (date) {
	                                    date = false;
	                                    dateInfo = textTest;
	                                }
	                            }
	                        }

	                        try {
	                            // A malformed part of the reply throws here.
	                            eventType = parser.next();
	                        } catch (XmlPullParserException e) {
	                            System.out.println("new mango error=" + e
	                                    + " xmlresult");
	                            // The rest of a listing that can't be read is left out, and no
	                            // further page is asked for, as it would start at the same entry.
	                            totalItemsSpan = null;
	                            break;
	                        }
	                    }

	                } catch (Exception e) {
	                    // Logs the reply on one line, with carriage returns and newlines removed.
	                    System.out.println("new mango error=" + e + " xmlresult=="
								+ xmlResult.replace("\r", "").replace("\n", ""));
	                }
	            }
	            else {
	            	// A failed download still moves the count on; with totalItemsSpan null, no
	            	// further page is requested.
	            	totalCount_++;
	            }
	            // A first page adds its new list to browseCache, and a later page writes its list
	            // back at the position found above. When no stored list matched, cachePosition
	            // equals the list size and this page's rows are not stored.
	            if (startIndex == 0) {
	            	MyAV.browseCache.add(cache);
		            
				} else if (MyAV.browseCache.size() > cachePosition){
					MyAV.browseCache.set(cachePosition, cache);
				}
				// Read again from totalItemsSpan, which is null after a failed download or an
				// unreadable listing, making totalMatches 0.
				int totalMatches = 0;
				if (totalItemsSpan != null) totalMatches = Integer.parseInt(totalItemsSpan);
				// Requests the next ten entries from the current count while entries remain, up to
				// a count of 3000. With TotalMatches 25, a page that left the count at 10 starts a
				// browse at 10, that one starts another at 20, and the one from 20 ends at 25 and
				// stops.
				if (totalCount_ < totalMatches && totalCount_ <= 3000) {
					DlnaBrowser dlnaBrowser = new DlnaBrowser();	
					dlnaBrowser.browse(activity, context, objectId, totalCount_, 10, rootPostion, totalCount_);
				}
				else {
					// Reached only when paging has finished or stopped.
					MyAV.browseDelay = 750;	
				}
			}//END THREAD
			}.start();
	}
}
