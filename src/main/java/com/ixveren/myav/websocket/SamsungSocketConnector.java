/*
 * Opens one WebSocket per slot number to a device listed in MyAV.deviceTable, sends up to two
 * delayed commands once it opens, and passes each incoming text message to the device's response
 * buffer and MyAV.readReplies. The static connected flags are indexed by slot. They stop a second
 * connection attempt on a slot until the socket closes or fails, pairing yields no session, or an
 * idle wait runs out. For SAMSUNG devices with a model year of 2014 or 2015, a TvPairing run
 * starts first, and the URL placeholder is filled with AppState.socketSession once the wait for
 * pairing ends. Setting commandQueue[deviceNum][0][11] to "1" after sending marks the end of the
 * command set.
 */
package com.ixveren.myav.websocket;

import android.content.Context;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.TvPairing;
import com.samsung.smartview.service.pairing.api.SecurePairingApi;

import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class SamsungSocketConnector {

    /**
     * One client is shared by every connector instance, so all connections reuse the same OkHttp
     * connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Indexed by slot num, not deviceNum; holds the open socket until onClosed sets it back to
     * null.
     */
    public static WebSocket[] sockets = new WebSocket[40];
    /**
     * Indexed by deviceNum; counts text messages since the last command set, so each message
     * handler can tell whether a newer message arrived while it waited.
     */
    public static int[] messageCounts = new int[20];
    /**
     * Per-slot flag; null means the slot has never been used and is treated as false on first use.
     */
    public static Boolean[] connected = new Boolean[40];
    protected final SecurePairingApi pairingApi = new SecurePairingApi();

    /**
     * Returns at once, and all network work runs on a new thread. commands has the form
     * delay----command----delay----command with delays in milliseconds: "500----A----200----B"
     * waits 500 ms, sends A, waits 200 ms, then sends B only if the slot is still connected.
     */
    public SamsungSocketConnector(final Context context, String url, final int deviceNum, final String commands, final int num) {
        if (connected != null && connected[num] == null) {
            connected[num] = false;
        }

        System.out.println("WS===CONNECTING TO==num+" + num + " WebSocketConnected=" + connected[num]);

        // The flag is set on the caller's thread before the worker starts, so a second call for
        // the same slot made in the meantime sees true and does nothing.
        if (!connected[num]) {
            connected[num] = true;

            new Thread() {
                public void run() {

                    connected[num] = true;
                    // Column 7 must parse as an integer for every device, not only Samsung ones,
                    // or parseInt throws and this thread ends before any socket is made.
                    int modelYear = Integer.parseInt(MyAV.deviceTable[deviceNum][7]);

                    // Only 2014 and 2015 models go through pairing; a 2016 model fails the upper
                    // bound and connects straight away.
                    if (MyAV.deviceTable[deviceNum][0].equals("SAMSUNG") && modelYear >= 2014 && modelYear < 2016) {
                        AppState.connecting = true;
                        new TvPairing(context, MyAV.deviceTable[deviceNum][3], deviceNum, MyAV.deviceTable[deviceNum][38], MyAV.deviceTable[deviceNum][31]);
                    }

                    String fullUrl = url;

                    if (fullUrl != null && fullUrl.contains("<samsungsocketurl>")) {
                        // Wait for pairing to provide the socket session before filling it into the URL
                        while (AppState.connecting && (AppState.pinStatus != 1) && (TvPairing.requestCount < 4)) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // The wait above ends when connecting is cleared, pinStatus reaches 1, or
                        // TvPairing.requestCount reaches 4. If no session is known by then, the
                        // placeholder stays and the check below treats the URL as unusable.
                        if (AppState.socketSession != null) {
                            fullUrl = fullUrl.replace("<samsungsocketurl>", AppState.socketSession);
                        }
                    }

                    if (fullUrl != null && !fullUrl.contains("<samsungsocketurl>")) {

                        String cookie = "session=abcd";
                        Request request = new Request.Builder().url(fullUrl).addHeader("Cookie", cookie).build();

                        sockets[num] = client.newWebSocket(request, new WebSocketListener() {
                            public void onOpen(WebSocket webSocket, Response response) {

                                new Thread() {

                                    public void run() {
                                        // Column 15 gives the expected reply size; the buffer gets
                                        // 100 extra characters of capacity, and each open replaces
                                        // any earlier builder.
                                        if (MyAV.deviceTable[deviceNum][15] != null) {
                                            int buffSize = Integer.parseInt(MyAV.deviceTable[deviceNum][15]);
                                            AppState.responseBuffers[deviceNum] = new StringBuilder(buffSize + 100);
                                        }
                                        if (commands != null) {
                                            // Reset so that onMessage handlers count replies to
                                            // this command set from one.
                                            messageCounts[deviceNum] = 0;
                                            String[] cmdSplit = commands.split("----");
                                            if (cmdSplit.length > 1) {
                                                // Fields at even indexes are delays and must be
                                                // numeric, or parseInt throws and the queue flag
                                                // below is never set.
                                                long delay = Integer.parseInt(cmdSplit[0]);

                                                try {
                                                    Thread.sleep(delay);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    sockets[num].send(cmdSplit[1]);
                                                } catch (NullPointerException e) {
                                                }
                                            }
                                            if (cmdSplit.length > 2) {
                                                long delay = Integer.parseInt(cmdSplit[2]);
                                                try {
                                                    Thread.sleep(delay);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }

                                                // The second command is skipped if the socket closed
                                                // or failed during the delay.
                                                if (cmdSplit.length > 3 && connected[num]) {
                                                    try {
                                                        sockets[num].send(cmdSplit[3]);
                                                    } catch (NullPointerException e) {
                                                        if (sockets[num] != null) {
                                                            sockets[num].close(1000, null);
                                                        }
                                                        connected[num] = false;
                                                    }
                                                }
                                            }

                                            // Set in both branches, and only after all delays and
                                            // sends, so it marks the end of sending for this
                                            // device.
                                            MyAV.commandQueue[deviceNum][0][11] = "1";

                                        } else {
                                            MyAV.commandQueue[deviceNum][0][11] = "1";
                                        }
                                    }
                                }.start();


                            }

                            public void onMessage(WebSocket webSocket, final String msg) {

                                // Each message gets its own thread because the handler below may
                                // sleep for up to 25 seconds, which would otherwise block OkHttp's
                                // reader thread and hold back later messages.
                                new Thread() {
                                    public void run() {
                                        messageCounts[deviceNum] += 1;
                                        // Records this message's number; any later message raises
                                        // the shared count and so ends this handler's wait early.
                                        int myMsgCount = messageCounts[deviceNum];
                                        String workingMsg = msg;

                                        if (msg != null) {
                                            if (msg.contains("receiveCommon")) {
                                                // Strip the companion prefix and decrypt the payload field
                                                String worker = msg;

                                                // Once the prefix is removed, the payload is the
                                                // third colon-separated field, with quotes and
                                                // closing braces stripped. A message with fewer than
                                                // three fields is dropped.
                                                worker = worker.replace("5::/com.samsung.companion:", "");
                                                if (worker != null && worker.contains(":")) {
                                                    String[] wrkSplit = worker.split(":");
                                                    if (wrkSplit.length > 2) {
                                                        String decryptable = wrkSplit[2].replace("\"", "").replace("}", "");
                                                        // A payload equal to this marker is not passed on.
                                                        if (!decryptable.equals("[{\\plugin\\")) {

                                                            String decrypted = new com.samsung.smartview.service.b_2(AppState.pairingApi).a(decryptable);

                                                            if (AppState.responseBuffers[deviceNum] != null) {
                                                                AppState.responseBuffers[deviceNum].append(decrypted);
                                                            }
                                                            MyAV.readReplies(deviceNum, decrypted);
                                                        }
                                                    }
                                                }
                                            } else {
                                                if (AppState.responseBuffers[deviceNum] != null) {
                                                    AppState.responseBuffers[deviceNum].append(workingMsg);
                                                }
                                                MyAV.readReplies(deviceNum, workingMsg);
                                            }

                                        }

                                        long checkStart = new Date().getTime();

                                        // Checks once a second until pairing ends with pinStatus 1
                                        // or 9, 25 seconds pass, or another message arrives. With
                                        // no further traffic and pinStatus 0, the loop runs about
                                        // 25 times.
                                        while ((AppState.pinStatus != 1) && (AppState.pinStatus != 9) && ((checkStart + 25000) > (new Date().getTime())) && (myMsgCount == messageCounts[deviceNum])) {
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }


                                        // Only pairing-era Samsung devices are closed for idling;
                                        // other devices keep the socket open after the wait.
                                        if (connected[num] != null && MyAV.deviceTable[deviceNum][0] != null && MyAV.deviceTable[deviceNum][0].equals("SAMSUNG") && modelYear >= 2014 && modelYear < 2016) {

                                            // No further message arrived and pairing did not finish: close the socket
                                            if (myMsgCount == messageCounts[deviceNum] && connected[num] && (AppState.pinStatus != 9) && (AppState.pinStatus != 1)) {
                                                if (sockets != null) {
                                                    // Closing with code 1000, the normal-closure code,
                                                    // leads to onClosed, which also clears the slot's
                                                    // socket.
                                                    sockets[num].close(1000, null);
                                                }
                                                connected[num] = false;
                                            }

                                        }
                                    }
                                }.start();

                            }

                            // A close from the device is answered, so that it ends in onClosed.
                            public void onClosing(WebSocket webSocket, int code, String reason) {
                                webSocket.close(1000, null);
                            }

                            public void onClosed(WebSocket webSocket, int code, String reason) {
                                System.out.println("WS==CONN==Socket Closed REASON=" + num);
                                // Clearing both the flag and the socket lets the next constructor
                                // call for this slot open a fresh connection.
                                connected[num] = false;
                                sockets[num] = null;
                            }

                            public void onFailure(WebSocket webSocket, Throwable error, Response response) {
                                // OkHttp does not call onClosed after a failure, so the flag is
                                // cleared here; the dead socket stays in the array until replaced.
                                connected[num] = false;
                                System.out.println("WS==CONN===ERROR" + num);
                            }

                            public void onMessage(WebSocket webSocket, ByteString data) {

                            }

                        });
                    } else {
                        // No session from pairing: not connected, so the next command tries again
                        connected[num] = false;
                    }


                    // Reached as soon as newWebSocket returns; the connection itself proceeds on
                    // OkHttp's threads through the listener above.
                    System.out.println("WS==CONN=== IS ENDING" + num);
                }
            }.start();
        }
    }
}
