/*
 * Sends one mDNS packet per call, on a new thread, through AppState.multicastSocket to
 * MyAV.mdnsAddress port 5353. The query is a hex string that is either wrapped with a header and
 * question trailer or sent as it stands. A static flag serialises sends across all instances: each
 * thread waits inside a class-wide lock until the flag is clear, sets it, sends, and clears it.
 */
package com.ixveren.myav.DeviceDiscovery.MdnsDiscovery;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.util.HexCodec;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class MdnsQuerySender {

    InetAddress multicastGroup;
    /**
     * Volatile because it is cleared outside the lock, and waiting threads must see that write.
     * The waiting thread holds the class lock, so others queue on the monitor.
     */
    public static volatile boolean sending = false;

    public MdnsQuerySender() {

    }

    /**
     * Returns at once, and calls do not necessarily send in the order they were made.
     */
    public void sendQuery(final String query, final boolean prefix) {

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                synchronized (MdnsQuerySender.class) {
                    while (sending) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                    sending = true;
                }
                try {
                    // Resolved again on every send.
                    multicastGroup = InetAddress.getByName(MyAV.mdnsAddress);

                } catch (UnknownHostException ex) {
                    ex.printStackTrace();
                }

                try {

                    byte[] buff;
                    if(prefix) {
                         // mDNS header with one question, followed by the PTR/IN question trailer
                         buff = new HexCodec().hexToBytes("000000000001000000000000" + query + "000c0001");
                    }else{
                         // With prefix false, the hex string must already be a complete packet.
                         buff = new HexCodec().hexToBytes(query);
                    }

                    DatagramPacket broadCastPacket = new DatagramPacket(buff, buff.length, multicastGroup, 5353);
                    AppState.multicastSocket.send(broadCastPacket);
                } catch (SocketException ex) {
                    System.err.println(ex);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                // Cleared after a send or a caught exception, which lets the next queued thread
                // proceed.
                sending = false;
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }
}
