package com.ixveren.myav;

import com.samsung.smartview.service.pairing.api.SecurePairingApi;

import java.net.DatagramSocket;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.List;

public class AppState {
	/**
	 * A value of 1 ends the PIN wait loop in TvPairing. Volatile: loops on other threads spin on it
	 * (discovery while a profile switch holds it at 8) and must see the change.
	 */
	public static volatile int pinStatus;
	public static String tvId;
	public static String socketSession;
	public static String deviceAddress;
	public static boolean searching=false;
	public static String currentDevice;
	public static String sessionKey;
	public static String sessionId;
	public static DatagramSocket ssdpSocket = null;
	public static MulticastSocket multicastSocket = null;
	public static ArrayList<List<String>> deviceList = null;
	public static long lastSearchTime;
	public static boolean connecting;
	public static boolean discovering;
	public static SecurePairingApi pairingApi;
	public static boolean active;
	/**
	 * Both arrays have 20 slots. A slot stays null until filled, and HttpGetTask appends only to
	 * non-null buffers.
	 */
	public static StringBuilder[] responseBuffers= new StringBuilder[20];
	public static String[] stringSlots= new String[20];
	
}
