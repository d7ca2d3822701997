/*
 * Searches the local network for several kinds of controllable devices at once, each over its own
 * UDP protocol, and records each new find in the parallel static lists on MyAV, keyed by
 * deviceUuids. startDiscovery starts one outer thread, which opens the needed sockets and starts a
 * listener thread and, for most protocols, a sender thread that broadcasts a probe on a fixed
 * period. A sender and listener pair share one socket, so closing it from either side ends both
 * loops. Found devices are either written straight into a new row and saved through
 * ProductsFoundStore, or handed to ModelPatternLookup and ShoutoutDiscovery by model name. The
 * threads wait for MyAV.appState to leave 1, and most then pause or stop on its other values and
 * give up after 32 s.
 */
package com.ixveren.myav.DeviceDiscovery;

import android.app.Activity;
import android.content.Context;

import cn.com.broadlink.blnetwork.BLNetwork;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.crypto.ModelPatternLookup;
import com.ixveren.myav.crypto.ProductsFoundStore;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.Date;
import java.util.Locale;

/**
 * Holds only the sockets and the multicast address that its worker threads share; all device data
 * goes into static fields of MyAV and AppState.
 */
public class DeviceDiscoverer {
	/**
	 * Written by both the beacon listener on port 9131 (from MyAV.beaconAddress) and the multicast
	 * listener on port 8082 (from MyAV.ssdpAddress), so it holds whichever value was assigned
	 * last.
	 */
	public InetAddress multicastAddress;
	/**
	 * Bound to port 30303 on the outer thread and shared by a listener and a broadcast sender;
	 * either one can close it and set it to null after 22 s, which ends the other's loop too.
	 */
	public DatagramSocket keeneSocket;
	/**
	 * Bound to port 44761 and shared the same way: the sender broadcasts from it, the listener
	 * reads replies on it, and each can close it after 32 s.
	 */
	public DatagramSocket lgSocket;

	/**
	 * Returns at once because all the work runs on a new thread. A protocol is searched when its
	 * tag is already in deviceControlUrls or when manualSearch is set. Some protocols also search
	 * on firstInAll, and one on broadlinkSearch. In every loop below, appState 1 holds the
	 * start, 0 runs the search, 10 ends it, and any other value pauses it in one second steps.
	 */
	public void startDiscovery(final Activity activity, final Context context, final Boolean manualSearch, final Boolean broadlinkSearch) {
		// All protocol set-up happens on this one thread, so the method returns before any socket
		// is opened; the checks run in a fixed order, and each protocol starts its own threads and
		// moves on, except for the two direct calls further down.
		new Thread(new Runnable() {
			public void run() {
				System.out.println("runlisteners===firstinall==" + MyAV.firstInAll + " manualsearch==" + String.valueOf(manualSearch) + " gc=" + MyAV.deviceControlUrls.indexOf("GLOBALCACHE"));
				// The tag test uses indexOf on deviceControlUrls, so a single saved device with
				// this tag is enough for every later call to search again.
				if (MyAV.deviceControlUrls.indexOf("GLOBALCACHE") > -1 || manualSearch) {
					System.out.println("runlisteners===GLOBALCACHE==");
					// No probe is sent for this protocol; this thread only listens on port 9131
					// for beacons.
					new Thread(new Runnable() {
						public void run() {
							// wait until discovery is allowed to start
							while (MyAV.appState == 1) {
								try {
									Thread.sleep(150);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
							try {
								// Port 9131 is bound directly; if that fails, the outer catch
								// closes and clears whatever socket MyAV.multicastSocket still
								// holds, and the thread ends.
								MyAV.multicastSocket = new MulticastSocket(9131);
								multicastAddress = InetAddress.getByName(MyAV.beaconAddress);
								try {
									MyAV.multicastSocket.joinGroup(multicastAddress);
								} catch (IOException e) {
									// as the UPnP and mDNS listeners: the port still hears beacons
									// sent to it (runs and tests set 127.0.0.1, no group)
									e.printStackTrace();
								}
								long receiveGBStart = new Date().getTime();
								// Unlike the other loops, this one ignores appState 10. It
								// ends on pinStatus 1, on the socket being cleared, or on the 32 s
								// limit below. That limit also counts the time spent paused.
								while (AppState.pinStatus != 1 && MyAV.multicastSocket != null) {
									if (MyAV.appState != 0) {
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
									} else {
										String uuid;
										String modName;
										String ip;
										String mac;
										byte[] buf = new byte[512];
										// The address and port given here are only defaults; a
										// successful receive replaces them with the sender's,
										// which is where ip is taken from. After a failed receive
										// they remain, but the empty buffer then matches nothing.
										DatagramPacket recv = new DatagramPacket(buf, buf.length, multicastAddress, 64767);
										try {
											System.out.println("waiting for gbcache");
											if (MyAV.multicastSocket != null) {
												System.out.println("socket responded");
												// The timeout is what is left of the 32 s window,
												// never below 1 ms because a timeout of 0 would mean
												// wait forever: 20 s in, it is 12000 ms; past 32 s,
												// max(1, negative) gives 1.
												MyAV.multicastSocket.setSoTimeout((int) Math.max(1, 32000 - (new Date().getTime() - receiveGBStart)));
												MyAV.multicastSocket.receive(recv);
											}
										} catch (IOException e) {
											// a failed receive leaves the buffer empty
										}
										// Received addresses print as "/a.b.c.d", so dropping the
										// slash leaves the bare address "a.b.c.d" used for the
										// ping, the MAC lookup and the stored host.
										ip = ("" + recv.getAddress()).replace("/", "");
										// The whole 512-byte buffer becomes the string, trailing
										// zero bytes included; the patterns stop at ">" so that
										// padding is not part of a match.
										String output = new String(buf) + "\r\n";
										if (output != null && output.contains("GlobalCache_")) {
											// The lookbehind takes the text after the UUID= prefix
											// that was just checked, up to the next ">", and that
											// text is the row key in deviceUuids.
											uuid = MyAV.findMatch("(?<=UUID=GlobalCache_)(.*?(?=>))", output);
											AppState.discovering = true;
											int foundRow = MyAV.deviceUuids.indexOf(uuid);

											// A new uuid is appended to deviceUuids, and its index
											// is then used with set on the other MyAV lists, so
											// those lists are kept in step by index and must
											// already reach that row; a known uuid only gets a
											// missing host filled in.
											if (foundRow < 0) {
												MyAV.deviceUuids.add(uuid);
												foundRow = MyAV.deviceUuids.indexOf(uuid);
												// Without a Model= field the uuid stays in
												// deviceUuids but its row is never filled, and
												// because it is no longer new, a later beacon from
												// it reaches only the host branch.
												modName = MyAV.findMatch("(?<=Model=)(.*?(?=>))", output);
												if (modName != null) {
													modName = modName.toUpperCase(Locale.US);
													InetAddress in = InetAddress.getByName(ip);
													boolean reachable = in.isReachable(90);
													try {
														Thread.sleep(150);
													} catch (InterruptedException e1) {
														e1.printStackTrace();
													}
													mac = MyAV.getMacAddress2(ip);
													MyAV.deviceNames.set(foundRow, mac);
													System.out.println("uuid=" + uuid + " modname=" + modName + " ip=" + ip + " mac=" + mac);
													if (modName != null) {
														modName = modName.replace("-", "");
													}
													// Three dash-free model strings keep flag 3 and any
													// other model gets 1, stored in powerOnDevices as
													// "GBH!" plus the digit; since dashes are removed
													// after upper-casing, a model reported with dashes
													// is compared in its dash-free form.
													int statusFlag = 3;
													if (!modName.equals("ITACHIP2IR") && !modName.equals("ITACHWF2IR") && !modName.equals("ITACHIP2IRP")) {
														statusFlag = 1;
													}
													MyAV.powerOnDevices.set(foundRow, "GBH!" + statusFlag);
													MyAV.deviceHosts.set(foundRow, ip);
													MyAV.deviceNames.set(foundRow, mac);
													MyAV.modelNames.set(foundRow, modName);
													MyAV.deviceControlUrls.set(foundRow, "GLOBALCACHE");
													// As with the other bridge types further down, the
													// row is marked "^IRB"; the list is then saved
													// through ProductsFoundStore and irFound is set to
													// 2.
													MyAV.deviceModels.set(foundRow, "^IRB");
													new ProductsFoundStore().rewriteProductsFound(activity, context);
													MyAV.irFound = 2;
												}

											} else {
												// For a known uuid only a null host is filled in; an
												// existing host is left as it was, even when the
												// beacon came from another address.
												if (MyAV.deviceHosts.get(foundRow) == null) {
													MyAV.irFound = 2;
													MyAV.deviceHosts.set(foundRow, ip);
												}
											}
										}
									}
									// The time check runs on every pass, paused or not, so the
									// socket is closed at the first pass after 32 s; clearing the
									// static field also makes the loop condition fail, and a later
									// call opens a fresh socket.
									long elapsedGetGbcacheTime = new Date().getTime();
									if (elapsedGetGbcacheTime - receiveGBStart > 32000 && MyAV.multicastSocket != null) {
										MyAV.multicastSocket.close();
										MyAV.multicastSocket = null;
										break;
									}
									// A 250 ms pause follows each pass, so at most about four
									// beacons per second are handled.
									try {
										Thread.sleep(250);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}

								}

							} catch (IOException e) {
								// Any IOException outside the inner receive, such as from the name
								// lookup or the ping for a new device, ends this thread and
								// releases the shared socket.
								e.printStackTrace();
								if (MyAV.multicastSocket != null) {
									MyAV.multicastSocket.close();
									MyAV.multicastSocket = null;
								}
							}
						}
					}).start();
				}

				// The loader for this tag runs on the outer thread itself, so every search after
				// it starts only once loginAndLoadDevices returns.
				if (MyAV.deviceControlUrls.indexOf("COMCAST") > -1) {

					ComcastDeviceLoader cdl = new ComcastDeviceLoader();
					cdl.loginAndLoadDevices(activity, context, "", true, true);
				}

				if (MyAV.deviceControlUrls.indexOf("LG") > -1 || manualSearch) {
					String[] octet = MyAV.localIp.split("\\.");

					try {
						// Bound before the two threads start so that both use the same socket; if
						// the bind fails, lgSocket keeps whatever it held before, and a null or
						// closed socket makes both loops exit at once.
						lgSocket = new DatagramSocket(44761);
					} catch (SocketException e) {
						e.printStackTrace();
					}
					new Thread(new Runnable() {
						public void run() {
							while (MyAV.appState == 1) {
								try {
									Thread.sleep(150);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
							try {
								long lgreceiveStart = new Date().getTime();

								// receive has no timeout here, so this loop's own 32 s check only
								// runs after a packet arrives; when the sender thread closes
								// lgSocket, the blocked receive fails with a SocketException,
								// which ends this thread through the catch.
								while (lgSocket != null && !lgSocket.isClosed() && MyAV.appState != 10) {
									if (MyAV.appState != 0) {
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
									} else {
										byte[] buf = new byte[1024];
										DatagramPacket recv = new DatagramPacket(buf, buf.length);
										lgSocket.receive(recv);
										String output = new String(buf);
										String ip = ("" + recv.getAddress()).replace("/", "");
										InetAddress in = InetAddress.getByName(ip);
										boolean reachable = in.isReachable(90);
										try {
											Thread.sleep(100);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
										// Only replies starting with "&s" count; the same fixed
										// model string is passed for all three model arguments of
										// lookupByModels, and ShoutoutDiscovery starts only if the
										// lookup's first entry is set.
										if (output != null && output.startsWith("&s")) {
											ModelPatternLookup mpl = new ModelPatternLookup();
											String[] shoutoutStuff = mpl.lookupByModels(context, ip, "LGBDPDMR", "LGBDPDMR", "LGBDPDMR", null);
											String mac = MyAV.getMacAddress2(ip);
											// A null or all-zero MAC skips the device; a usable
											// MAC is passed twice, as the sixth and ninth
											// arguments.
											if (shoutoutStuff[0] != null && mac != null && !mac.equals("00:00:00:00:00:00")) {
												ShoutoutDiscovery sd = new ShoutoutDiscovery();
												sd.startDiscovery(activity, context, shoutoutStuff[0], shoutoutStuff[2], ip, mac, "LGBDPDMR", null, mac, null, null, null);
											}
										}
										long elapsedlgSendTime = new Date().getTime();
										if (elapsedlgSendTime - lgreceiveStart > 32000 && lgSocket != null) {
											lgSocket.close();
											lgSocket = null;
										}
									}
								}

							} catch (SocketException e) {

								System.err.println("lg broadcast socket exeception" + e);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
					}).start();

					new Thread(new Runnable() {
						@Override
						public void run() {
							while (MyAV.appState == 1) {
								try {
									Thread.sleep(150);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
							try {
								// With firstInAll the first broadcast is held back a further 350
								// ms; the other senders use other delays, so their first probes go
								// out at staggered times.
								if (MyAV.firstInAll == true) {
									try {
										Thread.sleep(350);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								long lgSendStart = new Date().getTime();
								// The 32-byte probe is built once before the loop: eight fixed
								// leading bytes, then 0x01 in every position from 8 to 31.
								byte[] h = new byte[32];
								h[0] = (byte) 0xAA;
								h[1] = (byte) 0x17;
								h[2] = (byte) 0x02;
								h[3] = (byte) 0x00;
								h[4] = (byte) 0x01;
								h[5] = (byte) 0x00;
								h[6] = (byte) 0x00;
								h[7] = (byte) 0x00;
								for (int i = 8; i < 32; i++) {
									h[i] = (byte) 0x01;
								}
								while (lgSocket != null && !lgSocket.isClosed() && MyAV.appState != 10) {
									if (MyAV.appState != 0) {
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
									} else {
										// The target is MyAV.lanBroadcast with MyAV.ipPrefix put
										// in place of its <lansubnet> marker, sent to port 9736.
										InetAddress local = InetAddress.getByName(MyAV.lanBroadcast.replace("<lansubnet>", MyAV.ipPrefix));
										DatagramPacket h2 = new DatagramPacket(h, 32, local, 9736);
										// A local copy is taken because the listener thread may
										// set lgSocket to null at any moment; the null check and
										// the send then use the same reference.
										DatagramSocket lgSendSocket = lgSocket;
										if (lgSendSocket == null) {
											break;
										}
										lgSendSocket.send(h2);
										// With one probe per 10 s and the check after the sleep,
										// sends fall at about 0, 10, 20 and 30 s; the check after
										// the fourth sleep, near 40 s, is the first past 32 s and
										// closes the socket, which also ends the listener.
										Thread.sleep(10000);
										long elapsedlgSendTime = new Date().getTime();
										if (elapsedlgSendTime - lgSendStart > 32000 && lgSocket != null) {
											lgSendSocket.close();
											lgSocket = null;
										}
									}
								}
							} catch (SocketException e) {
								System.err.println(e);
							} catch (IOException e1) {
								e1.printStackTrace();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
						}
					}).start();
				}

				// Unlike most protocols, this one also runs on every first search (firstInAll),
				// and its thread only listens; no probe is sent for it.
				if (MyAV.deviceControlUrls.indexOf("MEO") > -1 || manualSearch || MyAV.firstInAll) {
					new Thread(new Runnable() {
						public void run() {
							while (MyAV.appState == 1) {
								try {
									Thread.sleep(150);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
							try {
								Thread.sleep(450);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}

							MulticastSocket meoSocket = null;
							try {
								// Created unbound so that address reuse and broadcast can be set
								// before it is bound to port 8082.
								meoSocket = new MulticastSocket(null);
								multicastAddress = InetAddress.getByName(MyAV.ssdpAddress);
								meoSocket.joinGroup(multicastAddress);
								InetSocketAddress socketAddress = new InetSocketAddress(8082);
								meoSocket.setReuseAddress(true);
								meoSocket.setBroadcast(true);
								meoSocket.bind(socketAddress);
								long receiveMeoStart = new Date().getTime();
								while (meoSocket != null && !meoSocket.isClosed() && MyAV.appState != 10) {
									if (MyAV.appState == 0) {
										String uuid;
										String mac;
										byte[] buf = new byte[1024];
										DatagramPacket recv = new DatagramPacket(buf, buf.length);
										// Same remaining-time timeout as the port 9131 listener,
										// but here the SocketTimeoutException is not caught inside
										// the loop; as an IOException it ends the thread, and the
										// socket is then closed after the catch.
										meoSocket.setSoTimeout((int) Math.max(1, 32000 - (new Date().getTime() - receiveMeoStart)));
										meoSocket.receive(recv);
										String output = new String(buf);
										String ip = ("" + recv.getAddress()).replace("/", "");
										InetAddress in = InetAddress.getByName(ip);
										boolean reachable = in.isReachable(90);
										try {
											Thread.sleep(150);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
										mac = MyAV.getMacAddress2(ip);
										// Only messages whose x-filter header value starts with
										// the fixed prefix are taken; both patterns read a header
										// value up to its carriage return.
										uuid = MyAV.findMatch("(?<=x-filter: )(.*?(?=\\r))", output);
										if (uuid != null && uuid.startsWith("472db0d5")) {
											String uuidCheck = MyAV.findMatch("(?<=x-device: )(.*?(?=\\r))", output);
											// prefer the device id, fall back to the filter id
											if (uuidCheck != null) {
												uuid = uuidCheck;
											}
											System.out.println("meo=uuid=" + uuid);
											if (uuid != null) {
												// A new id gets a row with fixed model and control
												// tags and is saved; unlike the bridge protocols, it
												// gets no powerOnDevices entry and leaves irFound
												// alone.
												int foundRow = MyAV.deviceUuids.indexOf(uuid);
												if (foundRow < 0) {
													MyAV.deviceUuids.add(uuid);
													foundRow = MyAV.deviceUuids.indexOf(uuid);
													MyAV.deviceNames.set(foundRow, mac);
													MyAV.deviceHosts.set(foundRow, ip);
													MyAV.deviceNames.set(foundRow, mac);
													MyAV.modelNames.set(foundRow, "MEO");
													MyAV.deviceControlUrls.set(foundRow, "MEO");
													MyAV.deviceModels.set(foundRow, "IPTV");
													new ProductsFoundStore().rewriteProductsFound(activity, context);
												} else if (MyAV.deviceHosts.get(foundRow) == null) {

													MyAV.deviceHosts.set(foundRow, ip);

												}
											}

										}

										long elapsedMeoSendTime = new Date().getTime();
										// Checked only after a packet is handled; with no traffic,
										// the receive timeout ends the thread instead.
										if (elapsedMeoSendTime - receiveMeoStart > 32000) {
											break;
										}

									}
								}

							} catch (SocketException e) {
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							// Reached after a break or after either caught exception, so this
							// thread's own socket on port 8082 is closed in each of those cases;
							// no other thread holds it.
							if (meoSocket != null) {
								meoSocket.close();

							}

						}
					}).start();
				}

				// This is the one protocol gated by broadlinkSearch rather than manualSearch, and
				// its thread sends commands through MyAV.blNetwork instead of opening a socket
				// here.
				if (MyAV.deviceControlUrls.indexOf("BROADLINK") > -1 || broadlinkSearch) {
					new Thread(new Runnable() {
						public void run() {
							while (MyAV.appState == 1) {
								try {
									Thread.sleep(180);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
							// The object stored in MyAV.blNetwork is what every command string is
							// passed to; only its replies are examined here.
							MyAV.blNetwork = BLNetwork.a(context);
							String result = "";
							long BLiP_Broadcast_Start = new Date().getTime();
							// retry network_init until the SDK reports it is running or 32s pass
							while (new Date().getTime() - BLiP_Broadcast_Start < 32000) {
								String cmd2 = "{\"api_id\" : 1,\"command\" : \"network_init\",\"license\" : \"YOUR_BROADLINK_LICENSE\",\"type_license\":\"YOUR_BROADLINK_TYPE_LICENSE\"}";

								String result2 = MyAV.blNetwork.a(cmd2);
								System.out.println("BRL=network_init=" + result2);
								try {
									Thread.sleep(300);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (result2 != null && result2.contains("Network is running")) {
									break;
								}
							}
							String cmd3 = "{\"api_id\":11,\"command\":\"probe_list\"}";
							result = MyAV.blNetwork.a(cmd3);

							System.out.println("BRL=probe_list=" + result);
							// Replies of 40 characters or fewer, or null replies, add nothing.
							if (result != null && result.length() > 40) {
								// The text after "list" is cut at each "{", so piece 0 is whatever
								// comes before the first entry and each later piece is one device:
								// ':[{a},{b}]}' splits into three pieces and two devices, and a
								// reply without "list" gives an empty array.
								String[] hostList = result.split("\"list\"");
								hostList = hostList.length > 1 ? hostList[1].split("\\{") : new String[0];
								int numberOfHosts = hostList.length;
								if (numberOfHosts > 1) {
									AppState.discovering = true;
									for (int count = 1; count < numberOfHosts; count++) {
										String devicemac = MyAV.findMatch("(?<=mac\":\")(.*?(?=\"))", hostList[count]);
										String devicetype = MyAV.findMatch("(?<=type\":\")(.*?(?=\"))", hostList[count]);

										// map numeric type codes to model names
										String deviceModel = devicetype;
										int typeMatched = 0;
										// Each known numeric code is replaced inside the type
										// string, so a type containing 10039 becomes RM3MINI; a
										// type matching none of the three keeps its raw value as
										// the model name and triggers a toast, but the device is
										// still added.
										if (deviceModel != null && deviceModel.contains("10002")) {
											deviceModel = deviceModel.replace("10002", "RM2");
											typeMatched = 1;
										}
										if (deviceModel != null && deviceModel.contains("10026")) {
											deviceModel = deviceModel.replace("10026", "RM03");
											typeMatched = 1;
										}
										if (deviceModel != null && deviceModel.contains("10039")) {
											deviceModel = deviceModel.replace("10039", "RM3MINI");
											typeMatched = 1;
										}
										if (deviceModel != null && typeMatched == 0) {
											MyAV.showToast(context, "ERROR Please contact MyAV quoting BROADLINK=" + deviceModel, true);
										}
										String deviceport = MyAV.findMatch("(?<=password\":)(.*?(?=,\"))", hostList[count]);
										String ip = MyAV.findMatch("(?<=key\":\")(.*?(?=\"))", hostList[count]);
										// Entries lacking either the password or the key field are
										// skipped; otherwise the two are joined with four dashes
										// into the stored host, so password 123 and key abc give
										// "123----abc".
										if (deviceport != null && ip != null) {
											String correctIp = deviceport + "----" + ip;
											int foundRow = MyAV.deviceUuids.indexOf(devicemac);
											System.out.println("BRL=ip" + correctIp + " type=" + deviceModel + " mac=" + devicemac);

											// Before the row is written, the device is registered
											// with device_add using the fields read from its entry
											// and then sent an rm2_send with empty data; both
											// replies are only printed or dropped.
											String shutCmd = "{ \"api_id\":12,";
											shutCmd += "\"command\":\"device_add\",\"mac\":\"" + devicemac + "\",\"type\":\"" + devicetype
													+ "\",\n\"name\":\"Smart Plug\",\"lock\":0, \"password\":" + deviceport + ", \"id\":0,\"subdevice\":0, \"key\":\"" + ip + "\"}";
											String result3 = MyAV.blNetwork.a(shutCmd);

											System.out.println("BRL==regreply=" + result3);

											String rm2Cmd = "{\"api_id\":134,\"command\":\"rm2_send\",\"mac\":\"" + devicemac + "\",\"data\":\"\"}";
											result3 = MyAV.blNetwork.a(rm2Cmd);

											if (foundRow < 0) {
												MyAV.deviceUuids.add(devicemac);
												foundRow = MyAV.deviceUuids.indexOf(devicemac);
												MyAV.deviceNames.set(foundRow, devicemac);
												MyAV.powerOnDevices.set(foundRow, "BRL!1");
												MyAV.deviceHosts.set(foundRow, correctIp);
												MyAV.modelNames.set(foundRow, deviceModel);
												MyAV.foundFlags.set(foundRow, devicetype);
												MyAV.deviceControlUrls.set(foundRow, "BROADLINK");
												MyAV.deviceModels.set(foundRow, "^IRB");
												new ProductsFoundStore().rewriteProductsFound(activity, context);
												MyAV.irFound = 2;

											} else {
												// For a known MAC the host, the bridge marker and
												// the type are refreshed on every search, unlike the
												// other protocols, which only fill a missing host.
												MyAV.deviceHosts.set(foundRow, correctIp);
												MyAV.deviceModels.set(foundRow, "^IRB");
												MyAV.irFound = 2;
												MyAV.foundFlags.set(foundRow, devicetype);
											}

										}

									}
								}
							}

						}
					}).start();

				}

				// Port 10000 is bound after reuse and broadcast are set; the socket goes into the
				// static AppState.ssdpSocket, which the listener and the prober share.
				if (MyAV.deviceControlUrls.indexOf("ORVIBO") > -1 || manualSearch) {
					try {
						AppState.ssdpSocket = new DatagramSocket(null);
						InetSocketAddress socketAddress = new InetSocketAddress(10000);
						AppState.ssdpSocket.setReuseAddress(true);
						AppState.ssdpSocket.setBroadcast(true);
						AppState.ssdpSocket.bind(socketAddress);
					} catch (SocketException e) {
						e.printStackTrace();
					}

					new Thread(new Runnable() {
						public void run() {

							while (MyAV.appState == 1) {
								try {
									Thread.sleep(150);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
							try {
								long receiveStart = new Date().getTime();
								boolean isLogin = false;
								while (AppState.ssdpSocket != null && !AppState.ssdpSocket.isClosed()) {
									if (MyAV.appState == 10) {
										break;
									}
									if (MyAV.appState != 0) {
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
									} else {
										byte[] buf = new byte[1024];
										DatagramPacket recv = new DatagramPacket(buf, buf.length);
										// No timeout is set, so this receive blocks until a packet
										// arrives or the socket is closed.
										AppState.ssdpSocket.receive(recv);
										// The buffer is read as hex digits, two per byte, which is
										// what the prefix tests and the substring offsets work on.
										String output = MyAV.bytesToHex(buf);
										String ip = ("" + recv.getAddress()).replace("/", "");
										InetAddress in = InetAddress.getByName(ip);
										boolean reachable = in.isReachable(90);
										try {
											Thread.sleep(100);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
										String udi = "";
										String mac = "";
										// Written as hex digits, the excluded prefix equals the
										// six bytes the prober thread broadcasts, so that probe
										// heard back on the shared port is skipped; other packets
										// with the same leading digits and 7161 somewhere in them
										// are parsed.
										if (output != null && output.startsWith("6864") && output.contains("7161") && !output.startsWith("686400067161")) {
											// Offsets count digits, two per byte: 8 to 12 is bytes
											// 4 to 5, 14 to 26 is bytes 7 to 12 (kept as mac), and
											// 38 to 50 is bytes 19 to 24 (kept as uuid and the row
											// key); the buffer is always 1024 bytes, so the
											// substrings fit even for short packets.
											udi = output.substring(8, 12);
											String uuid = output.substring(38, 50);
											mac = output.substring(14, 26);
											// the login packets are only sent once per search
											if (!isLogin) {
												String out = "686400166862";
												out += mac;
												out += "202020202020";
												String mid = "842bec0b01000000000000";
												out += mid;
												String hexData = "68640046636caccf2351bd7c202020202020383838383838202020202020636f6d2e6f727669626f2e6972686f73742020202020202020202020202020202020202020202020";
												out = hexData;
												// decode the hex string, two characters per byte
												int byteCount = out.length() / 2;
												byte[] musicBuf = new byte[byteCount];
												int end = 2;
												int start = 0;
												for (int count = 0; count < byteCount; count++) {
													musicBuf[count] = (byte) Integer.parseInt(out.substring(start, end), 16);
													start += 2;
													end += 2;
												}
												// The decoded bytes are sent once to a fixed server
												// host from MyAV and once to the sender's address,
												// both on port 10000, and after 150 ms a login
												// request goes to the sender.
												InetAddress musicIP = InetAddress.getByName(MyAV.orviboServer);
												final DatagramPacket musicCommand = new DatagramPacket(musicBuf, musicBuf.length, musicIP, 10000);
												AppState.ssdpSocket.send(musicCommand);
												musicIP = InetAddress.getByName(ip);
												final DatagramPacket musicCommand2 = new DatagramPacket(musicBuf, musicBuf.length, musicIP, 10000);
												AppState.ssdpSocket.send(musicCommand2);
												// The login request is the fixed prefix, the
												// 12-digit mac, a 12-digit filler, the uuid and the
												// same filler again, turned back into bytes by
												// hexToBytes.
												String loginRequestStr = "6864001e636c";
												loginRequestStr += mac;
												loginRequestStr += "202020202020";
												loginRequestStr += uuid;
												loginRequestStr += "202020202020";
												byte[] loginRequestBytes = MyAV.hexToBytes(loginRequestStr);
												try {
													Thread.sleep(150);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												final DatagramPacket loginRequest = new DatagramPacket(loginRequestBytes, loginRequestBytes.length, musicIP, 10000);
												AppState.ssdpSocket.send(loginRequest);
												// isLogin is set only after all three sends succeed;
												// if one of them throws, the IOException ends this
												// thread before it is set.
												isLogin = true;
											}
											AppState.discovering = true;
											int foundRow = MyAV.deviceUuids.indexOf(uuid);

											if (foundRow < 0) {

												MyAV.deviceUuids.add(uuid);
												foundRow = MyAV.deviceUuids.indexOf(uuid);
												// format the hex mac as colon separated pairs
												String colonMac = "";
												// Pairs of hex digits are joined with colons, with
												// none after the last pair, so 0a0b0c0d0e0f becomes
												// 0a:0b:0c:0d:0e:0f.
												int sub = 0;
												int sub2 = 2;
												for (int count = 0; count < mac.length() / 2; count++) {
													colonMac += mac.substring(sub, sub2);
													if (count < mac.length() / 2 - 1) {
														colonMac += ":";
													}
													sub += 2;
													sub2 += 2;
												}
												MyAV.deviceNames.set(foundRow, colonMac);
												MyAV.powerOnDevices.set(foundRow, "ORV!1");
												MyAV.deviceHosts.set(foundRow, ip);
												MyAV.deviceNames.set(foundRow, colonMac);
												MyAV.modelNames.set(foundRow, "ALLONE");
												MyAV.deviceControlUrls.set(foundRow, "ORVIBO");
												MyAV.deviceModels.set(foundRow, "^IRB");
												new ProductsFoundStore().rewriteProductsFound(activity, context);
												MyAV.irFound = 2;

											} else if (MyAV.deviceHosts.get(foundRow) == null) {

												MyAV.irFound = 2;
												MyAV.deviceHosts.set(foundRow, ip);

											}

										}
										// Checked only after a packet; the loop breaks without
										// closing the socket, leaving AppState.ssdpSocket to the
										// prober.
										long elapsedReceiveTime = new Date().getTime();
										if (elapsedReceiveTime - receiveStart > 32000 && AppState.ssdpSocket != null) {
											break;
										}
									}

								}

							} catch (SocketException e) {
								System.err.println("orvibo== broadcast socket exeception" + e);
							} catch (IOException e1) {
								System.err.println("orvibo== broadcast socket exeception" + e1);
								e1.printStackTrace();
							}
						}
					}).start();

					new Thread(new Runnable() {
						public void run() {
							while (MyAV.appState == 1) {
								try {
									Thread.sleep(150);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
							try {
								// With firstInAll the first probe waits 650 ms plus the 250 ms
								// that follows, 900 ms in all; otherwise it waits only 250 ms.
								if (MyAV.firstInAll == true) {
									try {
										Thread.sleep(650);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

								}
								try {
									Thread.sleep(250);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								long orvibodiscoverystart = new Date().getTime();
								System.out.println("orvibo==Searching for orvibo StringsAndThings.orvibodgram=" + AppState.ssdpSocket);
								byte[] data = new byte[] { 0x68, 0x64, 0x00, 0x06, 0x71, 0x61 };
								while (AppState.ssdpSocket != null && !AppState.ssdpSocket.isClosed() && MyAV.appState != 10) {
									if (MyAV.appState != 0) {
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
									} else {
										System.out.println("ORVIBO===sending=1 ORVIBO SHOUTOUT=" + MyAV.ipPrefix);
										InetAddress local2 = InetAddress.getByName(MyAV.lanBroadcast.replace("<lansubnet>", MyAV.ipPrefix));

										// Probes go every 2 s to the subnet broadcast address on
										// port 10000, the same port the listener is bound to, so
										// the listener can hear this probe as well.
										DatagramPacket dp = new DatagramPacket(data, 6, local2, 10000);
										AppState.ssdpSocket.send(dp);
										Thread.sleep(2000);
										long elapsedSendTime = new Date().getTime();
										// The window here is 12 s, not 32: with a 2 s pause after
										// each send, about six or seven probes go out before the
										// first check past 12000 ms.
										if (elapsedSendTime - orvibodiscoverystart > 12000 && AppState.ssdpSocket != null) {
											// keep the socket open when an Orvibo device is already known
											if (MyAV.deviceControlUrls.indexOf("ORVIBO") < 0) {
												AppState.ssdpSocket.close();
												AppState.ssdpSocket = null;
											}
											break;
										}
									}
								}

							} catch (SocketException e) {
								System.err.println(e);
							} catch (IOException e1) {
								e1.printStackTrace();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
						}
					}).start();
				}

				if (MyAV.deviceControlUrls.indexOf("KEENE") > -1 || manualSearch) {
					try {
						// Port 30303 is both bound here and the destination of the broadcast
						// probe.
						keeneSocket = new DatagramSocket(30303);
					} catch (SocketException e) {
						e.printStackTrace();
					}
					new Thread(new Runnable() {
						public void run() {
							while (MyAV.appState == 1) {
								try {
									Thread.sleep(150);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
							try {
								// With manualSearch the listener starts 700 ms after appState
								// leaves 1 and the sender 950 ms after, so the listener has the
								// shorter delay.
								if (manualSearch) {
									try {
										Thread.sleep(700);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
								}
								long receiveKeeneStart = new Date().getTime();
								while (keeneSocket != null && !keeneSocket.isClosed() && MyAV.appState != 10) {
									if (MyAV.appState != 0) {
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
									} else {
										byte[] buf = new byte[1024];
										DatagramPacket recv = new DatagramPacket(buf, buf.length);
										keeneSocket.receive(recv);
										String output = new String(buf);
										String ip = ("" + recv.getAddress()).replace("/", "");
										InetAddress in = InetAddress.getByName(ip);
										boolean reachable = in.isReachable(90);
										// Lines are split on CRLF; a reply needs the "=
										// standAlone" line and more than two lines, and its third
										// line is used both as the row key and as the device name.
										String[] udpSplit = output != null ? output.split("\r\n") : new String[0];
										if (output != null && output.contains("= standAlone\r\n") && udpSplit.length > 2) {

											String uuid = udpSplit[2];
											int foundRow = MyAV.deviceUuids.indexOf(uuid);
											System.out.println("Shoutout uuid==" + uuid + " foundRow-==" + foundRow + " port====" + (udpSplit.length > 3 ? udpSplit[3] : ""));
											if (foundRow < 0) {

												MyAV.deviceUuids.add(uuid);
												foundRow = MyAV.deviceUuids.indexOf(uuid);
												MyAV.deviceNames.set(foundRow, uuid);
												MyAV.powerOnDevices.set(foundRow, "KIR!1");
												MyAV.deviceHosts.set(foundRow, ip);
												MyAV.modelNames.set(foundRow, "KIRA");
												MyAV.deviceControlUrls.set(foundRow, "KEENE");
												MyAV.deviceModels.set(foundRow, "^IRB");
												new ProductsFoundStore().rewriteProductsFound(activity, context);
												MyAV.irFound = 2;

											} else if (MyAV.deviceHosts.get(foundRow) == null) {

												MyAV.irFound = 2;
												MyAV.deviceHosts.set(foundRow, ip);

											}

											Boolean found = false;

										}
										long elapsedShoutoutTime = new Date().getTime();
										// The limit here is 22 s, matching the sender; as in the
										// other listeners, this check only follows a packet, and
										// the 10 ms sleep adds a pause to each pass.
										if (elapsedShoutoutTime - receiveKeeneStart > 22000 && keeneSocket != null) {
											keeneSocket.close();
											keeneSocket = null;
										}
									}
									try {
										Thread.sleep(10);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
								}
							} catch (SocketException e) {
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
					}).start();

					new Thread(new Runnable() {
						public void run() {
							Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
							while (MyAV.appState == 1) {
								try {
									Thread.sleep(190);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
							try {
								if (manualSearch) {
									try {
										Thread.sleep(950);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
								}
								long sendKeeneStart = new Date().getTime();
								while (keeneSocket != null && !keeneSocket.isClosed() && MyAV.appState != 10) {
									if (MyAV.appState != 0) {
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
									} else {
										// Goes to MyAV.broadcastAddress, not to the subnet address
										// built from lanBroadcast that two of the other senders
										// use.
										InetAddress broadcastByte = InetAddress.getByName(MyAV.broadcastAddress);
										String bytes = "disD";
										byte[] rBytes = bytes.getBytes();
										final DatagramPacket shutPacket = new DatagramPacket(rBytes, rBytes.length, broadcastByte, 30303);
										// Copied locally for the same reason as in the port 44761
										// sender: the listener may clear keeneSocket between the
										// check and the send.
										DatagramSocket keeneSendSocket = keeneSocket;
										if (keeneSendSocket == null) {
											break;
										}
										keeneSendSocket.send(shutPacket);
										// With a 9 s pause the checks fall near 9, 18 and 27 s, so
										// three probes go out, and the third check, the first past
										// 22 s, closes the socket.
										Thread.sleep(9000);
										long elapsedShoutoutTime = new Date().getTime();
										if (elapsedShoutoutTime - sendKeeneStart > 22000 && keeneSocket != null) {
											keeneSendSocket.close();
											keeneSocket = null;
										}
									}
								}
							} catch (SocketException e) {
								System.err.println(e);
							} catch (IOException e1) {
								e1.printStackTrace();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();

				}

				// Also runs on every first search; both threads use the static MyAV.udpSocket
				// bound to port 39999.
				if (MyAV.deviceControlUrls.indexOf("ONKYO") > -1 || manualSearch || MyAV.firstInAll) {
					try {
						MyAV.udpSocket = new DatagramSocket(39999);
					} catch (SocketException e) {
						e.printStackTrace();
					}
					new Thread(new Runnable() {
						public void run() {
							while (MyAV.appState == 1) {
								try {
									Thread.sleep(150);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
							try {
								if (MyAV.firstInAll == true) {
									try {
										Thread.sleep(150);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
								}
								long receiveOnkyoStart = new Date().getTime();
								while (MyAV.udpSocket != null && !MyAV.udpSocket.isClosed() && MyAV.appState != 10) {
									if (MyAV.appState != 0) {
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
									} else {

										byte[] buf = new byte[1024];
										DatagramPacket recv = new DatagramPacket(buf, buf.length);
										MyAV.udpSocket.receive(recv);
										String output = new String(buf);
										String ip = ("" + recv.getAddress()).replace("/", "");
										InetAddress in = InetAddress.getByName(ip);
										boolean reachable = in.isReachable(90);
										try {
											Thread.sleep(100);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
										// The model is the text between ECN and the next slash,
										// with dashes then removed; the MAC is the run of word
										// characters after a slash, any two characters and another
										// slash, and nothing is handed on if no model is found.
										String model = MyAV.findMatch("(?<=ECN)(.*?(?=/))", output);
										String mac = MyAV.findMatch("(?<=/../)(\\w*)", output);
										if (model != null) {
											model = model.replace("-", "");
											ModelPatternLookup mpl = new ModelPatternLookup();
											// Unlike the other lookups, the fourth entry of the
											// result is passed on together with the fixed
											// ":8888/upnp_control_2" suffix, and no MAC check is
											// made.
											String[] shoutoutStuff = mpl.lookupByModels(context, ip, model, model, model, null);
											if (shoutoutStuff[0] != null) {
												ShoutoutDiscovery sd = new ShoutoutDiscovery();
												sd.startDiscovery(activity, context, shoutoutStuff[0], shoutoutStuff[2], ip, mac, model, shoutoutStuff[3], null, null, ":8888/upnp_control_2", null);
											}
										}

										long elapsedReceiveTime = new Date().getTime();
										if (elapsedReceiveTime - receiveOnkyoStart > 32000 && MyAV.udpSocket != null) {
											MyAV.udpSocket.close();
											MyAV.udpSocket = null;
										}
									}
									try {
										Thread.sleep(10);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}

								}
							} catch (SocketException e) {
								System.err.println("onkyo broadcast socket exeception" + e);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
					}).start();

					System.out.println("Searching for Onkyo");
					new Thread(new Runnable() {
						public void run() {
							Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
							while (MyAV.appState == 1) {
								try {
									Thread.sleep(150);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
							try {
								if (MyAV.firstInAll) {
									try {
										Thread.sleep(550);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

								}
								long onkyoSendStart = new Date().getTime();

								// The message is built once, before the loop: the token string
								// goes through MyAV.expandCommand, then the query letters are
								// added and ;Dc13; is expanded and appended on its own.
								String cmd = "ISCP;Dc0;Dc0;Dc0;Dc16;Dc0;Dc0;Dc0;Dc11;Dc1;Dc0;Dc0;Dc0;";
								cmd = MyAV.expandCommand(cmd, 0);

								// ISCP header followed by the ECN query
								String mcast = cmd + "!x";

								mcast += "ECN";

								mcast += "QSTN";
								mcast += MyAV.expandCommand(";Dc13;", 0);
								while (MyAV.udpSocket != null && !MyAV.udpSocket.isClosed() && MyAV.appState != 10) {
									if (MyAV.appState != 0) {
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
									} else {
										InetAddress brast = InetAddress.getByName(MyAV.broadcastAddress);
										byte[] rBytes = mcast.getBytes();
										final DatagramPacket pack = new DatagramPacket(rBytes, rBytes.length, brast, 60128);
										MyAV.udpSocket.send(pack);
										// Sends fall at about 0, 10, 20 and 30 s; the check after
										// the fourth 10 s pause is the first past 32 s and closes
										// MyAV.udpSocket, which also ends the listener's blocked
										// receive.
										Thread.sleep(10000);
										long elapsedSendTime = new Date().getTime();
										if (elapsedSendTime - onkyoSendStart > 32000 && MyAV.udpSocket != null) {
											MyAV.udpSocket.close();
											MyAV.udpSocket = null;
										}
									}
								}
							} catch (SocketException e) {
								System.err.println(e);
							} catch (IOException e1) {
								e1.printStackTrace();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}

				// The scanner runs on this outer thread with no tag test, so it starts on every
				// call, and the port 39998 search only begins once it returns.
				new DeviceScanner().startDiscovery(context, activity, manualSearch);

				if (MyAV.deviceControlUrls.indexOf("OPPO") > -1 || manualSearch) {
					try {
						// A second static socket, MyAV.udpSocketAlt on port 39998, shared only by
						// this pair of threads.
						MyAV.udpSocketAlt = new DatagramSocket(39998);
					} catch (SocketException e) {
						e.printStackTrace();
					}
					new Thread(new Runnable() {
						public void run() {
							while (MyAV.appState == 1) {
								try {
									Thread.sleep(150);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
							try {
								// This pair has the longest start delays, 1150 ms and 1350 ms,
								// when firstInAll is set.
								if (MyAV.firstInAll == true) {
									try {
										Thread.sleep(1150);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
								}
								long receiveOppoStart = new Date().getTime();
								while (MyAV.udpSocketAlt != null && !MyAV.udpSocketAlt.isClosed() && MyAV.appState != 10) {
									if (MyAV.appState != 0) {
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
									} else {

										byte[] buf = new byte[1024];
										DatagramPacket recv = new DatagramPacket(buf, buf.length);
										MyAV.udpSocketAlt.receive(recv);
										String output = new String(buf);
										String ip = ("" + recv.getAddress()).replace("/", "");
										InetAddress in = InetAddress.getByName(ip);
										boolean reachable = in.isReachable(90);
										try {
											Thread.sleep(100);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
										// The model is the text from the first underscore to the
										// next " REPORT", with dashes and spaces removed; the MAC
										// comes from getMacAddress2 for the sender, and a null or
										// all-zero MAC skips the device.
										String macModel = MyAV.findMatch("(?<=_)(.*?(?= REPORT))", output);
										if (macModel != null) {
											macModel = macModel.replace("-", "").replace(" ", "");
											ModelPatternLookup mpl = new ModelPatternLookup();
											String[] shoutoutStuff = mpl.lookupByModels(context, ip, macModel, macModel, macModel, null);
											String mac = MyAV.getMacAddress2(ip);
											if (shoutoutStuff[0] != null && mac != null && !mac.equals("00:00:00:00:00:00")) {
												ShoutoutDiscovery sd = new ShoutoutDiscovery();
												sd.startDiscovery(activity, context, shoutoutStuff[0], shoutoutStuff[2], ip, mac, macModel, null, mac, null, null, null);
											}
										}

										long elapsedReceiveTime = new Date().getTime();
										if (elapsedReceiveTime - receiveOppoStart > 32000 && MyAV.udpSocketAlt != null) {
											MyAV.udpSocketAlt.close();
											MyAV.udpSocketAlt = null;
										}
									}
								}

							} catch (SocketException e) {

								System.err.println("oppo broadcast socket exeception" + e);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
					}).start();
					System.out.println("Searching for Oppo");
					new Thread(new Runnable() {
						public void run() {

							while (MyAV.appState == 1) {
								try {
									Thread.sleep(150);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
							try {
								if (MyAV.firstInAll == true) {
									try {
										Thread.sleep(1350);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}

								}
								long sendOppoStart = new Date().getTime();
								while (MyAV.udpSocketAlt != null && !MyAV.udpSocketAlt.isClosed() && MyAV.appState != 10) {
									if (MyAV.appState != 0) {
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
									} else {
										InetAddress brast = InetAddress.getByName(MyAV.broadcastAddress);
										// The probe is the plain text shown, sent every 10 s to
										// port 7624 on MyAV.broadcastAddress; as with the other 10
										// s senders, the socket is closed after the fourth pause.
										String bytes = "NOTIFY OREMOTE LOGIN";
										byte[] rBytes = bytes.getBytes();
										final DatagramPacket pack = new DatagramPacket(rBytes, rBytes.length, brast, 7624);
										MyAV.udpSocketAlt.send(pack);
										Thread.sleep(10000);
										long elapsedSendTime = new Date().getTime();
										if (elapsedSendTime - sendOppoStart > 32000 && MyAV.udpSocketAlt != null) {
											MyAV.udpSocketAlt.close();
											MyAV.udpSocketAlt = null;
										}
									}
								}
							} catch (SocketException e) {
								System.err.println(e);
							} catch (IOException e1) {
								e1.printStackTrace();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
						}
					}).start();
				}
			}
		}).start();
	}

}
