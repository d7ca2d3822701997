/*
 * Sends IR or RF codes through BLNetwork as JSON requests and learns new IR or RF codes from the
 * device. sendCode passes RF-prefixed codes through unchanged and converts Pronto text with
 * buildRemoteHex. learnCode runs on its own thread: it starts a study request, polls for a
 * captured code, converts IR data back to Pronto through IrCodeBuilder, and stores it in the
 * command table and the SQLite buttons table. The static learning flag, claimed through
 * tryStartLearning, lets only one learning run proceed at a time.
 */
package com.ixveren.myav.remote2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.com.broadlink.blnetwork.BLNetwork;

import com.ixveren.myav.AppState;
import com.ixveren.myav.IrDatabaseHelper;
import com.ixveren.myav.MyAV;

import java.util.ArrayList;
import java.util.List;

public class BroadlinkIrSender {

    /**
     * Shared by all instances and reassigned at the start of every send and every learning run.
     */
    public static BLNetwork blNetwork;
    /**
     * Volatile so the reset at the end of a learning thread is seen by the thread that next calls
     * tryStartLearning.
     */
    public static volatile boolean learning = false;

    /**
     * The check and the set happen under one lock, so two learning threads starting together
     * cannot both get true.
     */
    private static synchronized boolean tryStartLearning() {
        if (learning) {
            return false;
        }
        learning = true;
        return true;
    }

    /**
     * cmdRow 999 means there is no device row to take a modulation factor from, so the factor
     * falls back to 1.0.
     */
    public void sendCode(Context context, int deviceId, int cmdRow, String prontoHex) {

        blNetwork = BLNetwork.a(context);
        System.out.println("BRL==prontohex= len=" + prontoHex.length() + " code=" + prontoHex);
        String hex;

        // replace removes every "RF", not only the prefix; this cannot touch the hex digits, since
        // they never contain 'R'.
        if (prontoHex.startsWith("RF")) {
            hex = prontoHex.replace("RF", "");
            System.out.println("BRL==hexs= len=" + hex.length() + " code=" + hex);
        } else {
            // The factor comes from column 38 only when the row's column 3 says "IR"; otherwise
            // the durations are scaled by 0.85 alone.
            double modFactor = (cmdRow != 999 && MyAV.deviceTable[cmdRow][3] != null
                    && MyAV.deviceTable[cmdRow][3].equals("IR"))
                    ? Double.parseDouble(MyAV.deviceTable[cmdRow][38])
                    : 1.0;
            hex = buildRemoteHex(prontoHex, modFactor);
        }

        String sendJson = "{\"api_id\":134,\"command\":\"rm2_send\",\"mac\":\""
                + MyAV.deviceTable[deviceId][31] + "\",\"data\":\"" + hex + "\"}";
        String response = blNetwork.a(sendJson);
        System.out.println("BRL==senT REPLY=" + response);

        // On an unknown-device reply, the device is registered with device_add. Column 3 is split
        // on '----' into password (index 0) and key (index 1). The code itself is not resent in
        // this call.
        if (response != null && response.contains("this device not exist")) {
            String[] credentials = MyAV.deviceTable[deviceId][3].split("----");
            String addJson = "{ \"api_id\":12,\"command\":\"device_add\",\"mac\":\""
                    + MyAV.deviceTable[deviceId][31] + "\",\"type\":\""
                    + MyAV.deviceTable[deviceId][47] + "\",\n\"name\":\"Smart Plug\",\"lock\":0, \"password\":"
                    + credentials[0] + ", \"id\":0,\"subdevice\":0, \"key\":\"" + credentials[1] + "\"}";
            blNetwork.a(addJson);
        }
    }

    /**
     * Returns immediately. If another learning run holds the flag, the new thread ends without
     * doing anything.
     */
    public void learnCode(final Context context, final int deviceId, final int cmdRow,
                          final int senseChLayoutId, final int cmdIndex) {
        Thread learnThread = new Thread() {
            @Override
            public void run() {
                if (tryStartLearning()) {
                    blNetwork = BLNetwork.a(context);

                    MyAV.showOverlay("Learning", "#FFFFFF", senseChLayoutId, 1.0f, true, 0);
                    MyAV.showOverlay("Learning", "#FFFFFF", 50028, 1.0f, false, 0);

                    String studyJson = "{\"api_id\":132,\"command\":\"rm2_study\",\"mac\":\""
                            + MyAV.deviceTable[deviceId][31] + "\"}";
                    String response = "{\"api_id\":132,\"command\":\"rm2_study\",\"mac\":\""
                            + MyAV.deviceTable[deviceId][31] + "\"}";
                    response = blNetwork.a(response);

                    if (response != null && response.contains("this device not exist")) {
                        String[] credentials = MyAV.deviceTable[deviceId][3].split("----");
                        String addJson = "{ \"api_id\":12,\"command\":\"device_add\",\"mac\":\""
                                + MyAV.deviceTable[deviceId][31] + "\",\"type\":\""
                                + MyAV.deviceTable[deviceId][47] + "\",\n\"name\":\"Smart Plug\",\"lock\":0, \"password\":"
                                + credentials[0] + ", \"id\":0,\"subdevice\":0, \"key\":\"" + credentials[1] + "\"}";
                        blNetwork.a(addJson);
                        MyAV.showOverlay("Learning Failed", "#FF0000", 50028, 1.0f, false, 0);
                    }

                    // Polls at most 75 times and stops early once AppState.pinStatus becomes 1.
                    // Each poll waits 200 ms. attempts grows only on polls that bring no data and
                    // no error, so the timeout branch fires on the 61st such poll, about 61 × 200
                    // ms ≈ 12.2 s.
                    int attempts = 0;
                    while (attempts < 75 && AppState.pinStatus != 1) {
                        String codeJson = "{\"api_id\":133,\"command\":\"rm2_code\",\"mac\":\""
                                + MyAV.deviceTable[deviceId][31] + "\"}";
                        String codeResponse = blNetwork.a(codeJson);

                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // A reply containing "-100" ends learning with an error and restores the
                        // overlays to their dimmed state.
                        if (codeResponse != null && codeResponse.contains("-100")) {
                            MyAV.showOverlay("Error", "#FF0000", 50028, 1.0f, false, 0);
                            MyAV.showOverlay("", "#FFFFFF", senseChLayoutId, 0.4f, false, 0);
                            MyAV.showOverlay("", "", 1, 0.4f, false, 8);
                            break;
                        }

                        // Any non-null reply without "check data failed" is taken as captured data
                        // and ends the loop.
                        if (codeResponse != null && !codeResponse.contains("check data failed")) {
                            System.out.println("BRL==DATAIN3=" + codeResponse);
                            // IR data is the data value up to the first "000d05" terminator. When
                            // there is none, the whole data value is kept with an "RF" prefix,
                            // which sendCode later sends unchanged.
                            String newCode = MyAV.findMatch("(?<=data\":\")(.*?(?=000d05))", codeResponse);
                            String prontoCode;

                            if (newCode == null && codeResponse != null) {
                                prontoCode = "RF" + MyAV.findMatch("(?<=data\":\")(.*?(?=\",\"code))", codeResponse);
                            } else {
                                // Drops the first eight hex characters (four bytes) before the
                                // duration list.
                                String trimmed = newCode.substring(8, newCode.length());
                                List<Integer> durations = new ArrayList<>();
                                // The first entry is the carrier value that buildProntoCode turns
                                // into the frequency word.
                                durations.add(38000);
                                int offset = 0;

                                while (offset < trimmed.length()) {
                                    int end = offset + 2;
                                    String byteStr = trimmed.substring(offset, end);
                                    // Each duration is normally one byte; a "00" byte marks a
                                    // three-byte value made of the 00 and the next two bytes. For
                                    // example, "1a" gives 26 × 27.1 → 704, and "00012c" gives 300
                                    // × 27.1 → 8130.
                                    if (byteStr.equals("00")) {
                                        end = offset + 6;
                                        byteStr = trimmed.substring(offset, end);
                                    }
                                    offset = end;

                                    int duration = (int) (Integer.parseInt(byteStr, 16) * 27.1);
                                    durations.add(duration);
                                    System.out.println("BRL==DATAIN4=" + duration);
                                }

                                int[] pronto = new int[durations.size()];
                                for (int k = 0; k < durations.size(); k++) {
                                    pronto[k] = durations.get(k);
                                }
                                prontoCode = new IrCodeBuilder().buildProntoCode(pronto);
                            }

                            // Stores the code in the in-memory table for cmdRow, then persists it
                            // in the buttons row matching the command name and the make, type and
                            // codeset columns of cmdRow.
                            MyAV.commandTable[cmdRow][0][cmdIndex] = "IR--1--0--" + prontoCode;
                            MyAV.showOverlay("OK", "#00FF00", 50028, 1.0f, false, 0);
                            MyAV.showOverlay("", "", senseChLayoutId, 1.0f, false, 0);
                            MyAV.showOverlay("", "", 1, 1.0f, false, 5);

                            IrDatabaseHelper dbHelper = new IrDatabaseHelper(context, "myuserIRDB", null, 1);
                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                            db.execSQL("UPDATE buttons set code=? WHERE COMMAND=? AND codeset=? and make=? AND type=? ",
                                    new Object[]{prontoCode, MyAV.commandTable[cmdRow][2][cmdIndex],
                                            MyAV.deviceTable[cmdRow][11], MyAV.deviceTable[cmdRow][0],
                                            MyAV.deviceTable[cmdRow][2]});
                            dbHelper.close();
                            break;
                        } else if (++attempts > 60) {
                            MyAV.showOverlay("Timeout", "#FF0000", 50028, 1.0f, false, 0);
                            MyAV.showOverlay("", "#FFFFFF", senseChLayoutId, 0.4f, false, 0);
                            MyAV.showOverlay("", "", 1, 0.4f, false, 8);
                            break;
                        }
                    }
                    // Cleared after the loop ends through success, error, timeout or the pinStatus
                    // stop, so a later learnCode call can start.
                    learning = false;
                }
            }
        };
        learnThread.start();
    }

    /**
     * Skips the four Pronto header words and scales each remaining word by 0.85 × modFactor. For
     * example, word "0016" (22) with factor 1.0 gives 18.7 → 18 → "12". The "000d05" terminator is
     * appended before the length is counted, so the length covers it.
     */
    protected static String buildRemoteHex(String prontoHex, double modFactor) {
        String hex = "";
        String[] fields = prontoHex.split(" ");

        for (int i = 4; i < fields.length; i++) {
            hex += toPaddedHex((int) (Integer.parseInt(fields[i], 16) * 0.85 * modFactor), false);
        }
        hex += "000d05";

        // The layout is 26 00, the payload length as two little-endian bytes, then the payload. A
        // 10-byte payload gives "26000a00" followed by the payload.
        int len = hex.length() / 2;
        return "2600" + String.format("%02x%02x", len & 0xFF, (len >> 8) & 0xFF) + hex;
    }

    /**
     * Pads to an even number of digits, and widens four-digit values to six with a leading "00".
     * For example, 300 gives "12c" → "012c" → "00012c", the same three-byte form the learning
     * parser reads back. 5 gives "05".
     */
    protected static String toPaddedHex(int value, boolean reverse) {
        String hex = Integer.toHexString(value);
        if (hex.length() == 1 || hex.length() == 3 || hex.length() == 5) {
            hex = "0" + hex;
        }
        if (hex.length() == 4) {
            hex = "00" + hex;
        }
        return hex;
    }
}
