/*
 * Opens a device's control connection on a background thread, choosing the transport from
 * protocol: a multicast socket in the SSDP group, a secure or plain WebSocket connector, a UDP
 * datagram socket with a reader, or a TCP socket. The port or service string comes from
 * deviceTable column 4 unless overrideData replaces it. For the non-WebSocket transports, the
 * thread next sends the start-up sequence from column 10, sets commandQueue[device][0][11] to "1",
 * then starts the matching reader. AppState.pinStatus is set to 9 before the thread starts and to
 * 11 when the thread completes.
 */
package com.ixveren.myav.remote2;

import android.app.Activity;
import android.content.Context;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.websocket.SamsungSocketConnector;
import com.ixveren.myav.websocket.SecureSocketConnector;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

public class ConnectionStarter {

    /**
     * Returns at once; all socket work and waits happen on the new thread.
     */
    public static void startConnection(final Activity activity, final Context context,
                                              final int deviceId, final String protocol,
                                              final int senseChLayoutId, final String overrideData) {

        // Set before the thread starts, so callers can see a connection is in progress until the
        // thread sets 11.
        AppState.pinStatus = 9;
        System.out.println("UDP=============nEW==ConnectSocket=" + deviceId);

        Thread initThread = new Thread() {
            @Override
            public void run() {
                // Without a service entry the thread ends early, so pinStatus stays 9 and column
                // 34 is left unchanged.
                if (MyAV.deviceTable[deviceId][4] == null) {
                    return;
                }

                String serviceRC = MyAV.deviceTable[deviceId][4];
                if (overrideData != null) {
                    serviceRC = overrideData;
                }

                boolean multicastReady = false;
                if (protocol.equals("MULTICAST")) {
                    try {
                        // Closing the socket of an earlier connection ends its reader.
                        if (MyAV.multicastSockets[deviceId] != null) {
                            MyAV.multicastSockets[deviceId].close();
                        }
                        // The socket is created unbound so that reuse can be set before bind; the
                        // option only takes effect if set before binding. The port is serviceRC
                        // without '^', e.g. "^1900" → 1900.
                        MyAV.multicastSockets[deviceId] = new MulticastSocket((SocketAddress) null);
                        InetAddress multicastGroup = InetAddress.getByName(MyAV.ssdpAddress);
                        MyAV.multicastSockets[deviceId].joinGroup(multicastGroup);
                        SocketAddress mSocketAddress = new InetSocketAddress(
                                Integer.parseInt(serviceRC.replace("^", "")));
                        MyAV.multicastSockets[deviceId].setReuseAddress(true);
                        MyAV.multicastSockets[deviceId].bind(mSocketAddress);
                        // Reached only if every step succeeded; this gates starting the multicast
                        // reader further down.
                        multicastReady = true;
                    } catch (SocketException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (protocol.startsWith("WS")) {
                    // WebSocket connection — handle <controlip> substitution
                    if (serviceRC.contains("<controlip")) {
                        if (serviceRC.contains("<controlip+")) {
                            int ipOffset = Integer.parseInt(
                                    serviceRC.split("\\+")[1].substring(0, 1));
                            int dotIndex = MyAV.deviceTable[deviceId][3].lastIndexOf(".");
                            String ipPrefix = MyAV.deviceTable[deviceId][3].substring(0, dotIndex + 1);
                            int ipSuffix = Integer.parseInt(
                                    MyAV.deviceTable[deviceId][3].substring(
                                            dotIndex + 1, MyAV.deviceTable[deviceId][3].length()))
                                    + ipOffset;
                            serviceRC = serviceRC.replace("<controlip+" + ipOffset + ">", ipPrefix + ipSuffix);
                        } else {
                            serviceRC = serviceRC.replace("<controlip>", MyAV.deviceTable[deviceId][3]);
                        }
                    }

                    if (protocol.startsWith("WSS")) {
                        new SecureSocketConnector(activity, context, serviceRC, deviceId,
                                MyAV.deviceTable[deviceId][10], deviceId);
                    } else {
                        // Marks the device as not connected only when no value has been recorded
                        // yet for it.
                        if (SamsungSocketConnector.connected != null
                                && SamsungSocketConnector.connected[deviceId] == null) {
                            SamsungSocketConnector.connected[deviceId] = false;
                        }
                        new SamsungSocketConnector(context, serviceRC, deviceId,
                                MyAV.deviceTable[deviceId][10], deviceId);
                    }

                } else {
                    // Non-WebSocket protocols (UDP, TCP, MULTICAST)
                    boolean connectCommand = MyAV.deviceTable[deviceId][10] != null
                            && MyAV.deviceTable[deviceId][10].startsWith("$CONNECT-");
                    // connectCommand, true when column 10 starts with "$CONNECT-", skips both the
                    // start-up sequence and the 150 ms pause below.
                    boolean valid = false;
                    int portToSendOn = 0;
                    int portToListenOn = 0;

                    try {
                        if (protocol.equals("UDP")) {
                            // Default send port: 45400 + deviceId + layout × 20. For example,
                            // device 3 with layout 1 gives 45423.
                            portToSendOn = 45400 + deviceId + (senseChLayoutId * 20);

                            // "send--listen" sets both ports, e.g. "5000--5001". valid ends true
                            // only when both halves are integers. A single integer sets just the
                            // listen port and keeps the default send port.
                            if (serviceRC.contains("--")) {
                                String[] parts = serviceRC.split("--");
                                if (MyAV.isInteger(parts[0])) {
                                    portToSendOn = Integer.parseInt(parts[0]);
                                    valid = true;
                                }
                                if (MyAV.isInteger(parts[1])) {
                                    portToListenOn = Integer.parseInt(parts[1]);
                                } else {
                                    valid = false;
                                }
                            } else if (MyAV.isInteger(serviceRC)) {
                                portToListenOn = Integer.parseInt(serviceRC);
                                valid = true;
                            }

                            if (valid) {
                                try {
                                    // Uses the same layout × 20 offset as the default port, so
                                    // each layout has its own socket slot per device.
                                    int socketIndex = deviceId;
                                    if (senseChLayoutId > 0) {
                                        socketIndex = deviceId + (senseChLayoutId * 20);
                                    }
                                    // Closes any socket already in this slot before a new one is
                                    // created.
                                    if (MyAV.udpListeners[socketIndex] != null) {
                                        MyAV.udpListeners[socketIndex].close();
                                    }
                                    System.out.println("UDP========protoc135=addp"
                                            + socketIndex
                                            + " portToSendOn=" + portToSendOn
                                            + " portToListenOn=" + portToListenOn);

                                    MyAV.udpListeners[socketIndex] = new DatagramSocket(null);
                                    MyAV.udpListeners[socketIndex].setReuseAddress(true);
                                    MyAV.startUdpReader(deviceId, socketIndex, portToListenOn);
                                    MyAV.udpListeners[socketIndex].bind(
                                            new InetSocketAddress(portToSendOn));
                                    // Column 34 becomes "1" only once the UDP bind has succeeded
                                    // here; it is set again at the end of the thread.
                                    MyAV.deviceTable[deviceId][34] = "1";
                                } catch (SocketException e) {
                                    System.out.println("UDP======ERROR==" + e);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if (protocol.startsWith("TCP")) {
                            // Host comes from column 3 and the port is the whole service string. A
                            // failure here is logged by the catch below, and the start-up sequence
                            // still runs.
                            MyAV.sockets[deviceId] = new Socket(
                                    MyAV.deviceTable[deviceId][3], Integer.parseInt(serviceRC));
                            MyAV.sockets[deviceId].setKeepAlive(true);
                        }
                    } catch (Exception e) {
                        System.out.println("TCP===ERROR==169==" + e);
                        e.printStackTrace();
                    }

                    // Column 10 holds "waitMs----command". The command may list several parts
                    // separated by "%@"; each part is wrapped with the prefix and suffix columns
                    // and sent 10 ms after the previous one. For example, "500----A%@B" waits 500
                    // ms, then sends A and B. A single command is sent without the prefix and
                    // suffix.
                    if (MyAV.deviceTable[deviceId][10] != null
                            && MyAV.deviceTable[deviceId][10].length() > 0) {
                        if (!connectCommand) {
                            String[] connectParts = MyAV.deviceTable[deviceId][10].split("----");
                            int initialWaitMs = Integer.parseInt(connectParts[0]);
                            if (initialWaitMs > 0) {
                                try {
                                    Thread.sleep(initialWaitMs);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (connectParts[1].contains("%@")) {
                                String[] multiCmd = connectParts[1].split("%@");
                                int len = multiCmd.length;
                                String separator = MyAV.deviceTable[deviceId][6];
                                for (int i = 0; i < len; i++) {
                                    CommandDispatcher.dispatch(activity, context,
                                            MyAV.deviceTable[deviceId][5] + multiCmd[i] + separator,
                                            deviceId, multiCmd[i], 9999, null, null);
                                    try {
                                        Thread.sleep(10L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                MyAV.commandQueue[deviceId][0][11] = "1";
                            } else {
                                MyAV.commandQueue[deviceId][0][11] = "1";
                                CommandDispatcher.dispatch(activity, context,
                                        connectParts[1], deviceId, connectParts[1], 9999, null, null);
                            }
                        }
                    }

                    // Set even when there is no start-up sequence, so the flag is always "1" once
                    // the sockets have been attempted.
                    MyAV.commandQueue[deviceId][0][11] = "1";

                    // The pause after the start-up commands comes before the readers start.
                    if (!connectCommand) {
                        try {
                            Thread.sleep(150L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Readers start last, and the multicast reader only when the socket was fully
                    // set up.
                    if (protocol.startsWith("TCP")) {
                        MyAV.startTcpReader(deviceId);
                    }
                    if (protocol.equals("MULTICAST") && multicastReady) {
                        MyAV.startMulticastReader(deviceId);
                    }
                }

                // Marks setup finished for every protocol that got past the service check,
                // including failed socket attempts.
                AppState.pinStatus = 11;
                MyAV.deviceTable[deviceId][34] = "1";
            }
        };
        initThread.start();
    }
}
