/*
 * Expands a command template into the final string sent to a device. It fills placeholders from
 * the shared static tables in MyAV and AppState, then applies the inline encodings. Steps run in a
 * fixed order: table and counter substitutions, then AVR pair rewrites, the model-name and SMPMN
 * markers, ;Dc character codes, the bracketed cipher and Base64 sections, and last the SMPLD
 * length character. Several steps write back to the tables: stored levels go to commandTable
 * column 11 and the message counter to deviceTable column 53. So each call changes what the next
 * call for the same device sees.
 */
package com.ixveren.myav.remote2;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.util.RegexMatcher;

import java.io.UnsupportedEncodingException;

public class CommandBuilder {

    /**
     * Returns the expanded form of the template in commands for one device and button.
     * <controlurl> is filled only when skipControl is true. overRideSend is only passed on
     * unchanged when the method calls itself for a %b64l% header.
     */
    public String buildCommand(Activity context1, final Context context, final int deviceNum, final int butNum, final String commands, final boolean skipControl, final boolean overRideSend){

        String chosenCommand = commands;

        if(skipControl){
            chosenCommand = chosenCommand.replace("<controlurl>", MyAV.deviceTable[deviceNum][51]);
        }

        // The button's raw code from commandTable column 0 is inlined first, so any placeholders
        // inside that code are expanded by the later steps as well.
        chosenCommand = chosenCommand.replace("<code>", MyAV.commandTable[deviceNum][0][butNum]);
        ///////////replace <level> with the level of the matching queued command plus the step
        if (chosenCommand.contains("<level>")) {
            if (butNum < 999) {
                String helpCommand = MyAV.commandTable[deviceNum][2][butNum].replace("DOWN", "");
                // Scans at most 100 queue entries and stops at the first empty slot. The first
                // entry whose column 7 ends with '?' plus this button's action, with DOWN removed,
                // supplies the level. For example, action VOLDOWN matches an entry ending in ?VOL.
                for (int d1 = 0; d1 < 100 && MyAV.commandQueue[deviceNum][d1][0] != null; d1++) {
                    if (MyAV.commandQueue[deviceNum][d1][7].endsWith("?" + helpCommand)) {
                        // The code holds four parts split by <level>: prefix, step, default level
                        // and tail. For example, 'A<level>5<level>30<level>B' with no level stored
                        // in queue column 13 gives 30 + 5 = 35, and the body becomes 'A35B'.
                        String[] help1 = MyAV.commandTable[deviceNum][0][butNum].split("<level>");
                        int compute = 0;
                        if (MyAV.commandQueue[deviceNum][d1][13] != null && MyAV.commandQueue[deviceNum][d1][13].length() > 0) {
                            compute = Integer.parseInt(MyAV.commandQueue[deviceNum][d1][13]);
                        } else {
                            compute = Integer.parseInt(help1[2]);
                        }
                        compute = compute + Integer.parseInt(help1[1]);
                        // The whole command is rebuilt from the device prefix (column 5) and
                        // suffix (column 6) around the new level, which discards the rest of the
                        // template.
                        chosenCommand = MyAV.deviceTable[deviceNum][5] + help1[0] + compute + help1[3] + MyAV.deviceTable[deviceNum][6];

                        break;
                    }
                }
            }
        }

        // Only devices below 20 and buttons below 400 use the ¬% marker, which must appear twice
        // so that helpArray[2] exists. For example, 'VOL¬%2,80¬%' splits into 'VOL', '2,80' and
        // '', giving a step of 2 and a limit of 80.
        if (chosenCommand.contains("¬%") && deviceNum < 20 && butNum < 400) {

            int actualLevel = 0;
            String[] helpArray = chosenCommand.split("¬%");
            String[] params = helpArray[1].split(",");
            //get current actual level if set

            if (MyAV.commandTable[deviceNum][11][butNum] != null) {
                actualLevel = Integer.parseInt(params[1]);
                // A DOWN button lowers the stored level by the step, with params[1] as the floor.
                // Stored 40 with '2,0' gives 38, and slot butNum - 1 is set to the same value.
                if (MyAV.commandTable[deviceNum][2][butNum].endsWith("DOWN")) {
                    actualLevel = Integer.parseInt(MyAV.commandTable[deviceNum][11][butNum]) - Integer.parseInt(params[0]);
                    if (actualLevel < Integer.parseInt(params[1])) {
                        actualLevel = Integer.parseInt(params[1]);
                    }
                    MyAV.commandTable[deviceNum][11][butNum - 1] = "" + actualLevel;
                } else {
                    // Any other button raises the level by the step, capped at params[1]. Stored
                    // 79 with '2,80' gives 80, and slot butNum + 1 gets the same value.
                    actualLevel = Integer.parseInt(MyAV.commandTable[deviceNum][11][butNum]) + Integer.parseInt(params[0]);
                    if (actualLevel > Integer.parseInt(params[1])) {
                        actualLevel = Integer.parseInt(params[1]);
                    }
                    MyAV.commandTable[deviceNum][11][butNum + 1] = "" + actualLevel;
                }
            } else {
                MyAV.commandTable[deviceNum][11][butNum] = "50";
                // With no stored level, the command goes out with the default level 50.
                actualLevel = 50;
            }
            // The level just sent becomes the stored value, so repeated presses keep stepping from
            // it.
            MyAV.commandTable[deviceNum][11][butNum] = "" + actualLevel;
            chosenCommand = helpArray[0] + actualLevel + helpArray[2];
        }

        /////////////replace <cookie> if not null

        if (MyAV.deviceTable[deviceNum][38] != null) { //if using cookie
            chosenCommand = chosenCommand.replace("<cookie>", MyAV.deviceTable[deviceNum][38]);
        }
        /////////////replace <token> if not null
        if (MyAV.deviceTable[deviceNum][54] != null) {
            chosenCommand = chosenCommand.replace("<token>", MyAV.deviceTable[deviceNum][54]);
        }
        // Columns 61 to 69 fill <token1> to <token9>. Column 61 maps to <token1> and column 69 to
        // <token9>.
        for (int d = 61; d < 70; d++) {
            if (MyAV.deviceTable[deviceNum][d] != null) {
                int old = d - 60;
                chosenCommand = chosenCommand.replace("<token" + old + ">", MyAV.deviceTable[deviceNum][d]);
            }
        }
        /////////////replace <serialnumber> if not null
        if (MyAV.deviceTable[deviceNum][50] != null) {
            chosenCommand = chosenCommand.replace("<serialnumber>", MyAV.deviceTable[deviceNum][50]);
        }

        if (MyAV.deviceTable[deviceNum][23] != null) {
            chosenCommand = chosenCommand.replace("<uuid>", MyAV.deviceTable[deviceNum][23]);
        }

        if (MyAV.clientId != null) {
            chosenCommand = chosenCommand.replace("<authcid>", MyAV.clientId);
        }
        // The contains check on the shared prefix '<devicemac' covers both placeholders.
        // <devicemacm> gets the same MAC with its colons removed.
        if (chosenCommand != null && MyAV.deviceMac != null && chosenCommand.contains("<devicemac")) {
            chosenCommand = chosenCommand.replace("<devicemac>", MyAV.deviceMac);
            chosenCommand = chosenCommand.replace("<devicemacm>", MyAV.deviceMac.replace(":", ""));
        }
        if (MyAV.deviceTable[deviceNum][31] != null) {
            chosenCommand = chosenCommand.replace("<macm>", MyAV.deviceTable[deviceNum][31].replace(":", ""));
        }
        chosenCommand = chosenCommand.replace("<controlip>", MyAV.deviceTable[deviceNum][3]);
        // The counter comes from column 53, or 0 when it is unset. For example, a stored 10 fills
        // <msgid10> with 10 and then wraps to 0, so 1 is stored afterwards.
        if (chosenCommand != null && chosenCommand.contains("<msgid")) {
            int msgId = 0;
            if (MyAV.deviceTable[deviceNum][53] != null) {
                msgId = Integer.parseInt(MyAV.deviceTable[deviceNum][53]);
            }

            if (chosenCommand.contains("<msgid10>")) {
                chosenCommand = chosenCommand.replace("<msgid10>", "" + msgId);
                if (msgId == 10) {
                    msgId = 0;
                }
            }
            if (chosenCommand.contains("<msgid>")) {
                chosenCommand = chosenCommand.replace("<msgid>", "" + msgId);
            }
            if (chosenCommand.contains("<msgidhex>")) {
                if (msgId > 255) {
                    msgId = 0;
                }
                // Only the first <msgidhex> is filled, in lowercase hex without padding: 26
                // becomes '1a'. A counter above 255 restarts at 0 first, which keeps it within two
                // hex digits.
                chosenCommand = chosenCommand.replaceFirst("<msgidhex>", "" + Integer.toHexString(msgId));
            }
            // The counter advances and is stored once per call, whichever msgid placeholders were
            // present.
            msgId++;
            MyAV.deviceTable[deviceNum][53] = "" + msgId;
        }
        if (MyAV.deviceTable[deviceNum][2] != null && MyAV.deviceTable[deviceNum][2].equals("AVR")) {
            // For AVR devices whose column 26 is not "1", column 28 holds 'from!to' pairs
            // separated by %@, and each pair is applied as a text replacement. Every branch here
            // ends by deleting @Z@ markers.
            if (MyAV.deviceTable[deviceNum][26] != null && !MyAV.deviceTable[deviceNum][26].equals("1") && MyAV.deviceTable[deviceNum][28] != null) {
                String firstSliptPar = MyAV.deviceTable[deviceNum][28];
                String[] firstPairParts = firstSliptPar.split("%@");
                for (int k1 = 0; k1 < firstPairParts.length; k1++) {
                    String onNxtPair = firstPairParts[k1];
                    if (onNxtPair.isEmpty()) {
                        continue;
                    }
                    // The -1 limit keeps an empty second part, so a pair 'X!' deletes X instead of
                    // failing on a missing index.
                    String[] firstPair = onNxtPair.split("!", -1);
                    chosenCommand = chosenCommand.replace(firstPair[0], firstPair[1]);
                }
                chosenCommand = chosenCommand.replace("@Z@", "");
            } else {
                chosenCommand = chosenCommand.replace("@Z@", "");
            }
        } else {
            chosenCommand = chosenCommand.replace("@Z@", "");
        }
        // the SMPLD length marker is checked against the command as it is before expansion
        String preEncodeCommand = chosenCommand;
        int addChar = 0;
        if (chosenCommand.contains("<modelname>")) {
            // The model name length is kept so that SMPMN can become the character 20 plus that
            // length. A 6-character name gives char 26. Without <modelname>, SMPMN becomes char
            // 20.
            addChar = MyAV.deviceTable[deviceNum][1].length();

            chosenCommand = chosenCommand.replace("<modelname>", MyAV.deviceTable[deviceNum][1]);
        }

        chosenCommand = chosenCommand.replace("SMPMN", "" + (char) (20 + addChar));
        chosenCommand = chosenCommand.replace("<deviceip>", MyAV.localIp);

        // Each ';'-separated piece containing Dc becomes the single character with that decimal
        // code. Other pieces are kept as they are. For example, 'X;Dc13;Dc10;' becomes 'X'
        // followed by carriage return and line feed.
        if (chosenCommand.contains(";Dc")) {
            String[] commandList = chosenCommand.split(";");
            int commintg = commandList.length;
            chosenCommand = "";
            for (int i1 = 0; i1 < commintg; i1++) {
                if (commandList[i1].contains("Dc")) {
                    chosenCommand = chosenCommand + (char) Integer.valueOf(commandList[i1].replace("Dc", "").replace(";", "")).intValue();
                } else {
                    chosenCommand = chosenCommand + commandList[i1];
                }
            }
            chosenCommand = chosenCommand.replace(";Dc", "");
            chosenCommand = chosenCommand.replace(";", "");
        }

        /////////////if samsung
        if (com.ixveren.myav.AppState.tvId != null) {
            // The session id is substituted only when a TV id is also set in AppState.
            chosenCommand = chosenCommand.replace("<samsungduid>", com.ixveren.myav.AppState.tvId);
            if (com.ixveren.myav.AppState.sessionId != null) {
                chosenCommand = chosenCommand.replace("<samsungpairingId>", com.ixveren.myav.AppState.sessionId);
            }
        }

        // Each pass replaces the first %samencrypt% section with the value b_2 returns for its
        // text, built from AppState.pairingApi. A null result ends the loop and leaves that
        // section and any later ones in place.
        while (chosenCommand.contains("%samencrypt%") && chosenCommand.contains("%/samencrypt%")) {
            String respPar = new RegexMatcher().findMatch("(?<=%samencrypt%)(.*?(?=(%/samencrypt%)))", chosenCommand);
            com.samsung.smartview.service.b_2 samsungCipher = new com.samsung.smartview.service.b_2(com.ixveren.myav.AppState.pairingApi);
            String sammyHash = samsungCipher.b(respPar);
            if (sammyHash != null) {
                chosenCommand = chosenCommand.replace("%samencrypt%" + respPar + "%/samencrypt%", sammyHash);
            } else {
                break;
            }
        }

        // Each section becomes the Base64 of its UTF-8 bytes. Base64.DEFAULT wraps long output and
        // ends it with a newline, and that newline stays in the command.
        while (chosenCommand.contains("%b64%") && chosenCommand.contains("%/b64%")) {
            String encodeStr = new RegexMatcher().findMatch("(?<=%b64%)(.*?(?=(%/b64%)))", chosenCommand);
            String encodedString = "";
            try {
                encodedString = Base64.encodeToString(encodeStr.getBytes("UTF-8"), Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            chosenCommand = chosenCommand.replace("%b64%" + encodeStr + "%/b64%", encodedString);
        }

        while (chosenCommand.contains("%b64l%") && chosenCommand.contains("%/b64l%")) {
            String encodeStr = new RegexMatcher().findMatch("(?<=%b64l%)(.*?(?=(%/b64l%)))", chosenCommand);
            String encodedString = "";
            try {
                encodedString = Base64.encodeToString(encodeStr.getBytes("UTF-8"), Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            int msglength = encodedString.length();
            char lMsgLength = (char) msglength;
            // The recursive call with ';Dc00;' passes through the ;Dc decoding and yields one NUL
            // character. Each section therefore becomes a length character, NUL, then the Base64
            // text. 'hello' encodes to 9 characters including the newline, so the length character
            // is char 9.
            String finalMsg = buildCommand(context1, context, deviceNum, butNum, ";Dc00;", skipControl, overRideSend);
            finalMsg = finalMsg + encodedString;
            chosenCommand = chosenCommand.replace("%b64l%" + encodeStr + "%/b64l%", lMsgLength + finalMsg);
        }

        // Applies only when the template held both SMPLD and a %b64l% section before encoding.
        // Every SMPLD becomes one character whose code is the length of everything after the last
        // SMPLD, minus one. With 30 characters following, that is char 29.
        if (preEncodeCommand.contains("SMPLD") && preEncodeCommand.contains("%b64l%") && preEncodeCommand.contains("%/b64l%")) {
            String encodeStr = chosenCommand.substring(chosenCommand.lastIndexOf("SMPLD") + 5);
            int msglength = encodeStr.length();
            msglength = msglength - 1;
            char lMsgLength = (char) msglength;
            chosenCommand = chosenCommand.replace("SMPLD", lMsgLength + "");
        }
        return chosenCommand;
    }
}
