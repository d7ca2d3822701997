package com.ixveren.myav.remote2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.buttons.listeners.RemoteButtonListener;
import com.ixveren.myav.inputs.InputRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/** The rules a command follows from a key to the device (device 0 on a test-held socket). */
@RunWith(RobolectricTestRunner.class)
public class CommandRulesTest {
	Activity activity;
	Socket peer;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The tables are static, so each test replaces them to start from empty rows.
		MyAV.deviceTable = new String[20][99];
		MyAV.commandTable = new String[20][20][400];
		MyAV.commandQueue = new String[20][200][20];
		MyAV.sockets = new Socket[60];
		MyAV.udpListeners = new DatagramSocket[60];
		new InputRepository().reset();
		AppState.pinStatus = 11;
		MyAV.deviceTable[0][2] = "AVR";
		MyAV.deviceTable[0][3] = "127.0.0.1";
		// Columns 5 and 6 are the prefix and suffix that send wraps around each code, so text
		// codes reach the peer ending in "\r".
		MyAV.deviceTable[0][5] = "";
		MyAV.deviceTable[0][6] = "\r";
		// Port 0 picks a free port and backlog 1 allows one connection. Closing the server after
		// accept leaves the accepted socket open.
		try (ServerSocket device = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			MyAV.sockets[0] = new Socket("127.0.0.1", device.getLocalPort());
			peer = device.accept();
		}
		// A send that never arrives fails after 5 s instead of hanging the read.
		peer.setSoTimeout(5000);
	}

	@After
	public void tearDown() throws Exception {
		peer.close();
		MyAV.sockets[0].close();
	}

	@Test
	public void toggleKeysCycleTheirCodesAndMacroKeysSendTheirStepsApart() throws Exception {
		// "%@" separates the toggle's codes: four taps send MUON, MUOFF, MUAUTO, then wrap to
		// MUON. Each read length counts the "\r".
		key(0, "MUTE", "MUON%@MUOFF%@MUAUTO${7}$");
		for (String code : new String[] {"MUON", "MUOFF", "MUAUTO", "MUON"}) {
			tap("MUTE");
			assertEquals(code + "\r", read(code.length() + 1));
		}
		assertEquals("the ${...}$ part of a toggle code", "7", MyAV.macroParam);

		// The tap runs on its own thread because the macro's steps are sent apart while the test
		// reads. The 400 in commandTable[0][4][1] is the step gap, and the check allows 300 ms for
		// slack.
		key(1, "MOVIE", "PWON,@SIBD");
		MyAV.commandTable[0][4][1] = "400";
		new Thread(() -> tap("MOVIE")).start();
		assertEquals("PWON\r", read(5));
		long first = System.currentTimeMillis();
		assertEquals("SIBD\r", read(5));
		assertTrue("steps 400 ms apart", System.currentTimeMillis() - first >= 300);
	}

	@Test
	public void hexCodesGoOutAsBytesWithTheirWaits() throws Exception {
		// "Hx" followed by comma-separated hex sends raw bytes 0A FF 01. The next read getting
		// "PW" shows no "\r" followed them.
		key(0, "HEX", "Hx0A,FF,01");
		send(0);
		assertArrayEquals(new byte[] {0x0A, (byte) 0xFF, 0x01}, readBytes(3));

		// "!@" separates the parts; the middle "HxWsecs-400" sends nothing and waits between the
		// two byte groups.
		key(1, "SPLIT", "Hx50,57!@HxWsecs-400!@Hx4F,4E");
		send(1);
		assertEquals("PW", new String(readBytes(2)));
		long first = System.currentTimeMillis();
		assertEquals("ON", new String(readBytes(2)));
		assertTrue("the HxWsecs- wait", System.currentTimeMillis() - first >= 300);

		// A device whose column 55 names a protocol goes through CommandSender.
		MyAV.deviceTable[0][55] = "TCP";
		MyAV.deviceTable[0][6] = "";
		send(0);
		assertArrayEquals(new byte[] {0x0A, (byte) 0xFF, 0x01}, readBytes(3));
	}

	@Test
	public void levelAndStepCodesStepTheValueTheDeviceReported() throws Exception {
		// Row 0 of the queue holds the query "MV?", its name "AVR?VOL" and a regex that takes the
		// digits after "MV"; the reported value is stored in slot 13.
		MyAV.commandQueue[0][0][0] = "MV?";
		MyAV.commandQueue[0][0][7] = "AVR?VOL";
		MyAV.commandQueue[0][0][1] = "(?<=MV)[0-9]+";
		// The format is "<level>" step, default and tail. With no value reported, 40 + 5 gives
		// "MV45;". After the device reports 60, VOLDOWN gives 60 - 5 = 55.
		key(0, "VOL", "MV<level>5<level>40<level>;");
		key(1, "VOLDOWN", "MV<level>-5<level>40<level>;");
		send(0);
		assertEquals("no reported volume: from the code's own 40", "MV45;\r", read(6));
		MyAV.startTcpReader(0);
		// The reader on device 0's socket parses this reply; the loop below waits up to 100 × 20
		// ms for "60" to land in slot 13.
		peer.getOutputStream().write("MV60\r".getBytes());
		for (int i = 0; i < 100 && !"60".equals(MyAV.commandQueue[0][0][13]); i++) {
			Thread.sleep(20);
		}
		send(1);
		assertEquals("MV55;\r", read(6));

		// "¬%" wraps "step,limit": up by 3 to at most 10, and down by 4 to at least 0.
		// commandTable[0][11][2] holds row 2's current value.
		key(2, "BASSUP", "BS¬%3,10¬%");
		key(3, "BASSDOWN", "BS¬%4,0¬%");
		MyAV.commandTable[0][11][2] = "8";
		send(2);
		// 8 + 3 = 11 is capped at 10, and the down key then gives 10 - 4 = 6.
		assertEquals("8 + 3 stops at 10", "BS10\r", read(5));
		send(3);
		assertEquals("BS6\r", read(4));
		assertEquals("the down step is mirrored to its up key", "6", MyAV.commandTable[0][11][2]);
	}

	@Test
	public void placeholdersAreFilledFromTheDeviceRow() throws Exception {
		// Column 38 fills <cookie>, and column 53 fills <msgid> and its hex form: 255 sends "255
		// ff".
		MyAV.deviceTable[0][38] = "c00k1e";
		MyAV.deviceTable[0][53] = "255";
		key(0, "AUTH", "AUTH <cookie> <msgid> <msgidhex>");
		send(0);
		assertEquals("AUTH c00k1e 255 ff\r", read(19));
		send(0);
		// The second send shows 256 with hex "0", and column 53 is left at "1".
		assertEquals("AUTH c00k1e 256 0\r", read(18));
		assertEquals("1", MyAV.deviceTable[0][53]);

		try (DatagramSocket device = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			device.setSoTimeout(5000);
			MyAV.udpListeners[0] = new DatagramSocket();
			// A column 4 of ">" plus a port sends the code as a UDP datagram to that port; the
			// suffix ";Dc13;" still ends it in "\r".
			MyAV.deviceTable[0][4] = ">" + device.getLocalPort();
			MyAV.deviceTable[0][6] = ";Dc13;";
			key(1, "PWON", "PWON");
			send(1);
			DatagramPacket p = new DatagramPacket(new byte[100], 100);
			device.receive(p);
			assertEquals("PWON\r", new String(p.getData(), 0, p.getLength(), "ISO-8859-1"));
			MyAV.udpListeners[0].close();
		}
	}

	@Test
	public void aDeviceThatRefusesTheConnectionLeavesNoSocketAndTheAppGoesOn() throws Exception {
		int refused;
		// Takes a free port and closes the server at once, so a connect to it is refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			refused = s.getLocalPort();
		}
		MyAV.sockets[1] = null;
		MyAV.deviceTable[1][3] = "127.0.0.1";
		MyAV.deviceTable[1][4] = "" + refused;
		MyAV.connectDevice(activity, activity, 1);
		// Waits up to 250 × 20 ms for column 34 to read "1" before checking the outcome.
		for (int i = 0; i < 250 && !"1".equals(MyAV.deviceTable[1][34]); i++) {
			Thread.sleep(20);
		}
		assertEquals("the connection start ends", 11, AppState.pinStatus);
		assertNull(MyAV.sockets[1]);
		MyAV.commandTable[1][2][0] = "PWON";
		MyAV.commandTable[1][0][0] = "PWON";
		// A key sent to the device with no socket must not open a new connection within 300 ms.
		CommandDispatcher.dispatch(activity, activity, "PWON", 1, "PWON", 0, null, null);
		Thread.sleep(300);
		assertNull("a key does not reconnect on its own", MyAV.sockets[1]);
	}

	void key(int row, String name, String code) {
		MyAV.commandTable[0][2][row] = name;
		MyAV.commandTable[0][0][row] = code;
	}

	void tap(String name) {
		View key = new View(activity);
		key.setTag(name);
		// Content description "0%-%0" is the form the remote button listener receives from the
		// device-0 keys.
		key.setContentDescription("0%-%0");
		new RemoteButtonListener().onClick(key);
	}

	void send(int row) {
		String code = MyAV.commandTable[0][0][row];
		// Passes the full wrapped string along with the bare code and its row.
		CommandDispatcher.dispatch(activity, activity, MyAV.deviceTable[0][5] + code + MyAV.deviceTable[0][6], 0, code, row, null, null);
	}

	String read(int n) throws Exception {
		return new String(readBytes(n), "UTF-8");
	}

	byte[] readBytes(int n) throws Exception {
		InputStream in = peer.getInputStream();
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		while (got.size() < n) {
			got.write(in.read());
		}
		return got.toByteArray();
	}
}
