package com.ixveren.myav.DeviceDiscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.ixveren.myav.AppState;
import com.ixveren.myav.DeviceDiscovery.MdnsDiscovery.MdnsListener;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.Runs;

import device.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The searches, the UPnP listener and the assigning of found devices, all on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDiscoveryTest {
	private static final String MAC = "02:00:00:00:00:01";
	private ActivityController<MyAV> controller;
	private InetAddress local;

	@Before
	public void pointTheSearchesHere() throws Exception {
		local = InetAddress.getByName("127.0.0.1"); // Runs.reset points every search address here
		File arp = File.createTempFile("arp", null);
		Files.write(arp.toPath(), ("IP address HW type Flags HW address Mask Device\n127.0.0.1 0x1 0x2 " + MAC + " * lo\n").getBytes());
		MyAV.arpTable = arp.getPath();
	}

	@After
	public void stop() throws Exception {
		Runs.stop(controller);
		AppState.pinStatus = 1;
		MyAV.scanEnabled = false; // a device load sets pinStatus back to 11
		for (int i = 0; i < 150 && Runs.scanning(); i++) {
			Thread.sleep(100);
		}
		Runs.reset();
		MyAV.arpTable = "/proc/net/arp";
	}

	/** Manual search: an IR hub, a receiver and a discovery-row player answer; stray replies add nothing. */
	@Test
	public void manualSearchAddsTheDevicesThatAnswer() throws Exception {
		try (DatagramSocket receiver = new DatagramSocket(60128, local); DatagramSocket player = new DatagramSocket(48899, local);
				DatagramSocket other = new DatagramSocket(0, InetAddress.getByName("127.0.0.2")); DatagramSocket hub = new DatagramSocket(0, local)) {
			controller = Runs.start();
			MyAV.startupTime -= 10000;
			View tile = waitFor(() -> controller.get().findViewById(com.ixveren.myav_harman_trial.R.id.main).findViewWithTag("MANSEARCH"));
			tile.performClick();

			DatagramPacket query = await(receiver);
			assertTrue(text(query).endsWith("!xECNQSTN\r"));
			String iscp = "ISCP\0\0\0\u0010\0\0\0\u0028\u0001\0\0\0";
			send(other, iscp + "!1ECNXX-999/60128/DX/0009B0000009\u0019\r\n", query);
			send(receiver, iscp + "!1ECNTX-NR600/60128/DX/0009B0000001\u0019\r\n", query);
			DatagramPacket ask = await(player);
			assertEquals("WHO IS THERE", text(ask));
			send(player, "MODEL=MediaPlayer1\r\nNAME=Den\r\n", ask);
			waitFor(() -> MyAV.deviceUuids.contains("0009B0000001") && MyAV.deviceUuids.contains(MAC) ? true : null);

			DatagramPacket keene = new DatagramPacket(new byte[0], 0, local, 30303);
			send(hub, "hello\r\n", keene);
			send(hub, "KIRA\r\nmode = standAlone\r\nKIRA-01\r\n", keene);
			waitFor(() -> loaded("KIRA") && loaded("TXNR600") && loaded("MEDIAPLAYER1") ? true : null);

			int receiverAt = MyAV.deviceUuids.indexOf("0009B0000001");
			assertEquals("ONKYO", MyAV.deviceControlUrls.get(receiverAt));
			assertEquals("AVR", MyAV.deviceModels.get(receiverAt));
			assertEquals("Den", MyAV.friendlyNames.get(MyAV.deviceUuids.indexOf(MAC)));
			assertEquals("^IRB", MyAV.deviceModels.get(MyAV.deviceUuids.indexOf("KIRA-01")));
			assertEquals(2, MyAV.irFound);
			assertEquals(3, MyAV.deviceUuids.size());
			assertTrue(saved().containsAll(Arrays.asList("KIRA-01", "0009B0000001")));
		}
	}

	/** The UPnP listener: MyAV sends the SSDP search, and replies go through UpnpResponseParser. */
	@Test
	public void ssdpRepliesAddUpnpDevices() throws Exception {
		StandInDevice device = new StandInDevice(new File("stubs/device/discovery")).start(0, 0, 0);
		try (DatagramSocket ssdp = new DatagramSocket(1900, local)) {
			Application app = RuntimeEnvironment.getApplication();
			app.getSharedPreferences("UserInfo", 0).edit().putInt("UPNPAUTODISCOVERY", 1).commit();
			controller = Runs.start();
			Intent service = waitFor(() -> shadowOf(app).getNextStartedService());
			assertEquals(UpnpListener.class.getName(), service.getComponent().getClassName());
			Robolectric.buildService(UpnpListener.class, service).create().startCommand(0, 1);

			DatagramPacket search = await(ssdp);
			assertTrue(text(search).startsWith("M-SEARCH * HTTP/1.1\r\nHOST: 127.0.0.1:1900\r\n"));
			String location = "HTTP/1.1 200 OK\r\nLOCATION: http://127.0.0.1:" + device.httpPort();
			send(ssdp, "HTTP/1.1 200 OK\r\nST: upnp:rootdevice\r\n\r\n", search);
			send(ssdp, location + "/description.xml\r\nUSN: uuid:player-0001::upnp:rootdevice\r\n\r\n", search);
			send(ssdp, location + "/unknown.xml\r\nUSN: uuid:box-0002::upnp:rootdevice\r\n\r\n", search);
			waitFor(() -> MyAV.deviceModels.contains("NOTFOUND") && MyAV.friendlyNames.contains("LIVINGROOMPLAYER") && loaded("MEDIAPLAYER1") ? true : null);

			int player = MyAV.deviceUuids.indexOf("player-0001");
			assertEquals("127.0.0.1", MyAV.deviceHosts.get(player));
			assertEquals("GENERIC", MyAV.deviceControlUrls.get(player));
			assertEquals("STREAMER", MyAV.deviceModels.get(player));
			assertEquals("LIVINGROOMPLAYER", MyAV.friendlyNames.get(player));
			assertEquals(":" + device.httpPort() + "/AVTransport/control", MyAV.upnpTransports.get(player));
			assertEquals("NOTFOUND", MyAV.deviceModels.get(MyAV.deviceUuids.indexOf("box-0002")));
			assertEquals(2, MyAV.deviceUuids.size());
			assertTrue(device.log.contains("HTTP GET /description.xml"));
		} finally {
			device.stop();
		}
	}

	/** The mDNS listener: a receiver's answer (its _http service "AVR-X1000", a known model) adds it as a found device. */
	@Test
	public void mdnsAnswerAddsTheDevice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("UserInfo", 0).edit().putInt("MDNSAUTODISCOVERY", 1).commit();
		controller = Runs.start();
		Intent service = waitFor(() -> shadowOf(app).getNextStartedService());
		assertEquals(MdnsListener.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(MdnsListener.class, service).create().startCommand(0, 1);
		waitFor(() -> AppState.multicastSocket); // bound to the mDNS port, 5353
		try (DatagramSocket receiver = new DatagramSocket(0, local)) {
			// header (one answer, one additional), PTR _http._tcp.local -> "AVR-X1000", its A record 127.0.0.1
			send(receiver, "\0\0\204\0\0\0\0\1\0\0\0\1" + "\5_http\4_tcp\5local\0" + "\0\14\0\1\0\0\0\170\0\14" + "\11AVR-X1000\300\14"
					+ "\300\50\0\1\200\1\0\0\0\170\0\4\177\0\0\1", new DatagramPacket(new byte[0], 0, local, 5353));
		}
		waitFor(() -> MyAV.deviceUuids.contains(MAC) ? true : null);
		int receiver = MyAV.deviceUuids.indexOf(MAC);
		assertEquals("DENON", MyAV.deviceControlUrls.get(receiver));
		assertEquals("AVRX1000", MyAV.modelNames.get(receiver));
		assertEquals("127.0.0.1", MyAV.deviceHosts.get(receiver));
	}

	/** Saved devices (as read back at start): the one unassigned receiver is loaded; two players of one type are offered, and Add loads the ticked ones. */
	@Test
	public void oneInstanceIsAssignedTwoAreOffered() throws Exception {
		Runs.reset();
		found("RX-1", "127.0.0.3", "ONKYO", "TXNR600", "AVR");
		found("P-1", "127.0.0.4", "GENERIC", "MEDIAPLAYER1", "STREAMER");
		found("P-2", "127.0.0.5", "GENERIC", "MEDIAPLAYER1", "STREAMER");
		controller = Robolectric.buildActivity(MyAV.class).setup();
		View add = waitFor(() -> MyAV.popupWindow == null || MyAV.popupWindow.getContentView() == null ? null
				: MyAV.popupWindow.getContentView().findViewWithTag("MULTIPRODUCT-STREAMER"));
		assertTrue(loaded("TXNR600"));
		assertEquals("Y", MyAV.channelLabels.get(0));
		assertFalse(loaded("MEDIAPLAYER1"));

		View popup = MyAV.popupWindow.getContentView();
		((CheckBox) popup.findViewById(9001)).setChecked(true);
		((CheckBox) popup.findViewById(9002)).setChecked(true);
		add.performClick();
		waitFor(() -> count("MEDIAPLAYER1") == 2 ? true : null);
		assertEquals("0STREAMER", MyAV.profileNumbers.get(1));
		assertEquals("0STREAMER", MyAV.profileNumbers.get(2));
		assertTrue(saved().containsAll(Arrays.asList("P-1", "P-2")));
	}

	/** Two receivers are offered as rows; the one tapped joins the profile and is loaded, the other stays free. */
	@Test
	public void aTappedReceiverRowIsAssigned() throws Exception {
		Runs.reset();
		found("RX-1", "127.0.0.3", "ONKYO", "TXNR600", "AVR");
		found("RX-2", "127.0.0.4", "ONKYO", "TXNR600", "AVR");
		controller = Robolectric.buildActivity(MyAV.class).setup();
		View row = waitFor(() -> MyAV.popupWindow == null || MyAV.popupWindow.getContentView() == null ? null
				: MyAV.popupWindow.getContentView().findViewWithTag("PRODUCTPICKED-0-1"));
		assertFalse(loaded("TXNR600"));
		row.performClick();
		waitFor(() -> loaded("TXNR600") ? true : null);
		assertEquals("0AVR", MyAV.profileNumbers.get(1));
		assertEquals("127.0.0.4", MyAV.deviceTable[Integer.parseInt(MyAV.commandLists.get(1))][3]);
		Thread.sleep(1000);
		assertEquals(1, count("TXNR600"));
		assertEquals(null, MyAV.profileNumbers.get(0));
	}

	private static void found(String uuid, String host, String make, String model, String type) {
		MyAV.deviceUuids.add(uuid);
		int i = MyAV.deviceUuids.size() - 1;
		MyAV.deviceHosts.set(i, host);
		MyAV.deviceControlUrls.set(i, make);
		MyAV.modelNames.set(i, model);
		MyAV.deviceModels.set(i, type);
	}

	private static int count(String model) {
		int n = 0;
		for (String[] device : MyAV.deviceTable) {
			n += model.equals(device[1]) ? 1 : 0;
		}
		return n;
	}

	private static boolean loaded(String model) {
		return count(model) > 0;
	}

	private List<String> saved() {
		List<String> uuids = new ArrayList<String>();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(controller.get().getDatabasePath("products_found").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT uuid FROM productsfound", null);
		while (c.moveToNext()) {
			uuids.add(c.getString(0));
		}
		c.close();
		db.close();
		return uuids;
	}

	private static String text(DatagramPacket p) {
		return new String(p.getData(), 0, p.getLength());
	}

	private static void send(DatagramSocket s, String text, DatagramPacket to) throws Exception {
		byte[] b = text.getBytes("ISO-8859-1");
		s.send(new DatagramPacket(b, b.length, to.getAddress(), to.getPort()));
	}

	/** The next datagram on s, idling the main looper while waiting. */
	private static DatagramPacket await(DatagramSocket s) throws Exception {
		s.setSoTimeout(100);
		DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			try {
				s.receive(p);
				return p;
			} catch (SocketTimeoutException e) {
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		throw new AssertionError("nothing received on port " + s.getLocalPort());
	}

	private static <T> T waitFor(Callable<T> check) throws Exception {
		long end = System.currentTimeMillis() + 40000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			T t = check.call();
			if (t != null) {
				return t;
			}
			Thread.sleep(100);
		}
		fail("timed out; pinStatus " + AppState.pinStatus + ", found " + MyAV.deviceUuids);
		return null;
	}
}
