/*
 * Android Service whose onStartCommand starts a thread that waits for MyAV.appState 0 and opens
 * the shared AppState.multicastSocket on port 5353, joined to the group at MyAV.mdnsAddress. It
 * then reads packets and, for those from other hosts, takes the text from a fixed offset as a
 * service type. It pulls a service name from type-specific offsets and queues
 * "MDNS======host======name" on MyAV.messageQueue. Replies naming "_services" trigger follow-up
 * queries through MdnsQuerySender, which sends on the socket this class opens. The loop ends when
 * AppState.pinStatus is 1 or mdnsAutoDiscovery is 999, after which the socket is closed and the
 * service stops itself.
 */
package com.ixveren.myav.DeviceDiscovery.MdnsDiscovery;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.util.HexCodec;
import com.ixveren.myav.util.RegexMatcher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class MdnsListener extends Service {

    /**
     * Set when the socket is opened and used by MdnsAnnouncer-driven sends only through
     * MyAV.mdnsAddress. Here it also fills the receive packet's address, which receive overwrites.
     */
    public static InetAddress multicastAddress = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        System.out.println("Mdns Service starting");
        new Thread(new Runnable() {
            @Override
            public void run() {

                while (MyAV.appState != 0) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }

                try {
                    Thread.sleep(300);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                android.os.Process.setThreadPriority(-1);

                try {

                    // If any step here throws, the socket may stay null or not be joined. In the
                    // null case, the loop below only idles in 70 ms sleeps until a stop condition
                    // holds.
                    AppState.multicastSocket = new MulticastSocket(5353);
                    AppState.multicastSocket.setBroadcast(true);
                    AppState.multicastSocket.setLoopbackMode(false);
                    AppState.multicastSocket.setTrafficClass(0x20);
                    AppState.multicastSocket.setTimeToLive(0x02);
                    AppState.multicastSocket.setReuseAddress(true);
                    multicastAddress = InetAddress.getByName(MyAV.mdnsAddress);
                    AppState.multicastSocket.joinGroup(multicastAddress);

                } catch (IOException ex) {
                    // Only the first couple of failures, as counted by MyAV.errorCount, are
                    // printed.
                    if (MyAV.errorCount < 2)
                        ex.printStackTrace();
                }
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                // The value 1000 left by MdnsAnnouncer does not end this loop; only exactly 999
                // does.
                while (AppState.pinStatus != 1 && MyAV.mdnsAutoDiscovery != 999) {


                    if (MyAV.appState == 0 && AppState.multicastSocket != null) {
                        String serviceType = null;

                        byte buffers[] = new byte[512];
                        DatagramPacket broadCastPacket = new DatagramPacket(buffers, buffers.length, multicastAddress, 5353);
                        String serviceName = null;
                        String targetHost = null;
                        try {
                            // Blocks until a packet arrives; an IOException is ignored and the
                            // packet is parsed as it stands.
                            AppState.multicastSocket.receive(broadCastPacket);
                        } catch (IOException ex) {

                        }
                        // Has the "/a.b.c.d" form, which is why it is compared with "/" +
                        // MyAV.localIp to drop this device's own packets.
                        targetHost = broadCastPacket.getAddress() + "";

                        int len = broadCastPacket.getLength();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();

                        out.write(buffers, 0, len);
                        String responsePayload = null;
                        try {
                            // ISO-8859-1 maps each byte to exactly one char, so string offsets
                            // such as 13, 41, 47 and 53 equal byte offsets in the packet.
                            responsePayload = new String(out.toByteArray(), "ISO-8859-1");
                            responsePayload = responsePayload + "\r\n";
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        String value = null;
                        // Because "\r\n" was appended, a length over 56 means the packet has at
                        // least 55 bytes.
                        if (targetHost != null && !targetHost.equals("/" + MyAV.localIp) && responsePayload != null && responsePayload.length() > 56) {
                            // Byte 7 is the low byte of the DNS answer count, so packets reporting
                            // no answers (modulo 256) are skipped.
                            if (responsePayload.codePointAt(7) > 0) {
                                // Offset 13 skips the 12-byte DNS header and the first label's
                                // length byte, so the text starts at the first name label, such as
                                // "_http".
                                serviceType =  responsePayload.substring(13);

                                if (serviceType != null) {
                                    if (serviceType.contains("_services")) {

                                        final String serviceType1 = serviceType;
                                        // Each reply handled here gets its own thread. The regex
                                        // match is removed from temp on every pass, so the loop
                                        // ends once nothing else matches. Each match is
                                        // hex-encoded and sent with a fixed suffix.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {


                                                String temp = serviceType1;
                                                String tempquery = "";
                                                do {
                                                    tempquery = new com.ixveren.myav.util.RegexMatcher().findMatch("._(.*?(?=\\W))", temp);
                                                    if (tempquery != null) {
                                                        temp = temp.replace(tempquery, "");
                                                        String temp1 = new HexCodec().toHex(tempquery);
                                                        new MdnsQuerySender().sendQuery(temp1 + "045f746370056c6f63616c00", true);
                                                    }
                                                } while (tempquery != null);

                                            }
                                        }).start();
                                    }
                                    if (serviceType.contains("<amzn.dmgr") && serviceType.contains("_sub")) {
                                        int index = responsePayload.indexOf("<amzn.dmgr");
                                        byte b1 = buffers[187];
                                        byte b2 = buffers[188];
                                        int dec1 = b1 & 0xff;
                                        int dec2 = b2 & 0xff;
                                        String h1 = Integer.toHexString(dec1);
                                        String h2 = Integer.toHexString(dec2);
                                    }

                                    // The name is read from offset 48 up to the first "[", and
                                    // only when "[" is beyond that first character.
                                    if (serviceType.startsWith("_workstation")) {
                                        value = responsePayload.substring(47);
                                        int end = value.indexOf("[");
                                        if (end > 1) {
                                            serviceName = value.substring(1, end);
                                        }
                                    }

                                    if (serviceType.startsWith("_http")) {
                                        value = responsePayload.substring(41);
                                        // Takes the text before the bytes C0 0C, a DNS compression
                                        // pointer to offset 12, so the name ends where the packet
                                        // refers back to the first name.
                                        String m = new com.ixveren.myav.util.RegexMatcher().findMatch(".*?(?=\\xC0\\x0C)", value);
                                        serviceName = m;
                                    }

                                    if (serviceType.startsWith("_services")) {
                                        // The name runs from offset 54 up to the first char with
                                        // code 4.
                                        value = responsePayload.substring(53);
                                        int end = value.indexOf(4);
                                        if (end > 1) {
                                            serviceName = value.substring(1, end);
                                        }
                                    }

                                    if (serviceType.startsWith("_tivo-remote")) {
                                        serviceName = "TIVOREMOTE";
                                    }

                                    if (serviceName != null && !serviceName.startsWith("workstaion")) {
                                        // Strips every non-word character: "Living Room-TV"
                                        // becomes "LivingRoomTV".
                                        serviceName = serviceName.replaceAll("\\W", "");


                                        if (serviceName != null && MyAV.messageQueue != null) {
                                            MyAV.messageQueue.add("MDNS" + "======" + targetHost + "======" + serviceName);
                                        }
                                    }
                                }
                            }
                        }

                    } else {
                        try {
                            Thread.sleep(70);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                // Closing here ends sending for MdnsAnnouncer and MdnsQuerySender too, since they
                // share this socket.
                if (AppState.multicastSocket != null)
                    AppState.multicastSocket.close();
                System.out.println("SERVICEENDING-MDNS ");
                MdnsListener.this.stopSelf();
                stopForeground(true);

            }
        }).start();


        // The system will not recreate this service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        System.out.println("MDNS");
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        System.out.println("MDNS onDestroySERVICE");
    }}
