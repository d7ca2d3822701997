/*
 * Adds one device reported by a discovery hint to the index-aligned MyAV lists, on a background
 * thread. The static shoutoutRunning flag lets only one such add run at a time. When no MAC is
 * given, it probes the host and may open and close a TCP connection to a port taken from the port
 * hint. It then reads the MAC from a MAC-shaped uuid or looks it up by address. The row is keyed
 * by uuid, or by MAC when uuid is null.
 */
package com.ixveren.myav.DeviceDiscovery;

import android.app.Activity;
import android.content.Context;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.crypto.ProductsFoundStore;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class ShoutoutDiscovery {

  /**
   * True while a thread is adding a device; set inside the class lock and cleared at the end of
   * the add.
   */
  public static volatile boolean shoutoutRunning;

  public void startDiscovery(final Activity activity, final Context context, final String make, final String type, final String host, final String uuid, final String model, final String extra, final String mac, final String port, final String upnpTransport, final String friendlyName) {
	  new Thread(new Runnable() {
		  	public void run() {
		  		System.out.println("ShoutoutAddrunning="+shoutoutRunning+" make "+make+" model="+model+" type="+type+" uuid="+uuid+" mac"+mac);
		  		// only one shoutout device is added at a time
		  		synchronized (ShoutoutDiscovery.class) {
		  		// The check and the set happen inside the class lock, so two threads cannot both
		  		// see false and claim the flag; other callers wait on the lock while the holder
		  		// sleeps in 350 ms steps.
		  		while (shoutoutRunning == true) {
		  			try {
		  				Thread.sleep(350);
		  			} catch (InterruptedException e) {
		  				e.printStackTrace();
		  			}
		  		}
		  		shoutoutRunning = true;
		  		}
		  		String myIp = host;
		  		String macString = mac;
		  		if (mac == null) {
		  			try {
		  				InetAddress address = InetAddress.getByName(myIp);
		  				// The reachability result is not checked, and resolution or I/O errors are
		  				// only printed.
		  				address.isReachable(90);
		  			} catch (UnknownHostException e) {
		  				e.printStackTrace();
		  			} catch (IOException e) {
		  				e.printStackTrace();
		  			}
		  			// The port is the text after the leading ":" or ">" up to the first "/", so
		  			// ":8080/dmr" gives 8080; a parse or connect failure is printed and the add
		  			// carries on.
		  			if (port != null && (port.startsWith(":") || port.startsWith(">"))) {
		  				String finalPort = MyAV.findMatch("(((?<=:|>))(.*?(?=\\/)))", port);
		  				try {
		  					Socket socket = new Socket(myIp, Integer.parseInt(finalPort));
		  					if (socket != null) {
		  						socket.close();
		  					}
		  					try {
		  						Thread.sleep(150);
		  					} catch (InterruptedException e) {
		  						e.printStackTrace();
		  					}
		  				} catch (Exception ex) {
		  					ex.printStackTrace();
		  				}
		  			}
		  			try {
		  				Thread.sleep(200);
		  			} catch (InterruptedException e) {
		  				e.printStackTrace();
		  			}

		  			// Any six colon-separated pairs of characters count as a MAC here, so the uuid
		  			// itself is used.
		  			if (uuid != null && uuid.matches("..:..:..:..:..:..")) {
		  				macString = uuid;
		  			}
		  			else {
		  				macString = MyAV.getMacAddress2(myIp);
		  			}
		  		}
		  		String uuid2 = uuid;
		  		if (uuid2 == null) {
		  			uuid2 = macString;
		  		}
		  		// No row is created without a make and a usable MAC, and the user sees a toast
		  		// with the host instead.
		  		if (make == null || macString == null || macString.equals("00:00:00:00:00:00")) {
		  			MyAV.showToast(activity, "Cannot connect to " +myIp, false);
		  		}
		  		else {
		  			int foundRow = MyAV.deviceUuids.indexOf(uuid2);
		  			if (foundRow < 0) {
		  				// A new key is appended and its row found again, and the other lists are
		  				// then filled by set at that index, so they must already reach it.
		  				MyAV.deviceUuids.add(uuid2);
		  				foundRow = MyAV.deviceUuids.indexOf(uuid2);
		  				MyAV.deviceNames.set(foundRow, macString);
		  				MyAV.deviceHosts.set(foundRow, myIp);
		  				MyAV.modelNames.set(foundRow, model);
		  				MyAV.deviceControlUrls.set(foundRow, make);
		  				MyAV.friendlyNames.set(foundRow, friendlyName);
		  				MyAV.upnpTransports.set(foundRow, upnpTransport);
		  				MyAV.deviceModels.set(foundRow, type);
		  				// The found-products store is rewritten only while licenceInvalid is set.
		  				if (MyAV.licenceInvalid == true) {
		  					ProductsFoundStore pfStore = new ProductsFoundStore();
		  					pfStore.rewriteProductsFound(activity, context);
		  				}
		  			} else if (MyAV.deviceHosts.get(foundRow) == null) {
		  				MyAV.deviceHosts.set(foundRow, myIp);
		  			}
		  		}
		  		// Clearing the flag lets the next waiting add proceed.
		  		shoutoutRunning = false;
		  	}

	  }).start();
  }

}
