/*
 * Sends one remote-control command to a device over infrared, HTTP, UDP, a websocket or a TCP
 * socket. The transport is chosen from the device's row in MyAV.deviceTable and the command's
 * entries in MyAV.commandTable. Calls not passed on to CommandSender either send qualifying IR
 * codes at once or start a worker thread. That thread fills placeholders such as <code>, <token>,
 * <cookie>, <msgid> and zone markers from the shared static tables, then picks HTTP, UDP,
 * websocket or TCP from the per-command header entry, the header template and the control URL
 * prefix. Several steps write back into those shared tables (the message counter, stepped values,
 * connection flags), and ',@' lists and '<initcon>' call dispatch again recursively.
 */
package com.ixveren.myav.remote2;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;

import com.ixveren.myav.AppState;
import com.ixveren.myav.HttpGetTask;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.crypto.AesCipher;
import com.ixveren.myav.remote2.http.HttpClient2;
import com.ixveren.myav.remote2.http.HttpPostClient;
import com.ixveren.myav.websocket.SamsungSocketConnector;
import com.ixveren.myav.websocket.SecureSocketConnector;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommandDispatcher {
    /**
     * Set to true before a command is handled and back to false when dispatch returns. Because the
     * network work runs on a separate thread, the flag can be false again while that thread is
     * still sending.
     */
    public static boolean dispatching=false;

    /**
     * command is the assembled command text and code the raw code it was built from. device
     * indexes the rows of deviceTable, commandTable and commandQueue, and index picks the command
     * column; 9999 marks the init call made for '<initcon>'. extraCmd, when non-null, replaces the
     * header list used by the sendPost/sendPut branch.
     */
    public static void dispatch(final Activity activity, final Context context, final String command, final int device, final String code, final int index, final View v, final String extraCmd) {

        // Devices 0..19 with index up to 399 and column 55 set go to CommandSender.
        // Everything else is handled here.
        if (index>399||device>19||MyAV.deviceTable[device][55]==null){
            if (index==9999){}
            else{
                if (command != null && command.equals("NOCODE")){
                }
            }
            // The flag is raised for both the IR path and the threaded path, and cleared only at
            // the end of this method.
            dispatching = true;
            if (command != null) {
                // An IR command is sent here on the caller's thread only when its index is below
                // 998 and commandTable column 5 holds something other than "0". IR commands
                // failing that check still reach the worker thread, where a looser rule applies.
                if (command.contains("IR--") && index < 998 && MyAV.commandTable[device][5][index] != null
                        && !MyAV.commandTable[device][5][index].equals("0")) {
                    if (MyAV.irFound == 2) {
                        // The code is split on "--" into its parts; 999 is passed through as a
                        // fixed argument of IrSender2.sendCodes.
                        IrSender2.sendCodes(context, code.split("--"), device, index, 999, v);
                    }
                } else {
                    // Everything below runs on a fresh thread, so blocking sends, sleeps and
                    // response reads never hold up the calling UI code. Each dispatch that gets
                    // here starts its own thread.
                    new Thread() {
                        public void run() {
                             // command is final and cannot be reassigned, so a mutable copy is
                             // taken; later steps replace cmd with level-adjusted,
                             // placeholder-filled or zone-mapped text.
                             String cmd=command;
                            String controlIp = null;
                            String controlUrl = "";
                            String controlPrefix = null;
                            String controlSuffix = null;
                            String headerStr = null;
                            String url = null;
                            int port2=0;
                            // 999 means "no list index"; the extra and settings lists are looked
                            // up only when column 42 holds a value below 255.
                            int headerInt = 999;
                            String xtraLists = null;
                            String settingsLists = null;

                            // Only devices below 40 load their control address, URL, prefix and
                            // suffix. For others controlIp stays null and controlUrl stays "", so
                            // the URL-based branches below see empty values.
                            if (device <40) {

                                if (MyAV.deviceTable[device][42] != null) {
                                    // Column 42 selects an entry in MyAV.extraLists and
                                    // MyAV.settingLists, which are later passed to
                                    // HttpClient2.request along with each HTTP request.
                                    headerInt = Integer.parseInt(MyAV.deviceTable[device][42]);
                                }
                                if (headerInt < 255) {
                                    xtraLists = MyAV.extraLists.get(headerInt);
                                    settingsLists = MyAV.settingLists.get(headerInt);
                                }

                                controlIp = MyAV.deviceTable[device][3];
                                controlUrl = MyAV.deviceTable[device][4];
                                controlPrefix = MyAV.deviceTable[device][5];
                                controlSuffix = MyAV.deviceTable[device][6];
                                if (MyAV.deviceTable[device][51] != null &&  controlUrl!=null){
                                    // A "<controlurl>" marker inside the control URL is filled
                                    // from column 51, the same value later put into the command
                                    // text.
                                    controlUrl= controlUrl.replace("<controlurl>", MyAV.deviceTable[device][51]);
                                }

                            }


                            // A ",@" in the command means a list of codes. Each part of code is
                            // wrapped in the device prefix (column 5) and suffix (column 6) and
                            // dispatched on its own. With three parts and column 4 holding "200",
                            // there are two 200 ms pauses, none after the last part.
                            if (cmd.contains(",@")) {
                                    String[] codes = code.split(",@");
                                    for (int i=0;i < codes.length;i++) {
                                        String mcmd = MyAV.deviceTable[device][5] + codes[i] + MyAV.deviceTable[device][6];
                                        // The recursive call starts its own worker thread for each
                                        // part, so the pause here only spaces out when those
                                        // threads start, not when each send completes.
                                        dispatch(activity, context, mcmd, device, codes[i], index, v, extraCmd);
                                        // index below 999 keeps the commandTable lookup for the
                                        // inter-code delay to real command columns.
                                        if (index <999&&MyAV.commandTable[device][4][index]!=null) {
                                            if (codes.length-1>i) {
                                                long delay = Integer.parseInt(MyAV.commandTable[device][4][index]);
                                                try {
                                                    Thread.sleep(delay);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                            } else {
                                // IR reaching the worker thread is sent when the IR hardware flag
                                // is 2 and either the code is longer than 15 characters or
                                // AppState.active is set; otherwise nothing is sent for it.
                                if (cmd.contains("IR--")) {
                                    if (MyAV.irFound == 2) {
                                        if (code.length()>15||AppState.active) {
                                            // The IR code string holds its parts separated by
                                            // "--", which IrSender2.sendCodes receives as an
                                            // array.
                                            String[] irString = code.split("--");
                                            IrSender2.sendCodes(context, irString, device, index, 999, v);
                                        }
                                    }
                                } else {
                                    String sCode = code;
                                    String mCode=code;

                                    // Replace a <level> command by the current setting plus its increment
                                    if (cmd.contains("<level>")&&index<999&&MyAV.commandTable[device][2][index]!=null){
                                        // Dropping "DOWN" from the command name lets an up and a
                                        // down command match the same queued query entry.
                                        String mCmd = MyAV.commandTable[device][2][index].replace("DOWN","");
                                        // Scans at most 100 queue rows and stops at the first
                                        // empty row. The first row whose column 7 ends with "?"
                                        // plus the name decides the new level.
                                        for (int i=0;i<100&& MyAV.commandQueue[device][i][0]!=null;i++){
                                            if (MyAV.commandQueue[device][i][7].endsWith("?"+mCmd)){
                                                // The template in commandTable column 0 splits on
                                                // "<level>" into four parts: text before, increment,
                                                // default value, text after.
                                                // "VOL<level>2<level>10<level>DB" gives
                                                // ["VOL","2","10","DB"].
                                                String[] mCodes = MyAV.commandTable[device][0][index].split("<level>");
                                                Boolean decimal =false;
                                                Boolean hasStoredValue = false;
                                                // The current value comes from queue column 13 when
                                                // it is non-empty, otherwise from part 2. A '.' in
                                                // that value, which is part 2 when no value is
                                                // stored, switches to decimal arithmetic.
                                                if (MyAV.commandQueue[device][i][13]!=null&&MyAV.commandQueue[device][i][13].length()>0 ) {
                                                    hasStoredValue =true;
                                                    if (MyAV.commandQueue[device][i][13].contains(".")){
                                                        decimal = true;
                                                    }
                                                } else{
                                                    if (mCodes[2].contains(".")){
                                                        decimal = true;
                                                    }
                                                }
                                                if (decimal){
                                                    Double setting2;
                                                    if (hasStoredValue) {
                                                        setting2 = Double.parseDouble(MyAV.commandQueue[device][i][13]);
                                                    } else{
                                                        setting2 = Double.parseDouble(mCodes[2]);
                                                    }
                                                    Double increm =Double.parseDouble(mCodes[1]);
                                                    // With a stored value of "0.5" and an increment of
                                                    // "0.5", setting3 is 1.0 and its text "1.0" is
                                                    // written between parts 0 and 3.
                                                    Double setting3 =setting2+increm;
                                                    sCode= MyAV.deviceTable[device][5]+mCodes[0]+setting3+mCodes[3]+MyAV.deviceTable[device][6];
                                                } else {
                                                    int setting=0;
                                                    if (hasStoredValue){
                                                        setting = Integer.parseInt(MyAV.commandQueue[device][i][13]);
                                                    }else{
                                                        setting = Integer.parseInt(mCodes[2]);
                                                    }
                                                    int increm = Integer.parseInt(mCodes[1]);
                                                    // With no stored value and the example template, 10
                                                    // + 2 = 12, so sCode becomes prefix + "VOL12DB" +
                                                    // suffix. A negative increment such as "-2" lowers
                                                    // the level the same way.
                                                    int setting2 = setting+increm;
                                                    sCode = MyAV.deviceTable[device][5]+mCodes[0]+setting2+mCodes[3]+MyAV.deviceTable[device][6];
                                                }
                                                // The computed command replaces cmd for every later
                                                // step, and the break keeps any later matching queue
                                                // rows from applying a second increment.
                                                cmd = sCode;
                                                break;
                                            }
                                        }
                                    }

                                    if (controlUrl!=null){
                                        // <code> in the control URL takes cmd, which at this point
                                        // may already be the level-adjusted command.
                                        controlUrl = controlUrl.replace("<code>", cmd);
                                    }

                                    // Column 16 is the header template. Cookie (38), token (54)
                                    // and numbered tokens are substituted before expandCommand
                                    // runs on the result.
                                    headerStr = MyAV.deviceTable[device][16];
                                    if (headerStr != null) {
                                        if (MyAV.deviceTable[device][38] != null) {
                                            headerStr = headerStr.replace("<cookie>", MyAV.deviceTable[device][38]);
                                        }
                                        if (MyAV.deviceTable[device][54] != null) {
                                            headerStr = headerStr.replace("<token>", MyAV.deviceTable[device][54]);
                                        }
                                        // Columns 61 to 69 fill <token1> to <token9>; column 61
                                        // maps to <token1>, 69 to <token9>. The same loop is
                                        // repeated below for cmd, urlPost, payload and TCP text.
                                        for (int t=61;t<70;t++){
                                            if (MyAV.deviceTable[device][t]!=null){
                                                headerStr = headerStr.replace("<token"+(t-60)+">", MyAV.deviceTable[device][t]);
                                            }
                                        }
                                        headerStr = MyAV.expandCommand(headerStr, device);
                                    }

                                    try {
                                        String urlPost = null;
                                        // For the 9999 init call no per-command header entry is
                                        // read, so urlPost stays null and the HTTP branch based on
                                        // it is skipped.
                                        if (index != 9999) {
                                            urlPost = MyAV.commandTable[device][10][index];
                                            if (urlPost != null) {
                                                // A per-command entry starting with ">" is a UDP
                                                // port, not a header list. It replaces controlUrl,
                                                // and urlPost and headerStr are cleared, so both
                                                // HTTP branches are skipped and control reaches the
                                                // UDP check for controlUrl starting with ">".
                                                boolean u = urlPost.startsWith(">");
                                                if (u) {
                                                    controlUrl = urlPost;
                                                    urlPost =null;
                                                    headerStr=null;
                                                }
                                            }
                                        }

                                        // When the device prefix contains "b64l", expandCommand is
                                        // applied to cmd before the placeholder substitutions
                                        // below run.
                                        if (MyAV.deviceTable[device][5] != null && MyAV.deviceTable[device][5].contains("b64l")) {
                                                cmd = MyAV.expandCommand(cmd, device);
                                            }

                                            // The lock on the class makes reading, using and
                                            // incrementing the message counter in column 53 one
                                            // step across concurrent worker threads, so two
                                            // commands cannot take the same number here.
                                            synchronized (CommandDispatcher.class) {
                                            int stamp = 0;
                                            if (MyAV.deviceTable[device][53] != null) {
                                                stamp = Integer.parseInt(MyAV.deviceTable[device][53]);
                                            }
                                            // The counter is advanced only when the command
                                            // contains a "<msgid" marker. For example, a stored
                                            // "7" gives <msgid> "7", and "8" is stored for the
                                            // next command.
                                            if (cmd != null && cmd.contains("<msgid")) {
                                                if (cmd.contains("<msgid>")) {
                                                    cmd = cmd.replace("<msgid>", "" + stamp);
                                                }
                                                if (cmd.contains("<msgidhex>")) {
                                                    // The hex form wraps so it stays within one byte: a
                                                    // counter of 256 is written as "0" and "1" is
                                                    // stored; a counter of 26 is written as "1a". Only
                                                    // the first "<msgidhex>" is replaced.
                                                    if (stamp > 255) {
                                                        stamp = 0;
                                                    }
                                                    String msg = Integer.toHexString(stamp);
                                                    cmd = cmd.replaceFirst("<msgidhex>", "" + msg);
                                                }

                                                stamp++;
                                                MyAV.deviceTable[device][53] = "" + stamp;
                                            }
                                            }

                                            if (MyAV.deviceMac!=null) {
                                                // <devicemac> gets the phone MAC as stored, and
                                                // <devicemacm> the same MAC with its colons removed.
                                                cmd = cmd.replace("<devicemac>", MyAV.deviceMac).replace("<devicemacm>", MyAV.deviceMac.replace(":",""));
                                            }

                                            if (MyAV.deviceTable[device][51] != null) {
                                                cmd = cmd.replace("<controlurl>", MyAV.deviceTable[device][51]);
                                            }
                                            if (MyAV.deviceTable[device][50] != null) {
                                                cmd = cmd.replace("<serialnumber>", MyAV.deviceTable[device][50]);
                                            }
                                            if (MyAV.deviceTable[device][38] != null) {
                                                cmd = cmd.replace("<cookie>", MyAV.deviceTable[device][38]);
                                            }
                                            if (MyAV.deviceTable[device][54] != null) {
                                                cmd = cmd.replace("<token>", MyAV.deviceTable[device][54]);
                                            }
                                            for (int t=61;t<70;t++){
                                                if (MyAV.deviceTable[device][t]!=null){
                                                    cmd = cmd.replace("<token"+(t-60)+">", MyAV.deviceTable[device][t]);
                                                }
                                            }
                                            if (MyAV.deviceTable[device][31] != null) {
                                                // Column 31 is the device MAC. <macm> takes it
                                                // without colons, and the same column is the target
                                                // of the Wake-on-LAN send below.
                                                cmd = cmd.replace("<macm>", MyAV.deviceTable[device][31].replace(":",""));
                                            }

                                            // Stepped value: the part between the markers holds "step,limit"
                                            if (cmd.contains("¬%")&&device<20&&index<400) {
                                                // The command must have text on both sides of the
                                                // "¬%...¬%" pair, giving three parts.
                                                // "SETVOL¬%5,80¬%;" splits into "SETVOL", "5,80" and
                                                // ";".
                                                String[] spl = cmd.split("¬%");
                                                int volCur=0;
                                                String[] vol = spl[1].split(",");
                                                // With no stored value, the value is reset to 50 and
                                                // the step is not applied.
                                                if (MyAV.commandTable[device][11][index]!=null){
                                                    int stop = Integer.parseInt(vol[1]);
                                                    // A name ending in "DOWN" subtracts the step and
                                                    // clamps at the limit from below; any other name
                                                    // adds the step and clamps from above. With 78
                                                    // stored and "5,80", an up command gives 83, clamped
                                                    // to 80.
                                                    if (MyAV.commandTable[device][2][index].endsWith("DOWN")) {
                                                        volCur = Integer.parseInt(MyAV.commandTable[device][11][index]);
                                                        volCur = volCur - Integer.parseInt(vol[0]);
                                                        if (volCur < stop) {
                                                            volCur = stop;
                                                        }
                                                        // The result is also written to the neighbouring
                                                        // entry, index-1 for down and index+1 for up, so its
                                                        // paired command continues from the same value next
                                                        // time.
                                                        MyAV.commandTable[device][11][index - 1] = "" + volCur;
                                                    } else {
                                                        volCur = Integer.parseInt(MyAV.commandTable[device][11][index]);
                                                        volCur = volCur + Integer.parseInt(vol[0]);
                                                        if (volCur > stop) {
                                                            volCur = stop;
                                                        }
                                                        MyAV.commandTable[device][11][index + 1] = "" + volCur;
                                                    }
                                                } else {
                                                    volCur = 50;
                                                    MyAV.commandTable[device][11][index]="50";
                                                }
                                                MyAV.commandTable[device][11][index] = ""+volCur;
                                                // The middle part "step,limit" is replaced by the
                                                // resulting value, so the device receives only the
                                                // number. With no stored value, the default 50 is used.
                                                cmd =spl[0]+volCur+spl[2];
                                            }

                                            // A code starting with "RAW:" discards everything
                                            // built into cmd so far; the code without that prefix,
                                            // passed through expandCommand, is used instead.
                                            if (code!=null && code.startsWith("RAW:")){
                                                cmd = code;
                                                cmd = cmd.replace("RAW:","");
                                                cmd = MyAV.expandCommand(cmd, device);
                                            }

                                            mCode=code;
                                            // mCode restarts from the raw code and is the value
                                            // used for the URL in the HTTP branch unless the zone
                                            // mapping below replaces it.
                                            if (MyAV.deviceTable[device][51] != null) {
                                                mCode = mCode.replace("<controlurl>", MyAV.deviceTable[device][51]);
                                            }

                                            // Zone mapping applies only to devices of type "AVR"
                                            // whose column 26 is set but not "1", and which have
                                            // mapping pairs in column 28.
                                            if (MyAV.deviceTable[device][2]!=null
                                                    &&MyAV.deviceTable[device][2].equals("AVR")
                                                    &&MyAV.deviceTable[device][26]!=null&&!MyAV.deviceTable[device][26].equals("1")
                                                    &&MyAV.deviceTable[device][28]!=null){

                                                // Column 28 holds pairs separated by "%@", each pair
                                                // written as "from!to". "MV!Z2%@SI!Z2SI" replaces
                                                // "MV" with "Z2" and "SI" with "Z2SI". The split
                                                // limit of -1 keeps an empty "to", so "X!" removes
                                                // "X".
                                                String[] zoneX= MyAV.deviceTable[device][28].split("%@");
                                                for (int z=0;z<zoneX.length;z++) {
                                                    String[] zone2X = zoneX[z].split("!", -1);
                                                    cmd = cmd.replace(zone2X[0], zone2X[1]);
                                                }

                                                // The "@Z@" marker is removed on both paths; on the
                                                // zone path the mapped and trimmed cmd also becomes
                                                // mCode.
                                                cmd = cmd.replace("@Z@", "");
                                                mCode = cmd.trim();
                                            }
                                            else{cmd=cmd.replace("@Z@","");}

                                            // This branch handles commands with a header entry in
                                            // commandTable column 10. A method marker in cmd
                                            // selects HttpClient2; without one the command goes
                                            // through MyAV.sendPost or sendPut.
                                            if (index != 9999&&urlPost!=null) {
                                                Boolean get = false;
                                                String req = "GET";
                                                // <post> and <put> take priority over <get>; with
                                                // both <post> and <put> present, PUT wins because it
                                                // is checked second. get only records that some
                                                // method marker was found.
                                                if (cmd.contains("<post>")) {
                                                    get = true;
                                                    req = "POST";
                                                    cmd = cmd.replace("<post>", "");
                                                }
                                                if (cmd.contains("<put>")) {
                                                    get = true;
                                                    req = "PUT";
                                                    cmd = cmd.replace("<put>", "");
                                                }
                                                if (cmd.contains("<get>")&&!get) {
                                                    get = true;
                                                    req = "GET";
                                                    cmd = cmd.replace("<get>", "");
                                                }

                                                if (MyAV.deviceTable[device][38] != null) {
                                                    urlPost = urlPost.replace("<cookie>", MyAV.deviceTable[device][38]);
                                                }
                                                if (MyAV.deviceTable[device][54] != null) {
                                                    urlPost = urlPost.replace("<token>", MyAV.deviceTable[device][54]);
                                                }
                                                for (int t=61;t<70;t++){
                                                    if (MyAV.deviceTable[device][t]!=null){
                                                        urlPost = urlPost.replace("<token"+(t-60)+">", MyAV.deviceTable[device][t]);
                                                    }
                                                }


                                                if (get) {
                                                    if (xtraLists == null && (cmd == null || !cmd.startsWith("https")) && !get) {
                                                        new HttpGetTask().execute("http://"+mCode.replace("<get>","").replace("<controlip>", MyAV.deviceTable[device][3]), ""+device, "");
                                                        return;
                                                    }
                                                    // The URL is built from cmd with <controlip> filled
                                                    // in. If controlIp is null, mCode keeps the raw or
                                                    // zone-mapped code.
                                                    if (controlIp != null) {
                                                        mCode = cmd.replace("<controlip>", controlIp);
                                                    }
                                                    if (controlIp != null && controlIp.startsWith("WEB")) {
                                                        // A control address starting with "WEB---" marks a
                                                        // web endpoint; the marker is removed so the URL is
                                                        // used directly.
                                                        mCode = mCode.replace("WEB---", "");
                                                    }
                                                    url = mCode;
                                                    String post = null;
                                                    List<String> headers2 = null;
                                                    // The header entry splits on "%@" into one header
                                                    // per part, such as "Accept: x%@Cookie: y" giving
                                                    // two headers. The literal "NOHEADERS" sends the
                                                    // request with a null header list.
                                                    if (!urlPost.equals("NOHEADERS")) {
                                                        headers2 = new ArrayList<String>();
                                                        String[] heads = urlPost.split("%@");
                                                        for (String head : heads) {
                                                            headers2.add(head);
                                                        }
                                                    }
                                                    cmd = null;
                                                    // "----" separates URL and body:
                                                    // "host/path----{json}" requests "host/path" with
                                                    // "{json}" as the body. Without it, or with an empty
                                                    // body, cmd stays null and no body is sent.
                                                    if (url != null && url.contains("----")) {
                                                        String[] parts = url.split("----", -1);
                                                        url = parts[0];
                                                        post = parts[1];
                                                        if (post != null && post.length() > 0) {
                                                            cmd = post;
                                                        }
                                                    }

                                                    // A URL beginning "https<ok>" goes to HttpPostClient
                                                    // once the marker is removed, and no response is
                                                    // read back.
                                                    if (url.startsWith("https<ok>")) {
                                                        url=url.replace("<ok>","");
                                                        HttpPostClient hp = new  HttpPostClient();
                                                        hp.sendRequest(url, headers2,null,null,null,cmd,req);
                                                    }else {
                                                        HttpClient2 client3 = new HttpClient2();
                                                            // The first string of the first list in the response
                                                            // is the text kept for the device; a null result
                                                            // stores nothing.
                                                            ArrayList<List<String>> s2 = client3.request(cmd, url, headers2, null, req, xtraLists, settingsLists,0);
                                                            if (s2 != null) {
                                                                String tX = s2.get(0).get(0);
                                                                // For commands below 500 whose column 7 contains
                                                                // "<tag>", the response is wrapped in a tag made
                                                                // from the command name: "VOLUME?" wraps the text as
                                                                // "<volume>text</volume>".
                                                                if (index < 500 && MyAV.commandTable[device][7][index] != null && MyAV.commandTable[device][7][index].contains("<tag>")) {
                                                                    String mT = MyAV.commandTable[device][2][index].replace("?", "").toLowerCase(Locale.US);
                                                                    tX = "<" + mT + ">" + tX + "</" + mT + ">";
                                                                }
                                                                // Responses are appended only for devices below 41
                                                                // whose buffer exists, so other devices' replies are
                                                                // dropped.
                                                                if (device < 41 && AppState.responseBuffers[device] != null) {
                                                                    AppState.responseBuffers[device].append(tX);
                                                                }
                                                            }
                                                    }
                                                } else {


                                                    // The payload is rebuilt from the raw code, so cmd's
                                                    // msgid, zone and stepped-value changes do not apply
                                                    // here; only the substitutions that follow do.
                                                    String payload = MyAV.expandCommand(code, device);
                                                    if (MyAV.deviceTable[device][50] != null) {
                                                        payload = payload.replace("<serialnumber>", MyAV.deviceTable[device][50]);
                                                    }
                                                    if (MyAV.deviceTable[device][38] != null) {
                                                        payload = payload.replace("<cookie>", MyAV.deviceTable[device][38]);
                                                    }
                                                    if (MyAV.deviceTable[device][54] != null) {
                                                        payload = payload.replace("<token>", MyAV.deviceTable[device][54]);
                                                    }
                                                    for (int t=61;t<70;t++){
                                                        if (MyAV.deviceTable[device][t]!=null){
                                                            payload = payload.replace("<token"+(t-60)+">", MyAV.deviceTable[device][t]);
                                                        }
                                                    }
                                                    if (MyAV.deviceTable[device][31] != null) {
                                                        payload = payload.replace("<macm>", MyAV.deviceTable[device][31].replace(":",""));
                                                    }
                                                    int delay = 0;
                                                    // Column 4 holds the delay passed to sendPost or
                                                    // sendPut for this command, 0 when unset.
                                                    if (MyAV.commandTable[device][4][index] != null) {
                                                        delay = Integer.parseInt(MyAV.commandTable[device][4][index]);
                                                    }
                                                    urlPost = MyAV.expandCommand(urlPost, device);

                                                    if (MyAV.deviceTable[device][38] != null) {
                                                        urlPost = urlPost.replace("<cookie>", MyAV.deviceTable[device][38]);
                                                    }
                                                    if (MyAV.deviceTable[device][54] != null) {
                                                        urlPost = urlPost.replace("<token>", MyAV.deviceTable[device][54]);
                                                    }
                                                    for (int t=61;t<70;t++){
                                                        if (MyAV.deviceTable[device][t]!=null){
                                                            urlPost = urlPost.replace("<token"+(t-60)+">", MyAV.deviceTable[device][t]);
                                                        }
                                                    }
                                                    // A non-null extraCmd replaces the whole header
                                                    // string built from the command table.
                                                    if (extraCmd!=null){
                                                        urlPost= extraCmd;
                                                    }
                                                    // <port> is replaced by the device's control URL
                                                    // (column 4 after substitution), so that column
                                                    // supplies the port or base path in this branch.
                                                    url = payload.replace("<controlip>", MyAV.deviceTable[device][3])
                                                            .replace("<port>", controlUrl);
                                                    // With "----", the part before is the request target
                                                    // and the part after is the body. <uuid> in the
                                                    // target comes from column 23.
                                                    if (url.contains("----")) {
                                                        String[] parts = url.split("----");
                                                        String requestTarget=parts[0];
                                                        if (MyAV.deviceTable[device][23] != null) {
                                                            if (requestTarget != null) {
                                                                requestTarget = requestTarget.replace("<uuid>", MyAV.deviceTable[device][23]);
                                                            }
                                                        }
                                                        // A target ending in "<put>" is sent as HTTP PUT
                                                        // once the marker is removed; otherwise the scheme
                                                        // prefix of the target decides.
                                                        if (requestTarget.endsWith("<put>")){
                                                            requestTarget = requestTarget.replace("<put>","");
                                                            MyAV.sendPut("http://"+requestTarget, parts[1], urlPost, device, delay,null);
                                                        } else if (requestTarget.startsWith("https")) {
                                                            if (requestTarget.startsWith("https://")){
                                                                HttpClient2 client3 = new HttpClient2();
                                                                String url2=requestTarget;
                                                                if (MyAV.deviceTable[device][3]!=null&&MyAV.deviceTable[device][3].startsWith("WEB---")){
                                                                    url2= url2.replace("WEB---","");
                                                                }
                                                                List<String> headers2 = new ArrayList<String>();
                                                                String[] heads = urlPost.split("%@");
                                                                for (String head : heads) {
                                                                    headers2.add(head);
                                                                }
                                                                ArrayList<List<String>> s2 = client3.request(parts[1], url2, headers2, null, "POST", xtraLists, settingsLists, 0);
                                                                if (s2 != null) {
                                                                    String tX = s2.get(0).get(0);
                                                                    if (device < 41 && AppState.responseBuffers[device] != null) {
                                                                        AppState.responseBuffers[device].append(tX);
                                                                    }
                                                                }
                                                            } else {
                                                                String  surl = requestTarget.replace("https","");
                                                                String msg = null;
                                                                // The HTTPS POST is sent only when a body follows
                                                                // "----". "<authcid>" in that body is filled from
                                                                // MyAV.clientId.
                                                                if (parts.length > 1) {
                                                                    msg = parts[1].replace("<authcid>",MyAV.clientId);
                                                                }
                                                                if (msg != null) {
                                                                    MyAV.sendPost("https://" + MyAV.deviceTable[device][3] + surl, msg, urlPost, device, delay, null);
                                                                }
                                                            }
                                                        } else {
                                                            // Anything else is sent as a plain HTTP POST of the
                                                            // body to the target.
                                                            MyAV.sendPost("http://"+requestTarget, parts[1], urlPost, device, delay,null);
                                                        }
                                                    } else {
                                                        // Without "----" there is no body: the whole URL is
                                                        // sent with an empty body, by PUT when it ends in
                                                        // "<put>" and by POST otherwise.
                                                        if (url.endsWith("<put>")){
                                                            url = url.replace("<put>","");
                                                            MyAV.sendPut("http://"+url, "", urlPost, device, delay,null);
                                                        } else {
                                                            MyAV.sendPost("http://"+url, "", urlPost, device, delay, null);
                                                        }
                                                    }
                                                }
                                            } else {

                                                // "<initcon>" first dispatches the device's init
                                                // command from column 10 with index 9999. That call
                                                // runs on its own thread, so the 250 ms pause is all
                                                // that orders it before this command.
                                                if (cmd.contains("<initcon>")){
                                                    cmd = cmd.replace("<initcon>","");
                                                    dispatch(activity, context,MyAV.deviceTable[device][10], device,MyAV.deviceTable[device][10], 9999, v, extraCmd);
                                                    try {Thread.sleep(250);} catch (InterruptedException e) {e.printStackTrace();}
                                                }
                                              // "<wol>" sends a Wake-on-LAN packet to the MAC in
                                              // column 31 and ends the thread, so nothing else in
                                              // this command is sent.
                                              if (cmd.contains("<wol>")){
                                                  WakeOnLan wo = new WakeOnLan();
                                                  wo.wake(MyAV.deviceTable[device][31], 7,null);
                                                  return;
                                              }

                                                // With a header template of more than one character,
                                                // cmd (with <code> filled) becomes the request body
                                                // codes2, and cmd is reused as the filled header
                                                // template.
                                                if (headerStr != null && code != null &&headerStr.length()>1) {
                                                  String codes2 = cmd.replace("<code>",code);
                                                  cmd = headerStr.replace("<code>",code);

                                                  int delay = 0;
                                                  // The delay is read only for real command indexes,
                                                  // so the 9999 init call sends with 0.
                                                  if (index != 9999 && MyAV.commandTable[device][4][index] != null) {
                                                      delay = Integer.parseInt(MyAV.commandTable[device][4][index]);
                                                  }
                                                  // The URL is fixed here from controlUrl before the
                                                  // method markers are removed below. The non-marker
                                                  // branch therefore still sees "<put>" in url.
                                                  url = controlUrl
                                                          .replace("<uuid>", MyAV.deviceTable[device][23])
                                                          .replace("<code>", codes2);
                                                  Boolean get = false;
                                                  String req = "GET";
                                                  // Only the first marker found among <post>, <put>
                                                  // and <get> is removed and sets the method; a URL
                                                  // without any is sent through sendPost or sendPut.
                                                  if (controlUrl.contains("<post>")) {
                                                      get = true;
                                                      req = "POST";
                                                      controlUrl = controlUrl.replace("<post>", "");
                                                  }
                                                  if (!get&&controlUrl.contains("<put>")) {
                                                      get = true;
                                                      req = "PUT";
                                                      controlUrl = controlUrl.replace("<put>", "");
                                                  }
                                                  if (!get&&controlUrl.contains("<get>")) {
                                                      get = true;
                                                      req = "GET";
                                                      controlUrl = controlUrl.replace("<get>", "");
                                                  }
                                                  if (get) {
                                                      // A "WEB" control address is substituted and then
                                                      // removed, and a fixed host name in the URL is
                                                      // replaced by MyAV.accountServer.
                                                      if ( controlIp!=null&&controlIp.startsWith("WEB")) {
                                                          mCode = controlUrl.replace("<controlip>", controlIp).
                                                                  replace("WEB---", "").replace("https://xip.comcast.net", MyAV.accountServer);
                                                      }else if (controlUrl.startsWith("https")) {
                                                          mCode = controlUrl.replace("<controlip>", controlIp);
                                                      }

                                                      if (!controlUrl.contains("http")){
                                                          url = "http://"+MyAV.deviceTable[device][3]+controlUrl;
                                                      } else {
                                                          url = mCode;
                                                      }
                                                      List<String> headers2 = null;
                                                      // The filled header template splits on "%@" into the
                                                      // header list, and "NOHEADERS" sends none.
                                                      if (cmd!=null&&!cmd.equals("NOHEADERS")) {
                                                          headers2 = new ArrayList<String>();
                                                          String[] heads = cmd.split("%@");
                                                          for (String head : heads) {
                                                              headers2.add(head);
                                                          }
                                                      }
                                                      HttpClient2 client3 = new HttpClient2();
                                                      // The body sent is codes2, the command with <code>
                                                      // filled, not the header text now in cmd.
                                                      ArrayList<List<String>> s2 = client3.request(codes2, url, headers2, null, req, xtraLists, settingsLists,0);
                                                      if (s2 != null) {
                                                          String tX = s2.get(0).get(0);
                                                          if (index < 500 && MyAV.commandTable[device][7][index] != null && MyAV.commandTable[device][7][index].contains("<tag>")) {
                                                              String mT = MyAV.commandTable[device][2][index].replace("?", "").toLowerCase(Locale.US);
                                                              tX = "<"+mT+">"+tX+"</"+mT+">";
                                                          }
                                                          if (device < 41 && AppState.responseBuffers[device] != null) {
                                                              AppState.responseBuffers[device].append(tX);
                                                          }
                                                      }
                                                  } else {
                                                      if (url.contains("<put>")||codes2.contains("<put>")){
                                                          MyAV.sendPut("http://"+MyAV.deviceTable[device][3]+url.replace("<put>",""), codes2.replace("<put>",""), cmd, device, delay, null);
                                                      }else{
                                                          MyAV.sendPost("http://"+MyAV.deviceTable[device][3]+url, codes2, cmd, device, delay, null);
                                                      }
                                                  }

                                              } else {
                                                    // UDP: the control url holds ">port"
                                                    if (controlUrl!=null&&controlUrl.startsWith(">")) {
                                                        url = controlUrl;
                                                        // Anything after "---" is dropped, so ">9000---x"
                                                        // leaves ">9000" and the port 9000 once ">" is
                                                        // removed.
                                                        if (url.contains("---")){
                                                            String[] parts = url.split("---");
                                                            url=parts[0];
                                                        }
                                                        String codeX = MyAV.expandCommand(cmd, device);
                                                        port2 = Integer.parseInt(url.replace(">", ""));
                                                        // The control address is resolved by name; failing
                                                        // resolution ends in the UnknownHostException
                                                        // handler, which only logs.
                                                        InetAddress serverAddr = InetAddress.getByName(MyAV.deviceTable[device][3]);
                                                        DatagramPacket sendPacket = null;
                                                        byte buf[] = new byte[1024];

                                                        // "Hx" commands are step lists sent through
                                                        // SocketSender.send2 with the port and address.
                                                        // Other commands are turned into bytes and sent as a
                                                        // single datagram.
                                                        if ( codeX!=null &&codeX.startsWith("Hx")) {
                                                            if (codeX.contains("!@")) {
                                                                String[] cmdDelays = codeX.split("!@");
                                                                for (int o=0;o<cmdDelays.length;o++) {
                                                                    // Each step with a "<msgid" marker takes and
                                                                    // advances the column 53 counter with the same wrap
                                                                    // rule as above. This loop is outside the
                                                                    // synchronized block.
                                                                    if (cmdDelays[o]!=null&&cmdDelays[o].contains("<msgid")){
                                                                        int stp =0;
                                                                        if (MyAV.deviceTable[device][53]!=null) {
                                                                             stp = Integer.parseInt(MyAV.deviceTable[device][53]);
                                                                        }
                                                                        if (cmdDelays[o].contains("<msgid>")) {
                                                                            cmdDelays[o] = cmdDelays[o].replace("<msgid>", "" + stp);
                                                                        }
                                                                        if (cmdDelays[o].contains("<msgidhex>")) {
                                                                            if (stp>255){
                                                                                stp=0;
                                                                            }
                                                                            String msgs = Integer.toHexString(stp);
                                                                            cmdDelays[o] = cmdDelays[o].replaceFirst("<msgidhex>", "" + msgs);
                                                                        }
                                                                        stp++;
                                                                        MyAV.deviceTable[device][53]=""+stp;
                                                                    }
                                                                    // Steps starting "HxW" are waits, not data.
                                                                    // "HxWAIT-text" waits for a reply and "HxWsecs-n"
                                                                    // sleeps n as passed to Thread.sleep, that is n
                                                                    // milliseconds.
                                                                    if (cmdDelays[o]!=null&&cmdDelays[o].startsWith("HxW")) {
                                                                        if (cmdDelays[o]!=null&&cmdDelays[o].startsWith("HxWAIT-")){
                                                                            String mWaits = cmdDelays[o].replace("HxWAIT-","");
                                                                            // The device's reply slot is cleared, then polled
                                                                            // until it starts with the expected text or
                                                                            // pinStatus becomes 1. y grows by 50 per 10 ms sleep
                                                                            // up to 2000, so at most 40 rounds, about 400 ms.
                                                                            AppState.stringSlots[device]="";
                                                                            for (int y = 0; !AppState.stringSlots[device].startsWith(mWaits) && AppState.pinStatus != 1 && y < 2000; y += 50) {
                                                                                try {Thread.sleep(10);} catch (InterruptedException ex) {ex.printStackTrace();}
                                                                            }
                                                                        }else{
                                                                            long delay = Integer.parseInt(cmdDelays[o].replace("HxWsecs-",""));
                                                                            try {Thread.sleep(delay);} catch (InterruptedException e) {e.printStackTrace();}
                                                                        }
                                                                    } else {
                                                                        // A step still containing "<" has an unfilled
                                                                        // placeholder and is not sent.
                                                                        if (cmdDelays[o]!=null&&!cmdDelays[o].contains("<")){
                                                                            SocketSender.send2(activity, context, cmdDelays[o], device,1,port2,serverAddr);
                                                                        }
                                                                    }
                                                                }
                                                            }else{
                                                                if (!codeX.contains("<")) {
                                                                    SocketSender.send2(activity, context, codeX, device, 1, port2, serverAddr);
                                                                }
                                                            }
                                                        }else{
                                                            // "<$encryrptwithsalt" marks a command to encrypt.
                                                            // Part 1 after splitting on "----" is the salt (with
                                                            // <cookie> filled) and part 2 the other cipher
                                                            // argument. The regex removes the first "<$ ... $>"
                                                            // span before encryption.
                                                            if (codeX.contains("<$encryrptwithsalt")) {
                                                                String[] codParts = codeX.split("----");
                                                                String salt = codParts[1];
                                                                if (MyAV.deviceTable[device][38] != null) {
                                                                    salt = salt.replace("<cookie>", MyAV.deviceTable[device][38]);
                                                                }

                                                                String bcode= codParts[2];
                                                                codeX = codeX.replaceFirst("(?=\\<\\$)(.*?(?<=\\$\\>))","");

                                                                try {
                                                                    AesCipher cipher = new  AesCipher();
                                                                                   // AesCipher.cipherBytes receives the command as
                                                                                   // ISO-8859-1 bytes, the two strings, true, UTF-8 and
                                                                                   // AES/CBC/PKCS5Padding. If any exception occurs, the
                                                                                   // thread ends without sending.
                                                                                   buf = cipher.cipherBytes(codeX.getBytes("ISO-8859-1"),
                                                                            salt,
                                                                            bcode,
                                                                            true,
                                                                            "UTF-8",
                                                                            "AES/CBC/PKCS5Padding",
                                                                            "AES");
                                                                } catch (Exception ex) {
                                                                    ex.printStackTrace();
                                                                    return;
                                                                }
                                                            } else{
                                                                // ISO-8859-1 turns each character from 0 to 255 into
                                                                // exactly one byte, so byte-valued text passes
                                                                // through unchanged.
                                                                buf = codeX.getBytes("ISO-8859-1");
                                                            }

                                                            sendPacket = new DatagramPacket(buf, buf.length, serverAddr, port2);

                                                            // The datagram goes out through the device's UDP
                                                            // listener when one exists. Otherwise connectDevice
                                                            // is called and this packet is not sent.
                                                            if (MyAV.udpListeners!=null&& MyAV.udpListeners[device]!=null &&sendPacket!=null){
                                                                MyAV.udpListeners[device].send(sendPacket);
                                                            }else{
                                                                MyAV.connectDevice(activity, context, device);
                                                            }
                                                        }
                                                }
                                            else if (controlUrl!=null&&controlUrl.startsWith("ws")) {
                                                // Websocket: plain ws or secure wss
                                                Boolean secure = false;
                                                // "wss" URLs use SecureSocketConnector with its flag
                                                // and socket arrays; "ws" URLs use the other
                                                // connector's connected and sockets arrays.
                                                if (controlUrl!=null&&controlUrl.startsWith("wss")){
                                                    secure =true;
                                                }
                                                    int ixa =device;
                                                    if (!secure&&SamsungSocketConnector.connected !=null && SamsungSocketConnector.connected[ixa] == null) {
                                                        SamsungSocketConnector.connected[ixa] = false;
                                                    }
                                                    controlUrl = MyAV.deviceTable[device][4];

                                                    // "~~~~" splits an alternate socket URL from the
                                                    // message, and the slot moves up by 20. Device 3
                                                    // then uses slot 23, so the second connection is
                                                    // kept apart from the device's main one.
                                                    if (cmd.contains("~~~~")) {
                                                        String[] cmds = cmd.split("~~~~");
                                                        ixa = ixa+20;
                                                        controlUrl = cmds[0];
                                                        cmd = cmds[1];
                                                    }

                                                    if (!secure) {
                                                        // A slot's connected flag starts as false when
                                                        // unset, so the unboxing in the comparison below has
                                                        // a value to read.
                                                        if (SamsungSocketConnector.connected[ixa] == null) {
                                                            SamsungSocketConnector.connected[ixa] = false;
                                                        }
                                                    }  else {
                                                        if (SecureSocketConnector.connectedFlags[ixa] == null) {
                                                            SecureSocketConnector.connectedFlags[ixa] = false;
                                                        }
                                                    }

                                                    // "<socketurl>" comes from column 52. When it is
                                                    // missing, the non-secure slot is marked
                                                    // disconnected, and no connection is attempted
                                                    // because the check below requires the marker to be
                                                    // gone.
                                                    if (controlUrl.contains("<socketurl>") ) {
                                                        if (MyAV.deviceTable[device][52] != null) {
                                                            controlUrl = controlUrl.replace("<socketurl>", MyAV.deviceTable[device][52]);
                                                        } else {
                                                            if (!secure) {
                                                                SamsungSocketConnector.connected[ixa] = false;
                                                            }
                                                        }
                                                    }

                                                    boolean conn = false;
                                                    if (!secure && SamsungSocketConnector.connected[ixa] == true) {
                                                        conn = true;
                                                    } else{
                                                        if (secure && SecureSocketConnector.connectedFlags[ixa] == true) {
                                                            conn = true;
                                                        }
                                                    }

                                                    // With no open connection, a connector is created
                                                    // and nothing is sent. This command only opens the
                                                    // connection, and a later command sent on that slot
                                                    // is delivered once the connected flag is set.
                                                    if (!conn&&!controlUrl.contains("<socketurl>")&&controlUrl!=null) {
                                                        if (controlUrl.contains("<controlip")) {

                                                            // <controlip+N>: control address with N added to its last octet
                                                            if (controlUrl.contains("<controlip+")) {
                                                                // "<controlip+N>" adds the single digit N to the
                                                                // last part of the control address, so an address
                                                                // ending ".10" with "+2" becomes one ending ".12".
                                                                String[] splitrem = controlUrl.split("\\+");
                                                                int plus = Integer.parseInt(splitrem[1].substring(0, 1));
                                                                int lastIndex = MyAV.deviceTable[device][3].lastIndexOf(".");
                                                                String mip = MyAV.deviceTable[device][3].substring(0, lastIndex + 1);
                                                                lastIndex = Integer.parseInt(MyAV.deviceTable[device][3].substring(lastIndex + 1, MyAV.deviceTable[device][3].length()));
                                                                lastIndex = lastIndex + plus;
                                                                controlUrl = controlUrl.replace("<controlip+"+plus+">", mip + lastIndex);
                                                            } else {
                                                                controlUrl = controlUrl.replace("<controlip>", MyAV.deviceTable[device][3]);
                                                            }
                                                        }

                                                        if (!secure) {
                                                            SamsungSocketConnector ws = new SamsungSocketConnector(context, controlUrl, device,
                                                                    MyAV.deviceTable[device][10], ixa);
                                                        }else {
                                                            SecureSocketConnector ws = new SecureSocketConnector(activity, context, controlUrl, device,
                                                                    "", ixa);
                                                        }
                                                    }

                                                    if (conn) {
                                                        if (cmd.startsWith("RAW:")) {
                                                            // A "RAW:" command sends the raw code expanded,
                                                            // instead of the placeholder-filled cmd.
                                                            cmd = MyAV.expandCommand(code.replace("RAW:", ""), device);
                                                        } else {
                                                            cmd = MyAV.expandCommand(cmd, device);
                                                        }
                                                        // "<authcookie>" in the message takes the cookie
                                                        // from column 38.
                                                        if (cmd!=null&&cmd.contains("<authcookie>") && MyAV.deviceTable[device][38] != null) {
                                                            cmd = cmd.replace("<authcookie>", MyAV.deviceTable[device][38]);
                                                        }

                                                        if (cmd != null) {
                                                            if (secure){
                                                                // The message is sent only if the socket array and
                                                                // the slot's socket exist.
                                                                if (SecureSocketConnector.webSockets!=null
                                                                        &&SecureSocketConnector.webSockets[ixa] != null) {
                                                                    SecureSocketConnector.webSockets[ixa].send(cmd);
                                                                }
                                                            }else {
                                                                if (SamsungSocketConnector.sockets!=null
                                                                        &&SamsungSocketConnector.sockets[ixa] != null) {
                                                                    SamsungSocketConnector.sockets[ixa].send(cmd);
                                                                }
                                                            }
                                                            }
                                                    }

                                                } else {

                                                  // "<onklen>" is replaced by one character whose code
                                                  // is the command's length minus 23, counted while
                                                  // the marker is still in the text.
                                                  if (cmd.contains("<onklen>")){
                                                        String lng="";
                                                        int len = cmd.length()-23;
                                                        lng=lng+(char)len;
                                                        cmd = cmd.replace("<onklen>",""+lng);
                                                    }

                                                    // TCP socket
                                                    if (MyAV.sockets[device]!=null) {

                                                        if (code!=null && code.startsWith("Hx")) {
                                                            String inputLine2 = code;

                                                            boolean isOpen = false;
                                                            boolean isIni =false;
                                                            // An init command starting "$CONNECT" marks a
                                                            // connect-per-command device. If column 59 is
                                                            // already set, isOpen becomes true and every send
                                                            // below is skipped. Otherwise the socket is closed,
                                                            // column 59 is set to "connected" and connectDevice
                                                            // is called before the steps run.
                                                            if (MyAV.deviceTable[device][10]!=null&&MyAV.deviceTable[device][10].startsWith("$CONNECT")           ) {
                                                                isIni =true;
                                                                if (MyAV.sockets[device]!=null&&MyAV.deviceTable[device][59]!=null){
                                                                    isOpen =true;
                                                                } else{
                                                                    if (MyAV.sockets[device]!=null){
                                                                        MyAV.sockets[device].close();
                                                                    }
                                                                    MyAV.deviceTable[device][59]="connected";
                                                                    MyAV.connectDevice(activity, context, device);
                                                                }
                                                            }

                                                                if (inputLine2.contains("!@")) {
                                                                    String[] cmdDelays = inputLine2.split("!@");
                                                                    for (int o = 0; o < cmdDelays.length; o++) {
                                                                        if (cmdDelays[o] != null) {
                                                                            if (cmdDelays[o].startsWith("Hx")) {
                                                                                if (cmdDelays[o].startsWith("HxW")) {
                                                                                    if (cmdDelays[o] != null && cmdDelays[o].startsWith("HxWAIT-")) {
                                                                                        String mWaits = cmdDelays[o].replace("HxWAIT-", "");
                                                                                        AppState.stringSlots[device] = "";
                                                                                        // "HxWAIT-regex-pattern" polls MyAV.findMatch on the
                                                                                        // reply slot until it returns non-null, with the
                                                                                        // same 40-round limit as the plain text wait.
                                                                                        if (mWaits.startsWith("regex-")) {
                                                                                            String scom = mWaits.replace("regex-", "");
                                                                                            String mField = null;
                                                                                            for (int h = 0; mField == null && AppState.pinStatus != 1 && h < 2000; h += 50) {
                                                                                                mField = MyAV.findMatch(scom, AppState.stringSlots[device]);
                                                                                                try {
                                                                                                    Thread.sleep(10);
                                                                                                } catch (InterruptedException ex) {
                                                                                                    ex.printStackTrace();
                                                                                                }
                                                                                            }
                                                                                        } else {
                                                                                            for (int h = 0; !AppState.stringSlots[device].startsWith(mWaits) && AppState.pinStatus != 1 && h < 2000; h += 50) {
                                                                                                try {
                                                                                                    Thread.sleep(10);
                                                                                                } catch (InterruptedException ex) {
                                                                                                    ex.printStackTrace();
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    } else {
                                                                                        long delay = Integer.parseInt(cmdDelays[o].replace("HxWsecs-", ""));
                                                                                        try {
                                                                                            Thread.sleep(delay);
                                                                                        } catch (InterruptedException e) {
                                                                                            e.printStackTrace();
                                                                                        }
                                                                                    }
                                                                                } else {
                                                                                    // Hx data steps go through SocketSender.send2 with
                                                                                    // no port or address, so the device's TCP socket is
                                                                                    // used.
                                                                                    if (!isOpen){
                                                                                        SocketSender.send2(activity, context, cmdDelays[o],device,0,0,null);
                                                                                    }

                                                                                }
                                                                            } else {
                                                                                // A step not starting with "Hx" is plain text.
                                                                                // Tokens are filled in and it is written with
                                                                                // TcpTextSender.
                                                                                String hp = cmdDelays[o];
                                                                                if (MyAV.deviceTable[device][54] != null) {
                                                                                    hp = hp.replace("<token>", MyAV.deviceTable[device][54]);
                                                                                }
                                                                                for (int t=61;t<70;t++){
                                                                                    if (MyAV.deviceTable[device][t]!=null){
                                                                                        hp = hp.replace("<token"+(t-60)+">", MyAV.deviceTable[device][t]);
                                                                                    }
                                                                                }
                                                                                if (!isOpen){
                                                                                    TcpTextSender.writeText(activity, context, hp, device,false);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                } else {
                                                                    if (!isOpen){
                                                                        SocketSender.send2(activity,context,inputLine2,device,0,0,null);
                                                                    }

                                                                }
                                                            // After a connect-per-command sequence, column 34 is
                                                            // set to "0", column 59 is cleared and the socket is
                                                            // closed, so the next command opens it again.
                                                            if (isIni&MyAV.sockets[device]!=null&&!isOpen){
                                                                MyAV.deviceTable[device][34]="0";
                                                                MyAV.deviceTable[device][59]=null;
                                                                MyAV.sockets[device].close();
                                                            }
                                                        }else {
                                                            // A command without "Hx" is written to the TCP
                                                            // socket as text.
                                                            TcpTextSender.writeText(activity, context, cmd, device, false);
                                                        }
                                                    }
                                                }
                                            }
                                            }
                                    } catch (UnknownHostException e) {

                                            e.printStackTrace();

                                        }catch (IOException e) {
                                            try {
                                                if (MyAV.sockets[device]!=null) {
                                                    MyAV.sockets[device].close();
                                                }
                                            } catch (IOException e1) {
                                                e1.printStackTrace();
                                            }
                                            if (MyAV.deviceTable[device][34] != null
                                                    && MyAV.deviceTable[device][34].equals("1")) {
                                                MyAV.connectDevice(activity, context,device);
                                            }
                                            e.printStackTrace();
                                        }
                                }
                            }
                        }
                    }.start();
                }
            } else {
                // A null command sends nothing; only the trialVersion check runs.
                if (MyAV.trialVersion != 0) {
                    Message msgo = new Message();
                }
            }
        } else {
            // Commands routed to CommandSender are sent on the caller's thread with a null extra
            // argument.
            new CommandSender().sendCommand(activity, context, device, index, null, v);
        }
        // Reached on every path, including right after the worker thread starts, so the flag
        // covers only the synchronous part of the call.
        dispatching = false;
    }
}
