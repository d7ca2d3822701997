/*
 * Runs a foreground service that keeps Wi-Fi awake, shows an ongoing notification, and listens on
 * UDP port 64965 for multicast datagrams. onStartCommand takes a high-performance Wi-Fi lock,
 * builds a custom notification whose buttons send broadcast actions to NoteListener, then starts a
 * listener thread. That thread waits until MyAV.appState is 0, joins the group named by
 * MyAV.ssdpAddress, and appends each received datagram as text to MyAV.messageQueue. When
 * AppState.pinStatus becomes 1, the thread leaves the group, closes the socket, releases the lock
 * and stops the service.
 */
package com.ixveren.myav.DeviceDiscovery;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixveren.myav.AppState;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.NoteListener;
import com.ixveren.myav_harman_trial.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class UpnpListener extends Service {

    /**
     * A new lock is created on every start command. The listener thread releases only the lock
     * captured when it started, through its final local copy.
     */
    public static WifiManager.WifiLock wifiLock;
    /**
     * The listener thread sets this field and multicastGroup once the socket is bound and the
     * group address is resolved.
     */
    public static MulticastSocket multicastSocket;
    public static InetAddress multicastGroup;


    /** ========================================================================================================================
     * Start MCS listening service
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        System.out.println("Service starting");

        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        WifiManager.WifiLock held = null;
        if(wifi != null) {
            wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "mywlock");
            // Acquisition is repeated until isHeld reports true.
            while(!wifiLock.isHeld()){ wifiLock.acquire();}
            held = wifiLock;
        }
        // The lock is copied into a final local so the anonymous Runnable can capture it. It stays
        // null when no WifiManager is available, which is why every release checks for null first.
        final WifiManager.WifiLock lock = held;


        /** BUILD NOTIFICATION BAR
         * Intent to lunch MyAV MAIN Activity on click */
        Intent notificationIntent = new Intent(this, MyAV.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        PendingIntent pendingIntent2 = PendingIntent.getService(this, 0, new Intent(this, NoteListener.class), 0);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        /** Notification special View Layout */
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_widglayout);

        RemoteViews rv = new RemoteViews(getPackageName(), R.layout.notification_widglayout);

        /** Launch Receiver Volume Down on Image Click */
        Intent intentPd = new Intent(this, NoteListener.class);
        intentPd.putExtra("do_action", "VOLDOWN");
        // The five button intents use request codes 1, 0, 2, 3 and 4 because they target the same
        // receiver and differ only in extras, which PendingIntent matching ignores. With a shared
        // code and flags 0, later buttons would reuse the first PendingIntent and send its action.
        PendingIntent pendingActionVolDown = PendingIntent.getBroadcast(this, 1, intentPd, 0);
        rv.setOnClickPendingIntent(R.id.volDown, pendingActionVolDown);

        /** Launch Receiver Volume UP on Image Click */
        Intent intentPu = new Intent(this, NoteListener.class);
        intentPu.putExtra("do_action", "VOLUP");
        PendingIntent pendingActionVolUp = PendingIntent.getBroadcast(this, 0, intentPu, 0);
        rv.setOnClickPendingIntent(R.id.volUp, pendingActionVolUp);

        /** Launch MyAV Activity on Logo Click */
        rv.setOnClickPendingIntent(R.id.MyAVlogo, pendingIntent);


        /** Launch Multiple Power ON Action */
        Intent paio = new Intent(this, NoteListener.class);
        paio.putExtra("do_action", "ALLPOWERON");
        PendingIntent pendingActionPowerOn = PendingIntent.getBroadcast(this, 2, paio, 0);
        rv.setOnClickPendingIntent(R.id.powerOn, pendingActionPowerOn);

        /** Launch Multiple Power Off Action */
        Intent paiof = new Intent(this, NoteListener.class);
        paiof.putExtra("do_action", "ALLPOWEROFF");
        PendingIntent pendingActionPowerOff = PendingIntent.getBroadcast(this, 3, paiof, 0);
        rv.setOnClickPendingIntent(R.id.powerOff, pendingActionPowerOff);

        /** Exit Application  */
        Intent intentMyAVClose = new Intent(this, NoteListener.class);
        intentMyAVClose.putExtra("do_action", "MYAVCLOSE");
        PendingIntent myAVClose = PendingIntent.getBroadcast(this, 4, intentMyAVClose, 0);
        rv.setOnClickPendingIntent(R.id.closeapp, myAVClose);



        /** BUILD ADVANCED NOTI */
        @SuppressWarnings("deprecation")
        Notification noti = new Notification.Builder(this)
                .setContentTitle("MyAV")
                .setContentText("MyAV is Running")
                .setSmallIcon(R.drawable.myav_logo_noti)
                .setPriority(Notification.PRIORITY_MAX)
                .setContent(rv)
                .setOngoing(true)
                .build();


        // These flags keep the notification from being removed by a clear-all.
        noti.flags |= Notification.FLAG_NO_CLEAR;
        noti.flags |= Notification.FLAG_ONGOING_EVENT;

        /** Start */
        startForeground(1337, noti);


        /** START BACKGROUND SERVICE THREAD */
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                /** WAIT FOR APP STARTUP */
                while (MyAV.appState != 0  && MyAV.lifecycleCount < 999) {
                    try {Thread.sleep(300);
                    } catch (InterruptedException e) { e.printStackTrace();}
                }


                // Lower values are more urgent on this scale, so -1 runs the thread one step above
                // the default of 0.
                android.os.Process.setThreadPriority(-1);


                /** JOIN THE MULTICAST GROUP */
                final MulticastSocket socket;
                try {
                    // If the port cannot be bound there is nothing to listen on, so the lock is
                    // released and the service stops itself before the thread returns.
                    socket = new MulticastSocket(64965);
                } catch(IOException e) {
                    System.out.println("MCS===LISTEN==ERROR==" + e);
                    if (MyAV.errorCount < 2) e.printStackTrace();
                    if (lock != null && lock.isHeld()) lock.release();
                    stopSelf();
                    stopForeground(true);
                    return;
                }
                multicastSocket = socket;
                // Without the group (as on 127.0.0.1) the bound port still gets the search replies.
                try {
                    multicastGroup = InetAddress.getByName(MyAV.ssdpAddress);
                    multicastSocket.joinGroup(multicastGroup);
                } catch(IOException e) {
                    System.out.println("MCS===LISTEN==ERROR==" + e);
                    if (MyAV.errorCount < 2) e.printStackTrace();
                }

                /** Listening MCS thread */
                Thread server = Thread.currentThread();
                server.setPriority(Thread.MAX_PRIORITY);

                // pinStatus is checked only between packets. Because receive blocks, the loop ends
                // only after the next datagram arrives once pinStatus has become 1.
                while (AppState.pinStatus != 1) {

                    /** WAIT FOR APP STARTUP */
                    if (MyAV.appState == 0) {
                        // The buffer fits the largest UDP datagram; only the received length
                        // is decoded into the command.
                        byte[] dataBuf = new byte[65535];
                        // The address and port given here are replaced by receive with those of
                        // the sender.
                        DatagramPacket dgramPacket = new DatagramPacket(dataBuf, dataBuf.length, multicastGroup, 64965);
                        try {
                            // A failed receive is ignored, and the packet as built above is still
                            // decoded and queued.
                            socket.receive(dgramPacket);  // block and wait for next datagram packet received
                        } catch (IOException e) {
                        }

                        String senderAddr = dgramPacket.getAddress() + "";
                        String command = new String(dataBuf, 0, dgramPacket.getLength()) + "\r\n";

                        if (command != null) {
                            MyAV.messageQueue.add(senderAddr + "======" + command);
                        }
                    } else {
                        try {
                            // While appState is not 0, nothing is read; datagrams arriving
                            // meanwhile wait in the socket's receive buffer.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    // A failure to leave the group is ignored so that the close and the cleanup
                    // below still run.
                    socket.leaveGroup(multicastGroup);
                } catch (IOException e) {
                }
                socket.close();
                if (lock != null && lock.isHeld()) lock.release();
                stopSelf();
                stopForeground(true);
                System.out.println("SERVICEENDING-UPNP");
            }});

        t.start();



        // With START_NOT_STICKY, the system does not recreate the service after killing it; only a
        // new start command runs this method again.
        return Service.START_NOT_STICKY;
    }

    /** Sender messages Handler */
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            // The message carries a Bundle with the text under "mess" and a flag under "longmess".
            // A missing flag reads as false, so the toast defaults to LENGTH_SHORT.
            Bundle bundle  = msg.getData();
            String message = bundle.getString("mess");
            boolean longmes = bundle.getBoolean("longmess");

            if(longmes){
                Toast.makeText(getApplicationContext(), message , Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        }
    };



    /** ==========================================================================================================================
     * Service lifecycle overrides
     */
    public void onDestroy(){
        // Only logs here. The socket and Wi-Fi lock are released by the listener thread when its
        // loop ends.
        System.out.println("onDestroySERVICE");
    }

    public IBinder onBind(Intent intent){
        // Returning null makes the service unbindable, so it is driven only through start
        // commands.
        return null;
    }



}
