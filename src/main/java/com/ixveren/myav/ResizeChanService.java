/*
 * Downloads, resizes and caches TV channel logos as a foreground service, with a notification that
 * shows the progress. onStartCommand starts a worker thread unless AppState.searching says a run
 * is already going. The worker reads every row of the channels table whose scaled column is '0'
 * and fetches each logo over HTTP or from MyAV.getCachedBitmap. It fits each logo into a box sized
 * from the screen and writes it as a PNG under MyAV.baseUrl, then marks the row scaled. The
 * RESIZECHANLOGOS preference is set to 1 when a run starts and goes back to 0 only when the run
 * ends without an error.
 */
package com.ixveren.myav;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.IBinder;

import com.ixveren.myav_harman_trial.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * A started, unbound service: the work is done by a Runnable created in onStartCommand, and that
 * Runnable also stops the service.
 */
public class ResizeChanService extends Service {
	/**
	 * The notification currently shown, replaced by the worker thread at each progress step and at
	 * the end.
	 */
	Notification notification;
	NotificationManager notificationManager;

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		// The flag is shared with other code through AppState, and this service clears it as the
		// worker's last step, so repeated start requests during a run do nothing but return.
		if (!AppState.searching) {
			AppState.searching = true;

			final Intent notificationIntent = new Intent(this, MyAV.class);
			// bring an already running MyAV activity to the top instead of
			// starting another one
			notificationIntent
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 and no flags, so the same PendingIntent is reused by the start
			// notification and by every progress notification.
			final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notification = new Notification.Builder(ResizeChanService.this)
					.setContentTitle(
							"Downloading Channel Logos for " + MyAV.countryCode)
					.setContentText(
							"Downloading Channel Logos for " + MyAV.countryCode)
					.setSmallIcon(R.drawable.myav_logo_noti)
					.setContentIntent(contentIntent)
					.setPriority(Notification.PRIORITY_MAX).setAutoCancel(true)
					.setOngoing(false).setProgress(100, 0, false).build();
			// The same id, 1338, is passed to every startForeground call, so each progress update
			// replaces this notification instead of adding one.
			startForeground(1338, notification);

			// The "prodnum" extra must be a String holding an integer; it is parsed here on the
			// calling thread, so a missing or non-numeric extra throws before any worker starts.
			final int prodnum = Integer.parseInt((String) intent.getExtras()
					.get("prodnum"));

			Runnable r = new Runnable() {

				public void run() {

					// Setting the preference to 1 before any work means a run that is killed or
					// fails leaves it at 1.
					MyAV.channelLogosResized = 1;
					SharedPreferences settings = getSharedPreferences(
							"UserInfo", 0);
					SharedPreferences.Editor edit1 = settings.edit();
					edit1.putInt("RESIZECHANLOGOS", MyAV.channelLogosResized);
					edit1.commit();
					Boolean errorhappened = false;
					IrDatabaseHelper myData = null;
					SQLiteDatabase db = null;

					Cursor ch = null;
					// any exception aborts the whole run
					try {

						int channelcount = 0;
						String channellogoname = null;

						MyAV.startTime = 0;

						int chid = 0;
						myData = new IrDatabaseHelper(getBaseContext(),
								"user_channels", null, 1);
						db = myData.getReadableDatabase();
						// Column order matters: index 0 is logo, 1 is type, 2 is _id and 3 is
						// name, and the loop reads them by these indexes.
						String q = "SELECT logo,type,_id,name FROM channels WHERE  scaled='0'";
						ch = db.rawQuery(q, null);
						channelcount = ch.getCount();
						if (channelcount > 0 && ch != null) {
							int boxheight = 0;
							// The box takes 12% of the short side in landscape and 14% of it in
							// portrait, with a 4:3 width; for example 1920x1080 landscape gives
							// height (int) 129.6 = 129 and width (int) 172.0 = 172, and 1080x1920
							// portrait gives 151 by 201.
							if (MyAV.screenWidth > MyAV.screenHeight) {
								boxheight = (int) (0.12 * MyAV.screenHeight);

							} else {
								boxheight = (int) (0.14 * MyAV.screenWidth);

							}
							int boxwidth = (int) (boxheight * (4 / 3.0));

							double w = boxwidth;
							double h = boxheight;
							// Target aspect ratio of the box, about 1.333, which each downloaded
							// logo's ratio is compared against.
							double raw = w / h;
							Bitmap newbm = null;
							int drawableicon = R.drawable.myav_logo_noti;
							// Flips on each row that has a logo, so the small icon alternates
							// between the country flag and the app icon.
							boolean toggle = false;
							while (chid < channelcount) {
								String bn = null;
								boolean zerobitmap = false;
								boolean isURL = false;
								boolean fromAssets = false;
								String updatedquery = "";
								ch.moveToPosition(chid);
								String logo = ch.getString(0);
								String key4 = ch.getString(3);

								ch.getString(1);
								if (logo != null) {
									bn = logo;

									if (bn.startsWith("file://")) {
										fromAssets = true;
										bn = bn.replace("file://", "");
										channellogoname = key4
												.toLowerCase(Locale.US)
												.replace(" ", "")
												.replace("+", "")
												.replace(".jpg", "")
												.replace(".gif", "")
												.replace("'", "")
												.replace("/", "");
										// This fragment is appended to the UPDATE after a
										// successful save, so the row's logo column then holds the
										// local save name instead of the source.
										updatedquery = ", logo='"
												+ channellogoname + "'";

									} else {
										channellogoname = bn;
									}
									if (bn.startsWith("http://")) {

										// <controlip> in the URL is filled with column 3 of the
										// deviceTable row chosen by prodnum.
										bn = bn.replace("<controlip>",
												MyAV.deviceTable[prodnum][3]);
										// The lookbehind and lookahead select the text between
										// "<mac--" and the following ">", so "<mac--Receiver>"
										// yields "Receiver".
										String FIND = "(?<=<mac--)(.*?((?=>)))";

										// replace the <mac--...> placeholder
										// with the device's host name
										if (bn.contains("<mac--")) {
											String tomatchdevice = MyAV
													.findMatch(FIND, bn);
											int indotomatchdevice = MyAV.deviceNames
													.indexOf(tomatchdevice);
											// If the name is not in deviceNames or has no host,
											// the placeholder stays in the URL unchanged.
											if (indotomatchdevice >= 0) {
												String hostnametomatchdevice = MyAV.deviceHosts
														.get(indotomatchdevice);
												if (hostnametomatchdevice != null) {
													bn = bn.replace(
															"<mac--"
																	+ tomatchdevice
																	+ ">",
															hostnametomatchdevice);
												}
											}

										}
										isURL = true;
										channellogoname = key4
												.toLowerCase(Locale.US)
												.replace(" ", "")
												.replace("+", "")
												.replace(".jpg", "")
												.replace(".gif", "")
												.replace("'", "")
												.replace("/", "");
										updatedquery = ", logo='"
												+ channellogoname + "'";

									}

								}
								// Set before the row is processed and cleared only after a
								// successful save, so the value left after the loop reflects the
								// last row that had a logo.
								errorhappened = true;

								int w1 = ch.getInt(2);

								if (bn != null) {
									Bitmap dest = null;
									// Progress uses the zero-based index, so the first row shows
									// 0%; with 20 rows, row index 5 shows 100 * 5 / 20 = 25%.
									float curr = 1.0f * chid;

									float ram = curr;

									String flag = "country_"
											+ MyAV.countryCode
													.toLowerCase(Locale.US);
									// getIdentifier returns 0 when no drawable named "country_"
									// plus the lowercased code exists (for example "country_gb"),
									// and the app icon is used instead.
									drawableicon = getResources()
											.getIdentifier(flag,
													"drawable",
													getPackageName());

									if (drawableicon == 0) {
										drawableicon = R.drawable.myav_logo_noti;

									}
									// alternate between the country flag and
									// the app icon
									if (!toggle) {
										toggle = true;

									} else {
										toggle = false;
										drawableicon = R.drawable.myav_logo_noti;

									}
									notification = new Notification.Builder(
											ResizeChanService.this)
											.setContentTitle(
													"Downloading "
															+ key4
															+ " channel logo")
											.setContentText(
													"Downloading channel Logos for "
															+ MyAV.countryCode

															+ " "
															+ (int) (100 * ((float) ram / (float) channelcount))
															+ "%")
											.setSmallIcon(drawableicon)
											.setContentIntent(contentIntent)
											.setProgress(
													100,
													(int) (100 * ((float) ram / (float) channelcount)),
													false).build();
									startForeground(1338, notification);

									String path = "http://" + MyAV.logoHost + "/app/chan/"
											+ bn + ".png";
									String sdcard_imagestring_filter = "channellogos/";

									if ((isURL || fromAssets)
											&& channellogoname != null
											&& key4 != null) {
										System.out.println("bane======"
												+ bn
												+ " logosavename=="
												+ channellogoname);
										// Underscores are stripped here too, so a name like
										// "Amazon_Video" matches "amazonvideo".
										String checkkey4 = key4;

										checkkey4 = checkkey4
												.toLowerCase(Locale.US)
												.replace("+", "")
												.replace("_", "")
												.replace(" ", "");

										String checklogoname = channellogoname;
										// Each check below replaces path, so when a name matches
										// several services the last matching check decides the
										// source; every match also forces an HTTP download.
										if (checkkey4.contains("youtube")
												|| checklogoname
														.contains("youtube")) {
											path = "http://" + MyAV.logoHost + "/app/chan/app_youtube.png";
											isURL = true;
											fromAssets = false;

										} else {
											path = bn;
										}
										if (checkkey4.contains("iplayer")
												|| checklogoname
														.contains("iplayer")) {
											path = "http://" + MyAV.logoHost + "/app/chan/app_bbc_iplayer.png";
											isURL = true;
											fromAssets = false;

										}

										if (checkkey4.contains("netflix")
												|| checklogoname
														.contains("netflix")) {
											path = "http://" + MyAV.logoHost + "/app/chan/app_netflix.png";
											isURL = true;
											fromAssets = false;

										}
										if (checkkey4
												.contains("amazonvideo")
												|| checklogoname
														.contains("amazonvideo")
												|| checkkey4
														.contains("primevideo")
												|| checklogoname
														.contains("primevideo")) {
											path = "http://" + MyAV.logoHost + "/app/chan/app_prime_video.png";
											isURL = true;
											fromAssets = false;

										}
										if (checkkey4.contains("spotify")
												|| checklogoname
														.contains("spotify")) {
											path = "http://" + MyAV.logoHost + "/app/chan/app_spotify.png";
											isURL = true;
											fromAssets = false;

										}
										if (checkkey4.contains("bbcsport")
												|| checklogoname
														.contains("bbcsport")) {
											path = "http://" + MyAV.logoHost + "/app/chan/app_bbc_sport.png";
											isURL = true;
											fromAssets = false;

										}
										if (checkkey4.contains("nowtv")
												|| checklogoname
														.contains("nowtv")) {
											path = "http://" + MyAV.logoHost + "/app/chan/app_now_tv.png";
											isURL = true;
											fromAssets = false;

										}

									}

									// The default path always contains ".png", so plain logo names
									// also enter this block.
									if (path != null
											&& (path.contains(".png") || path
													.contains(".jpg")
													|| isURL || fromAssets)) {
										String statusCode = null;
										// URL logos are saved in an applogos subfolder, and the
										// logo column is updated to that relative name.
										if (isURL) {
											channellogoname = "applogos/"
													+ channellogoname;
											updatedquery = ", logo='"
													+ channellogoname + "'";
										}
										// For example baseUrl +
										// "channellogos/applogos/bbcones.png"; the stream opens
										// before any download, so the file is created or truncated
										// even when the row then fails, and the finally block
										// closes it.
										File sdcard_file = new File(
												MyAV.baseUrl
														+ sdcard_imagestring_filter
														+ channellogoname
														+ ".png");
										FileOutputStream stream = new FileOutputStream(
												sdcard_file);
										try {
										InputStream is = null;

										HttpResponse httpResponse = null;
										Bitmap bitmap = null;
										if (!fromAssets) {

											// Both connecting and waiting for data time out after
											// 3000 ms; a SocketTimeoutException is caught below,
											// while other IO errors escape to the outer catch and
											// end the whole run.
											BasicHttpParams httpParams = new BasicHttpParams();
											// Set the timeout in
											// milliseconds until a
											// connection is
											// established.
											int timeoutConnection = 3000;
											HttpConnectionParams
													.setConnectionTimeout(
															httpParams,
															timeoutConnection);
											// Set the default
											// socket timeout
											// (SO_TIMEOUT) in
											// milliseconds which
											// is the timeout
											// for waiting for
											// data.
											int timeoutSocket = 3000;
											HttpConnectionParams
													.setSoTimeout(
															httpParams,
															timeoutSocket);

											HttpClient httpClient = new DefaultHttpClient(
													httpParams);
											try {

												httpResponse = httpClient
														.execute(new HttpGet(
																path));
												HttpEntity entity = httpResponse
														.getEntity();

												is = new BufferedHttpEntity(
														entity)
														.getContent();
												// Only the numeric status code is compared, so
												// anything other than 200 counts as a failure.
												statusCode = String.valueOf(httpResponse
														.getStatusLine()
														.getStatusCode());
											} catch (ClientProtocolException e1) {
												System.out
														.println("error1 on :"
																+ bn);
												errorhappened = true;
												zerobitmap = true;

												e1.printStackTrace();
												// An empty status code never equals "200", so the
												// row is treated as failed below.
												statusCode = "";
											} catch (SocketTimeoutException e1) {
												System.out
														.println("error timeout :"
																+ bn);
												errorhappened = true;
												zerobitmap = true;

												e1.printStackTrace();
												statusCode = "";
											}

											if (statusCode == null) {
												zerobitmap = true;
												errorhappened = true;
											}
											if (statusCode != null) {
												if (!statusCode
														.equals("200")) {
													zerobitmap = true;
													errorhappened = true;

												}
											}
											// Decoding runs only for a 200 response; decodeStream
											// returns null for data it cannot decode, and that
											// case is also counted as a failure.
											if (!zerobitmap) {
												bitmap = BitmapFactory
														.decodeStream(is);
												is.close();

											}

											if (bitmap == null) {
												System.out
														.println("error3 on :"
																+ bn);
												errorhappened = true;
												zerobitmap = true;
												stream.close();

											}
										}

										dest = bitmap;

										// For asset logos the HTTP result is ignored and the
										// bitmap comes from getCachedBitmap, keyed by the applogos
										// name and the stripped path.
										if (fromAssets) {
											String channellogoname2 = "applogos/"
													+ channellogoname;

											dest = MyAV.getCachedBitmap(
													channellogoname2,
													bn);
											if (dest == null) {
												zerobitmap = true;
											}

										}
										if (!zerobitmap) {
											int h2 = dest.getHeight();
											int w2 = dest.getWidth();

											double h3 = h2;
											double w3 = w2;
											double rawtest = w3 / h3;

											// With DENSITY_NONE the pixel size is used as is when
											// the bitmap is drawn on the canvas.
											dest.setDensity(Bitmap.DENSITY_NONE);

											// pad logos of another aspect
											// ratio with their background
											// colour
											if ((isURL || fromAssets)
													&& raw != rawtest) {
												// Narrower logo: scaled to box height and centred
												// horizontally; a 100x100 logo in a 172x129 box
												// becomes 129x129, diff 43, so it is drawn at x =
												// 21.
												if (rawtest < raw) {
													dest = Bitmap
															.createScaledBitmap(
																	dest,
																	(int) (h * rawtest),
																	boxheight,
																	true);
													int diff = boxwidth
															- (int) (h * rawtest);
													int diffw = diff / 2;

													Bitmap result = Bitmap
															.createBitmap(
																	boxwidth,
																	boxheight,
																	dest.getConfig());
													Canvas canvas = new Canvas(
															result);
													// The fill colour is sampled at x = 15 and a quarter
													// of the height, which needs the scaled logo to be
													// at least 16 pixels wide.
													int color = dest
															.getPixel(
																	15,
																	dest.getHeight() / 4);
													canvas.drawColor(color);
													canvas.drawBitmap(
															dest,
															diffw, 0,
															null);

													// result is already boxwidth by boxheight, so this
													// scale leaves the size unchanged.
													newbm = Bitmap
															.createScaledBitmap(
																	result,
																	boxwidth,
																	boxheight,
																	true);

												} else {

													// Wider logo: scaled to box width and centred
													// vertically; a 200x50 logo gives (int) (172 * 0.25)
													// = 43 rows, diff 86, so it is drawn at y = 43.
													int finalratio = (int) (w * (h3 / w3));
													dest = Bitmap
															.createScaledBitmap(
																	dest,
																	boxwidth,
																	finalratio,
																	true);
													int diff = boxheight
															- finalratio;
													int diffh = diff / 2;

													Bitmap result = Bitmap
															.createBitmap(
																	boxwidth,
																	boxheight,
																	dest.getConfig());
													Canvas canvas = new Canvas(
															result);
													int color = dest
															.getPixel(
																	15,
																	dest.getHeight() / 4);
													canvas.drawColor(color);
													canvas.drawBitmap(
															dest, 0,
															diffh,
															null);
													newbm = Bitmap
															.createScaledBitmap(
																	result,
																	boxwidth,
																	boxheight,
																	true);
												}
											} else {

												newbm = Bitmap
														.createScaledBitmap(
																dest,
																boxwidth,
																boxheight,
																true);

											}
											dest = newbm;

											// PNG is lossless, so the quality value 100 has no
											// effect on the output.
											dest.compress(
													Bitmap.CompressFormat.PNG,
													100, stream);
											errorhappened = false;

											if (!zerobitmap) {
												// Only a row whose bitmap was saved is marked
												// scaled, and it leaves the query results of any
												// later run.
												myData.getWritableDatabase()
														.execSQL(
																"UPDATE channels SET scaled = '1'"
																		+ updatedquery
																		+ " WHERE _id="
																		+ w1);

											}
										} else {
											// An empty download or a missing cached bitmap leaves
											// the row unscaled, so a later run tries it again.
											errorhappened = true;
										}
										} finally {
											stream.close();
										}

									}

								}

								chid++;

							}

							// logos that are still unscaled count as an error
							ch.close();
							// A fresh helper and the same query count the rows still unscaled; any
							// left over make the run count as failed.
							myData.close();
							myData = new IrDatabaseHelper(getBaseContext(),
									"user_channels", null, 1);
							db = myData.getReadableDatabase();
							ch = db.rawQuery(q, null);
							if (ch.getCount() > 0) {
								errorhappened = true;
							}
							ch.close();
							myData.close();

						}

						// Closing again here and in the finally block covers the path that skips
						// the loop because the query returned no rows.
						ch.close();
						myData.close();
					} catch (Exception e) {
						e.printStackTrace();
						errorhappened = true;
					} finally {
						if (ch != null) {
							ch.close();
						}
						if (myData != null) {
							myData.close();
						}
					}

					// The final notification is shown with the same id whether or not errors
					// occurred, at minimum priority.
					notification = new Notification.Builder(
							ResizeChanService.this).setContentTitle("Finished ")
							.setContentText(
									"Downloaded channel Logos for "
											+ MyAV.countryCode + " 100%")
							.setSmallIcon(R.drawable.myav_logo_noti)
							.setProgress(100, 100, false)
							.setPriority(Notification.PRIORITY_MIN)
							.setAutoCancel(true).setOngoing(false).build();
					startForeground(1338, notification);

					System.out.println("chid=errorhappened" + errorhappened);
					// Only a run with no error resets the preference to 0, so a value of 1 after a
					// run means some logos still need processing.
					if (!errorhappened) {
						System.out.println("chid=SETTING PREFR");

						MyAV.channelLogosResized = 0;
						SharedPreferences settings1 = getSharedPreferences(
								"UserInfo", 0);
						SharedPreferences.Editor edit11 = settings1.edit();
						edit11.putInt("RESIZECHANLOGOS", MyAV.channelLogosResized);
						edit11.commit();
					}
					MyAV.pendingLayoutIndex = prodnum;
					// searching is cleared last, after the service has stopped, so a new start
					// request can begin another run only after this one has ended.
					stopSelf();
					stopForeground(true);
					AppState.searching = false;
				}
			};

			new Thread(r).start();

		}
		// Printed on every start request, including ones ignored because a run is in progress, and
		// before the worker thread finishes.
		System.out.println("Resize Chan Logos SERVICEENDING");
		return Service.START_NOT_STICKY;
	}

	/**
	 * Returning null means clients cannot bind; the service is used only through
	 * startService-style requests.
	 */
	@Override
	public IBinder onBind(Intent intent) {

		System.out.println("bobo");
		return null;
	}

	@Override
	public void onDestroy() {
		// Removes the foreground notification whenever the service is destroyed, also when the
		// system destroys it before the worker thread finishes.
		stopSelf();
		stopForeground(true);
		System.out.println("Resize Chan Logos onDestroySERVICE");

	}

}
