/*
 * Runs a background thread that sends a fixed list of four mDNS packets through MdnsQuerySender
 * over AppState.multicastSocket, one every 1.5 s, while MyAV.appState is 0. Entries 0 to 2 are
 * sent with the header and question trailer added by sendQuery, and entry 3 is sent as a complete
 * packet. The thread stops when appState becomes 10 or mdnsAutoDiscovery reaches 999. It also
 * stops once the run time passes mdnsAutoDiscovery seconds, and then sets that field to 1000.
 */
package com.ixveren.myav.DeviceDiscovery.MdnsDiscovery;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;

import java.util.Date;
import java.util.UUID;

public class MdnsAnnouncer {

    public MdnsAnnouncer() {
    }

    /**
     * Number of packets sent by this instance's thread, advanced after each 1.5 s wait.
     */
    int shoutCount = 0;

    public void startAnnouncing() {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                System.out.println("MDNS==SHOUTOUT RUNNING=");
                try {
                    // Short initial pause before the first send.
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                try {

                    String[] shoutStrings = new String[]{
                            "0c5f7469766f2d72656d6f7465045f746370056c6f63616c00",
                            "095f7365727669636573075f646e732d7364045f756470056c6f63616c00",
                            "0c5f776f726b73746174696f6e045f746370056c6f63616c00",
                            "0000840000000003000000000b5f616d7a6e2d77706c6179045f746370056c6f63616c00000c000100000000003f3c616d7a6e2e646d67723a46464245304638463231363630433644353042313435443345444638333146313a6b6d502b684d465773753a333238383839c00cc02e0021800100000000001500000000b17c0c3139322d3136382d352d3631c01dc02e0010800100000000005203733d300674723d7463700873703d3433363536046d763d3203763d3203613d3022753d4646424530463846323136363043364435304231343544334544463833314631056470763d3103743d3003663d30"
                    };

                    String amazonServiceServiceQuery = "0000000000010001000000000b5f616d7a6e2d77706c6179045f746370056c6f63616c00000c0001c00c000c000100000e10003f3c616d7a6e2e646d67723a46464245304638463231363630433644353042313435443345444638333146313a6b6d502b684d465773753a363835333635c00c";
                    UUID.randomUUID();
                    // Entry 3 is replaced before the loop starts, so this packet is what goes out
                    // raw when i is 3.
                    shoutStrings[3] = amazonServiceServiceQuery;

                    long startTime = new Date().getTime();


                    while (true) {

                        // the index only advances once a query round has been sent
                        for (int i = 0; i < shoutStrings.length; ) {
                            // Checked on every pass, including while waiting for the socket, so
                            // shutdown is noticed within about a second.
                            if (MyAV.appState == 10 || MyAV.mdnsAutoDiscovery >= 999)
                                return;

                            if (MyAV.appState == 0 && AppState.multicastSocket != null) {
                                if (i >= 0 && !(i > 2)) {
                                    new MdnsQuerySender().sendQuery(shoutStrings[i], true);
                                }
                                if (i == 3) {
                                    new MdnsQuerySender().sendQuery(shoutStrings[i], false);
                                }
                                long currentTime = new Date().getTime();
                                // mdnsAutoDiscovery doubles as a time limit in seconds, and the
                                // value 1 means no limit. With 60, the thread returns once more
                                // than 60 s have passed after the first check, leaving 1000 so
                                // later announcer runs exit at once.
                                if (MyAV.mdnsAutoDiscovery !=1 && currentTime - startTime > MyAV.mdnsAutoDiscovery * 1000) {
                                    MyAV.mdnsAutoDiscovery = 1000;
                                    return;
                                }

                                // A full pass over the four entries takes about 6 s. An interrupt
                                // here reaches the outer catch and ends the thread.
                                Thread.sleep(1500);
                                shoutCount++;
                                i++;
                            } else {
                                try {
                                    // Waits without advancing i, so no entry is skipped while the
                                    // socket is missing or appState is not 0.
                                    Thread.sleep(1000);
                                } catch (InterruptedException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }
}
