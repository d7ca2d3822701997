/*
 * Drives the add-device wizard's cable-account login against a local AccountServer that serves the
 * files in stubs/account/files, then checks what the app saved and what it sent. startApp points
 * MyAV's static account and country hosts at that server, reads the test account from the logins
 * file and starts the activity. Each test then calls login and polls with waitFor, which idles the
 * main looper until a condition holds. The server's tab-separated request log is read by sent and
 * by the last test, and the products_found rows by productsFound. stopApp clears the static MyAV
 * state that would otherwise carry into the next test.
 */
package com.ixveren.myav.DeviceDiscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixveren.myav.AppState;
import com.ixveren.myav.IrDatabaseHelper;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.Runs;
import com.ixveren.myav.ui.dialog.LoginDialog;
import com.ixveren.myav_harman_trial.R;

import account.AccountServer;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The cable account login from the add-device wizard, against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi") // density2 1.5: the wizard shows the make's models beside the makes
public class ComcastDeviceLoaderTest {
	static final File FILES = new File("stubs/account/files");
	AccountServer server;
	ActivityController<MyAV> controller;
	MyAV activity;
	/**
	 * Fields of the logins file: [0] the user name typed into the form, [1] its password, [2] the
	 * key expected as oauth_consumer_key and [3] the secret that must sign each box request.
	 */
	String[] user;

	@Before
	public void startApp() throws Exception {
		server = new AccountServer(FILES).start(0);
		// The port is only known after start, so the app's account URL is built from port() here
		// and again whenever the server is restarted.
		MyAV.accountServer = "http://127.0.0.1:" + server.port();
		MyAV.countryHost = "127.0.0.1";
		// trim keeps the file's final newline out of the last field, and " +" lets fields be
		// separated by any run of spaces.
		user = new String(Files.readAllBytes(new File(FILES, "logins").toPath()), "UTF-8").trim().split(" +");
		// These statics outlive each test, so values left by an earlier login are cleared before
		// the activity starts.
		LoginDialog.username = null;
		LoginDialog.password = null;
		controller = Runs.start();
		activity = controller.get();
		waitFor(() -> AppState.pinStatus == 11);
	}

	@After
	public void stopApp() {
		controller.pause().stop().destroy();
		server.stop();
		// Later tests start with no devices and the no-devices screen not yet shown.
		MyAV.deviceUuids.clear();
		MyAV.authDialogState = 0;
	}

	@Test
	public void loginFromTheWizardAddsTheAccountsBoxes() throws Exception {
		login(user[1]);
		JSONArray boxes = new JSONObject(read("viewer@example.com.json")).getJSONArray("devices");
		waitFor(() -> productsFound().size() == boxes.length());
		List<String> rows = productsFound();
		for (int i = 0; i < boxes.length(); i++) {
			JSONObject box = boxes.getJSONObject(i);
			// Expected row for a box with deviceId "d1", deviceKey "k1" and name "Den": "d1
			// WEB---k1 Den COMCAST XFINITYX1 " followed by user[0].
			assertTrue(rows.toString(), rows.contains(box.getString("deviceId") + " WEB---" + box.getJSONObject("rtune").getString("deviceKey")
					+ " " + box.getString("name") + " COMCAST XFINITYX1 " + user[0]));
		}
		// The loader then recreates the activity, whose start reads the saved boxes back once.
		waitFor(() -> controller.get() != activity && AppState.pinStatus == 11);
		// A count of exactly 1 shows that the recreated activity did not add the saved box a
		// second time.
		assertEquals(1, Collections.frequency(MyAV.deviceUuids, boxes.getJSONObject(0).getString("deviceId")));
	}

	@Test
	public void aBoxKeyGoesOutSignedWithTheAccountsKeyAndSecret() throws Exception {
		JSONObject box = new JSONObject(read("viewer@example.com.json")).getJSONArray("devices").getJSONObject(0);
		login(user[1]);
		waitFor(() -> controller.get() != activity && AppState.pinStatus == 11);
		MyAV app = controller.get();
		// The recreated screen's scan offers the two boxes; the first is ticked and added, then
		// its tile opens its remote, whose channel key is pressed.
		View add = Runs.waitFor(app, "MULTIPRODUCT-CABLE");
		((CheckBox) add.getRootView().findViewById(9000 + MyAV.deviceUuids.indexOf(box.getString("deviceId")))).setChecked(true);
		MyAV.sessionTimeout = 0; // set again by the profile switch Add ends in, before the scan loads the box
		add.performClick();
		View main = app.findViewById(R.id.main);
		Runs.<View>until("the box's tile", () -> MyAV.sessionTimeout == 1800 && AppState.pinStatus == 11 ? main.findViewWithTag("NOAVR-0") : null).performClick();
		Runs.click(app, "CHANNELUP");
		String path = "/xip/proxy/rtune/device/" + box.getJSONObject("rtune").getString("deviceKey") + "/key";
		waitFor(() -> sent(path) != null);
		// The log fields are method, path, auth header and body; the -1 limit keeps a trailing
		// empty field, so index 3 exists even when the body is empty.
		String[] request = sent(path).split("\t", -1);
		assertEquals("POST", request[0]);
		assertEquals("key=CH_UP", request[3]);

		List<String> params = new ArrayList<String>();
		String signature = null;
		// Each header value is unquoted and URL-decoded, then re-encoded with encode, so the
		// parameters are compared in the same form the signature was computed over.
		for (String part : request[2].replaceFirst("^OAuth ", "").split(", ")) {
			String[] nv = part.split("=", 2);
			String value = URLDecoder.decode(nv[1].replace("\"", ""), "UTF-8");
			if (nv[0].equals("oauth_signature")) {
				signature = value;
			} else {
				params.add(encode(nv[0]) + "=" + encode(value));
			}
		}
		assertTrue(params.contains("oauth_consumer_key=" + user[2]));
		params.add("key=CH_UP");
		// OAuth 1.0 HMAC-SHA1 signing: the body parameter joins the header parameters, and all of
		// them are sorted, joined with "&" and encoded after the method and the full URL.
		Collections.sort(params);
		String base = "POST&" + encode(MyAV.accountServer + path) + "&" + encode(String.join("&", params));
		Mac mac = Mac.getInstance("HmacSHA1");
		// The key is the secret followed by "&" with nothing after it, which is the form used when
		// no token secret is part of the key.
		mac.init(new SecretKeySpec((user[3] + "&").getBytes("UTF-8"), "HmacSHA1"));
		assertEquals(Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP), signature);
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageOnTheForm() throws Exception {
		// Prefixing the password with "not-" makes sure it cannot match the one in the logins
		// file.
		login("not-" + user[1]);
		String error = new JSONObject(read("login-error")).getString("message");
		TextView info = (TextView) activity.findViewById(60010);
		waitFor(() -> error.equals(info.getText().toString()));
		assertEquals(Color.RED, info.getCurrentTextColor());
		assertTrue(productsFound().isEmpty());
	}

	@Test
	public void savedCredentialsTheServerNoLongerTakesBringBackTheForm() throws Exception {
		JSONObject box = new JSONObject(read("viewer@example.com.json")).getJSONArray("devices").getJSONObject(0);
		login(user[1]);
		waitFor(() -> controller.get() != activity && AppState.pinStatus == 11);
		activity = controller.get();
		// The account's password is changed on the server before the box is added, whose profile
		// switch logs in again with the saved one.
		File changed = Files.createTempDirectory("account").toFile();
		for (File f : FILES.listFiles()) {
			Files.copy(f.toPath(), new File(changed, f.getName()).toPath());
		}
		// Only the password field is replaced. The surrounding spaces match because user[1] sits
		// between two other fields in the file.
		Files.write(new File(changed, "logins").toPath(), read("logins").replace(" " + user[1] + " ", " changed-" + user[1] + " ").getBytes("UTF-8"));
		server.stop();
		server = new AccountServer(changed).start(0);
		MyAV.accountServer = "http://127.0.0.1:" + server.port();
		View add = Runs.waitFor(activity, "MULTIPRODUCT-CABLE");
		((CheckBox) add.getRootView().findViewById(9000 + MyAV.deviceUuids.indexOf(box.getString("deviceId")))).setChecked(true);
		add.performClick();
		Runs.until("the login form", () -> controller.get().findViewById(50010));
		// Gives a repeated login time to reach the log before the count below.
		Runs.idleFor(3000);
		// The new server's log starts empty, so the wizard's own login is not counted, and only
		// the retry made with the saved password is.
		assertEquals("the saved login is tried once", 1, new ArrayList<String>(server.log).stream().filter(e -> e.split("\t")[1].equals("/xip/login")).count());
	}

	/** Goes through the add-device wizard to the cloud model, then fills and confirms the login form. */
	void login(String password) throws Exception {
		Runs.click(activity, "MANIP");
		Runs.click(activity, "HDR,CABLE,SAT");
		byDescription("MAKESELECTED%%COMCAST").performClick();
		byDescription("MODELSELECTED%%XFINITYX1").performClick();
		waitFor(() -> activity.findViewById(50010) != null);
		((EditText) activity.findViewById(60001)).setText(user[0]);
		((EditText) activity.findViewById(60002)).setText(password);
		View ok = activity.findViewById(50010).findViewWithTag("OK");
		assertNotNull(ok);
		ok.performClick();
	}

	View byDescription(String description) throws Exception {
		ArrayList<View> views = new ArrayList<View>();
		waitFor(() -> {
			// Matches are appended to views, so the list stays empty until a view with this
			// content description exists.
			activity.getWindow().getDecorView().findViewsWithText(views, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
			return !views.isEmpty();
		});
		return views.get(0);
	}

	String sent(String path) {
		// Locked because the server may append entries while the log is being scanned. The first
		// entry whose path field equals path is returned, or null.
		synchronized (server.log) {
			for (String entry : server.log) {
				if (entry.split("\t")[1].equals(path)) {
					return entry;
				}
			}
		}
		return null;
	}

	/** "uuid ip friendlyname make modelname username" per saved device. */
	List<String> productsFound() {
		List<String> rows = new ArrayList<String>();
		// The database is opened and closed on each call, so every poll reads what the app has
		// committed so far.
		IrDatabaseHelper helper = new IrDatabaseHelper(activity, "products_found", null, 1);
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT uuid,ip,friendlyname,make,modelname,username FROM productsfound", null);
		while (c.moveToNext()) {
			rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + " " + c.getString(4) + " " + c.getString(5));
		}
		c.close();
		helper.close();
		return rows;
	}

	static String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(FILES, name).toPath()), "UTF-8");
	}

	static String encode(String s) throws Exception {
		// Turns form encoding into percent-encoding. For example, "a b*~" becomes "a+b*%7E" from
		// URLEncoder and then "a%20b%2A~".
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		// Polls for up to 30 seconds, idling the main looper so posted work runs. The final assert
		// checks again, so a condition that turns true at the deadline still passes.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
