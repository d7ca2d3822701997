/*
 * Runs the system ping binary once against a host and returns its exit code as a string. When mode
 * is null, reachable hosts are appended to MyAV.pingedHosts. MyAV.pingsInFlight counts the calls
 * in progress.
 */
package com.ixveren.myav.DeviceDiscovery;

import com.ixveren.myav.MyAV;

import java.io.IOException;

/**
 * Ping utility
 */
public class PingProbe {


    public String pingHost(String host, String mode) {
        Process proc = null;

        MyAV.pingsInFlight++;
        Runtime runtime = Runtime.getRuntime();
        // Stays 99 when ping cannot be started or the wait is interrupted.
        int eix = 99;
        try
        {
            /** Single ping with a 5 second timeout */
            proc = runtime.exec("/system/bin/ping -c1 -W5 " + host);
            try {
                // Each call therefore takes at least one second.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            proc.waitFor();
            eix = proc.exitValue();
        }
        catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (proc != null) {
                try {
                    proc.getInputStream().close();
                    proc.getErrorStream().close();
                    proc.getOutputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                proc.destroy();
            }
        }

        /** Record reachable hosts in a comma separated list */
        if((eix == 0 && mode == null)) {

            if (MyAV.pingedHosts != null) {
                MyAV.pingedHosts = MyAV.pingedHosts + ",";
            } else {
                MyAV.pingedHosts = "";
            }
            MyAV.pingedHosts = MyAV.pingedHosts + host;

        }

        MyAV.pingsInFlight--;
        return eix + "";
    }
}
