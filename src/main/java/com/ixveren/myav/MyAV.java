package com.ixveren.myav;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.ConsumerIrManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixveren.myav.browse.FolderPopulator;
import com.ixveren.myav.buttons.listeners.ButtonActionHandler;
import com.ixveren.myav.channel.ChannelImporter;
import com.ixveren.myav.channel.ChannelListBuilder;
import com.ixveren.myav.DeviceDiscovery.DeviceDiscoveryScanner;
import com.ixveren.myav.DeviceDiscovery.MdnsDiscovery.MdnsAnnouncer;
import com.ixveren.myav.DeviceDiscovery.MdnsDiscovery.MdnsListener;
import com.ixveren.myav.DeviceDiscovery.ShoutoutDiscovery;
import com.ixveren.myav.DeviceDiscovery.UpnpListener;
import com.ixveren.myav.DeviceDiscovery.UpnpResponseParser;
import com.ixveren.myav.crypto.DialogsLoader;
import com.ixveren.myav.crypto.IrCodeAssigner;
import com.ixveren.myav.crypto.ModelPatternLookup;
import com.ixveren.myav.crypto.ProductsFoundStore;
import com.ixveren.myav.remote2.CommandDispatcher;
import com.ixveren.myav.remote2.CommandSender;
import com.ixveren.myav.remote2.ConnectionStarter;
import com.ixveren.myav.settings.UserInfoStore;
import com.ixveren.myav.setup.AppStartup;
import com.ixveren.myav.ui2.BackNavigator;
import com.ixveren.myav.upnp.parse.ListFinder;
import com.ixveren.myav.ui3.TextViewUpdater;
import com.ixveren.myav.util.HexCodec;
import com.ixveren.myav.util.RegexMatcher;
import com.ixveren.myav_harman_trial.R;

import cn.com.broadlink.blnetwork.BLNetwork;
import htc.IrHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The main activity. Its static members are the state every part of the app shares: the device,
 * command and queue tables of the current profile, the parallel lists of found devices, the
 * screen metrics and the settings read from the "UserInfo" preferences.
 */
public class MyAV extends Activity {

	// Tables of the current profile: [device][column], [device][field][command], [device][row][field]
	public static String[][] deviceTable = new String[20][99];
	public static String[][][] commandTable = new String[20][20][400];
	public static String[][][] commandQueue = new String[20][200][20];
	public static String[][] channelTable;
	public static String[][] modeTable = new String[10][7];
	public static String[] volumeValues = new String[3];
	public static String[][] deviceRows;
	public static String[][] pendingRows;
	public static String[][] navStack = new String[20][2];
	public static String[] cursorBuffer;
	public static String[] folderPaths = new String[100];
	public static int[] scrollPositions = new int[100];
	public static int[] muteIconIds = new int[2];
	public static int[] powerIconIds = new int[2];
	public static String[] infoLabels = new String[2];
	public static String[][] resourceIds = new String[1][1];
	public static String[] labels = new String[2];

	// Connections, one slot per device (UDP listeners also use slot+20 and slot+40 for layouts)
	public static Socket[] sockets = new Socket[60];
	public static DatagramSocket[] udpListeners = new DatagramSocket[60];
	public static MulticastSocket[] multicastSockets = new MulticastSocket[20];
	public static DatagramSocket[] udpSockets = new DatagramSocket[20];
	public static MulticastSocket multicastSocket;
	public static DatagramSocket udpSocket;
	public static DatagramSocket udpSocketAlt;
	public static BLNetwork blNetwork;
	public static LinkedBlockingQueue<String> messageQueue = new LinkedBlockingQueue<String>();
	// Where the device searches send (DeviceDiscovery) besides broadcastAddress: the SSDP group, the IR
	// hubs' beacon group, the mDNS group, an IR hub's relay server and the LAN broadcast ("<lansubnet>" stands
	// for ipPrefix, as in the discovery table's hosts). Runs and tests set each to 127.0.0.1. getMacAddress2 reads arpTable.
	public static String ssdpAddress = "239.255.255.250", beaconAddress = "239.255.250.250", mdnsAddress = "224.0.0.251",
			orviboServer = "52.28.25.255", lanBroadcast = "<lansubnet>255", arpTable = "/proc/net/arp";

	// Parallel lists of found devices: one entry per host slot, written to products_found. Each
	// UPnP reply is parsed on its own thread, and each adds its uuid, so the adds are synchronized.
	public static List<String> templateList = Collections.nCopies(255, null);
	public static List<String> deviceUuids = Collections.synchronizedList(new ArrayList<String>());
	public static List<String> deviceHosts = new ArrayList<String>(templateList);
	public static List<String> deviceNames = new ArrayList<String>(templateList);
	public static List<String> modelNames = new ArrayList<String>(templateList);
	public static List<String> deviceControlUrls = new ArrayList<String>(templateList);
	public static List<String> deviceModels = new ArrayList<String>(templateList);
	public static List<String> friendlyNames = new ArrayList<String>(templateList);
	public static List<String> upnpTransports = new ArrayList<String>(templateList);
	public static List<String> powerOnDevices = new ArrayList<String>(templateList);
	public static List<String> foundFlags = new ArrayList<String>(templateList);
	public static List<String> xmlUrls = new ArrayList<String>(templateList);
	public static List<String> channelLists = new ArrayList<String>(templateList);
	public static List<String> contentDirectories = new ArrayList<String>(templateList);
	public static List<String> deviceNames2 = new ArrayList<String>(templateList);
	public static List<String> serials = new ArrayList<String>(templateList);
	public static List<String> modelNumbers = new ArrayList<String>(templateList);
	public static List<String> foundMakes = new ArrayList<String>(templateList);
	public static List<String> inputLabels = new ArrayList<String>(templateList);
	public static List<String> isFixedFlags = new ArrayList<String>(templateList);
	public static List<String> macroLists = new ArrayList<String>(templateList);
	public static List<String> passwords = new ArrayList<String>(templateList);
	public static List<String> extraLists = new ArrayList<String>(templateList);
	public static List<String> settingLists = new ArrayList<String>(templateList);
	public static List<String> commandLists = new ArrayList<String>(templateList);
	public static List<String> profileNumbers = new ArrayList<String>(templateList);
	public static List<String> presetUrls = new ArrayList<String>(templateList);
	public static List<String> irPowerOnFlags = new ArrayList<String>(templateList);
	public static List<String> channelLabels = new ArrayList<String>(templateList);
	public static List<String> deviceUsernames = new ArrayList<String>(templateList);
	public static List<String> devicePorts = new ArrayList<String>(templateList);
	public static List<String> profileList = new ArrayList<String>();
	public static List<String> dlnaServerNames = new ArrayList<String>();
	public static List<String> dlnaServerAddresses = new ArrayList<String>();
	public static List<String> genres = new ArrayList<String>();
	public static List<String> languages = new ArrayList<String>();
	public static List<String> makeList = new ArrayList<String>();
	public static List<String> modelList = new ArrayList<String>();
	public static ArrayList<Integer> selectedIds = new ArrayList<Integer>();
	public static ArrayList<ArrayList<List<String>>> browseCache = new ArrayList<ArrayList<List<String>>>();
	public static List<List<String>> mediaList; // the play list, none until a track is played

	// The screen
	public static int screenWidth, screenHeight, sdkVersion = Build.VERSION.SDK_INT;
	public static double density2 = 1, screenRatio = 1, screenScale = 1, aspectRatio = 1, screenHeightMm = 100, dialogWidthB;
	public static Typeface customTypeface = Typeface.DEFAULT, dotMatrixFont = Typeface.MONOSPACE;
	public static BitmapDrawable folderIcon, formatIconM, videoIcon;
	public static PopupWindow popupWindow, activeDialog;
	public static Dialog progressDialog;
	public static Vibrator vibrator;
	public static ConsumerIrManager billingHelper;
	public static IrHelper irHelper;
	public static Object discoverySession;

	// Indexes and modes; 999 means none. viewIdCounter hands out view ids above the fixed ones the
	// code gives (channel buttons from 440 up to ids of 199999), so a lookup finds the view meant.
	public static int activeDeviceIndex = 999, activeZone = 999, fallbackDevice = 999, currentDevice = 999, projectorSlot = 999;
	public static int activeZoneIndex, alertMode, allPlayersIndex = 999, appState, appVersion, authDialogState, beaconDiscoveryInterval = 10,
			beaconMode, bluetoothState, browseDelay, browseMode, browsePosition, channelCount, channelDbFound, channelDbReady,
			channelDbStatus, channelLogosResized, channelSettingsFlag, commandRows, connectionStatus, contentClearCount, currentIndex,
			currentMode, currentOrientation, currentProfile, cursorBufferCount, defaultIndex, dialogCount, dialogState, displayMode,
			dlnaFolder, dlnaServerIndex = 999, draggedViewId, errorCount, extraDevice = 999, forceWifi, forceUpdate, forcedUpdate,
			hapticOn = 1, highlightedInput = 999, iconPadding, iconSize, importedDeviceIndex, initState, installedVersion, irFound,
			irMode, lastIndex, lastInputPressed, layerAction, licenseStatus = 999, lifecycleCount = 999, loginCounter, mainRowHeight,
			mainVolumeIndex, mdnsAutoDiscovery = 999, menuDepth, menuOpen, modeChanged, navDepth, netBrowserMode, pendingLayoutIndex,
			pingsInFlight, pinnedCount, pollInterval = 1000, productPickState, progressState, queueSize, refreshCount, resizeLogos,
			retryCount, selectedInputIndex = 999, selectedModeIndex, selectionMode, selectionPending, sessionTimeout, setupStep,
			showUuids, shownProducts, tableIndex, timeout, trialVersion = 999, viewIdCounter = 200000, wifiEnableAttempts, zoneIndex = 999;
	public static long installTime, lastSetupMillis, lastEventTime, lastKeyPressTime, scanEndTime,
			scanInterval = 10000, startupTime, startTime, macroTime;
	public static double irFrequency = 1;
	public static boolean activityReady, beaconSwitching, bluetoothSupported, busy, busy2, busy3, compactMode, debugMode, dlnaMode,
			firstInAll, gridRefreshRequested, gridRefreshing, hasBluetoothLe, hasIrEmitter, hasIrPower, htcRequired, irHintShown,
			irdaOnboard, lastDeviceMatched, learnedDeviceOption, licenceInvalid, listLayout, loadingFlag, logoAvailable,
			longPressFired, monitoring, playbackBusy, playbackStopRequested, popupAllowed = true, powerOnEnabled, powerOnSupported,
			scanEnabled = true, scanRunning, showHelpText, skipConfirm, smallScreenShown, trialExpired, wifiActive;
	public static String activeZoneColor, activeZoneIcon = "", androidId, androidRelease = Build.VERSION.RELEASE, appEdition,
			appName, appVariant = "", appVersionName, baseUrl, brand = Build.BRAND, buildName = Build.DISPLAY, cachedLayoutKey,
			cipherKey, clientId, countryCode, currentFolder, currentInputName, currentTag, currentinput, defaultCommand,
			deviceMac, deviceMake = Build.MANUFACTURER, deviceMenu, deviceModel = Build.MODEL, deviceProduct = Build.PRODUCT,
			displayName, displayTitle, dlnaDisplayMode = "GRID", dlnaUrl, dspMode, dspText, frontPanelText, ipPrefix = "", itemName,
			itemType, keyboardText, lastDevice, lastInputName, lastItemsXml, localIp = "", macedit, macroParam, mainVolumeColor,
			makemodel, mediaUrl, modelbits, netFolderCode, pageText, pendingCommand, pendingMessage, pendingNote, pingedHosts = "",
			pinnedModel = "", productType, selectedCategories, selectedMake, sourceName, statusText, transportState,
			volumeSuffix = "", browseError;
	// Host ("host" or "host:port") of the country/trial lookup (CountryCodeFetcher); Start and the
	// trial test point it at the licence stand-in (stubs/licence), the other tests at 127.0.0.1.
	public static String countryHost = "api.example";
	// Shared-storage folder of the user IR database backup (ButtonActionHandler IRDBBACKUP/IRDBRESTORE).
	public static String irBackupFolder = "/storage/emulated/0/myav/";
	// Host the channel logos are downloaded from (ResizeChanService); runs and tests set 127.0.0.1.
	public static String logoHost = "www.channel-logos.example";
	// The cable provider's account server (ComcastDeviceLoader, the COMCAST rows of myDB); runs and
	// tests point it at the stand-in in stubs/account on 127.0.0.1.
	public static String accountServer = "https://xip.comcast.net";

	// Where remote2.WakeOnLan sends a wake packet that names no address and the device searches
	// broadcast; runs and tests set 127.0.0.1
	public static String broadcastAddress = "255.255.255.255";

	// A 2014-2015 TV's pairing (TvPairing): PIN page and pairing port, service port, api port; tests
	// point them at stand-in devices on free ports
	public static int tvPairingPort = 8080, tvServicePort = 8000, tvApiPort = 8001;
	// A receiver's web port for its net-audio list (ui.grid, ui.SearchDialog); tests point it at a
	// stand-in device
	public static int receiverWebPort = 80;

	private static final Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	private static final DatagramSocket[] listenSockets = new DatagramSocket[60];
	private static ToastHandler toastHandler;
	private static Activity current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		current = this;
		setContentView(R.layout.main);
		toastHandler = new ToastHandler();
		toastHandler.attachContext(getApplicationContext());
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density2 = dm.density;
		screenHeightMm = screenHeight / dm.ydpi * 25.4;
		aspectRatio = (double) screenWidth / screenHeight;
		screenRatio = aspectRatio;
		screenScale = dm.density;
		baseUrl = getApplicationInfo().dataDir + "/";
		appName = getPackageName();
		appEdition = appName; // the package names the edition (com.ixveren.myav_harman_trial), as it keys LicenseKeyProvider
		androidId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		ConsumerIrManager ir = (ConsumerIrManager) getSystemService(Context.CONSUMER_IR_SERVICE);
		hasIrEmitter = ir != null && ir.hasIrEmitter();
		WifiInfo wifi = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		localIp = Formatter.formatIpAddress(wifi.getIpAddress());
		ipPrefix = localIp.substring(0, localIp.lastIndexOf('.') + 1);
		deviceMac = wifi.getMacAddress();
		irMode = hasIrEmitter ? 2 : 0;
		hasBluetoothLe = getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE);
		bluetoothSupported = hasBluetoothLe && android.bluetooth.BluetoothAdapter.getDefaultAdapter() != null;
		if (hasIrEmitter) {
			irFound = 2;
		}
		SharedPreferences p = getSharedPreferences("UserInfo", 0);
		countryCode = p.getString("COUNTRYCODE", "");
		trialVersion = p.getInt("TRIALVERSION", trialVersion);
		channelDbFound = p.getInt("CHANDBFOUND", 0);
		channelLogosResized = p.getInt("RESIZECHANLOGOS", 0);
		resizeLogos = p.getInt("RESIZELOGOS", 0);
		lifecycleCount = p.getInt("UPNPAUTODISCOVERY", lifecycleCount);
		mdnsAutoDiscovery = p.getInt("MDNSAUTODISCOVERY", mdnsAutoDiscovery);
		beaconDiscoveryInterval = p.getInt("BEACONDISCOVERY", beaconDiscoveryInterval);
		lastIndex = p.getInt("ROTATE", 0);
		hapticOn = p.getInt("HAPTICON", hapticOn);
		forceWifi = p.getInt("FORCEWIFION", forceWifi);
		currentProfile = p.getInt("CURRENTPROFILE", 0);
		lastDevice = new com.ixveren.myav.util.PreferenceReader().read(this, "LASTDEVICE" + currentProfile, "DEVICEMAC");
		installedVersion = p.getInt("APPVERSION", 0);
		initState = installedVersion;
		try {
			appVersion = getPackageManager().getPackageInfo(appName, 0).versionCode;
			appVersionName = getPackageManager().getPackageInfo(appName, 0).versionName;
		} catch (Exception e) {
		}
		String installed = p.getString("INSTALLTIME", null);
		installTime = installed == null ? 0 : Long.parseLong(installed);
		profileList = new ArrayList<String>();
		for (String name : p.getString("PROFILELIST", "Home----").split("----")) {
			if (name.length() > 0) {
				profileList.add(name);
			}
		}
		startupTime = System.currentTimeMillis();
		authDialogState = 0; // a new screen has no dialog yet (a recreate drops the old one's), so its scan may ask
		discoverySession = this;
		final Context context = this; // views built with it reach the listeners, which cast their context to Activity
		new Thread() {
			public void run() {
				AppState.pinStatus = 8;
				new AppStartup().runSetup(MyAV.this, context);
				new DialogsLoader().loadDialogs(MyAV.this, context);
				getSharedPreferences("UserInfo", 0).edit().putInt("APPVERSION", appVersion).commit();
				readProductsFound(context);
				AppState.pinStatus = 9;
				new DeviceDiscoveryScanner().startDiscovery(MyAV.this, context);
				AppState.pinStatus = 11;
				startListeners(context);
				askQuestions(MyAV.this, context);
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the device choice popup (DeviceSelectPopup) shows only while the screen is in front
		busy = true;
	}

	@Override
	protected void onPause() {
		busy = false;
		super.onPause();
	}

	/**
	 * The device's back key shows the parent folder in the DLNA player (folderPaths holds the
	 * folder opened at each depth). On a menu or add screen it goes up a level as the screen's
	 * MENUBACK tile does (ButtonActionHandler picks the level from the screen shown), and where that
	 * leads nowhere while a menu is open (menuDepth), home as AVHOME does: the remote, or with no
	 * device the first screen again, as the colour screens' AVHOME recreates it. Else it leaves a
	 * source's remote for the receiver's, as the AVHOME tile does.
	 */
	@Override
	public void onBackPressed() {
		if (dlnaFolder > 0 && currentDevice < 20 && String.valueOf(deviceTable[currentDevice][17]).endsWith("-DLNA")) {
			currentFolder = folderPaths[--dlnaFolder];
			new FolderPopulator().populate(this, this, dlnaFolder, new ListFinder().findRow("[" + currentFolder + "]"));
			return;
		}
		ViewGroup main = findViewById(R.id.main);
		View shown = main.getChildAt(0), tile = main.findViewWithTag("MENUBACK"), menuBack = new View(this);
		menuBack.setTag("MENUBACK");
		menuBack.setContentDescription(tile == null ? "999" : tile.getContentDescription());
		new ButtonActionHandler().clickListener.onClick(menuBack);
		if (main.getChildAt(0) != shown) {
			return;
		}
		if (menuDepth > 0) {
			menuDepth = 0;
			if (activeDeviceIndex == 999) {
				activityReady = true;
				recreate();
			} else {
				new BackNavigator().navigateBack(this, this, 0);
			}
		} else if (navDepth > 0) {
			new BackNavigator().navigateBack(this, this, 1);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		AppState.pinStatus = 1;
		super.onDestroy();
	}

	/** Reads the found devices that crypto.ProductsFoundStore saved back into the parallel lists. */
	private static void readProductsFound(Context context) {
		List<List<String>> lists = java.util.Arrays.asList(deviceHosts, xmlUrls, deviceModels, modelNames, deviceControlUrls,
				friendlyNames, modelNumbers, deviceNames2, deviceNames, upnpTransports, contentDirectories, foundMakes, foundFlags,
				profileNumbers, inputLabels, isFixedFlags, irPowerOnFlags, presetUrls, powerOnDevices, serials, channelLists,
				macroLists, passwords);
		String[] columns = {"ip", "xmlurl", "type", "modelname", "make", "friendlyname", "modelnumber", "iconurl", "mac",
				"upnptransport", "upnpserver", "foundmake", "foundmodel", "profilenumber", "updatetime", "isfixed", "irpoweron",
				"wol", "powerondevice", "serials", "controlurls", "username", "password"};
		IrDatabaseHelper helper = new IrDatabaseHelper(context, "products_found", null, 1);
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT * FROM productsfound ORDER BY _id", null);
		while (c.moveToNext()) {
			int i = c.getInt(c.getColumnIndexOrThrow("_id"));
			while (deviceUuids.size() <= i) {
				deviceUuids.add(null);
			}
			deviceUuids.set(i, c.getString(c.getColumnIndexOrThrow("uuid")));
			for (int k = 0; k < columns.length; k++) {
				lists.get(k).set(i, c.getString(c.getColumnIndexOrThrow(columns[k])));
			}
			if ("^IRB".equals(deviceModels.get(i))) {
				irFound = 2; // a saved IR hub, as when discovery finds it
			}
		}
		c.close();
		helper.close();
	}

	/**
	 * Per UPNPAUTODISCOVERY (lifecycleCount: 999 off, 1 continuous, else seconds) starts the UPnP
	 * listener service, sends the SSDP search from its socket every 10 s while that lasts and hands
	 * each UPnP reply it queues to UpnpResponseParser; per MDNSAUTODISCOVERY starts the mDNS
	 * listener service and its announcer, and hands each name the listener queues to the model lookup
	 * and ShoutoutDiscovery, as the other searches do with the models their devices answer.
	 */
	private static void startListeners(final Context context) {
		if (mdnsAutoDiscovery != 999) {
			context.startService(new Intent(context, MdnsListener.class));
			new MdnsAnnouncer().startAnnouncing();
		}
		if (lifecycleCount != 999) {
			context.startService(new Intent(context, UpnpListener.class));
		} else if (mdnsAutoDiscovery == 999) {
			return;
		}
		new Thread() {
			public void run() {
				long start = System.currentTimeMillis(), sent = 0;
				byte[] search = ("M-SEARCH * HTTP/1.1\r\nHOST: " + ssdpAddress + ":1900\r\nMAN: \"ssdp:discover\"\r\nMX: 3\r\nST: ssdp:all\r\n\r\n").getBytes();
				while (AppState.pinStatus != 1 && !((Activity) context).isDestroyed()) {
					long now = System.currentTimeMillis();
					try {
						if (lifecycleCount != 999 && UpnpListener.multicastSocket != null && now - sent > 10000 && (lifecycleCount == 1 || now - start < lifecycleCount * 1000L)) {
							sent = now;
							UpnpListener.multicastSocket.send(new DatagramPacket(search, search.length, InetAddress.getByName(ssdpAddress), 1900));
						}
						String reply = messageQueue.poll(1, TimeUnit.SECONDS);
						if (reply != null && reply.startsWith("MDNS")) { // MDNS======/<ip>======<name>
							String[] part = reply.split("======");
							String ip = part[1].replace("/", "");
							String[] product = new ModelPatternLookup().lookupByModels(context, ip, part[2], part[2], part[2], null);
							if (product[0] != null) {
								new ShoutoutDiscovery().startDiscovery((Activity) context, context, product[0], product[2], ip, null, part[2], product[3], null, null, null, null);
							}
						} else if (reply != null) {
							String[] part = reply.split("======", 2);
							new UpnpResponseParser().parseUpnpResponse(context, 5000, part[1], part[0], null);
						}
					} catch (Exception e) {
					}
				}
			}
		}.start();
	}

	/** First match of regex in text, or null (util.RegexMatcher). */
	public static String findMatch(String regex, String text) {
		return new RegexMatcher().findMatch(regex, text);
	}

	/** Two hex digits per byte (util.HexCodec). */
	public static byte[] hexToBytes(String hex) {
		return new HexCodec().hexToBytes(hex);
	}

	/** "Hx0A,FF" segments (remote2.CommandSender). */
	public static byte[] parseHexBytes(String hex) {
		return CommandSender.hexToBytes(hex);
	}

	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static boolean isInteger(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isNumeric(String s) {
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException | NullPointerException e) {
			return false;
		}
	}

	/** Shows a toast from any thread through ToastHandler. */
	public static void showToast(Context context, String text, boolean longToast) {
		if (toastHandler == null) {
			toastHandler = new ToastHandler();
			toastHandler.attachContext(context.getApplicationContext());
		}
		Message m = toastHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("mess", text);
		b.putBoolean("longmess", longToast);
		m.setData(b);
		toastHandler.sendMessage(m);
	}

	/**
	 * Writes text and colour into the view viewId, or sets its alpha when text is empty; mode is a
	 * visibility for view 1 (the layout's sense panel). Runs on the UI thread.
	 */
	public static void showOverlay(final String text, final String colour, final int viewId, final float alpha, final boolean flag, final int mode) {
		final Activity a = current;
		if (a == null) {
			return;
		}
		a.runOnUiThread(new Runnable() {
			public void run() {
				View v = a.findViewById(viewId);
				if (v == null) {
					return;
				}
				v.setAlpha(alpha);
				if (mode != 0) {
					v.setVisibility(mode == 5 ? View.VISIBLE : mode);
				}
				if (v instanceof TextView && text.length() > 0) {
					((TextView) v).setText(text);
					if (colour.length() > 0) {
						((TextView) v).setTextColor(Color.parseColor(colour));
					}
				}
			}
		});
	}

	/** The bitmap in filePath, decoded once and cached under key; null when there is no file. */
	public static Bitmap getCachedBitmap(String key, String filePath) {
		synchronized (bitmapCache) {
			Bitmap b = bitmapCache.get(key);
			if (b == null && filePath != null) {
				b = BitmapFactory.decodeFile(filePath.replace("file://", ""));
				if (b != null && key != null) {
					bitmapCache.put(key, b);
				}
			}
			return b;
		}
	}

	/** Saves value under id in the "UserInfo" preference key, as settings.UserInfoStore does. */
	public static void saveDeviceEntry(Activity activity, Context context, String key, String id, String value) {
		new UserInfoStore().appendUserInfo(activity, key, id, value);
	}

	/**
	 * Expands the escape codes of a command: ";DcNN;" is the char with decimal code NN,
	 * "%b64%x%/b64%" is x in Base64 and "%b64l%x%/b64l%" is the length char, NUL and x in Base64.
	 */
	public static String expandCommand(String cmd, int device) {
		if (cmd == null) {
			return null;
		}
		if (cmd.contains(";Dc")) {
			StringBuilder sb = new StringBuilder();
			for (String part : cmd.split(";")) {
				sb.append(part.matches("Dc\\d+") ? String.valueOf((char) Integer.parseInt(part.replace("Dc", ""))) : part);
			}
			cmd = sb.toString();
		}
		String open;
		while ((open = cmd.contains("%b64%") ? "%b64%" : cmd.contains("%b64l%") ? "%b64l%" : null) != null) {
			String close = open.replace("%b", "%/b");
			String plain = findMatch("(?<=" + open + ")(.*?(?=(" + close + ")))", cmd);
			if (plain == null) {
				break;
			}
			String enc = Base64.encodeToString(plain.getBytes(), Base64.DEFAULT);
			cmd = cmd.replace(open + plain + close, open.equals("%b64l%") ? (char) enc.length() + "\0" + enc : enc);
		}
		return cmd;
	}

	/** MAC of a LAN host from the ARP cache, else this device's own for its own addresses, or null. */
	public static String getMacAddress2(String ip) {
		try (BufferedReader br = new BufferedReader(new FileReader(arpTable))) {
			String line;
			while ((line = br.readLine()) != null) {
				String[] f = line.split(" +");
				if (f.length > 3 && f[0].equals(ip)) {
					return f[3];
				}
			}
		} catch (Exception e) {
		}
		try {
			if (NetworkInterface.getByInetAddress(InetAddress.getByName(ip)) != null) {
				return deviceMac;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/** (Re)opens the device's control connection to column 3, port column 4 (TCP unless column 55 or a ws/wss url in column 4 says). */
	public static void connectDevice(Activity activity, Context context, int device) {
		String protocol = deviceTable[device][55] != null ? deviceTable[device][55] : "TCP";
		if (deviceTable[device][55] == null && deviceTable[device][4] != null && deviceTable[device][4].startsWith("ws")) {
			protocol = deviceTable[device][4].startsWith("wss") ? "WSS" : "WS";
		}
		ConnectionStarter.startConnection(activity, context, device, protocol, 0, null);
	}

	/** Appends what the device's TCP socket sends to its response buffer and string slot. */
	public static void startTcpReader(final int device) {
		new Thread() {
			public void run() {
				byte[] buf = new byte[4096];
				try {
					InputStream in = sockets[device].getInputStream();
					int n;
					while ((n = in.read(buf)) > 0) {
						received(device, new String(buf, 0, n, "ISO-8859-1"));
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}

	/** Binds the device's UDP listener to listenPort and reads its replies. */
	public static void startUdpReader(final int device, final int socketIndex, final int listenPort) {
		new Thread() {
			public void run() {
				try {
					DatagramSocket s = udpListeners[socketIndex];
					if (listenPort > 0 && listenPort != s.getLocalPort()) {
						synchronized (listenSockets) {
							if (listenSockets[socketIndex] != null) {
								listenSockets[socketIndex].close();
							}
							s = new DatagramSocket(null);
							s.setReuseAddress(true);
							s.bind(new java.net.InetSocketAddress(listenPort));
							listenSockets[socketIndex] = s;
						}
					}
					readDatagrams(device, s);
				} catch (Exception e) {
				}
			}
		}.start();
	}

	public static void startMulticastReader(final int device) {
		new Thread() {
			public void run() {
				readDatagrams(device, multicastSockets[device]);
			}
		}.start();
	}

	private static void readDatagrams(int device, DatagramSocket s) {
		byte[] buf = new byte[4096];
		try {
			while (s != null && !s.isClosed()) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				s.receive(p);
				received(device, new String(p.getData(), 0, p.getLength(), "ISO-8859-1"));
			}
		} catch (Exception e) {
		}
	}

	private static void received(int device, String text) {
		synchronized (AppState.responseBuffers) {
			if (AppState.responseBuffers[device] == null) {
				AppState.responseBuffers[device] = new StringBuilder();
			}
			AppState.responseBuffers[device].append(text);
			AppState.stringSlots[device] = text;
		}
		readReplies(device, text);
	}

	/**
	 * Until the app closes, sends each connected device (queue row 0, column 11 "1") the questions
	 * crypto.DeviceLoader queued while their column 5 is "0", then sets it to "1": the status
	 * questions (column 4 "0") first, then the others (column 4 "1", such as a channel list). A
	 * zone switch or a device load sets column 5 back to "0" to have them asked again; the replies
	 * come back through received().
	 */
	private static void askQuestions(Activity activity, Context context) {
		while (AppState.pinStatus != 1 && !activity.isDestroyed()) {
			for (int d = 0; d < 20; d++) {
				String[][] queue = commandQueue[d];
				for (String flag : new String[] {"0", "1"}) {
					for (int q = 0; q < 200 && "1".equals(queue[0][11]) && queue[q][7] != null; q++) {
						if (flag.equals(queue[q][4]) && "0".equals(queue[q][5]) && queue[q][0] != null) {
							queue[q][5] = "1";
							CommandDispatcher.dispatch(activity, context, deviceTable[d][5] + queue[q][0] + deviceTable[d][6], d, queue[q][0],
									Integer.parseInt(queue[q][14]), null, null);
						}
					}
				}
			}
			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * A queued question whose reply pattern (column 1, as findMatch takes it) matches the device's
	 * reply keeps the value in column 13 and shows it in its readout (view id in column 15); "?VOL"
	 * shows it plus the volume offset in 50026, as ButtonActionHandler's VOLCHANGE does. The TCP,
	 * UDP and HTTP readers here and the websocket listeners (websocket/*) hand their replies on to it.
	 */
	public static void readReplies(int device, String text) {
		String[][] queue = commandQueue[device];
		for (int q = 0; q < 200 && queue[q][7] != null; q++) {
			String value = queue[q][1] == null ? null : findMatch(queue[q][1], text);
			if (value == null) {
				continue;
			}
			queue[q][13] = value;
			if (current == null) {
				continue;
			}
			if (queue[q][15] != null) {
				new TextViewUpdater().updateText(current, Integer.parseInt(queue[q][15]), value, "", 9999);
			}
			if (queue[q][7].endsWith("?VOL")) {
				volumeValues[1] = value;
				String offset = volumeValues[2] == null ? "0" : volumeValues[2];
				volumeValues[0] = value.contains(".") ? "" + (Float.parseFloat(value) + Float.parseFloat(offset))
						: "" + (Long.parseLong(value) + Long.parseLong(offset));
				new TextViewUpdater().updateText(current, 50026, volumeValues[0], "", 9999);
			}
			// A device's channel list (JSON) goes into its device_channels database, then the bar is
			// built again from it (ChannelListBuilder waits while the import runs).
			if (queue[q][7].endsWith("?CHANLIST")) {
				try {
					JSONArray list = new JSONArray(value);
					ChannelImporter.importing = true;
					new ChannelImporter().importChannels(current, current, device, text, list);
					new ChannelListBuilder().buildChannelList(current, current, device, 1, null);
				} catch (JSONException e) {
					System.out.println("CHANLIST not a list: " + e);
				}
			}
		}
	}

	public static void sendPost(String url, String body, String headers, int device, int delay, Object unused) {
		send("POST", url, body, headers, device, delay);
	}

	public static void sendPut(String url, String body, String headers, int device, int delay, Object unused) {
		send("PUT", url, body, headers, device, delay);
	}

	/** Sends body with the "%@"-separated "name,@value" headers; the reply goes to the device's buffer. */
	private static void send(final String method, final String url, final String body, final String headers, final int device, final int delay) {
		new Thread() {
			public void run() {
				try {
					if (delay > 0) {
						Thread.sleep(delay);
					}
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					c.setRequestMethod(method);
					c.setConnectTimeout(5000);
					c.setReadTimeout(5000);
					if (headers != null) {
						for (String h : headers.split("%@")) {
							String[] nv = h.split(",@");
							if (nv.length == 2) {
								c.setRequestProperty(nv[0], nv[1]);
							}
						}
					}
					c.setDoOutput(true);
					try (OutputStream o = c.getOutputStream()) {
						o.write(body.getBytes("UTF-8"));
					}
					try (InputStream in = c.getInputStream()) {
						byte[] all = in.readAllBytes();
						received(device, new String(all, "UTF-8"));
					}
				} catch (Exception e) {
					System.out.println("HTTP " + method + " failed: " + e);
				}
			}
		}.start();
	}

	/**
	 * Adds (remove false) or removes (remove true) the IR device "make@type@set@inputs"; true when
	 * it was already there.
	 */
	public static boolean toggleDevice(Activity activity, Context context, String key, boolean remove, boolean skipConfirm) {
		String uuid = key + currentProfile;
		int i = deviceUuids.indexOf(uuid);
		if (remove || i >= 0) {
			if (remove && i >= 0) {
				deviceUuids.set(i, null);
				new ProductsFoundStore().rewriteProductsFound(activity, context);
			}
			return i >= 0;
		}
		String[] part = key.split("@", -1);
		synchronized (deviceUuids) {
			deviceUuids.add(uuid);
			i = deviceUuids.size() - 1;
		}
		deviceControlUrls.set(i, part[0]);
		deviceModels.set(i, part[1]);
		modelNames.set(i, part[2]);
		xmlUrls.set(i, part[3]);
		deviceHosts.set(i, "IR");
		deviceNames.set(i, "IR" + uuid);
		profileNumbers.set(i, currentProfile + part[1]);
		channelLabels.set(i, "Y");
		new ProductsFoundStore().rewriteProductsFound(activity, context);
		menuDepth = 0; // the wizard is left for the new device's remote, as DeviceConnector's add leaves it
		new IrCodeAssigner().addIrDevice(activity, context, part[0], part[1], part[2], false, part[3], i, deviceNames.get(i));
		return false;
	}

	/** A stored Pronto hex IR code as the "frequency,count,count,…" list the IR service sends. */
	public static String buildIrCodeList(String irData) {
		String[] word = irData.trim().split(" +");
		StringBuilder list = new StringBuilder("" + (int) (1000000 / (Integer.parseInt(word[1], 16) * 0.241246)));
		for (int i = 4; i < word.length; i++) {
			list.append(',').append(Integer.parseInt(word[i], 16));
		}
		return list.toString();
	}
}
