/*
 * Confirms on a background thread that a device at a given host is reachable, registers it in the
 * shared MyAV device lists, then rewrites the saved product list and reloads the current profile.
 * It first polls the MyAV discovery lists for an entry at the host whose model is not a timeout.
 * Failing that, it pings and reads the host's MAC address, and as a last resort opens a TCP socket
 * on the first port parsed from the port text. Progress goes through appendStatus, which hops to
 * the UI thread and grows one shared log string.
 */
package com.ixveren.myav.devicesetup;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.ixveren.myav.DeviceDiscovery.PingProbe;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.crypto.ProductsFoundStore;
import com.ixveren.myav.settings.ProfileSwitcher;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collections;

public class DeviceConnector {
	/**
	 * Looked up again on every appendStatus call; log keeps every message appended through this
	 * instance, newest last.
	 */
	public TextView statusView;
	public String log = "";

	/**
	 * Returns at once; all work runs on a new thread, so the MyAV lists are not yet updated when
	 * this method returns.
	 */
	public void connect(final Activity activity, final Context context,
							final String controlUrl, final String modelName, final String host,
							final String xmlUrl, final String portSpec, final String deviceModel) {

		new Thread() {
			public void run() {
				String macAddress = null;
				String port = portSpec;
				appendStatus(activity, "\nAttempting to connect... Please wait");
				String uuid = null;
				// The uPnP check runs only when xmlUrl is longer than five characters; otherwise
				// uuid stays null and the ping path runs straight away.
				if (xmlUrl != null && xmlUrl.length() > 5) {

					appendStatus(activity, "Checking for live uPnP info at "
							+ host + xmlUrl);

					System.out.println("xmlurl=" + xmlUrl);

					// Polls up to six times, two seconds apart (about 12 s worst case), giving
					// discovery time to fill MyAV.deviceHosts.
					for (int i = 0; i < 6; i++) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						int index;
						final String searchIP = host;
						index = MyAV.deviceHosts.indexOf(searchIP);// search for the host in the list

						if (index >= 0) {
							// Scans from the first to the last entry at this host and takes the
							// first whose model is non-null and lacks TIMEOUT, e.g. hosts [A,B,A]
							// with models [TIMEOUT,x,m] skips 0, skips 1 and picks deviceNames[2];
							// this break leaves only the inner scan, so the remaining polling
							// passes still run.
							if (Collections.frequency(MyAV.deviceHosts, searchIP) > 1) {// If there are 2+ devices on the IP

								int last = MyAV.deviceHosts.lastIndexOf(searchIP);
								for (int o = index; o < last + 1; o++) {
									if (searchIP.equals(MyAV.deviceHosts.get(o))) {

										String model = MyAV.modelNames.get(o);
										if (model != null
												&& model.contains("TIMEOUT") == false) {
											uuid = MyAV.deviceNames.get(o);
											break;
										}
									}
								}
							} else { // If there is only one device found
								int number = MyAV.deviceHosts.indexOf(searchIP);
								String model = MyAV.modelNames.get(number);
								if (model != null && model.contains("TIMEOUT") == false) {
									uuid = MyAV.deviceNames.get(number);
									break;
								}
							}
						}
					}

				}
				// No usable discovery entry, so liveness is proved by finding a MAC address for
				// the host.
				if (uuid == null) {
					appendStatus(activity, "Pinging " + host);
					String s = null;
					// The first ping's result is only reported; a second ping follows one second
					// later, right before the MAC lookup.
					PingProbe midproc = new PingProbe();
					s = midproc.pingHost(host, s);
					appendStatus(activity, "Ping=== Result =" + s);

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					s = null;

					midproc = new PingProbe();
					s = midproc.pingHost(host, s);
					macAddress = MyAV.getMacAddress2(host);

					// A null or all-zero MAC counts as unknown; a 500 ms isReachable attempt is
					// made before reading the MAC again, and its exceptions are only printed.
					if ((macAddress == null) || ((macAddress != null)
							&& (macAddress.equals("00:00:00:00:00:00")))) {
						try {
							InetAddress i1 = InetAddress.getByName(host);
							i1.isReachable(500);
						} catch (UnknownHostException e1) {

							e1.printStackTrace();
						} catch (IOException e1) {

							e1.printStackTrace();
						}
					}

					macAddress = MyAV.getMacAddress2(host);

					appendStatus(activity, "PING==Mac Result =" + macAddress);

					if ((macAddress == null)
							|| ((macAddress != null) && (macAddress
							.equals("00:00:00:00:00:00")))) {

						appendStatus(activity,
								"Mac address could not be found, attempting to open socket instead");

						// Reduces the port text to one number: keep the text before the first
						// comma, then before the first "---", then, if it starts with ':' or '>',
						// the lookbehind pattern selects what follows up to the next '/', e.g.
						// ":8080/ctl,9000" gives ":8080/ctl" and then "8080".
						if (port != null) {
							if (port.contains(",")) {
								port = port.split(",")[0];
							}
							if (port.contains("---")) {
								port = port.split("---")[0];
							}
							if (port.startsWith(":") || port.startsWith(">")) {
								port = MyAV.findMatch(
										"(((?<=:|>))(.*?(?=\\/)))", port);
							}

							if (port != null) {

								try {

									// A successful connect shows the host is alive, so the socket
									// is closed at once and the MAC read again; a bad port number
									// or failed connect is printed and leaves macAddress
									// unchanged.
									Socket holder = new Socket(host,
											Integer.parseInt(port));

									if (holder != null) {

										holder.close();

										macAddress = MyAV.getMacAddress2(host);
									}
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

								} catch (Exception e) {

									e.printStackTrace();
								}
								appendStatus(activity, "Mac Result =" + macAddress);
							}
						}

					}

					if ((macAddress != null)
							&& (macAddress.equals("00:00:00:00:00:00") == false)) {
						uuid = macAddress;

						appendStatus(activity, "Success! Adding to MyAV...");

						// If this MAC is already in deviceUuids, indexOf returns the earlier
						// position and that row is overwritten; the set calls need every parallel
						// list to already hold at least numb+1 entries.
						MyAV.deviceUuids.add(uuid);
						int numb = MyAV.deviceUuids.indexOf(uuid);
						MyAV.deviceNames.set(numb, uuid);
						MyAV.deviceHosts.set(numb, host);
						MyAV.modelNames.set(numb, modelName);
						MyAV.deviceControlUrls.set(numb, controlUrl);
						MyAV.deviceModels.set(numb, deviceModel);
						MyAV.xmlUrls.set(numb, xmlUrl);

						MyAV.isFixedFlags.set(numb, "YMANIP");

						new ProductsFoundStore().rewriteProductsFound(activity,
								context);

						MyAV.menuDepth = 0;
						new ProfileSwitcher().switchProfile(activity, context,
								MyAV.currentProfile);

					} else {
						appendStatus(activity,
								"Sorry, cannot connect to this IP address it appears to be dead.");
					}
				} else {
					// Found in the discovery lists: the description added it, it is kept as added here.
					appendStatus(activity, "Success! Adding to MyAV...");
					// indexOf(host) flags the first entry at this host, which in the
					// several-devices case may not be the entry whose name was taken as uuid.
					MyAV.isFixedFlags.set(MyAV.deviceHosts.indexOf(host), "YMANIP");
					new ProductsFoundStore().rewriteProductsFound(activity, context);
					MyAV.menuDepth = 0;
					new ProfileSwitcher().switchProfile(activity, context, MyAV.currentProfile);
				}

			}
		}.start();

	}

	/**
	 * If view 60009 is not on screen, the message is dropped and not added to log either.
	 */
	public void appendStatus(final Activity activity, final String text) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				statusView = (TextView) activity.findViewById(60009);
				if (statusView != null) {
					log = log + "\n" + text;
					statusView.setText(log);
				}
			}
		});
	}
}
