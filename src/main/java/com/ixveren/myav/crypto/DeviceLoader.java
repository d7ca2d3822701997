/*
 * Loads one device into the shared static tables and starts its connection. It picks one of 20
 * slots and fills that slot's settings row from the products table and per-model preferences. It
 * then copies the matching rows of the buttons table into the slot's command table, deriving
 * feature tokens, IR power-on and wake settings, and zone overrides along the way. Next it builds
 * inputs and sound modes for an AVR, or a single input entry for a device loaded while no AVR is
 * present, and queues the slot's question commands through collectCommands. Last it chooses what
 * the UI shows and opens the connection; every step reads columns and rows that earlier steps
 * wrote, so their order matters.
 */
package com.ixveren.myav.crypto;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixveren.myav.AppState;
import com.ixveren.myav.IrDatabaseHelper;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.channel.ResizeLauncher;
import com.ixveren.myav.inputs.ChannelLoader;
import com.ixveren.myav.inputs.InputAssigner;
import com.ixveren.myav.inputs.InputRepository;
import com.ixveren.myav.lights.LightLoader;
import com.ixveren.myav.remote2.CommandDispatcher;
import com.ixveren.myav.remote2.ConnectionStarter;
import com.ixveren.myav.settings.LightTableSync;
import com.ixveren.myav.ui2.AlertPopup;
import com.ixveren.myav.ui2.RemoteLayoutBuilder;
import com.ixveren.myav.ui2.TileGridBuilder;
import com.ixveren.myav.util.PreferenceReader;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Loads device data, commands, and configuration for a discovered device
 * to set up tables and start connections.
 */
public class DeviceLoader {

    /**
     * Loads device configuration from the database and sets up all tables/state.
     * @return an empty String array of 20 elements
     */
    public String[] loadDevice(Activity activity, Context context, String hostIp, String modName,
                               String deviceTypeCode, String nickName, String roomName, String extraRoom,
                               String deviceId, String upnpControlPath, boolean replaceExisting, int startupFlag) {
        // Nothing writes into this array, so callers get 20 null entries whatever the load did.
        String[] result = new String[20];
        // Because of this clamp, any value of 9 or more lets the body run, including the 11
        // written at the end of an earlier load; a value below 9 skips the whole load and returns
        // the empty array.
        if (AppState.pinStatus > 9) { AppState.pinStatus = 9; }
        int once = 1;
        // The once flag makes this loop a guard that runs the body at most one time.
        while (AppState.pinStatus >= 9 && once == 1) {
        once = 0;
        // makekk is the slot index used by every later step; it stays 0 if neither search below
        // picks a slot.
        int makekk = 0;
        // Reuse the slot of an already loaded device of the same type
        IrDatabaseHelper myHelper = new IrDatabaseHelper(activity, "myDB", null, 1);
        // Set when a slot holding the same device type is reused; it stops the free-slot search
        // below.
        boolean updateDevice = false;
        if (replaceExisting) {
            for (int x1 = 0; x1 < 20; x1++) {
                // Column 2 holds the device type, and a null type marks a free slot.
                if (MyAV.deviceTable[x1][2] == null) { continue; }
                if (MyAV.deviceTable[x1][2].equals(deviceTypeCode)) {
                    // The shared edit fields are blanked whenever a device replaces another.
                    MyAV.makemodel = "";
                    MyAV.modelbits = "";
                    MyAV.macedit = "";
                    updateDevice = true;
                    // Only columns 0 to 49 are cleared, so columns 50 and above, such as 55 and
                    // 59, keep their old values unless they are written again below.
                    for (int x2=0;x2<50;x2=x2+1) {
                        MyAV.deviceTable[x1][x2] = null;
                    }
                    // The thread pauses 300 ms after clearing the row and before the old
                    // connections are closed.
                    try { Thread.sleep(300);} catch (InterruptedException e) {  e.printStackTrace();        }
                    // Column 34 is "0" while the slot is rebuilt and becomes "1" once its settings
                    // row is filled further down.
                    MyAV.deviceTable[x1][34] ="0";
                    makekk=x1;
                    // The old TCP socket is closed only while it is still connected, and column 59
                    // is cleared with it; if the close throws, column 59 keeps its value.
                    if (MyAV.sockets[makekk]!=null) {
                        if (MyAV.sockets[makekk].isConnected()) {
                            System.out.println("CLOSING OLD SOCKET");
                            try {
                                MyAV.sockets[makekk].close();
                                MyAV.deviceTable[makekk][59] =null;
                            } catch (IOException e) { e.printStackTrace();}
                        }

                    }
                    // The slot's UDP listener is closed in the same way, only when it is
                    // connected.
                    if (MyAV.udpListeners[makekk]!=null) {
                        if (MyAV.udpListeners[makekk].isConnected()) {
                            System.out.println("CLOSING UDP OLD SOCKET");
                            MyAV.udpListeners[makekk].close();
                        }
                    }
                    // Only the first slot whose type matches is reused.
                    break;
                }
            }
        }

        // Without a reused slot the first free slot is taken and cleared. With all 20 slots in
        // use, makekk stays 0 and slot 0's row is not cleared here.
        if (!updateDevice) {
            for (int x1 = 0; x1 < 20; x1++) {
                if (MyAV.deviceTable[x1][2] == null) {
                    makekk = x1;
                    for (int x2 = 0; x2 < 50; x2 = x2 + 1) {
                        MyAV.deviceTable[makekk][x2] = null;
                    }
                    break;
                }
            }
        }
        System.out.println("modname=="+modName+" startui="+AppState.pinStatus+" pfnum="+startupFlag+" xxt=="+makekk);
        System.out.println("WIPING QUESTIONS");
        // Wipes the slot's queued question rows from the previous load, up to 200 rows. It stops
        // at the first row whose column 7 (type plus command) is null, because collectCommands
        // writes queued rows contiguously from row 0.
        for (int x1 = 0; x1 < 200; x1 = x1 + 1) {
            if (MyAV.commandQueue[makekk][x1][7]==null) {
                System.out.println("break at "+x1);
                break;
            }
            for (int x2=0;x2<17;x2=x2+1) {
                MyAV.commandQueue[makekk][x1][x2] = null;
            }
        }
        // The model is matched in upper case with a fixed locale, so lower-case and upper-case
        // spellings of the same model find the same products row; only the first matching row is
        // used.
        Cursor cursor = myHelper.getReadableDatabase().rawQuery("SELECT make,model,cprefix,cpostfix,type,port,inputs,core,initcon,replydelimiter,zones,buffersize,headers,features,volscale,protocol FROM products WHERE model=?  ", new String[]{modName.toUpperCase(Locale.US)});
        int rcount = cursor.getCount();
        // With no products row the slot keeps only its cleared values, and the shared steps after
        // the else branch still run against makekk.
        if (cursor != null && rcount > 0) {
            cursor.moveToFirst();
            String devType = cursor.getString(4);
            String make1 = cursor.getString(cursor.getColumnIndex("make"));
            // Stores the slot number, as text, at the profile's index startupFlag, so the profile
            // can be mapped back to its slot.
            MyAV.commandLists.set(startupFlag, "" + makekk);
            MyAV.deviceTable[makekk][0] = cursor.getString(0);            // make
            MyAV.deviceTable[makekk][1] = modName;
            MyAV.deviceTable[makekk][2] = devType;
            MyAV.deviceTable[makekk][3] = hostIp;
            String port = cursor.getString(5);
            // For a port list such as "23,80" only the first entry, "23", is stored in column 4.
            if (port.contains(",")){
                String[] portco = port.split(",");
                MyAV.deviceTable[makekk][4] = portco[0];
            } else {
                MyAV.deviceTable[makekk][4] = port;
            }
            String dp = cursor.getString(2);// command prefix
            // Prefix, postfix, initial connection string and reply delimiter pass through
            // MyAV.expandCommand with the slot, so columns 5, 6, 10 and 11 hold expanded text
            // rather than the raw database text.
            MyAV.deviceTable[makekk][5] = MyAV.expandCommand(dp, makekk);
            String dp2 = cursor.getString(3);// command postfix
            MyAV.deviceTable[makekk][6] = MyAV.expandCommand(dp2, makekk);
            MyAV.deviceTable[makekk][7] = cursor.getString(7);
            // The core year in column 7 defaults to 9999 when null. It later chooses the command
            // set for one make and bounds the year filter of the buttons query. A non-numeric
            // value throws NumberFormatException.
            int modyear = 9999;
            if (MyAV.deviceTable[makekk][7]!=null) {
                modyear=Integer.parseInt(MyAV.deviceTable[makekk][7]);
            }
            // An AVR's input list gets an extra first entry "AVHOME!AVHOME". Entries are separated
            // by ";", and each holds a button name and a command name separated by "!", as they
            // are split further down.
            if (devType.equals("AVR")) {
                MyAV.deviceTable[makekk][9] = "AVHOME!AVHOME;" + cursor.getString(6);
            } else {
                MyAV.deviceTable[makekk][9] = cursor.getString(6);
            }
            dp2 = cursor.getString(8);// intial connection string
            MyAV.deviceTable[makekk][10] = MyAV.expandCommand(dp2, makekk);
            dp2 = cursor.getString(9);// reply delimiter
            MyAV.deviceTable[makekk][11] = MyAV.expandCommand(dp2, makekk);
            MyAV.deviceTable[makekk][12] = cursor.getString(10);// zones
            MyAV.deviceTable[makekk][55] = cursor.getString(15);// protocol
            // Per-model preferences override database values: DISCOL fills column 13 only when it
            // is saved, and VOLCHANGE replaces the products row's volume scale in column 14.
            String discols = new PreferenceReader().read(activity,"DISCOL", modName);
            if (discols != null) {
                MyAV.deviceTable[makekk][13] =discols;
            }
            String volchange = new PreferenceReader().read(activity,"VOLCHANGE", modName);

            if (volchange != null) {
                MyAV.deviceTable[makekk][14] =volchange;
            } else {
                MyAV.deviceTable[makekk][14] = cursor.getString(14);// volume scale
            }
            MyAV.deviceTable[makekk][15] = cursor.getString(11);// reply buffer size
            MyAV.deviceTable[makekk][16] = cursor.getString(12);// headers
            // Column 17 repeats the device type from column 2.
            MyAV.deviceTable[makekk][17] = devType;
            Date d = new Date();
            // Column 18 holds the load time in milliseconds since the epoch.
            MyAV.deviceTable[makekk][18] = d.getTime()+"";
            MyAV.deviceTable[makekk][22]="";
            MyAV.deviceTable[makekk][23]=roomName;
            MyAV.deviceTable[makekk][24] =nickName;
            MyAV.deviceTable[makekk][25] =extraRoom;

            // The zone selection comes from the ZONESET preference keyed by deviceId; if that is
            // missing as well, zone "1" is stored and used.
            if (MyAV.deviceTable[makekk][26] ==null){
                String zoneset = new PreferenceReader().read(activity,"ZONESET", deviceId);
                MyAV.deviceTable[makekk][26] = zoneset;// zoneset
            }
            // zoneset is read later in the command loop, where any value other than "1" lets that
            // zone's rows override columns 28, 29, 30 and 36.
            String zoneset="1";
            if (MyAV.deviceTable[makekk][26] !=null){
                zoneset=MyAV.deviceTable[makekk][26] ;
            } else {
                MyAV.deviceTable[makekk][26]="1";
            }
            MyAV.deviceTable[makekk][27]="";
            int sliderRowOffset=0;
            // When PPVIEW is saved it must be an integer; it becomes the slider row offset in
            // column 41, which otherwise defaults to 0.
            String ppview = new PreferenceReader().read(activity,"PPVIEW", modName);
            if (ppview!=null) {
                sliderRowOffset=Integer.parseInt(ppview);
            }
            MyAV.deviceTable[makekk][41]=sliderRowOffset+"";//Slider Row Offset

            // A startupFlag of 9999 means the call has no profile, so column 42 stays null.
            if (startupFlag!=9999) {
                MyAV.deviceTable[makekk][42]=startupFlag+"";//profile number
            }

            // Only these five channel-capable types get channel filters and may start the logo
            // resize.
            if (devType.equals("TV") || devType.equals("HDR") || devType.equals("SAT") || devType.equals("CABLE") || devType.equals("IPTV")) {
                // ResizeLauncher runs only when a channel database was found and its logos have
                // already been resized.
                if (MyAV.channelDbFound == 1) {
                    MyAV.channelDbStatus = 1;
                    if (MyAV.channelLogosResized == 1) {
                        (new ResizeLauncher()).startResize(activity, context, makekk);
                    }
                }
                SharedPreferences pref = activity.getSharedPreferences("UserInfo", 0);
                String chtuen = pref.getString("CHTYPE", "");
                String chfav = pref.getString("CHGENRE", "");
                String chlang = pref.getString("CHLANGUAGE", "");
                // A saved filter is used only when it is longer than one character. Otherwise
                // genre and language fall back to "ALL", and type falls back to "ALL" with a
                // channel database or "NONE" without one.
                if (chfav != null && chfav.length() > 1) {
                    MyAV.deviceTable[makekk][28] =chfav;// channel genre
                } else {
                    MyAV.deviceTable[makekk][28] ="ALL";
                }
                if (chlang != null && chlang.length() > 1) {
                    MyAV.deviceTable[makekk][43] =chlang;// channel language
                } else {
                    MyAV.deviceTable[makekk][43] ="ALL";
                }
                if (chtuen != null && chtuen.length() > 1) {
                    MyAV.deviceTable[makekk][29] =chtuen;// channel type
                } else {
                    if (MyAV.channelDbFound == 1) {
                        MyAV.deviceTable[makekk][29] ="ALL";
                    } else {
                        MyAV.deviceTable[makekk][29] ="NONE";
                    }
                }
            }
            MyAV.deviceTable[makekk][31] =deviceId;
            // Column 32 keeps the comma-separated feature names; they build the buttons query
            // filter and are checked later for NOMODES.
            MyAV.deviceTable[makekk][32] =""+cursor.getString(13);// features
            // Column 33 starts empty and collects feature tokens, each followed by a comma, while
            // command rows are read.
            MyAV.deviceTable[makekk][33] ="";

            MyAV.deviceTable[makekk][34] ="1";

            // SLIDERDISPLAY is stored as read, so column 44 stays null when it is not saved.
            MyAV.deviceTable[makekk][44] = new PreferenceReader().read(activity,"SLIDERDISPLAY",modName);// code mode slider

            // Columns 47, 50 and 51 are copied from per-profile lists at index startupFlag.
            MyAV.deviceTable[makekk][47]=MyAV.foundFlags.get(startupFlag);
            MyAV.deviceTable[makekk][50]=MyAV.serials.get(startupFlag);
            MyAV.deviceTable[makekk][51]=MyAV.channelLists.get(startupFlag);

            // One model has no authentication of its own. It is marked NOAUTH and, when its
            // partner model is in the discovered list, takes over the partner's saved cookie, id
            // and host, so its commands go to the partner's address.
            if (modName!=null && modName.equals("XIP110")) {
                MyAV.deviceTable[makekk][38]="NOAUTH";
                //find the XIP813 partner
                int rn = MyAV.modelNames.indexOf("XIP813");
                if (rn!=999 && rn>-1) {
                    String temphostx = MyAV.deviceHosts.get(rn);//xip813 ip address
                    String temppath = MyAV.deviceNames.get(rn);
                    int cxx=0;
                    // The partner's host may not be known yet, so the list is re-read every 500
                    // ms, at most five times (about 2.5 s), before giving up.
                    while(temphostx==null) {
                        if (cxx>4) {
                            break;
                        }
                        temphostx = MyAV.deviceHosts.get(rn);//xip813 ip address
                        try { Thread.sleep(500);} catch (InterruptedException e) {  e.printStackTrace();        }
                        cxx++;

                    }
                    // Without both a host and a name the slot keeps NOAUTH and its own host.
                    if (temphostx!=null && temppath!=null) {
                        MyAV.deviceTable[makekk][38] =   new PreferenceReader().read(activity, "AUTHCOOKIE", temppath);//cookie
                        MyAV.deviceTable[makekk][31] =temppath;
                        MyAV.deviceTable[makekk][3] =temphostx;
                    }
                }
            }
            // Column 39 holds the saved TV HDMI port, or an empty string when none is saved.
            String temp = new PreferenceReader().read(activity,"TVHDMI", modName);
            if (temp!=null) {
                MyAV.deviceTable[makekk][39]=temp; //TV HDMI port
            } else {
                MyAV.deviceTable[makekk][39]="";
            }
            // With no control path passed in and the host listed more than once, the first
            // non-null transport URL among this host's entries is used. Example: hosts [A, B, A]
            // with transports [null, x, y] and hostIp A checks index 0 (null), skips index 1
            // (another host) and takes y at index 2.
            if (upnpControlPath == null) {
                if (Collections.frequency(MyAV.deviceHosts, hostIp) > 1) {
                    int x = MyAV.deviceHosts.indexOf(hostIp);
                    int fx = MyAV.deviceHosts.lastIndexOf(hostIp);
                    if (x >= 0) {
                        do {
                            String foundHost = MyAV.deviceHosts.get(x);
                            if (foundHost != null && foundHost.equals(hostIp)) {
                                String transportUrl = MyAV.upnpTransports.get(x);
                                if (transportUrl != null) {
                                    upnpControlPath = transportUrl;
                                    break;
                                }
                            }
                            x++;
                        } while (x < fx + 1);
                    }
                }
            }
            // BDP players of one make fall back to a fixed port and control path when no other
            // path was found.
            if (upnpControlPath==null) {
                if (MyAV.deviceTable[makekk][0]!=null && MyAV.deviceTable[makekk][0].equals("PIONEER") && MyAV.deviceTable[makekk][2].equals("BDP")) {
                    upnpControlPath=":2870/control/AVTransport";//network player
                }
            }
            MyAV.deviceTable[makekk][35] =upnpControlPath;

            // BUTCOL may hold a single digit, which indexes the ten-entry color array; for example
            // "2" picks the third entry. The full color is then saved back, so later loads read it
            // directly. A single non-digit character throws NumberFormatException.
            String butcol = new PreferenceReader().read(activity,"BUTCOL",MyAV.deviceTable[makekk][1]);
            if (butcol != null) {
                if (butcol.length()==1) {
                    String[] colarray={"#82866E","#3A5FBC","#A15555","#FFD21D","#E27014","#A08460","#7248AC","#B2B2B2","#F7F7F7","#39D5EB"};
                    butcol=colarray[Integer.parseInt(butcol)];
                    MyAV.saveDeviceEntry(activity, context,"BUTCOL", MyAV.deviceTable[makekk][1],butcol);
                }
                MyAV.deviceTable[makekk][48]=butcol;
            } else {
                MyAV.deviceTable[makekk][48]="#6C7876";
            }

            // Button style and background color default to "0" and "#000000" when they are not
            // saved.
            String butstyle = new PreferenceReader().read(activity,"BUTSTYLE",MyAV.deviceTable[makekk][1]);
            if (butstyle==null) {
                MyAV.deviceTable[makekk][37]="0"; //BUTTON STYLE
            } else {
                MyAV.deviceTable[makekk][37]=butstyle;
            }
            String gradcol = new PreferenceReader().read(activity,"BACKCOL",MyAV.deviceTable[makekk][1]);
            if (gradcol != null) {
                MyAV.deviceTable[makekk][49]=gradcol;
            } else {
                MyAV.deviceTable[makekk][49]="#000000";
            }
            // The cookie keyed by deviceId is read only while column 38 is empty, so a value
            // already set for the partner model is kept.
            if (MyAV.deviceTable[makekk][38]==null) {
                String cookie = new PreferenceReader().read(activity,"AUTHCOOKIE",deviceId);
                System.out.println("cookie found=="+(cookie!=null));
                if (cookie!=null) {
                    MyAV.deviceTable[makekk][38] =cookie; //COOKIE
                    System.out.println("COOKIE SET");
                }
            }
            // The products cursor is closed here because every column it supplied has already been
            // copied into the settings row.
            cursor.close();
            // Two makes borrow another make's command rows: one always, and the other only for
            // core years 2016 and later.
            String make1Query=MyAV.deviceTable[makekk][0];
            if (MyAV.deviceTable[makekk][0].equals("MARANTZ")) {
                make1Query="DENON";//use denon commands
            }
            if (MyAV.deviceTable[makekk][0].equals("PIONEER") && modyear>=2016) {
                make1Query="ONKYO";//use onkyo commands
            }
            // hasCEC makes sure the CEC token is appended at most once.
            Boolean hasCEC=false;
            //build the feature filter for the button query
            String compara=MyAV.deviceTable[makekk][32];

            // Each feature name becomes one OR term. Example: features "NET,ZONE2" give ' OR
            // feature="NET" OR feature="ZONE2"', so the query accepts rows of CORE, NET and ZONE2.
            String searchvar="";
            if (compara!=null) {
                String[] ranstr=compara.split(",");
                for (int i = 0; i < ranstr.length; i++) {
                    searchvar=searchvar+" OR feature=\"" + ranstr[i] + "\"";
                }
            }
            // Rows are limited to the chosen make, types that start with the device type, years up
            // to the core year and the allowed features. GROUP BY command leaves one row per
            // command name, ordered by _id.
            Cursor cursor3 = myHelper.getReadableDatabase().rawQuery("SELECT code,reply,command,feature,poll,repeat,type,replylogic,name,headers,formposts,protocol,port FROM buttons WHERE  make='" + make1Query + "' AND type LIKE'" + MyAV.deviceTable[makekk][2] + "%' AND year<=" + MyAV.deviceTable[makekk][7] + " AND (feature='CORE' "+searchvar+") GROUP BY command ORDER BY _id ASC", null);
            int dk = cursor3.getCount();
            System.out.println("LIGHTWAVE=="+MyAV.deviceTable[makekk][2]+" dk="+dk);
            if (dk > 0) {
                // commandRows is a shared counter. It is reset here, and after the loop it holds
                // the number of rows stored for this slot, which later loops use as their end.
                MyAV.commandRows = 0;
                if (cursor3 != null) {
                    cursor3.moveToFirst();
                    cursor3.getString(cursor3.getColumnIndex("code"));
                    // commandTable is indexed [slot][column][row], and columns 3, 4 and 5 are
                    // stored as the text of integers. The first row is stored without the feature
                    // checks below, which run only for rows read in the while loop.
                    MyAV.commandTable[makekk][0][MyAV.commandRows] = cursor3.getString(0);//code
                    MyAV.commandTable[makekk][1][MyAV.commandRows] = cursor3.getString(1);//reply
                    MyAV.commandTable[makekk][2][MyAV.commandRows] = cursor3.getString(2);
                    MyAV.commandTable[makekk][3][MyAV.commandRows] = "" + cursor3.getInt(3);
                    MyAV.commandTable[makekk][4][MyAV.commandRows] = "" + cursor3.getInt(4);
                    MyAV.commandTable[makekk][5][MyAV.commandRows] = "" + cursor3.getInt(5);
                    MyAV.commandTable[makekk][6][MyAV.commandRows] = cursor3.getString(6);
                    MyAV.commandTable[makekk][7][MyAV.commandRows] = cursor3.getString(7);
                    MyAV.commandTable[makekk][8][MyAV.commandRows] = cursor3.getString(8);
                    MyAV.commandTable[makekk][10][MyAV.commandRows] = cursor3.getString(9);
                    MyAV.commandTable[makekk][12][MyAV.commandRows] = cursor3.getString(10);//form posts
                    MyAV.commandTable[makekk][13][MyAV.commandRows] = cursor3.getString(11);//protocol
                    MyAV.commandTable[makekk][14][MyAV.commandRows] = cursor3.getString(12);//port


                    MyAV.commandRows = MyAV.commandRows + 1;
                    int irz = 0;
                    // Each further row is written at commandRows first. The counter advances only
                    // at the end of the check block, when the row has a command name, so a row
                    // with a null name is overwritten by the next one.
                    while (cursor3.moveToNext() && cursor3 != null) {
                        MyAV.commandTable[makekk][0][MyAV.commandRows] = cursor3.getString(0);//code
                        MyAV.commandTable[makekk][1][MyAV.commandRows] = cursor3.getString(1);//reply
                        MyAV.commandTable[makekk][2][MyAV.commandRows] = cursor3.getString(2);
                        MyAV.commandTable[makekk][3][MyAV.commandRows] = "" + cursor3.getInt(3);
                        MyAV.commandTable[makekk][4][MyAV.commandRows] = "" + cursor3.getInt(4);
                        MyAV.commandTable[makekk][5][MyAV.commandRows] = "" + cursor3.getInt(5);
                        MyAV.commandTable[makekk][6][MyAV.commandRows] = cursor3.getString(6);
                        MyAV.commandTable[makekk][7][MyAV.commandRows] = cursor3.getString(7);
                        MyAV.commandTable[makekk][8][MyAV.commandRows] = cursor3.getString(8);
                        MyAV.commandTable[makekk][10][MyAV.commandRows] = cursor3.getString(9);
                        MyAV.commandTable[makekk][12][MyAV.commandRows] = cursor3.getString(10);//form posts
                        MyAV.commandTable[makekk][13][MyAV.commandRows] = cursor3.getString(11);//protocol
                        MyAV.commandTable[makekk][14][MyAV.commandRows] = cursor3.getString(12);//port
                        if (MyAV.commandTable != null && MyAV.deviceTable != null) {
                            // Column 33 was set to "" above, so this check passes for every row
                            // that has a command name.
                            if (MyAV.commandTable[makekk][2][MyAV.commandRows] != null && MyAV.deviceTable[makekk][33] != null) {

                                if (MyAV.commandTable[makekk][2][MyAV.commandRows] == null) {
                                    break;
                                } else {

                                    // Remembers the channel-send row: column 21 holds its row
                                    // index and column 20 its poll value.
                                    if (MyAV.commandTable[makekk][2][MyAV.commandRows]!=null && MyAV.commandTable[makekk][2][MyAV.commandRows].equals("CHSEND")) {
                                        MyAV.deviceTable[makekk][21] =MyAV.commandRows+"";
                                        MyAV.deviceTable[makekk][20] =MyAV.commandTable[makekk][4][MyAV.commandRows];
                                    }
                                    // Tokens are appended once per matching row, so NAVPAD appears
                                    // twice when both cursor commands exist.
                                    if (MyAV.commandTable[makekk][2][MyAV.commandRows]!=null && (MyAV.commandTable[makekk][2][MyAV.commandRows].equals("CURSORENTER") || MyAV.commandTable[makekk][2][MyAV.commandRows].equals("CURSORRIGHT"))) {// add option for navpad
                                        MyAV.deviceTable[makekk][33] =MyAV.deviceTable[makekk][33]+"NAVPAD,";
                                    }
                                    // The transport and number pad tokens count only rows whose
                                    // type equals the device's own type; rows of other types that
                                    // the LIKE prefix matched are ignored.
                                    if (MyAV.commandTable[makekk][2][MyAV.commandRows]!=null && (MyAV.commandTable[makekk][2][MyAV.commandRows].equals("PLAY") || MyAV.commandTable[makekk][2][MyAV.commandRows].equals("RED")) && MyAV.commandTable[makekk][6][MyAV.commandRows].equals(MyAV.deviceTable[makekk][2])) {// add option for transport pad
                                        MyAV.deviceTable[makekk][33] =MyAV.deviceTable[makekk][33]+"TRANSPAD,";
                                    }
                                    if (MyAV.commandTable[makekk][2][MyAV.commandRows]!=null && (MyAV.commandTable[makekk][2][MyAV.commandRows].equals("1") || MyAV.commandTable[makekk][2][MyAV.commandRows].equals("2")) && MyAV.commandTable[makekk][6][MyAV.commandRows]!=null && MyAV.commandTable[makekk][6][MyAV.commandRows].equals(MyAV.deviceTable[makekk][2])) {// add option for number pad
                                        MyAV.deviceTable[makekk][33] =MyAV.deviceTable[makekk][33]+"NUMBERPAD,";
                                    }
                                    if (MyAV.commandTable[makekk][2][MyAV.commandRows]!=null && MyAV.commandTable[makekk][2][MyAV.commandRows].equals("TVVOLUP")) {// add option for tv volume pad
                                        MyAV.deviceTable[makekk][33] =MyAV.deviceTable[makekk][33]+"TVVOLPAD,";
                                    }
                                    if (MyAV.commandTable[makekk][2][MyAV.commandRows]!=null && MyAV.commandTable[makekk][2][MyAV.commandRows].equals("CHANNELUP")) {// add option for tv channel pad
                                        MyAV.deviceTable[makekk][33] =MyAV.deviceTable[makekk][33]+"TVCHANPAD,";
                                    }
                                    // Tokens can also come from the reply logic column: 101 adds
                                    // CUSTOMCOLS and 99 adds USESBOTBAR.
                                    if (MyAV.commandTable[makekk][7][MyAV.commandRows]!=null && MyAV.commandTable[makekk][7][MyAV.commandRows].equals("101")) {
                                        MyAV.deviceTable[makekk][33]=MyAV.deviceTable[makekk][33]+"CUSTOMCOLS,";
                                    }
                                    if (MyAV.commandTable[makekk][2][MyAV.commandRows]!=null && MyAV.commandTable[makekk][2][MyAV.commandRows].equals("?TVVOLUME")) {
                                        MyAV.deviceTable[makekk][33]=MyAV.deviceTable[makekk][33]+"TVVOLUME,";
                                    }
                                    // A command whose name contains APPLIST also switches the
                                    // channel database on if it is off. The flag is saved to
                                    // UserInfo, and the channel type filter becomes "ALL".
                                    if (MyAV.commandTable[makekk][2][MyAV.commandRows]!=null && MyAV.commandTable[makekk][2][MyAV.commandRows].contains("APPLIST")) {
                                        MyAV.deviceTable[makekk][33]=MyAV.deviceTable[makekk][33]+"APPLIST,";
                                        if (MyAV.channelDbStatus==0) {
                                            SharedPreferences.Editor editor = activity.getSharedPreferences("UserInfo", 0).edit();
                                            editor.putInt("CHANDBFOUND", 1);
                                            editor.commit();
                                            MyAV.channelDbStatus = 1;
                                            MyAV.channelDbFound = 1;
                                            MyAV.deviceTable[makekk][29]="ALL";
                                        }
                                    }
                                    if (MyAV.commandTable[makekk][7][MyAV.commandRows]!=null && MyAV.commandTable[makekk][7][MyAV.commandRows].equals("99")) {
                                        MyAV.deviceTable[makekk][33]=MyAV.deviceTable[makekk][33]+"USESBOTBAR,";
                                    }
                                    if (MyAV.commandTable[makekk][2][MyAV.commandRows]!=null && MyAV.commandTable[makekk][2][MyAV.commandRows].equals("$GUI")) {
                                        MyAV.deviceTable[makekk][33]=MyAV.deviceTable[makekk][33]+"$GUI,";
                                    }
                                    if (hasCEC==false && MyAV.commandTable[makekk][2][MyAV.commandRows]!=null && MyAV.commandTable[makekk][2][MyAV.commandRows].startsWith("CEC")) {
                                        MyAV.deviceTable[makekk][33] =MyAV.deviceTable[makekk][33]+"CEC,";
                                        hasCEC=true;
                                    }
                                    // The saved cookie replaces the <authcookie> placeholder in
                                    // the auth code; without a cookie the placeholder stays in
                                    // place.
                                    if (MyAV.commandTable[makekk][2][MyAV.commandRows]!=null && MyAV.commandTable[makekk][2][MyAV.commandRows].equals("?AUTHCODE") && MyAV.deviceTable[makekk][38] !=null) {
                                        MyAV.commandTable[makekk][0][MyAV.commandRows]=MyAV.commandTable[makekk][0][MyAV.commandRows].replace("<authcookie>",MyAV.deviceTable[makekk][38]);
                                    }

                                    // A code containing <wol> marks the device as wake-capable and
                                    // moves its presetUrls entry to index startupFlag. Example: an
                                    // entry found at index 4 with startupFlag 2 is copied to index
                                    // 2 and index 4 is set to null; with no entry, index 2 gets
                                    // deviceId.
                                    if (MyAV.commandTable[makekk][0][MyAV.commandRows]!=null && MyAV.commandTable[makekk][0][MyAV.commandRows].contains("<wol>")) {
                                        MyAV.debugMode=true;
                                        int kx= MyAV.presetUrls.indexOf(deviceId);
                                        if (kx<0) {
                                            // Entries may also be stored with a START prefix in
                                            // front of the device id.
                                            kx= MyAV.presetUrls.indexOf("START"+deviceId);
                                        }
                                        if (kx<0) {
                                            MyAV.presetUrls.set(startupFlag, deviceId);
                                        } else {
                                            if (kx!=startupFlag) {
                                                MyAV.presetUrls.set(startupFlag,  MyAV.presetUrls.get(kx));
                                                MyAV.presetUrls.set(kx,  null);
                                            }
                                        }
                                        MyAV.deviceTable[makekk][33]=MyAV.deviceTable[makekk][33]+"WOLDEVICE,";
                                    }
                                    // The NETWORKSTANDBY preference defaults to "1" and is saved
                                    // on the first load. Column 40 gets the value read before this
                                    // default, so it is null on that first load.
                                    if (MyAV.commandTable[makekk][2][MyAV.commandRows]!=null && MyAV.commandTable[makekk][2][MyAV.commandRows].equals("NETWORKSTANDBYON")) {
                                        String stb = new PreferenceReader().read(activity, "NETWORKSTANDBY", deviceId);
                                        MyAV.deviceTable[makekk][40] =stb;
                                        if (stb == null) {
                                            MyAV.saveDeviceEntry(activity, context,"NETWORKSTANDBY", deviceId, "1");
                                            stb="1";
                                        }
                                        if (stb.equals("1")) {// send this command after its delay
                                            // row and slot are copied into finals because
                                            // commandRows keeps changing while the thread waits.
                                            final int row = MyAV.commandRows;
                                            final int slot = makekk;
                                            Thread th = new Thread() {
                                                @Override
                                                public void run() {
                                                    // The thread waits for the row's poll value in
                                                    // milliseconds, or 0 when it is unset, then sends
                                                    // prefix, code and postfix for the slot through
                                                    // CommandDispatcher.
                                                    long tlong;
                                                    if (MyAV.commandTable[slot][4][row] != null) {
                                                        tlong = Integer.parseInt(MyAV.commandTable[slot][4][row]);//get delay in MS
                                                    } else {
                                                        tlong = 0;
                                                    }
                                                    try {
                                                        Thread.sleep(tlong);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                    CommandDispatcher.dispatch(activity, context, MyAV.deviceTable[slot][5] + MyAV.commandTable[slot][0][row] + MyAV.deviceTable[slot][6], slot, MyAV.commandTable[slot][0][row], 9999, null, null);

                                                }
                                            };
                                            th.start();
                                        }
                                    }

                                    // irz is set at the first row whose code contains IR--. From
                                    // that row on, every row runs the IR hub lookup below.
                                    if (irz==0 && MyAV.commandTable[makekk][0][MyAV.commandRows]!=null && MyAV.commandTable[makekk][0][MyAV.commandRows].contains("IR--")) {
                                        irz=1;
                                    }
                                    if (irz==1) {
                                        // Column 45 takes the saved power-on device of this
                                        // profile. Only when none is saved and irFound is 2 is one
                                        // derived, and it is stored back so later rows and loads
                                        // reuse it.
                                        MyAV.deviceTable[makekk][45]=MyAV.powerOnDevices.get(startupFlag);
                                        if (MyAV.deviceTable[makekk][45]==null) {
                                            if (MyAV.irFound==2) {
                                                // An entry ^IRB in deviceModels marks an IR hub. Its
                                                // control URL value chooses a three-letter hub code,
                                                // KIR by default, and column 45 becomes
                                                // code!hubname!1, for example "KIR!Hub1!1".
                                                int rz = MyAV.deviceModels.indexOf("^IRB");
                                                if (rz>=0) {
                                                    String hubType="KIR";
                                                    if (MyAV.deviceControlUrls.get(rz).equals("GLOBALCACHE")) {
                                                        hubType="GBH";
                                                    }
                                                    if (MyAV.deviceControlUrls.get(rz).equals("ORVIBO")) {
                                                        hubType="ORV";
                                                    }
                                                    if (MyAV.deviceControlUrls.get(rz).equals("GEEKLINK")) {
                                                        hubType="GEE";
                                                    }
                                                    if (MyAV.deviceControlUrls.get(rz).equals("BROADLINK")) {
                                                        hubType="BRL";
                                                    }
                                                    String hubName = MyAV.deviceNames.get(rz);
                                                    MyAV.deviceTable[makekk][45]=hubType+"!"+hubName+"!1";
                                                } else {//possible onboard IR emitter
                                                    // Without a hub an onboard IR emitter is used when
                                                    // one is present; otherwise column 45 stays null.
                                                    if (MyAV.irdaOnboard || MyAV.hasIrEmitter) {
                                                        MyAV.deviceTable[makekk][45]="IOB!IOB!1";
                                                    }
                                                }
                                                MyAV.powerOnDevices.set(startupFlag,MyAV.deviceTable[makekk][45]);
                                            }
                                        }
                                    }
                                    // A PWON row with an IR code sets up IR power-on. If the code
                                    // joins parts with ",@", the last part that starts with IR--
                                    // is used, so "NET1,@IR--A1" gives "IR--A1".
                                    if ( irz==1 && MyAV.commandTable[makekk][0][MyAV.commandRows]!=null && MyAV.commandTable[makekk][2][MyAV.commandRows].equals("PWON") && MyAV.commandTable[makekk][0][MyAV.commandRows].contains("IR--")) {

                                        String powerOnCode;
                                        if (MyAV.commandTable[makekk][0][MyAV.commandRows].contains(",@")) {
                                            String[] clab = MyAV.commandTable[makekk][0][MyAV.commandRows].split(",@");
                                            powerOnCode="";
                                            for (int j=0;j<clab.length;j++) {
                                                if (clab[j].startsWith("IR--")) {
                                                    powerOnCode=clab[j];
                                                }
                                            }
                                        } else {
                                            powerOnCode=MyAV.commandTable[makekk][0][MyAV.commandRows];
                                        }
                                        MyAV.hasIrPower=true;
                                        MyAV.irPowerOnFlags.set(startupFlag, powerOnCode);
                                        MyAV.deviceTable[makekk][33] =MyAV.deviceTable[makekk][33]+"IRONDEVICE,";
                                    }
                                }
                            }


                            // With a zone other than "1", that zone's rows fill columns 28, 29, 30
                            // and 36, overwriting the channel filters written above in 28 and 29.
                            // For zone "2" the matched names are ZONE2REPLACES,
                            // ZONE2REPLACESREPLY, ZONE2REPLACESREGEX and ZONE2REPLACESLOGIC.
                            if (!zoneset.equals("1")) {
                                if (MyAV.commandTable[makekk][2][MyAV.commandRows]!=null && (MyAV.commandTable[makekk][2][MyAV.commandRows].equals("ZONE"+zoneset+"REPLACES"))) {
                                    MyAV.deviceTable[makekk][28]=MyAV.commandTable[makekk][0][MyAV.commandRows];
                                }
                                if (MyAV.commandTable[makekk][2][MyAV.commandRows]!=null && (MyAV.commandTable[makekk][2][MyAV.commandRows].equals("ZONE"+zoneset+"REPLACESREPLY"))) {
                                    MyAV.deviceTable[makekk][29]=MyAV.commandTable[makekk][0][MyAV.commandRows];
                                }
                                if (MyAV.commandTable[makekk][2][MyAV.commandRows]!=null && (MyAV.commandTable[makekk][2][MyAV.commandRows].equals("ZONE"+zoneset+"REPLACESREGEX"))) {
                                    MyAV.deviceTable[makekk][30]=MyAV.commandTable[makekk][0][MyAV.commandRows];
                                }
                                if (MyAV.commandTable[makekk][2][MyAV.commandRows]!=null && (MyAV.commandTable[makekk][2][MyAV.commandRows].equals("ZONE"+zoneset+"REPLACESLOGIC"))) {
                                    MyAV.deviceTable[makekk][36]=MyAV.commandTable[makekk][0][MyAV.commandRows];
                                }
                            }
                            MyAV.commandRows = MyAV.commandRows + 1;
                        }
                    }

                }

            }
            cursor3.close();
            // For lights, LightTableSync starts when no device list exists yet. For models with
            // one name prefix, the code then waits in 50 ms steps while the sync runs before
            // LightLoader reads lights into the slot; an interrupt ends the wait early.
            if (MyAV.deviceTable[makekk][2]!=null && MyAV.deviceTable[makekk][2].equals("!LIGHTS")) {
                if (AppState.deviceList==null) {
                    new LightTableSync(activity,"lightingsettings",false);
                }
                if (MyAV.deviceTable[makekk][1].startsWith("PHILIPSHUE")) {
                   // the bridge's lights merge into the saved ones once they are read
                   while (LightTableSync.syncing) {
                       try { Thread.sleep(50); } catch (InterruptedException e) { break; }
                   }
                   new LightLoader(activity,context, makekk);
                }
            }

            // Clears rows from commandRows up to 399 in columns 0 to 8, so scans that stop at the
            // first null command name end after this load's rows. Columns 10 and 12 to 14 of those
            // rows keep any older values.
            for (int x2 = MyAV.commandRows; x2 < 400; x2 = x2 + 1) {

                for (int x3 = 0; x3 < 9; x3 = x3 + 1) {
                    MyAV.commandTable[makekk][x3][x2] = null;
                }
            }

            // The most recently loaded TV becomes the fallback device, and the most recently
            // loaded projector the projector slot.
            if (MyAV.deviceTable[makekk][2].equals("TV")  ) {
                MyAV.fallbackDevice=makekk;
            }
            if (MyAV.deviceTable[makekk][2].equals("!PROJECTOR")) {
                MyAV.projectorSlot = makekk;
            }
            if (MyAV.deviceTable[makekk][2].equals("AVR")) {
                // volumeValues[2] gets the first part of the volume scale, so "-80,18" gives
                // "-80"; with no scale it is "0".
                if (MyAV.deviceTable[makekk][14]!=null) {
                    if (MyAV.deviceTable[makekk][14].contains(",")) {
                        String[] volumeParts=MyAV.deviceTable[makekk][14].split(",");
                        MyAV.volumeValues[2]=volumeParts[0];
                    } else {
                        MyAV.volumeValues[2]=MyAV.deviceTable[makekk][14];
                    }
                } else {
                    MyAV.volumeValues[2]="0";
                }
                // Each AVR load replaces the mode table with a fresh 10-row table.
                MyAV.modeTable=new String[10][7];
                String packed = MyAV.deviceTable[makekk][9];
                // The repository is reset and then refilled by ChannelLoader with the saved inputs
                // of this model. The resulting count decides between building inputs from the
                // packed list and updating the saved ones.
                InputRepository inputRepo=new InputRepository();
                inputRepo.reset();
                ChannelLoader channelLoader=new ChannelLoader();
                channelLoader.loadInputs(activity, context,  modName);
                int rows = inputRepo.count();
                if (rows<=0) {
                    // Each packed entry, such as "AVHOME!AVHOME", gives a button name and a
                    // command name. The command rows are searched for that name or its bracketed
                    // form "[NAME]" until the first null name. The last match supplies code, reply
                    // and row index kv, which stays -1 when nothing matches.
                    String[] ssCommands = packed.split(";");
                    for (String command : ssCommands) {
                        String[] cix = command.split("!");
                        String butname = cix[0];
                        String comname = cix[1];
                        String page = "";
                        String reply="";
                        int kv=-1;
                        int tx=0;
                        while(tx<400) {
                            if (MyAV.commandTable[makekk][2][tx] != null) {

                                if (MyAV.commandTable[makekk][2][tx].equals(cix[1]) ||  cix[1].equals("["+MyAV.commandTable[makekk][2][tx]+"]")) {
                                    page = MyAV.commandTable[makekk][0][tx];
                                    reply= MyAV.commandTable[makekk][1][tx];
                                    kv=tx;
                                }
                            } else {
                                break;
                            }
                            tx=tx+1;
                        }
                        inputRepo.addInput(999, butname,"","","",page,reply,-1,-1,-1,kv,-1,comname,"","","","");
                    }
                } else {
                    // With saved inputs, column 9 is replaced by REARRANGED. In each saved row,
                    // element 11 holds the command name. Rows without one, or with NOAVR-999, get
                    // row index "999"; the others take code (4), reply (5) and row index (9) from
                    // the last matching command row.
                    MyAV.deviceTable[makekk][9]="REARRANGED";
                    for (int i=0;i<rows;i++) {

                        List<String> irh=  inputRepo.getInputRow(i);
                        String bva=irh.get(11);
                        if (bva==null || bva.equals("NOAVR-999")) {
                            irh.set(9,"999");
                        } else {
                            int tx=0;
                            while(tx<400) {
                                if (MyAV.commandTable[makekk][2][tx]!=null ) {
                                    if (MyAV.commandTable[makekk][2][tx].equals(bva) || bva.equals("["+MyAV.commandTable[makekk][2][tx]+"]")) {
                                        irh.set(4, MyAV.commandTable[makekk][0][tx]);
                                        irh.set(5, MyAV.commandTable[makekk][1][tx]);
                                        irh.set(9, tx + "");
                                    }
                                } else {
                                    break;
                                }
                                tx=tx+1;
                            }
                        }
                        inputRepo.setInput(i,irh);

                    }
                }
                // Unless the features list NOMODES, command names containing "!" become sound
                // modes in row order, at most 10 (the table length). A null reply is stored as
                // NULLED, and column 5 keeps the command row index.
                if (!MyAV.deviceTable[makekk][32].contains("NOMODES")) {
                        int ms=0;
                        int tx=0;
                        while (tx<400) {
                            if (MyAV.commandTable[makekk][2][tx]!=null) {// dsp modes
                                if (MyAV.commandTable[makekk][2][tx].contains("!") && ms < MyAV.modeTable.length) {
                                    MyAV.modeTable[ms][0]=MyAV.commandTable[makekk][2][tx];
                                    MyAV.modeTable[ms][1]=MyAV.commandTable[makekk][0][tx];
                                    if (MyAV.commandTable[makekk][1][tx]==null){
                                        MyAV.modeTable[ms][2]="NULLED";
                                    } else {
                                        MyAV.modeTable[ms][2]=MyAV.commandTable[makekk][1][tx];
                                    }
                                    MyAV.modeTable[ms][3]= MyAV.commandTable[makekk][8][tx];
                                    MyAV.modeTable[ms][5]=""+tx;
                                    ms=ms+1;
                                }
                            } else {
                                break;
                            }
                            tx=tx+1;
                        }
                    }
                // The AVR slot becomes the active zone; later steps compare activeZone with 999 to
                // tell whether an AVR is loaded.
                MyAV.activeZone=makekk;
            }  else if (MyAV.deviceTable[makekk][2] != null && !MyAV.deviceTable[makekk][2].startsWith("^") && MyAV.activeZone == 999) {
                InputRepository inputRepo=new InputRepository();
                String mac = MyAV.deviceTable[makekk][31];
                if (mac == null) { mac ="";}
                inputRepo.addInput(999, MyAV.deviceTable[makekk][2], MyAV.deviceTable[makekk][1], MyAV.deviceTable[makekk][2], mac, "", "", makekk, -1, makekk, 999, -1, "NOAVR-" + makekk, "", "", "", "");
            }

            // queueSize is shared; resetting it makes collectCommands fill this slot's queue from
            // row 0.
            MyAV.queueSize = 0;

            // queue the question commands of this device
            int tmpdev=0;
            // Every command name containing ? is queued. Because the query grouped by command,
            // each name occurs once, so each question is queued once.
            for (int yyy = 0; yyy < MyAV.commandRows; yyy++) {
                String coma=MyAV.commandTable[makekk][2][yyy];
                if (coma!=null && coma.contains("?")) {
                    // The answering slot is the last slot whose type equals the row's type. If
                    // none matches, tmpdev keeps the value from the previous question, starting at
                    // 0.
                    for (int otherSlot = 0; otherSlot < 20; otherSlot++) {
                        String a=MyAV.deviceTable[otherSlot][2];
                        if (a!=null && a.equals(MyAV.commandTable[makekk][6][yyy])) {
                            String tmm=MyAV.deviceTable[otherSlot][12];
                            tmpdev=otherSlot;
                        }
                    }
                    // lw goes into column 4 of each queued row. It is "0" for power, trigger,
                    // heartbeat, mute, input, volume, mode, audio and video info and auth
                    // questions, and for ?TVVOLUME while no AVR is active; it is "1" for all other
                    // questions.
                    String lw="1";
                    if (coma.contains("?POWER") || coma.contains("?TRIGGER") || coma.contains("?HEARTBEAT") ||coma.equals("?MUTE")  || coma.equals("?INPUT")  || ((coma.equals("?TVVOLUME") && MyAV.activeZone==999 )) || coma.equals("?VOL")  || coma.equals("?MODE") | coma.equals("?AUDIOINFO") | coma.equals("?VIDEOINFO") | coma.startsWith("?AUTH")) {
                        lw="0";
                    }
                    collectCommands(MyAV.commandTable[makekk][2][yyy], tmpdev, lw, makekk);
                }
            }
        } else {
            cursor.close();
        }

        // The helper is closed only after both cursors are done.
        myHelper.close();

        MyAV.pendingMessage = "";
        // reset the queued questions of the first AVR
        for (int yyy = 0; yyy < 20; yyy++) {
            // Only the lowest-numbered AVR slot has column 5 of its queued rows set back to "0";
            // the scan stops at the first row with no answering slot in column 3.
            String coma=MyAV.deviceTable[yyy][2];
            if (coma==null || !coma.equals("AVR")) {
                continue;
            }
            for (int queueRow = 0; queueRow < 200 && MyAV.commandQueue[yyy][queueRow][3] != null; queueRow++) {
                MyAV.commandQueue[yyy][queueRow][5]="0";
            }
            break;
        }
        // Devices whose type starts with ^ get no UI. An AVR, or any device while no AVR is
        // loaded, may become the active remote; other devices only get their input assignment.
        if (MyAV.deviceTable[makekk][2] != null && !MyAV.deviceTable[makekk][2].startsWith("^")) {
            if (MyAV.deviceTable[makekk][2].equals("AVR") || MyAV.activeZone == 999) {
                int makeActive = 1;
                // Without an AVR, the device matching lastDevice takes priority. Devices loaded
                // before it become active in turn, and it sets lastDeviceMatched. After that, any
                // different device only adds a tile, plus layout mode 7 when it is the fallback
                // TV, instead of replacing the screen.
                if (MyAV.activeZone == 999) {
                    if (MyAV.lastDeviceMatched && MyAV.lastDevice != null && !MyAV.lastDevice.equals(MyAV.deviceTable[makekk][31])) {

                        makeActive = 0;
                        final int gridSlot = makekk;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                 new TileGridBuilder().buildTileGrid(activity, context, gridSlot);
                                if (MyAV.fallbackDevice == gridSlot) {
                                    new RemoteLayoutBuilder().buildLayout(activity, context, gridSlot, 7);
                                }
                            }
                        });


                    } else if (MyAV.lastDevice != null && MyAV.deviceTable[makekk][31] != null && MyAV.lastDevice.equals(MyAV.deviceTable[makekk][31])) {
                        MyAV.lastDeviceMatched = true;
                    }
                }
                // An AVR always becomes both the active zone and the active device.
                if (MyAV.deviceTable[makekk][2].equals("AVR")) {
                    MyAV.activeZone = makekk;
                    makeActive = 1;
                }
                // Layout building is posted to the UI thread with layout mode 0, using a final
                // copy of the slot. For an AVR or AMP slot the inputs are assigned after the
                // layout is built.
                if (makeActive == 1) {
                    MyAV.activeDeviceIndex = makekk;
                    final int layoutSlot = makekk;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int bht = 0;
                            new RemoteLayoutBuilder().buildLayout(activity, context, layoutSlot, bht);
                            if (MyAV.deviceTable[layoutSlot][2] != null && (MyAV.deviceTable[layoutSlot][2].equals("AVR") || MyAV.deviceTable[layoutSlot][2].equals("AMP"))) {
                                new InputAssigner().assignDevices(activity, context, layoutSlot);
                            }
                        }
                    });
                }
            } else {
                // With an AVR active, any other device is only assigned to the inputs.
                new InputAssigner().assignDevices(activity, context, makekk);
            }
        }


        // A socket connection is opened unless the port is null or starts with ":" and the
        // protocol is null or starts with HTTP. When a protocol is given it goes to
        // ConnectionStarter; otherwise MyAV.connectDevice is used.
        String scrp=MyAV.deviceTable[makekk][55];//protocol
        if ((MyAV.deviceTable[makekk][4]!=null && !MyAV.deviceTable[makekk][4].startsWith(":")) || (scrp!=null && !scrp.startsWith("HTTP"))) {
            if (scrp!=null) {
                (new ConnectionStarter()).startConnection(activity, context, makekk, scrp, 0, MyAV.deviceTable[makekk][4]);
            } else {
                MyAV.connectDevice(activity, context, makekk);
            }
        } else {
            // For the remaining request-style devices, queue row 0 column 11 is set to "1". A
            // response buffer is sized as the reply buffer size plus 10 percent (rounded down)
            // plus 100, so 1000 gives 1200 and 1005 gives 1205.
            if (MyAV.deviceTable[makekk][15]!=null) {
                MyAV.commandQueue[makekk][0][11] = "1";
                int ty1 = Integer.parseInt(MyAV.deviceTable[makekk][15]);
                ty1 = (ty1 + ((int) (ty1 * .10))) + 100;
                AppState.responseBuffers[makekk] = new StringBuilder(ty1);//buffer size plus 10% and 100
                AppState.responseBuffers[makekk].ensureCapacity(ty1);
            }
        }


        // Marks the load as finished. The entry clamp turns 11 back into 9, so the next call still
        // runs.
        AppState.pinStatus = 11;

        MyAV.pendingNote = "";

        //popup message - shows on first install only
        if (MyAV.licenceInvalid && makekk == MyAV.activeZone) {
            String str = "To change inputs on your " + MyAV.deviceTable[makekk][1] + ", please use the slider at the bottom<br>To rearrange inputs, please long click and drag them<br>To go back to your " + MyAV.deviceTable[makekk][1] + "'s controls click your Android device's back button<br>You can change sound modes the same way, but by dragging up<br> This message only shows on first install";
            // Screens with density below 1.0 get text asking for landscape mode and a different
            // image key.
            if (MyAV.density2 < 1.0) {
                str = "To change inputs on your " + MyAV.deviceTable[makekk][1] + ", please use the slider at the bottom<br>To rearrange inputs, please long click and drag them (please change to landscape mode to do this)<br>To go back to your " + MyAV.deviceTable[makekk][1] + "'s controls click your Android device's back button<br>You can change sound modes the same way, but by dragging up<br> This message only shows on first install";
                new AlertPopup().showAlert(activity, context, "How to change inputs", str, 0.88, 1.0, 240, "instruct3-0.85-0.30", -331022, 15000);
            } else {
                new AlertPopup().showAlert(activity, context, "How to change inputs", str, 0.88, 1.0, 240, "instruct1-0.85-0.30", -331022, 15000);
            }
            if (!MyAV.smallScreenShown) {
                // A screen height under 70 mm counts as phone-sized, both here and in the IR
                // hint's wording.
                if (MyAV.screenHeightMm < 70) {
                    str = "You can change to a portrait/vertical view by using the settings cog>advanced settings>display settings<br>Select \"Auto\" for automatic rotation depending how you're holding your phone<br>Select portrait/vertical or landscape/horizontal to fix MyAV in this view<br>Some features are not available in portrait/vertical mode<br> This message only shows on first install";
                    new AlertPopup().showAlert(activity, context, "Smaller screen/phone dectected", str, 0.88, 1.0, 240, null, -4128832, 70000);
                    MyAV.smallScreenShown = true;
                }
            }
            if (MyAV.irFound == 2) {
                if (!MyAV.irHintShown) {
                    String devty = " tablet";
                    if (MyAV.screenHeightMm < 70) {
                        devty = " phone";
                    }
                    str = "Your " + MyAV.deviceMake + " " + MyAV.deviceModel + devty + " has IR (infrared) on-board, just like a normal TV remote<br>The IR emitter/blaster on a phone is normally at the top of the device<br>Settings cog>Advanced settings>General>Manually Add IR device.<br>Here you you will find a selection of different brands and devices<br>Please email info@vendor.example if you would like to help us add new devices<br> This message only shows on first install";
                    new AlertPopup().showAlert(activity, context, "IR Blaster found", str, 0.88, 1.0, 240, null, -2228225, 35000);
                    MyAV.irHintShown = true;
                }
            }
        }
         }
        return result;
    }

    /**
     * Appends every command row of slot deviceSlot named `command` to that slot's queue at the shared
     * queueSize. The scan stops at the first null name. Column 3 holds the answering slot, 4 the
     * flag from loadDevice, 5 is reset to "0", 7 holds type + command, and 14 holds the row index.
     */
    protected void collectCommands(String command, int tmpdev, String aw, int deviceSlot) {
        // The scan walks rows until the first null command name, which the clearing after the
        // buttons load places right after the slot's last row.
        int commandRow = 0;
        while (commandRow < 400) {
            if (MyAV.commandTable[deviceSlot][2][commandRow] == null) {
                break;
            }

            // Every row with this name is copied; since names are unique per load, each call
            // copies one row. Example: "?VOL" on slot 3 answered by slot 0 fills queue row
            // queueSize of slot 3 with "0" in column 3 and, for an AVR row, "AVR?VOL" in column 7.
            if (MyAV.commandTable[deviceSlot][2][commandRow].equals(command)) {
                MyAV.commandQueue[deviceSlot][MyAV.queueSize][0] = MyAV.commandTable[deviceSlot][0][commandRow];//code
                MyAV.commandQueue[deviceSlot][MyAV.queueSize][1] = MyAV.commandTable[deviceSlot][1][commandRow];//reply
                // Column 2 takes the poll value, and columns 12 and 16 both take the repeat value.
                MyAV.commandQueue[deviceSlot][MyAV.queueSize][2] = MyAV.commandTable[deviceSlot][4][commandRow];//poll
                MyAV.commandQueue[deviceSlot][MyAV.queueSize][3] = "" + tmpdev;//device that answers
                MyAV.commandQueue[deviceSlot][MyAV.queueSize][4] = aw;
                MyAV.commandQueue[deviceSlot][MyAV.queueSize][5] = "0";
                MyAV.commandQueue[deviceSlot][MyAV.queueSize][7] = MyAV.commandTable[deviceSlot][6][commandRow] + command;//type + command
                MyAV.commandQueue[deviceSlot][MyAV.queueSize][8] = MyAV.commandTable[deviceSlot][7][commandRow];//reply logic
                MyAV.commandQueue[deviceSlot][MyAV.queueSize][9] = "" + deviceSlot;
                MyAV.commandQueue[deviceSlot][MyAV.queueSize][10] = MyAV.commandTable[deviceSlot][6][commandRow];//type
                MyAV.commandQueue[deviceSlot][MyAV.queueSize][12] = MyAV.commandTable[deviceSlot][5][commandRow];//repeat
                MyAV.commandQueue[deviceSlot][MyAV.queueSize][13] = "";
                MyAV.commandQueue[deviceSlot][MyAV.queueSize][14] = "" + commandRow; //command row index
                MyAV.commandQueue[deviceSlot][MyAV.queueSize][16] = MyAV.commandTable[deviceSlot][5][commandRow];
                // queueSize advances after each copy, keeping queued rows contiguous, which the
                // wipe in loadDevice relies on when it stops at the first null column 7.
                MyAV.queueSize = MyAV.queueSize + 1;
            }

            commandRow = commandRow + 1;
        }
    }
}
