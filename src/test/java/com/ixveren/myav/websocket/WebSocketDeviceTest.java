package com.ixveren.myav.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.TvPairing;
import com.ixveren.myav.remote2.CommandDispatcher;
import com.ixveren.myav_harman_trial.R;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Websocket devices on 127.0.0.1: the device's socket is a test-held server that records what
 * arrives. The device entry is filled as DeviceLoader fills it (protocol column 55 empty, the
 * ws:// or wss:// url in column 4) and connected as DeviceLoader connects it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketDeviceTest {
	ActivityController<MyAV> controller;
	MyAV activity;
	MockWebServer server = new MockWebServer();
	/** Server side: the open sockets and the texts they received. */
	BlockingQueue<WebSocket> opened = new LinkedBlockingQueue<>();
	BlockingQueue<String> received = new LinkedBlockingQueue<>();

	@Before
	public void start() throws Exception {
		MyAV.deviceTable = new String[20][99];
		MyAV.commandTable = new String[20][20][400];
		MyAV.commandQueue = new String[20][200][20];
		MyAV.activeZone = 999;
		MyAV.authDialogState = 0;
		controller = Robolectric.buildActivity(MyAV.class).setup();
		activity = controller.get();
		View main = activity.findViewById(R.id.main);
		idleUntil(() -> main.findViewWithTag("MANIP") != null, 40000);
		for (int i = 0; i < 40; i++) {
			SamsungSocketConnector.connected[i] = null;
			SecureSocketConnector.connectedFlags[i] = null;
		}
		for (int i = 0; i < 4; i++)
			server.enqueue(upgrade());
	}

	@After
	public void stop() throws Exception {
		controller.pause().stop().destroy();
		server.shutdown();
	}

	MockResponse upgrade() {
		return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
			public void onOpen(WebSocket socket, Response response) {
				opened.add(socket);
			}

			public void onMessage(WebSocket socket, String text) {
				received.add(text);
			}
		});
	}

	static void idleUntil(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	static HandshakeCertificates tls() {
		HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
		return new HandshakeCertificates.Builder().heldCertificate(cert).build();
	}

	static int freePort() throws Exception {
		try (ServerSocket free = new ServerSocket(0)) {
			return free.getLocalPort();
		}
	}

	/** Fills slot d as DeviceLoader does for a product with this url and one POWER key, and connects it. */
	void loadDevice(int d, String make, String year, String url) {
		String[] t = MyAV.deviceTable[d];
		t[0] = make; t[1] = "WSBOX"; t[2] = "TV"; t[3] = "127.0.0.1"; t[4] = url;
		t[5] = ""; t[6] = ""; t[7] = year; t[15] = "1000"; t[31] = "standin-" + d; t[34] = "1";
		String[][] c = MyAV.commandTable[d];
		c[2][0] = "POWER"; c[0][0] = "KEY_POWER"; c[4][0] = "0"; c[5][0] = "0"; c[6][0] = "TV";
		MyAV.connectDevice(activity, activity, d);
	}

	void loadDevice(String scheme) throws Exception {
		if (scheme.equals("wss"))
			server.useHttps(tls().sslSocketFactory(), false);
		server.start();
		loadDevice(0, "STANDIN", "2016", scheme + "://<controlip>:" + server.getPort() + "/remote");
		idleUntil(() -> "1".equals(MyAV.commandQueue[0][0][11]), 10000);
	}

	/** The key as a remote button sends it. */
	void press(int d, String code) {
		CommandDispatcher.dispatch(activity, activity, MyAV.deviceTable[d][5] + code + MyAV.deviceTable[d][6], d, code, 0, null, null);
	}

	@Test
	public void wsDeviceKeyArrivesAtTheServerAsItsCommand() throws Exception {
		loadDevice("ws");
		press(0, "KEY_POWER");
		assertEquals("KEY_POWER", received.poll(10, TimeUnit.SECONDS));
		opened.take().send("power on");
		idleUntil(() -> String.valueOf(AppState.responseBuffers[0]).contains("power on"), 5000);
		assertEquals("power on", AppState.responseBuffers[0].toString());
	}

	@Test
	public void wssDeviceKeyArrivesOverTls() throws Exception {
		loadDevice("wss");
		press(0, "KEY_POWER");
		assertEquals("KEY_POWER", received.poll(10, TimeUnit.SECONDS));
		assertNotNull("over TLS", server.takeRequest().getHandshake());
	}

	@Test
	public void socketClosedByTheServerReconnectsOnTheNextKey() throws Exception {
		loadDevice("wss");
		opened.take().close(1000, "bye");
		idleUntil(() -> Boolean.FALSE.equals(SecureSocketConnector.connectedFlags[0]), 5000);
		press(0, "KEY_POWER");
		idleUntil(() -> opened.size() == 1, 10000);
		press(0, "KEY_POWER");
		assertEquals("KEY_POWER", received.poll(10, TimeUnit.SECONDS));
		assertEquals(2, server.getRequestCount());
	}

	@Test
	public void aConnectionThatFailsIsTriedAgainOnTheNextKey() throws Exception {
		// A wss device whose server is not up yet
		int port = freePort();
		loadDevice(0, "STANDIN", "2016", "wss://<controlip>:" + port + "/remote");
		idleUntil(() -> Boolean.FALSE.equals(SecureSocketConnector.connectedFlags[0]), 10000);
		assertFalse(SecureSocketConnector.connectedFlags[0]);
		server.useHttps(tls().sslSocketFactory(), false);
		server.start(port);
		press(0, "KEY_POWER");
		idleUntil(() -> opened.size() == 1, 10000);
		press(0, "KEY_POWER");
		assertEquals("KEY_POWER", received.poll(10, TimeUnit.SECONDS));

		// A 2014 TV with a saved PIN whose pairing gets no session (no TV answers)
		MyAV.tvPairingPort = freePort();
		AppState.socketSession = null;
		TvPairing.requestCount = 0;
		MyAV.deviceTable[1][38] = "1234";
		loadDevice(1, "SAMSUNG", "2014", "ws://<controlip>:" + port + "/socket.io/1/websocket/<samsungsocketurl>");
		idleUntil(() -> TvPairing.requestCount == 1 && Boolean.FALSE.equals(SamsungSocketConnector.connected[1]), 10000);
		assertFalse(SamsungSocketConnector.connected[1]);
		press(1, "KEY_POWER");
		idleUntil(() -> TvPairing.requestCount == 2, 10000);
		assertEquals(2, TvPairing.requestCount);
	}

	@Test
	public void aUrlBeforeTildesIsItsOwnSocketForThePayloadAfterThem() throws Exception {
		loadDevice("wss");
		MockWebServer events = new MockWebServer();
		BlockingQueue<String> eventsReceived = new LinkedBlockingQueue<>();
		events.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
			public void onMessage(WebSocket socket, String text) {
				eventsReceived.add(text);
			}
		}));
		events.useHttps(tls().sslSocketFactory(), false);
		events.start();
		String code = "wss://<controlip>:" + events.getPort() + "/events~~~~SUBSCRIBE";
		press(0, code);
		idleUntil(() -> events.getRequestCount() == 1, 10000);
		press(0, code);
		assertEquals("SUBSCRIBE", eventsReceived.poll(10, TimeUnit.SECONDS));
		assertEquals(1, events.getRequestCount());
		assertNull("nothing on the device's own socket", received.poll(1, TimeUnit.SECONDS));
		events.shutdown();
	}
}
