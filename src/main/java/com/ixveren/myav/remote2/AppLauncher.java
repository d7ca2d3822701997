/*
 * Launches an app on a device by finding the first APPLOAD entry in that device's command table.
 * It fills that entry's placeholders from the '---'-separated command string, then sends it
 * through CommandDispatcher wrapped in the device's prefix (column 5) and suffix (column 6).
 */
package com.ixveren.myav.remote2;

import android.app.Activity;
import android.content.Context;

import com.ixveren.myav.MyAV;

public class AppLauncher {

    public void launchApp(final Activity activity, final Context context, String commandString, final int deviceId) {
        // fields needs at least five entries: index 2 fills <appauid> and index 4 fills
        // <appnamefull>.
        String[] fields = commandString.split("---");
        String appLaunchCommand = fields[0];

        for (int i = 0; i < 400; i++) {
            // A null name ends the scan, so entries after the first gap are never checked.
            if (MyAV.commandTable[deviceId][2][i] == null) break;

            if (MyAV.commandTable[deviceId][2][i].equals("APPLOAD")) {
                String cmdTemplate = MyAV.commandTable[deviceId][0][i];
                cmdTemplate = cmdTemplate.replace("<appauid>", fields[2]);
                cmdTemplate = cmdTemplate.replace("<appnamefull>", fields[4]);
                CommandDispatcher.dispatch(activity, context,
                        MyAV.deviceTable[deviceId][5] + cmdTemplate + MyAV.deviceTable[deviceId][6],
                        deviceId, cmdTemplate, i, null, null);
                break;
            }
        }
    }
}
