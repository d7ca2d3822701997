package com.ixveren.myav.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.Runs;
import com.ixveren.myav.TvPairing;
import com.ixveren.myav.remote2.CommandDispatcher;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The shipped websocket streamers (GENERIC WSPLAYER on ws://, WSSPLAYER on wss://) at 127.0.0.1:
 * the device's socket is a test-held server that records what arrives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi") // density2 1.5: the wizard's screens handle above and below 1, not 1 itself
public class WebSocketDeviceTest {
	ActivityController<MyAV> controller;
	MyAV activity;
	MockWebServer server = new MockWebServer();
	/** Server side: the open sockets and the texts they received. */
	BlockingQueue<WebSocket> opened = new LinkedBlockingQueue<>();
	BlockingQueue<String> received = new LinkedBlockingQueue<>();

	@Before
	public void start() throws Exception {
		controller = Runs.start();
		activity = controller.get();
		Runs.waitFor(activity, "MANIP");
		for (int i = 0; i < 40; i++) {
			SamsungSocketConnector.connected[i] = null;
			SecureSocketConnector.connectedFlags[i] = null;
		}
		for (int i = 0; i < 4; i++)
			server.enqueue(upgrade());
	}

	@After
	public void stop() throws Exception {
		Runs.stop(controller);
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

	/** The next text received after the volume questions, which each socket the add (re)opens asks. */
	String nextKey() throws InterruptedException {
		String text;
		do
			text = received.poll(10, TimeUnit.SECONDS);
		while ("VOL?".equals(text));
		return text;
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

	/** The model at 127.0.0.1 on url with this MAC, added to the saved devices and loaded by a restart; its slot. */
	int add(String type, String model, String url, String mac) throws Exception {
		Runs.pointAt(activity, model, url);
		Runs.addDevice(activity, "uuid:" + model, "127.0.0.1", type, model, mac, "0", "YMANIP");
		controller = Runs.restart(controller);
		activity = controller.get();
		return Runs.until(model + " loaded", () -> {
			for (int d = 0; d < 20; d++)
				if (model.equals(MyAV.deviceTable[d][1]) && "1".equals(MyAV.deviceTable[d][34]))
					return d;
			return null;
		});
	}

	int addWss() throws Exception {
		server.useHttps(tls().sslSocketFactory(), false);
		server.start();
		int d = add("STREAMER", "WSSPLAYER", "wss://<controlip>:" + server.getPort() + "/remote", "00:11:22:33:44:01");
		Runs.until("open", () -> "1".equals(MyAV.commandQueue[d][0][11]) ? true : null);
		return d;
	}

	/** The key as a remote button sends it. */
	void press(int d, String code) {
		CommandDispatcher.dispatch(activity, activity, MyAV.deviceTable[d][5] + code + MyAV.deviceTable[d][6], d, code, 0, null, null);
	}

	@Test
	public void wizardAddedWsDeviceGetsItsKeysAndItsReplyFillsTheReadout() throws Exception {
		server.start();
		Runs.pointAt(activity, "WSPLAYER", "ws://<controlip>:" + server.getPort() + "/remote");
		Runs.addByWizard(activity, "STREAMER,IPTV", "GENERIC", "WSPLAYER");
		assertEquals("VOL?", Runs.until("the volume question", () -> received.poll()));
		Runs.until("the readout", () -> {
			String id = MyAV.commandQueue[0][0][15];
			TextView readout = id == null ? null : activity.findViewById(Integer.parseInt(id));
			if (readout != null && "25".equals(readout.getText().toString()))
				return true;
			if (readout != null) // the device answers on each socket the add opened
				opened.forEach(socket -> socket.send("VOL25"));
			return null;
		});
		Runs.click(activity, "POWER");
		assertEquals("POWER", nextKey());
	}

	@Test
	public void wizardAddedWssDeviceGetsItsKeysOverTls() throws Exception {
		server.useHttps(tls().sslSocketFactory(), false);
		server.start();
		Runs.pointAt(activity, "WSSPLAYER", "wss://<controlip>:" + server.getPort() + "/remote");
		Runs.addByWizard(activity, "STREAMER,IPTV", "GENERIC", "WSSPLAYER");
		assertEquals("VOL?", Runs.until("the volume question", () -> received.poll()));
		Runs.click(activity, "PLAY");
		assertEquals("PLAY", nextKey());
		assertNotNull("over TLS", server.takeRequest().getHandshake());
	}

	@Test
	public void socketClosedByTheServerReconnectsOnTheNextKey() throws Exception {
		int d = addWss();
		opened.take().close(1000, "bye");
		Runs.until("closed", () -> Boolean.FALSE.equals(SecureSocketConnector.connectedFlags[d]) ? true : null);
		press(d, "POWER");
		Runs.until("a new socket", () -> opened.size() == 1 ? true : null);
		received.clear();
		press(d, "POWER");
		assertEquals("POWER", nextKey());
		assertEquals(2, server.getRequestCount());
	}

	@Test
	public void aConnectionThatFailsIsTriedAgainOnTheNextKey() throws Exception {
		// A wss device whose server is not up yet
		int port = freePort();
		int d = add("STREAMER", "WSSPLAYER", "wss://<controlip>:" + port + "/remote", "00:11:22:33:44:01");
		Runs.until("failed", () -> Boolean.FALSE.equals(SecureSocketConnector.connectedFlags[d]) ? true : null);
		server.useHttps(tls().sslSocketFactory(), false);
		server.start(port);
		press(d, "POWER");
		Runs.until("a socket", () -> opened.size() == 1 ? true : null);
		received.clear();
		press(d, "POWER");
		assertEquals("POWER", nextKey());

		// The 2014 TV with a PIN saved when it paired, whose pairing gets no session (no TV answers)
		MyAV.tvPairingPort = freePort();
		TvPairing.requestCount = 0;
		MyAV.saveDeviceEntry(activity, activity, "AUTHCOOKIE", "00:11:22:33:44:02", "1234");
		int tv = add("TV", "UE40H6400", "ws://<controlip>:" + port + "/socket.io/1/websocket/<samsungsocketurl>", "00:11:22:33:44:02");
		int tries = Runs.until("no session", () -> TvPairing.requestCount > 0 && Boolean.FALSE.equals(SamsungSocketConnector.connected[tv]) ? TvPairing.requestCount : null);
		press(tv, "KEY_POWER");
		Runs.until("paired again", () -> TvPairing.requestCount > tries ? true : null);
	}

	@Test
	public void aUrlBeforeTildesIsItsOwnSocketForThePayloadAfterThem() throws Exception {
		int d = addWss();
		assertEquals("VOL?", received.poll(10, TimeUnit.SECONDS));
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
		press(d, code);
		Runs.until("the events socket", () -> events.getRequestCount() == 1 ? true : null);
		press(d, code);
		assertEquals("SUBSCRIBE", eventsReceived.poll(10, TimeUnit.SECONDS));
		assertEquals(1, events.getRequestCount());
		assertNull("nothing on the device's own socket", received.poll(1, TimeUnit.SECONDS));
		events.shutdown();
	}
}
