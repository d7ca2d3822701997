/*
 * Registers an infrared-controlled device in the shared static tables of MyAV and then has the
 * screens rebuilt for it. It picks a device slot, or stops if a slot already holds the same device
 * name, and fills that row from the arguments and from stored preferences. It loads the product
 * ratio and the button codes from two SQLite databases into the command table, and it derives pad
 * flags, the HDMI default and a power-on code from the command names. It then links the device
 * into an AVR's input list or registers it as a direct input. Layout work is handed to the UI
 * thread, and AppState.pinStatus is set to 11 at the end.
 */
package com.ixveren.myav.crypto;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MergeCursor;

import com.ixveren.myav.AppState;
import com.ixveren.myav.IrDatabaseHelper;
import com.ixveren.myav.MyAV;
import com.ixveren.myav.channel.ResizeLauncher;
import com.ixveren.myav.inputs.ChannelLoader;
import com.ixveren.myav.inputs.InputAssigner;
import com.ixveren.myav.inputs.InputRepository;
import com.ixveren.myav.ui2.RemoteLayoutBuilder;
import com.ixveren.myav.ui2.TileGridBuilder;
import com.ixveren.myav.util.PreferenceReader;

import java.lang.reflect.Array;
import java.util.Date;
import java.util.List;

/**
 * Has no fields. Each call works only on the static tables in MyAV and AppState and on the
 * Activity and Context passed in.
 */
public class IrCodeAssigner {
    /**
     * make, type and codeSet select the database rows and form the preference key. buttonArray is
     * a "label!command;..." list, and inputX indexes deviceNames, powerOnDevices, commandLists and
     * irPowerOnFlags. continueAdding is compared with column 31 of each slot to detect a device
     * that is already present.
     */
    public void addIrDevice(final Activity activity, final Context context, String make, String type, String codeSet, Boolean retrying, String buttonArray, int inputX, String continueAdding) {
        int z;
        // Values above 9, such as the 11 this method leaves behind, are pulled back to 9 so a
        // later call passes the loop test. Values below 9 skip the whole method.
        if (AppState.pinStatus > 9) {
            AppState.pinStatus = 9;
        }
        Boolean keepGoing = true;
        // The body ends in a return, so this loop runs at most once, and keepGoing is never
        // changed.
        while (AppState.pinStatus >= 9 && keepGoing.booleanValue()) {
            int deviceSlot;
            // Key for the stored per-device preferences read below, for example make "Acme", type
            // "TV" and codeSet "12" give "Acme@TV@12".
            String irname = make + "@" + type + "@" + codeSet;
            int foundDup = 0;
            int x2 = 0;
            // A slot holding the same device is looked for first, so a free slot before it is not
            // taken.
            for (z = 0; z < 20; z++) {
                // With no match, x2 stays 0, so the scan below starts at the first slot. A null
                // continueAdding never matches, because equals(null) returns false.
                if (MyAV.deviceTable[z][31] != null && MyAV.deviceTable[z][31].equals(continueAdding)) {
                    x2 = z;
                    break;
                }
            }
            // Take the first free slot; a device with the same MAC stops the add
            while (true) {
                if (x2 >= 20) {
                    deviceSlot = 0;
                    break;
                } else if (MyAV.deviceTable[x2][31] == null || !MyAV.deviceTable[x2][31].equals(continueAdding)) {
                    if (MyAV.deviceTable[x2][2] == null) {
                        // Blanks all 50 columns so that values from a device that once used this
                        // slot do not carry over into the new row.
                        for (z = 0; z < 50; z++) {
                            MyAV.deviceTable[x2][z] = null;
                        }
                        deviceSlot = x2;
                        break;
                    }
                    x2++;
                } else {
                    System.out.println("ADDING" + "===" + "DUP FOUND===" + irname + " pmac=" + continueAdding);
                    // A duplicate skips every write below, and control still reaches the final
                    // reset of pinStatus and statusText.
                    foundDup = 1;
                    x2 = 0;
                    deviceSlot = 0;
                    break;
                }
            }
            if (foundDup == 0) {
                System.out.println("assign" + "======" + "IR CODE SET===" + make + " " + type + " " + codeSet + " deviceSlot=" + deviceSlot);
                // Stores the slot number as text at this input's index, which ties the input to
                // the row being filled.
                MyAV.commandLists.set(inputX, "" + deviceSlot);
                MyAV.deviceTable[deviceSlot][0] = make;
                MyAV.deviceTable[deviceSlot][1] = irname;
                MyAV.deviceTable[deviceSlot][2] = type;
                MyAV.deviceTable[deviceSlot][3] = "IR";
                MyAV.deviceTable[deviceSlot][4] = "IR";
                MyAV.deviceTable[deviceSlot][5] = "";
                MyAV.deviceTable[deviceSlot][6] = make + " " + type;
                // An AVR's button list gets an extra first entry, so the input list built from
                // column 9 further down starts with AVHOME.
                if (type.equals("AVR")) {
                    MyAV.deviceTable[deviceSlot][9] = "AVHOME!AVHOME;" + buttonArray;
                } else {
                    MyAV.deviceTable[deviceSlot][9] = buttonArray;
                }
                MyAV.deviceTable[deviceSlot][10] = "";
                MyAV.deviceTable[deviceSlot][11] = "" + codeSet;
                // Default HDMI number. For a TV it is replaced later by the last HDMI2, HDMI3 or
                // HDMI4 command read.
                MyAV.deviceTable[deviceSlot][12] = "1";
                // The key for this preference is irname written twice followed by the type, unlike
                // the other preference reads, which use irname alone.
                String discol = new PreferenceReader().read(activity, "DISCOL", irname + irname + type);
                if (discol != null) {
                    MyAV.deviceTable[deviceSlot][13] = discol;
                }
                MyAV.deviceTable[deviceSlot][14] = "";
                MyAV.deviceTable[deviceSlot][15] = "";
                MyAV.deviceTable[deviceSlot][16] = "";
                MyAV.deviceTable[deviceSlot][17] = type;
                // Time of the add, in milliseconds since the epoch.
                MyAV.deviceTable[deviceSlot][18] = "" + new Date().getTime();
                MyAV.deviceTable[deviceSlot][22] = "";
                MyAV.deviceTable[deviceSlot][23] = "IR";
                MyAV.deviceTable[deviceSlot][24] = "";
                MyAV.deviceTable[deviceSlot][25] = "";
                MyAV.deviceTable[deviceSlot][26] = "1";
                MyAV.deviceTable[deviceSlot][27] = "";
                MyAV.deviceTable[deviceSlot][32] = codeSet;
                String ppview = new PreferenceReader().read(activity, "PPVIEW", irname);
                if (ppview != null) {
                    // Integer.parseInt throws NumberFormatException if the stored value is not a
                    // whole number.
                    x2 = Integer.parseInt(ppview);
                } else {
                    x2 = 0;
                }
                MyAV.deviceTable[deviceSlot][41] = "" + x2;
                MyAV.deviceTable[deviceSlot][42] = "" + inputX;
                // Only these five types get channel settings, and the channel database flags
                // matter only for them.
                if (type.equals("TV") || type.equals("HDR") || type.equals("SAT") || type.equals("CABLE") || type.equals("IPTV")) {
                    if (MyAV.channelDbFound == 1) {
                        MyAV.channelDbStatus = 1;
                        if (MyAV.channelLogosResized == 1) {
                            new ResizeLauncher().startResize(activity, context, deviceSlot);
                        }
                    }
                    String UserInfo = "UserInfo";
                    SharedPreferences sharedPref = activity.getSharedPreferences(UserInfo, 0);
                    String chtype = sharedPref.getString("CHTYPE", "");
                    String chname = sharedPref.getString("CHGENRE", "");
                    String chlang = sharedPref.getString("CHLANGUAGE", "");
                    // An empty or one-character stored value counts as unset and becomes "ALL";
                    // the language check below follows the same rule.
                    if (chname == null || chname.length() <= 1) {
                        MyAV.deviceTable[deviceSlot][28] = "ALL";
                    } else {
                        MyAV.deviceTable[deviceSlot][28] = chname;
                    }
                    if (chlang == null || chlang.length() <= 1) {
                        MyAV.deviceTable[deviceSlot][43] = "ALL";
                    } else {
                        MyAV.deviceTable[deviceSlot][43] = chlang;
                    }
                    // With no stored channel type, the default depends on whether a channel
                    // database was found: "ALL" if so, "NONE" if not.
                    if (chtype == null || chtype.length() <= 1) {
                        if (MyAV.channelDbFound == 1) {
                            MyAV.deviceTable[deviceSlot][29] = "ALL";
                        } else {
                            MyAV.deviceTable[deviceSlot][29] = "NONE";
                        }
                    } else {
                        MyAV.deviceTable[deviceSlot][29] = chtype;
                    }
                }
                // This is the value the duplicate search at the top compares with continueAdding
                // on later calls.
                MyAV.deviceTable[deviceSlot][31] = MyAV.deviceNames.get(inputX);
                MyAV.deviceTable[deviceSlot][33] = "";
                MyAV.deviceTable[deviceSlot][34] = "1";
                String tvhdmi = new PreferenceReader().read(activity, "TVHDMI", irname);
                if (tvhdmi != null) {
                    MyAV.deviceTable[deviceSlot][39] = tvhdmi;
                } else {
                    MyAV.deviceTable[deviceSlot][39] = "";
                }
                // Stored exactly as read, so it can be null.
                MyAV.deviceTable[deviceSlot][44] = new PreferenceReader().read(activity, "SLIDERDISPLAY", irname);
                MyAV.deviceTable[deviceSlot][45] = MyAV.powerOnDevices.get(inputX);
                // With no power-on entry for this input and irFound equal to 2, one is built. The
                // first model named "^IRB" supplies a three-letter prefix, chosen from its control
                // URL entry with "KIR" as the default, and supplies its device name. For example,
                // prefix "ORV" and name "Hall" give "ORV!Hall!1". Without such a model, an onboard
                // emitter gives "IOB!IOB!1".
                if (MyAV.deviceTable[deviceSlot][45] == null && MyAV.irFound == 2) {
                    x2 = MyAV.deviceModels.indexOf("^IRB");
                    if (x2 >= 0) {
                        String pp = "KIR";
                        if (MyAV.deviceControlUrls.get(x2).equals("GLOBALCACHE")) {
                            pp = "GBH";
                        }
                        if (MyAV.deviceControlUrls.get(x2).equals("ORVIBO")) {
                            pp = "ORV";
                        }
                        if (MyAV.deviceControlUrls.get(x2).equals("GEEKLINK")) {
                            pp = "GEE";
                        }
                        if (MyAV.deviceControlUrls.get(x2).equals("BROADLINK")) {
                            pp = "BRL";
                        }
                        String power = MyAV.deviceNames.get(x2);
                        MyAV.deviceTable[deviceSlot][45] = pp + "!" + power + "!" + "1";
                    } else if (MyAV.irdaOnboard || MyAV.hasIrEmitter) {
                        MyAV.deviceTable[deviceSlot][45] = "IOB!IOB!1";
                    }
                    // Written back to the input's power-on list even when neither case applied and
                    // the value is still null.
                    String irPowerCode = MyAV.deviceTable[deviceSlot][45];
                    MyAV.powerOnDevices.set(inputX, irPowerCode);
                }
                String color = new PreferenceReader().read(activity, "BUTCOL", MyAV.deviceTable[deviceSlot][1]);
                if (color != null) {
                    // A one-character value is read as an index into the ten-entry palette and
                    // converted to that entry, for example "2" gives the third colour. The
                    // converted value is saved back so that later reads return the full value. A
                    // non-digit character makes parseInt throw.
                    if (color.length() == 1) {
                        String[] cols = new String[]{"#82866E", "#3A5FBC", "#A15555", "#FFD21D", "#E27014", "#A08460", "#7248AC", "#B2B2B2", "#F7F7F7", "#39D5EB"};
                        color = cols[Integer.parseInt(color)];
                        MyAV.saveDeviceEntry(activity, context, "BUTCOL", MyAV.deviceTable[deviceSlot][1], color);
                    }
                    MyAV.deviceTable[deviceSlot][48] = color;
                } else {
                    MyAV.deviceTable[deviceSlot][48] = "#6C7876";
                }
                String bcolor = new PreferenceReader().read(activity, "BACKCOL", MyAV.deviceTable[deviceSlot][1]);
                if (bcolor != null) {
                    MyAV.deviceTable[deviceSlot][49] = bcolor;
                } else {
                    MyAV.deviceTable[deviceSlot][49] = "#000000";
                }
                String style = new PreferenceReader().read(activity, "BUTSTYLE", MyAV.deviceTable[deviceSlot][1]);
                if (style == null) {
                    MyAV.deviceTable[deviceSlot][37] = "0";
                } else {
                    MyAV.deviceTable[deviceSlot][37] = style;
                }
                String irdb = MyAV.deviceTable[deviceSlot][0];
                // Default ratio, kept when neither database has a matching product row.
                MyAV.deviceTable[deviceSlot][38] = "1";
                String[] tables = new String[]{"myIRDB", "myuserIRDB"};
                int max = tables.length;
                IrDatabaseHelper[] modb = new IrDatabaseHelper[max];
                Cursor[] mocursor = new Cursor[max];
                // The same query runs against both databases. The type is matched as a prefix, so
                // "TV" also matches any type that starts with "TV".
                for (z = 0; z < max; z++) {
                    modb[z] = new IrDatabaseHelper(context, tables[z], null, 1);
                    mocursor[z] = modb[z].getReadableDatabase().rawQuery("SELECT irratio FROM products WHERE  make=? AND setnumber=? AND type LIKE ? ", new String[]{String.valueOf(irdb), String.valueOf(codeSet), type + "%"});
                }
                // The MergeCursor lists all rows of the first database before those of the second,
                // so a row from myIRDB is read ahead of one from myuserIRDB.
                MergeCursor smocursor = new MergeCursor(mocursor);
                if (smocursor.getCount() > 0) {
                    smocursor.moveToFirst();
                    Double irratio = Double.valueOf(smocursor.getDouble(0));
                    MyAV.deviceTable[deviceSlot][38] = "" + irratio;
                }
                // The merged cursor, then each part cursor and helper, are closed before the
                // button query opens new ones.
                smocursor.close();
                for (z = 0; z < max; z++) {
                    mocursor[z].close();
                    modb[z].close();
                }
                IrDatabaseHelper[] todb = new IrDatabaseHelper[max];
                Cursor[] tocursor = new Cursor[max];
                for (z = 0; z < max; z++) {
                    todb[z] = new IrDatabaseHelper(context, tables[z], null, 1);
                    // GROUP BY applies within each database only, so the same command name can
                    // appear twice in the merged cursor, once from each database.
                    tocursor[z] = todb[z].getReadableDatabase().rawQuery("SELECT code,command,repeat,type,name,delay,replylogic,loop FROM buttons WHERE  make=? AND codeset=? AND type LIKE ? GROUP BY command ORDER BY _id ASC", new String[]{String.valueOf(irdb), String.valueOf(codeSet), type + "%"});
                }
                MergeCursor buttonCursor = new MergeCursor(tocursor);
                // The first row is read apart from the loop, and the loop then reads it again so it
                // gets the same CHSEND, pad flag, HDMI and PWON handling as the other rows.
                if (buttonCursor.getCount() > 0) {
                    MyAV.commandRows = 0;
                    if (buttonCursor != null) {
                        buttonCursor.moveToFirst();
                        String irCode = buttonCursor.getString(0);
                        // Column 7 is the loop count, and 0 becomes 1. The stored code has the
                        // form "IR--loop--delay--code", so loop 0, delay 50 and code C give
                        // "IR--1--50--C".
                        x2 = buttonCursor.getInt(7);
                        int delay = buttonCursor.getInt(5);
                        if (x2 == 0) {
                            x2 = 1;
                        }
                        MyAV.commandTable[deviceSlot][0][MyAV.commandRows] = "IR--" + x2 + "--" + delay + "--" + irCode;
                        MyAV.commandTable[deviceSlot][2][MyAV.commandRows] = buttonCursor.getString(1);
                        MyAV.commandTable[deviceSlot][3][MyAV.commandRows] = "\\CORE";
                        MyAV.commandTable[deviceSlot][4][MyAV.commandRows] = "";
                        MyAV.commandTable[deviceSlot][5][MyAV.commandRows] = "" + buttonCursor.getInt(2);
                        MyAV.commandTable[deviceSlot][6][MyAV.commandRows] = buttonCursor.getString(3);
                        MyAV.commandTable[deviceSlot][7][MyAV.commandRows] = buttonCursor.getString(6);
                        MyAV.commandTable[deviceSlot][8][MyAV.commandRows] = buttonCursor.getString(4);
                        MyAV.commandRows++;
                        MyAV.commandRows = 0;
                        buttonCursor.moveToPosition(-1);
                        while (buttonCursor.moveToNext() && buttonCursor != null) {
                            x2 = buttonCursor.getInt(7);
                            delay = buttonCursor.getInt(5);
                            if (x2 == 0) {
                                x2 = 1;
                            }
                            String hex = buttonCursor.getString(1);
                            buttonArray = buttonCursor.getString(0);
                            // CHSEND rows keep the raw code without the IR prefix.
                            if (hex.equals("CHSEND")) {
                                MyAV.commandTable[deviceSlot][0][MyAV.commandRows] = buttonArray;
                            } else {
                                MyAV.commandTable[deviceSlot][0][MyAV.commandRows] = "IR--" + x2 + "--" + delay + "--" + buttonArray;
                            }
                            MyAV.commandTable[deviceSlot][2][MyAV.commandRows] = hex;
                            MyAV.commandTable[deviceSlot][3][MyAV.commandRows] = "\\CORE";
                            MyAV.commandTable[deviceSlot][4][MyAV.commandRows] = "";
                            MyAV.commandTable[deviceSlot][5][MyAV.commandRows] = "" + buttonCursor.getInt(2);
                            MyAV.commandTable[deviceSlot][6][MyAV.commandRows] = buttonCursor.getString(3);
                            MyAV.commandTable[deviceSlot][7][MyAV.commandRows] = buttonCursor.getString(6);
                            MyAV.commandTable[deviceSlot][8][MyAV.commandRows] = buttonCursor.getString(4);
                            // Column 33 was set to "" above, so this holds whenever the command
                            // name is non-null. Flags are appended with a trailing comma, and a
                            // flag can appear twice, for example when both CURSORENTER and
                            // CURSORRIGHT exist.
                            if (!(MyAV.commandTable[deviceSlot][2][MyAV.commandRows] == null || MyAV.deviceTable[deviceSlot][33] == null)) {
                                if (MyAV.commandTable[deviceSlot][2][MyAV.commandRows].equals("CHSEND")) {
                                    // Records which row holds CHSEND, and that row's repeat value.
                                    MyAV.deviceTable[deviceSlot][21] = "" + MyAV.commandRows;
                                    MyAV.deviceTable[deviceSlot][20] = MyAV.commandTable[deviceSlot][5][MyAV.commandRows];
                                }
                                if (MyAV.commandTable[deviceSlot][2][MyAV.commandRows].equals("CURSORENTER") || MyAV.commandTable[deviceSlot][2][MyAV.commandRows].equals("CURSORRIGHT")) {
                                    MyAV.deviceTable[deviceSlot][33] = MyAV.deviceTable[deviceSlot][33] + "NAVPAD,";
                                }
                                // The row type must equal the device type exactly here, because
                                // the prefix match in the query can also return rows of longer
                                // types.
                                if ((MyAV.commandTable[deviceSlot][2][MyAV.commandRows].equals("PLAY") || MyAV.commandTable[deviceSlot][2][MyAV.commandRows].equals("RED")) && MyAV.commandTable[deviceSlot][6][MyAV.commandRows].equals(MyAV.deviceTable[deviceSlot][2])) {
                                    MyAV.deviceTable[deviceSlot][33] = MyAV.deviceTable[deviceSlot][33] + "TRANSPAD,";
                                }
                                if ((MyAV.commandTable[deviceSlot][2][MyAV.commandRows].equals("1") || MyAV.commandTable[deviceSlot][2][MyAV.commandRows].equals("2")) && MyAV.commandTable[deviceSlot][6][MyAV.commandRows].equals(MyAV.deviceTable[deviceSlot][2])) {
                                    MyAV.deviceTable[deviceSlot][33] = MyAV.deviceTable[deviceSlot][33] + "NUMBERPAD,";
                                }
                                if (MyAV.commandTable[deviceSlot][2][MyAV.commandRows].equals("TVVOLUP")) {
                                    MyAV.deviceTable[deviceSlot][33] = MyAV.deviceTable[deviceSlot][33] + "TVVOLPAD,";
                                }
                                if (MyAV.commandTable[deviceSlot][2][MyAV.commandRows].equals("?TVVOLUME")) {
                                    MyAV.deviceTable[deviceSlot][33] = MyAV.deviceTable[deviceSlot][33] + "TVVOLUME,";
                                }
                                if (MyAV.commandTable[deviceSlot][2][MyAV.commandRows].equals("CHANNELUP")) {
                                    MyAV.deviceTable[deviceSlot][33] = MyAV.deviceTable[deviceSlot][33] + "TVCHANPAD,";
                                }
                                // Reply-logic values 101 and 99 set the CUSTOMCOLS and USESBOTBAR
                                // flags.
                                if (MyAV.commandTable[deviceSlot][7][MyAV.commandRows] != null && MyAV.commandTable[deviceSlot][7][MyAV.commandRows].equals("101")) {
                                    MyAV.deviceTable[deviceSlot][33] = MyAV.deviceTable[deviceSlot][33] + "CUSTOMCOLS,";
                                }
                                // Rows are read in _id order, so if several HDMI commands exist,
                                // the last of HDMI2 to HDMI4 decides column 12.
                                if (type.equals("TV") && MyAV.commandTable[deviceSlot][2][MyAV.commandRows].startsWith("HDMI")) {
                                    if (MyAV.commandTable[deviceSlot][2][MyAV.commandRows].equals("HDMI2")) {
                                        MyAV.deviceTable[deviceSlot][12] = "2";
                                    }
                                    if (MyAV.commandTable[deviceSlot][2][MyAV.commandRows].equals("HDMI3")) {
                                        MyAV.deviceTable[deviceSlot][12] = "3";
                                    }
                                    if (MyAV.commandTable[deviceSlot][2][MyAV.commandRows].equals("HDMI4")) {
                                        MyAV.deviceTable[deviceSlot][12] = "4";
                                    }
                                }
                                if (MyAV.commandTable[deviceSlot][7][MyAV.commandRows] != null && MyAV.commandTable[deviceSlot][7][MyAV.commandRows].equals("99")) {
                                    MyAV.deviceTable[deviceSlot][33] = MyAV.deviceTable[deviceSlot][33] + "USESBOTBAR,";
                                }
                                // Only the first PWON row sets this input's power-on code; later
                                // ones find the entry already non-null.
                                if (MyAV.commandTable[deviceSlot][2][MyAV.commandRows].equals("PWON") && MyAV.irPowerOnFlags.get(inputX) == null) {
                                    MyAV.irPowerOnFlags.set(inputX, "IR--" + x2 + "--" + delay + "--" + buttonArray);
                                }
                            }
                            if (!("1".equals("1") || MyAV.commandTable[deviceSlot][2][MyAV.commandRows] == null)) {
                                if (MyAV.commandTable[deviceSlot][2][MyAV.commandRows].equals("ZONE" + "1" + "REPLACES")) {
                                    MyAV.deviceTable[deviceSlot][28] = MyAV.commandTable[deviceSlot][0][MyAV.commandRows];
                                }
                                if (MyAV.commandTable[deviceSlot][2][MyAV.commandRows].equals("ZONE" + "1" + "REPLACESREPLY")) {
                                    MyAV.deviceTable[deviceSlot][29] = MyAV.commandTable[deviceSlot][0][MyAV.commandRows];
                                }
                                if (MyAV.commandTable[deviceSlot][2][MyAV.commandRows].equals("ZONE" + "1" + "REPLACESREGEX")) {
                                    MyAV.deviceTable[deviceSlot][30] = MyAV.commandTable[deviceSlot][0][MyAV.commandRows];
                                }
                                if (MyAV.commandTable[deviceSlot][2][MyAV.commandRows].equals("ZONE" + "1" + "REPLACESLOGIC")) {
                                    MyAV.deviceTable[deviceSlot][36] = MyAV.commandTable[deviceSlot][0][MyAV.commandRows];
                                }
                            }
                            MyAV.commandRows++;
                        }
                    }
                }
                buttonCursor.close();
                for (z = 0; z < max; z++) {
                    tocursor[z].close();
                    todb[z].close();
                }
                // Clears every row after the last one written, up to the 400-row limit. A null
                // command name then marks the end of the list for the scans below.
                for (x2 = MyAV.commandRows; x2 < 400; x2++) {
                    for (int y = 0; y < 9; y++) {
                        MyAV.commandTable[deviceSlot][y][x2] = null;
                    }
                }
                // A TV becomes the fallback device, which the tile-grid path below compares
                // against.
                if (MyAV.deviceTable[deviceSlot][2].equals("TV")) {
                    MyAV.fallbackDevice = deviceSlot;
                }
                if (MyAV.deviceTable[deviceSlot][2].equals("!PROJECTOR")) {
                    MyAV.projectorSlot = deviceSlot;
                }
                // Uses the part of column 14 before the first comma for volumeValues[2], or "0"
                // when column 14 is null.
                if (MyAV.deviceTable[deviceSlot][2].equals("AVR") || MyAV.deviceTable[deviceSlot][2].equals("AMP")) {
                    if (MyAV.deviceTable[deviceSlot][14] != null) {
                        if (MyAV.deviceTable[deviceSlot][14].contains(",")) {
                            MyAV.volumeValues[2] = MyAV.deviceTable[deviceSlot][14].split(",")[0];
                        } else {
                            MyAV.volumeValues[2] = MyAV.deviceTable[deviceSlot][14];
                        }
                    } else {
                        MyAV.volumeValues[2] = "0";
                    }
                    // The repository is reset before loading, so the stored inputs for irname
                    // determine the count.
                    InputRepository repository = new InputRepository();
                    repository.reset();
                    new ChannelLoader().loadInputs(activity, context, irname);
                    int inputCount = repository.count();
                    if (inputCount <= 0) {
                        // No stored inputs yet: build them from the "label!command;..." button list
                        for (String s : MyAV.deviceTable[deviceSlot][9].split(";")) {
                            String[] cmds = s.split("!");
                            String mapboutcode = "";
                            String mapboutlabel = "";
                            String hex = cmds[0];
                            buttonArray = cmds[1];
                            int mapboutreply = -1;
                            // A command row matches by its plain name or by the name wrapped in
                            // brackets. The loop does not stop at a match, so the last matching
                            // row wins, and mapboutreply stays -1 when none matches.
                            for (z = 0; z < 400 && MyAV.commandTable[deviceSlot][2][z] != null; z++) {
                                if (MyAV.commandTable[deviceSlot][2][z].equals(cmds[1]) || cmds[1].equals("[" + MyAV.commandTable[deviceSlot][2][z] + "]")) {
                                    mapboutcode = MyAV.commandTable[deviceSlot][0][z];
                                    mapboutlabel = MyAV.commandTable[deviceSlot][1][z];
                                    mapboutreply = z;
                                }
                            }
                            repository.addInput(999, hex, "", "", "", mapboutcode, mapboutlabel, -1, -1, -1, mapboutreply, -1, buttonArray, "", "", "", "");
                        }
                    } else {
                        // Stored inputs replace the button list. Each input's command is matched
                        // again against the rows just loaded, because row positions can differ
                        // from when the input was saved.
                        MyAV.deviceTable[deviceSlot][9] = "REARRANGED";
                        for (x2 = 0; x2 < inputCount; x2++) {
                            List tlist = repository.getInputRow(x2);
                            String buttonName = (String) tlist.get(11);
                            // An input with no command name, or with "NOAVR-999", gets "999" in
                            // column 9.
                            if (buttonName == null || buttonName.equals("NOAVR-999")) {
                                tlist.set(9, "999");
                            } else {
                                // As in the other branch, the last matching row sets columns 4, 5
                                // and 9. With no match, the input keeps its stored values.
                                for (z = 0; z < 400 && MyAV.commandTable[deviceSlot][2][z] != null; z++) {
                                    if (MyAV.commandTable[deviceSlot][2][z].equals(buttonName) || buttonName.equals("[" + MyAV.commandTable[deviceSlot][2][z] + "]")) {
                                        tlist.set(4, MyAV.commandTable[deviceSlot][0][z]);
                                        tlist.set(5, MyAV.commandTable[deviceSlot][1][z]);
                                        tlist.set(9, "" + z);
                                    }
                                }
                            }
                            // Writes the changed row back at the same position.
                            repository.setInput(x2, tlist);
                        }
                    }
                    if (MyAV.deviceTable[deviceSlot][2].equals("AVR")) {
                        // Commands whose name contains "!" are listed as AVR modes, with room for
                        // 15 rows; only the first 15 are kept.
                        MyAV.modeTable = (String[][]) Array.newInstance(String.class, new int[]{15, 7});
                        // mx counts the modes stored so far. Columns 4 and 6 of each mode row are
                        // left null.
                        int mx = 0;
                        for (x2 = 0; x2 < 400 && mx < MyAV.modeTable.length && MyAV.commandTable[deviceSlot][2][x2] != null; x2++) {
                            if (MyAV.commandTable[deviceSlot][2][x2].contains("!")) {
                                MyAV.modeTable[mx][0] = MyAV.commandTable[deviceSlot][2][x2];
                                MyAV.modeTable[mx][1] = MyAV.commandTable[deviceSlot][0][x2];
                                // A null label is stored as "NULLED" rather than null.
                                if (MyAV.commandTable[deviceSlot][1][x2] == null) {
                                    MyAV.modeTable[mx][2] = "NULLED";
                                } else {
                                    MyAV.modeTable[mx][2] = MyAV.commandTable[deviceSlot][1][x2];
                                }
                                MyAV.modeTable[mx][3] = MyAV.commandTable[deviceSlot][8][x2];
                                MyAV.modeTable[mx][5] = "" + x2;
                                mx++;
                            }
                        }
                    }
                    // The AVR or AMP becomes the active zone, which ends the direct-input path for
                    // devices added later.
                    MyAV.activeZone = deviceSlot;
                } else if (MyAV.activeZone == 999) {
                    // No AVR yet: register the device as a direct input
                    InputRepository repository = new InputRepository();
                    // A null name is stored as "".
                    String mac = MyAV.deviceTable[deviceSlot][31];
                    if (mac == null) {
                        mac = "";
                    }
                    System.out.println("ADDING====" + deviceSlot + MyAV.deviceTable[deviceSlot][1] + " mac" + mac);
                    repository.addInput(999, MyAV.deviceTable[deviceSlot][2], MyAV.deviceTable[deviceSlot][1], MyAV.deviceTable[deviceSlot][2], mac, "", "", deviceSlot, -1, deviceSlot, 999, -1, "NOAVR-" + deviceSlot, "", "", "", "");
                }
                // Clears the pending-selection flag before the UI work is scheduled.
                MyAV.selectionPending = 0;
                if (MyAV.deviceTable[deviceSlot][2] != null) {
                    if ((MyAV.deviceTable[deviceSlot][2].equals("AVR") || MyAV.deviceTable[deviceSlot][2].equals("AMP")) || MyAV.activeZone == 999) {
                        if (MyAV.activeZone == 999) {
                            // x2 here decides whether the main layout is rebuilt. Once a device
                            // equal to lastDevice has been seen, a later device with another name
                            // only gets the tile grid and keeps the current layout. For example,
                            // with lastDevice "A", adding "A" sets the flag and rebuilds the
                            // layout, and then adding "B" builds only the grid.
                            if (MyAV.lastDeviceMatched && MyAV.lastDevice != null && !MyAV.lastDevice.equals(MyAV.deviceTable[deviceSlot][31])) {
                                // deviceSlot is assigned more than once, so it is copied to a final local
                                // that the anonymous Runnable can capture.
                                final int gridSlot = deviceSlot;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new TileGridBuilder().buildTileGrid(activity, context, gridSlot);
                                        // When the new device is the fallback TV, its remote
                                        // layout is also built, with mode 7.
                                        if (MyAV.fallbackDevice == gridSlot) {
                                            new RemoteLayoutBuilder().buildLayout(activity, context, gridSlot, 7);
                                        }
                                    }
                                });
                                // 0 means the main layout is not rebuilt for this device.
                                x2 = 0;
                            } else {
                                if (!(MyAV.lastDevice == null || MyAV.deviceTable[deviceSlot][31] == null)) {
                                    if (MyAV.lastDevice.equals(MyAV.deviceTable[deviceSlot][31])) {
                                        // The flag stays set after this, so later devices with
                                        // other names take the grid-only branch above.
                                        MyAV.lastDeviceMatched = true;
                                    }
                                }
                                x2 = 1;
                            }
                        } else {
                            x2 = 1;
                        }
                        // An AVR or AMP always gets the layout rebuild, whichever branch set x2.
                        if (MyAV.deviceTable[deviceSlot][2].equals("AVR") || MyAV.deviceTable[deviceSlot][2].equals("AMP")) {
                            MyAV.activeZone = deviceSlot;
                            x2 = 1;
                        }
                        if (x2 == 1) {
                            MyAV.activeDeviceIndex = deviceSlot;
                            final int layoutSlot = deviceSlot;
                            // runOnUiThread runs the Runnable at once when called on the UI
                            // thread. Otherwise it is queued and runs after the rest of this
                            // method.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new RemoteLayoutBuilder().buildLayout(activity, context, layoutSlot, 0);
                                    // The type is read from the shared table when the Runnable
                                    // runs, not when it is queued.
                                    if (MyAV.deviceTable[layoutSlot][2].equals("AVR") || MyAV.deviceTable[layoutSlot][2].equals("AMP")) {
                                        new InputAssigner().assignDevices(activity, context, layoutSlot);
                                    }
                                }
                            });
                        }
                    } else {
                        final int gridSlot = deviceSlot;
                        // A non-AVR device added while an active zone exists is only handed to
                        // InputAssigner, with no layout rebuild.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new InputAssigner().assignDevices(activity, context, gridSlot);
                            }
                        });
                    }
                }
                MyAV.pendingMessage = "";
                // Only the first AVR slot found has column 5 of its queued commands set to "0",
                // stopping at the first row whose column 3 is null or after 200 rows.
                for (x2 = 0; x2 < 20; x2++) {
                    if (MyAV.deviceTable[x2][2] != null && MyAV.deviceTable[x2][2].equals("AVR")) {
                        for (z = 0; z < 200 && MyAV.commandQueue[x2][z][3] != null; z++) {
                            MyAV.commandQueue[x2][z][5] = "0";
                        }
                        break;
                    }
                }
            }
            // Reached for both new devices and duplicates, so the status always ends at 11 and the
            // status text is cleared.
            AppState.pinStatus = 11;
            MyAV.statusText = "";
            return;
        }
    }
}
