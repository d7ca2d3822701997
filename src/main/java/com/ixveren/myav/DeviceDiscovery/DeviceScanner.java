/*
 * Reads every row of the SQLite "discovery" table and, for each row that qualifies, starts a
 * receiver thread and a sender thread that share one UDP socket slot in MyAV.udpSockets. The
 * receiver binds the socket and then releases a CountDownLatch. It then reads replies, pulls a
 * model string out of each one with the row's regex patterns, and passes any match to
 * ModelPatternLookup and ShoutoutDiscovery. The sender waits on that latch, then sends the row's
 * message to its host and port every 10 seconds. Both threads wait while MyAV.appState is 1, work
 * only while it is 0, stop at 10, and close the socket after about 32 seconds.
 */
package com.ixveren.myav.DeviceDiscovery;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixveren.myav.IrDatabaseHelper;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.crypto.ModelPatternLookup;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

public class DeviceScanner {

    /**
     * Indexed by the selected-row position j, so the discovery table must hold at most 20 selected rows. A
     * larger j throws inside the receiver thread.
     */
    int[] localPorts = new int[20];

    public DeviceScanner() {

    }

    /**
     * Start delay in milliseconds, used only when MyAV.licenceInvalid or forceAll is set. Each
     * sender thread reads it and adds 1000, so senders stagger in the order they reach that line:
     * 1350, 2350, 3350 ms. The value is never reset on this instance.
     */
    public int pollDelay = 1350;

    /**
     * Returns as soon as all threads are started; discovery itself runs on those threads. With
     * forceAll set, every row with a non-null column 0 qualifies and the staggered start delay is
     * applied.
     */
    public void startDiscovery(final Context context, final Activity activity, final boolean forceAll) {

        IrDatabaseHelper irDBHelper = new IrDatabaseHelper(context, "myDB", null, 1);
        SQLiteDatabase db = irDBHelper.getReadableDatabase();
        // Columns are read by position: 0 is the key checked against MyAV.deviceControlUrls, 1 the
        // target port, 2 the host template, 3 the message, 4 the local port spec, 6, 7, 9, 10 and
        // 11 regex patterns, 12 the enabled flag and 14 the replacement spec.
        Cursor sqlCursor = db.rawQuery("SELECT * FROM discovery", null);

        try {
        if (sqlCursor != null) {
            int count = sqlCursor.getCount();
            if (count > 0) {
                // Counts only rows that start threads, so socket slots are packed: if rows 0 and 2
                // qualify, they get slots 0 and 1.
                int selected = 0;
                for (int i = 0; i < count; i++) {
                    // Final copy so the anonymous Runnables can capture the selected-row index for
                    // localPorts and MyAV.udpSockets.
                    final int j = selected;

                    sqlCursor.moveToPosition(i);

                    String enabled = sqlCursor.getString(12);
                    int isEnabled = 0;
                    // Only the exact string "true" enables a row; null, "TRUE" or anything else
                    // leaves it to the other two conditions.
                    if (enabled != null && enabled.equals("true")) isEnabled = 1;

                    String bySubnetRrnge = sqlCursor.getString(0);
                    if (bySubnetRrnge != null) {
                        // A row with a null column 0 is skipped even when forceAll is set.
                        if (MyAV.deviceControlUrls.indexOf(bySubnetRrnge) > -1 || forceAll || isEnabled == 1) {
                            // A non-numeric port throws NumberFormatException out of
                            // startDiscovery. The finally block still closes the cursor, and
                            // threads already started for earlier rows keep running.
                            int targetPort = Integer.parseInt(sqlCursor.getString(1));
                            // The "<lansubnet>" placeholder in the stored host is swapped for the
                            // current MyAV.ipPrefix, and "<lansubnet>255" for MyAV.lanBroadcast.
                            final String host2 = sqlCursor.getString(2).replace("<lansubnet>255", MyAV.lanBroadcast).replace("<lansubnet>", MyAV.ipPrefix);
                            final String UDPMessage = sqlCursor.getString(3);

                            final String portSpec = sqlCursor.getString(4);

                            sqlCursor.getString(5);

                            final String patternRaw = sqlCursor.getString(6);
                            final String patternChannel = sqlCursor.getString(7);
                            sqlCursor.getString(8);
                            final String patternISCSign = sqlCursor.getString(9);
                            final String patternISC = sqlCursor.getString(10);
                            final String patternIdentifier = sqlCursor.getString(11);
                            final String replacePattern = sqlCursor.getString(14);
                            // Counted down in the receiver's finally block, so the sender is
                            // released even when creating or binding the socket throws.
                            final CountDownLatch socketReady = new CountDownLatch(1);

                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // "RANDOM" picks a local port from 50000 to 59999
                                        // (nextInt(10000) gives 0..9999). Any other value is
                                        // parsed as a fixed port number.
                                        if (portSpec.equals("RANDOM")) {
                                            Random rand = new Random();
                                            int n = rand.nextInt(10000) + 50000;
                                            localPorts[j] = n;
                                        } else {
                                            int localPort = Integer.parseInt(portSpec);
                                            localPorts[j] = localPort;
                                        }

                                        // The socket is created unbound so SO_REUSEADDR can be set
                                        // before bind; set after bind, it would have no effect.
                                        MyAV.udpSockets[j] = new DatagramSocket(null);
                                        MyAV.udpSockets[j].setReuseAddress(true);
                                        MyAV.udpSockets[j].bind(new InetSocketAddress(localPorts[j]));
                                    } catch (SocketException ex) {
                                        ex.printStackTrace();
                                    } finally {
                                        socketReady.countDown();
                                    }

                                    // State 1 holds both threads in a polling wait until it
                                    // changes.
                                    while (MyAV.appState == 1) {
                                        try {
                                            Thread.sleep(180);
                                        } catch (InterruptedException ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    try {
                                        // The receiver sleeps the current pollDelay without
                                        // bumping it; only the sender advances the shared delay.
                                        if (MyAV.licenceInvalid || forceAll) {
                                            try {
                                                Thread.sleep(pollDelay);
                                            } catch (InterruptedException ex) {
                                                ex.printStackTrace();
                                            }
                                        }

                                        long startTime = new Date().getTime();

                                        // The loop ends when either thread nulls or closes the
                                        // slot, or when appState becomes 10. Other non-zero states
                                        // skip the body and re-check at once.
                                        while (MyAV.udpSockets[j] != null && !MyAV.udpSockets[j].isClosed() && MyAV.appState != 10) {
                                            if (MyAV.appState == 0) {
                                                byte[] message = new byte[1024];
                                                DatagramPacket broadCastPacket = new DatagramPacket(message, message.length);
                                                // Blocks until a datagram arrives. If the sender
                                                // closes the socket meanwhile, receive throws
                                                // SocketException, which ends this thread through
                                                // the catch below.
                                                MyAV.udpSockets[j].receive(broadCastPacket);
                                                String ipAdd = (broadCastPacket.getAddress() + "").replace("/", "");
                                                InetAddress ia = InetAddress.getByName(ipAdd);
                                                ia.isReachable(90);

                                                // Decodes the whole 1024-byte buffer with the
                                                // default charset, so zero bytes past the packet
                                                // length are part of the text the patterns search.
                                                String payload = new String(message);
                                                String patternPip = null;
                                                if (patternRaw != null) {
                                                    patternPip = MyAV.findMatch(patternRaw, payload);
                                                }
                                                String patternChnk = null;

                                                if (patternPip != null) {

                                                    // Spaces are removed and letters uppercased: "ab 12"
                                                    // becomes "AB12". The replacement spec holds
                                                    // "%@"-separated entries of the form
                                                    // "REPLACEfrom!to", and each entry needs a "!". For
                                                    // example, "REPLACEAB!XY%@REPLACE12!34" turns "AB12"
                                                    // into "XY34".
                                                    patternChnk = patternPip.replace(" ", "").toUpperCase(Locale.US);
                                                    if (replacePattern != null) {
                                                        String[] replaceTemp = replacePattern.split("%@");
                                                        for (int b = 0; b < replaceTemp.length; b++) {
                                                            String[] tempVal = replaceTemp[b].split("!");
                                                            patternChnk = patternChnk.replace(tempVal[0].replace("REPLACE", ""), tempVal[1]);
                                                        }
                                                    }
                                                }

                                                if (patternISC != null) {
                                                    MyAV.findMatch(patternISC, payload);
                                                }
                                                if (patternISCSign != null) {
                                                    MyAV.findMatch(patternISCSign, payload);
                                                }

                                                String channelRes = null;
                                                if (patternChannel != null) {
                                                    channelRes = MyAV.findMatch(patternChannel, payload);
                                                }
                                                if (patternIdentifier != null) {
                                                    MyAV.findMatch(patternIdentifier, payload);
                                                }
                                                String pattern = patternChnk;

                                                if (pattern != null) {
                                                    // Dashes are also removed: "KDL-40" becomes "KDL40".
                                                    // The same string is passed as model, digest and the
                                                    // fifth argument.
                                                    String model = pattern.toUpperCase(Locale.US).replace("-", "").replace(" ", "");

                                                    String digest = model;

                                                    // Entry 0 of the result gates the hand-off, and
                                                    // entries 0 and 2 are passed on to
                                                    // ShoutoutDiscovery.
                                                    String[] discoveryLookup = new ModelPatternLookup().lookupByModels(context, ipAdd, model, digest, model, null);

                                                    String mac = MyAV.getMacAddress2(ipAdd);
                                                    // A discovery is only reported when a MAC address is
                                                    // found for the sender's IP and it is not all zeros.
                                                    if (discoveryLookup[0] != null && mac != null && !mac.equals("00:00:00:00:00:00")) {
                                                        ShoutoutDiscovery shoutoutdiscovery = new ShoutoutDiscovery();
                                                        shoutoutdiscovery.startDiscovery(activity, context, discoveryLookup[0], discoveryLookup[2], ipAdd, mac, model, null, mac, null, null, channelRes);
                                                    }
                                                }

                                                // The 32-second budget is checked only after a
                                                // packet arrives, because receive blocks. With no
                                                // replies, the sender's own timeout closes the
                                                // socket instead.
                                                if (new Date().getTime() - startTime > 32 * 1000) {
                                                    if (MyAV.udpSockets[j] != null) {
                                                        MyAV.udpSockets[j].close();
                                                        MyAV.udpSockets[j] = null;
                                                    }
                                                }

                                                // For RANDOM rows, every received packet moves the
                                                // slot to a fresh socket on a new random port. The
                                                // old socket is closed only after the new one is in
                                                // the slot.
                                                if (portSpec.equals("RANDOM")) {
                                                    Random rand = new Random();
                                                    int n = rand.nextInt(10000) + 50000;
                                                    localPorts[j] = n;

                                                    DatagramSocket previous = MyAV.udpSockets[j];
                                                    MyAV.udpSockets[j] = new DatagramSocket(null);
                                                    MyAV.udpSockets[j].setReuseAddress(true);
                                                    MyAV.udpSockets[j].bind(new InetSocketAddress(localPorts[j]));
                                                    if (previous != null) previous.close();
                                                }
                                            }
                                        }

                                    } catch (SocketException ex) {
                                        System.err.println("mede8 broadcast socket exeception" + ex);
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            };

                            Thread thread = new Thread(runnable);
                            thread.start();

                            // SENDER MODULE //////////

                            Runnable runnable2 = new Runnable() {

                                @Override
                                public void run() {
                                    DatagramPacket broadCastPacket = null;
                                    while (MyAV.appState == 1) {
                                        try {
                                            Thread.sleep(150);
                                        } catch (InterruptedException ex) {
                                            ex.printStackTrace();
                                        }
                                    }


                                    try {
                                        if (MyAV.licenceInvalid || forceAll) {
                                            try {
                                                // Reads and then advances the shared delay, so the
                                                // next sender waits 1000 ms longer than this one.
                                                int currentDelay = pollDelay;
                                                pollDelay = pollDelay + 1000;
                                                Thread.sleep(currentDelay);
                                            } catch (InterruptedException ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                        // Keeps the first send from happening before the receiver
                                        // has set up the socket in this slot.
                                        socketReady.await();
                                        long startTime = new Date().getTime();

                                        while (MyAV.udpSockets[j] != null && !MyAV.udpSockets[j].isClosed() && MyAV.appState != 10) {
                                            if (MyAV.appState == 0) {
                                                // The host is resolved on every round; after
                                                // placeholder substitution it may be the LAN
                                                // broadcast address.
                                                InetAddress addr = InetAddress.getByName(host2);
                                                broadCastPacket = new DatagramPacket(UDPMessage.getBytes(), UDPMessage.getBytes().length, addr, targetPort);

                                                MyAV.udpSockets[j].send(broadCastPacket);

                                                // One send every 10 s against a 32-second limit
                                                // gives sends at about 0, 10, 20 and 30 s. After the
                                                // sleep that ends at 40 s, the check 40 > 32 closes
                                                // the socket, for four sends in all.
                                                Thread.sleep(10000);

                                                // Closing the socket here also makes the receiver's
                                                // blocking receive throw, ending that thread too.
                                                if (new Date().getTime() - startTime > 32 * 1000) {
                                                    if (MyAV.udpSockets[j] != null) {
                                                        MyAV.udpSockets[j].close();
                                                    }
                                                    MyAV.udpSockets[j] = null;
                                                }
                                            } else {
                                                // Any appState other than 0 or 10 pauses sending,
                                                // with the state polled once a second.
                                                try {
                                                    Thread.sleep(1000);
                                                } catch (InterruptedException ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        }

                                    } catch (SocketException ex) {
                                        System.out.println("med==ERROR1=" + ex.getMessage());
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                        System.out.println("med==ERROR2=" + ex.getMessage());
                                    } catch (InterruptedException ex) {
                                        ex.printStackTrace();
                                        System.out.println("med==ERROR3=" + ex.getMessage());
                                    }
                                    // Runs after the loop or any caught exception, just before the
                                    // thread ends.
                                    Thread.currentThread().setPriority(1);
                                }
                            };

                            Thread thread2 = new Thread(runnable2);
                            thread2.start();
                            // Advanced only for rows that started threads, which keeps slot
                            // indexes contiguous.
                            selected++;
                        }
                    }
                }
            }
        }
        } finally {
        // The threads hold copies of the column values, so closing the cursor and helper here does not affect
        // them.
        if (sqlCursor != null) sqlCursor.close();
        // Runs even when a row throws, so the helper is released on every exit path.
        irDBHelper.close();
        }
    }

}
