/*
 * Writes a text command to a device's TCP socket. On failure it closes the socket and may
 * reconnect through MyAV.connectDevice. When single is true the socket is also closed after a
 * successful write, and a checkError failure does not reconnect.
 */
package com.ixveren.myav.remote2;

import android.app.Activity;
import android.content.Context;

import com.ixveren.myav.MyAV;

import java.io.IOException;
import java.io.PrintWriter;

public class TcpTextSender {

    public static void writeText(Activity context1, final Context context, String commands2,int deviceNum,boolean single) {
        try {
            PrintWriter pr = new PrintWriter(MyAV.sockets[deviceNum].getOutputStream(), true);
            pr.flush();
            // The writer's auto-flush acts on println, not write. checkError below flushes the
            // pending text and reports whether writing failed.
            pr.write(commands2);
            if (pr.checkError()) {
                MyAV.errorCount++;
                // Failures are counted across calls. When the count exceeds 5 while initState is
                // 0, the toast is shown and the count resets.
                if (MyAV.errorCount > 5 && MyAV.initState == 0) {
                    MyAV.showToast(context, "CONNECTION ERROR\nPlease check to see if another device/app is connected to the " + MyAV.deviceTable[deviceNum][0] + " " + MyAV.deviceTable[deviceNum][1], false);
                    MyAV.errorCount = 0;
                }
                MyAV.sockets[deviceNum].close();
                String doConnStart2 = MyAV.deviceTable[deviceNum][34];
                // After a failure, reconnection happens only when device column 34 is "1" and the
                // send was not single.
                if(doConnStart2 !=null && doConnStart2.equals("1") && !single) {
                    MyAV.connectDevice(context1, context, deviceNum);
                }
            }
            if(single & MyAV.sockets[deviceNum]!=null){
                MyAV.sockets[deviceNum].close();
            }
        } catch (IOException ex) {
            // On an IOException the socket is closed and reconnected whatever single or column 34
            // holds.
            if (MyAV.sockets != null && MyAV.sockets[deviceNum] != null) {
                try {
                    System.out.println("TCPTEXT==disconnect==" + single);
                    MyAV.sockets[deviceNum].close();
                    MyAV.connectDevice(context1, context, deviceNum);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            ex.printStackTrace();
        }
    }

}
