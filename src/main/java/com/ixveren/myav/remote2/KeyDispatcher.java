/*
 * Turns a channel-number key press into device commands. The command string is split on '---':
 * part 2 is the number and part 3 the channel row. The numeric template at the command-table index
 * in column 21 selects the form. "eachnumber" templates send per-digit commands, either assembled
 * into one string, as separate digits followed by CURSORENTER, or as separate digits only; the
 * per-digit threads pause between digits for the milliseconds in column 20. "skycode-" templates
 * insert a converted value. Other templates fill or extend the template's middle section. The
 * number "999" opens the renumber dialog instead.
 */
package com.ixveren.myav.remote2;

import android.app.Activity;
import android.content.Context;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.channel.ChannelRenumberDialog;

public class KeyDispatcher {

    public void dispatchKey(final Activity activity, final Context context,
                            String commandString, final int deviceId) {

        String[] parts = commandString.split("---");
        // Vibrates only when the haptic setting is 2.
        if (MyAV.hapticOn == 2) {
            MyAV.vibrator.vibrate(50L);
        }

        // Look up the device's numeric-entry command template
        int numericCmdIndex = 0;
        String numericCmd = null;
        // Column 21 holds the command-table index of the device's numeric-entry template.
        if (MyAV.deviceTable[deviceId][21] != null) {
            numericCmdIndex = Integer.parseInt(MyAV.deviceTable[deviceId][21]);
            numericCmd = MyAV.commandTable[deviceId][0][numericCmdIndex];
        }

        // For eachnumber templates keep only the part before the first separator
        if (parts[2] != null && numericCmd != null) {
            if (numericCmd.startsWith("eachnumber")) {
                String separator = null;
                // "@@@" takes priority over "-". For example, "101-2" becomes "101".
                if (parts[2].contains("@@@")) {
                    separator = "@@@";
                } else if (parts[2].contains("-")) {
                    separator = "-";
                }
                if (separator != null) {
                    parts[2] = parts[2].split(separator)[0];
                }
            }
        }

        final String channelNumber = parts[2];
        final String directCommand = parts[0];

        // "999" is reserved: it opens the renumber dialog for channel row parts[3] and sends
        // nothing.
        if (channelNumber.equals("999")) {
            new ChannelRenumberDialog().showRenumberDialog(activity, context,
                    Integer.parseInt(parts[3]), deviceId);
            return;
        }

        if (numericCmd != null && numericCmd.startsWith("eachnumber")) {
            // Template form "eachnumber-X-Y". For example, "eachnumber-P-S" with number "12" sends
            // P + code of CH1 + code of CH2 + S as one command. Digits with no matching CH entry
            // add nothing.
            String[] cmdParts = numericCmd.split("-");

            // Append each digit's CH code to a single command
            if (cmdParts.length > 1 && !cmdParts[1].equals("ENTER")) {
                String assembledCmd = cmdParts[1];
                for (int i = 0; i < parts[2].length(); i++) {
                    for (int j = 0; j < 400; j++) {
                        if (MyAV.commandTable[deviceId][2][j].equals(
                                "CH" + parts[2].substring(i, i + 1))) {
                            assembledCmd = assembledCmd + MyAV.commandTable[deviceId][0][j];
                            break;
                        }
                    }
                }
                if (cmdParts.length > 2) {
                    assembledCmd = assembledCmd + cmdParts[2];
                }
                CommandDispatcher.dispatch(activity, context,
                        MyAV.deviceTable[deviceId][5] + assembledCmd + MyAV.deviceTable[deviceId][6],
                        deviceId, assembledCmd, 9999, null, null);

            } else if (cmdParts.length > 1 && cmdParts[1].equals("ENTER")) {
                // Strip leading zeros, then send each digit via its mapped command,
                // finishing with CURSORENTER
                Thread digitsEnterThread = new Thread() {
                    @Override
                    public void run() {
                        // Strips leading zeros but keeps one digit: "007" → "7", and "000" → "0".
                        String channelStr = channelNumber;
                        int prevLen = channelStr.length();
                        for (int k = 0; k < prevLen; k++) {
                            if (channelStr.length() > 1 && channelStr.startsWith("0")) {
                                channelStr = channelStr.replaceFirst("0", "");
                            }
                        }
                        // Runs one step more than there are digits; the extra step sends
                        // CURSORENTER. The column 20 delay follows every step, the last one
                        // included.
                        for (int k = 0; k <= channelStr.length(); k++) {
                            for (int j = 0; j < 400; j++) {
                                if (k == channelStr.length()) {
                                    if (MyAV.commandTable[deviceId][2][j].equals("CURSORENTER")) {
                                        CommandDispatcher.dispatch(activity, context,
                                                MyAV.deviceTable[deviceId][5] + MyAV.commandTable[deviceId][0][j]
                                                        + MyAV.deviceTable[deviceId][6],
                                                deviceId, MyAV.commandTable[deviceId][0][j], j, null, null);
                                        break;
                                    }
                                } else if (MyAV.commandTable[deviceId][2][j].equals(
                                        channelStr.substring(k, k + 1))) {
                                    CommandDispatcher.dispatch(activity, context,
                                            MyAV.deviceTable[deviceId][5] + MyAV.commandTable[deviceId][0][j]
                                                    + MyAV.deviceTable[deviceId][6],
                                            deviceId, MyAV.commandTable[deviceId][0][j], j, null, null);
                                    break;
                                }
                            }
                            try {
                                Thread.sleep(Integer.parseInt(MyAV.deviceTable[deviceId][20]));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                digitsEnterThread.start();

            } else {
                // Plain number pad mode — send each digit individually
                Thread digitsThread = new Thread() {
                    @Override
                    public void run() {
                        // Same digit matching as above, but leading zeros are kept and no enter
                        // command is sent.
                        for (int k = 0; k < channelNumber.length(); k++) {
                            for (int j = 0; j < 400; j++) {
                                if (MyAV.commandTable[deviceId][2][j].equals(
                                        channelNumber.substring(k, k + 1))) {
                                    CommandDispatcher.dispatch(activity, context,
                                            MyAV.deviceTable[deviceId][5] + MyAV.commandTable[deviceId][0][j]
                                                    + MyAV.deviceTable[deviceId][6],
                                            deviceId, MyAV.commandTable[deviceId][0][j], j, null, null);
                                    break;
                                }
                            }
                            try {
                                Thread.sleep(Integer.parseInt(MyAV.deviceTable[deviceId][20]));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                digitsThread.start();
            }
            return;
        }

        if (numericCmd != null && numericCmd.startsWith("skycode-")) {
            // Insert the value after '-' into the <code> template (as hex unless it contains '.')
            String[] keyParts = parts[2].contains("-") ? parts[2].split("-") : null;
            if (keyParts != null && keyParts[1] != null) {
                String indexHex = keyParts[1].contains(".")
                        ? keyParts[1]
                        : Integer.toHexString(Integer.parseInt(keyParts[1]));
                String skyCmd = MyAV.commandTable[deviceId][0][Integer.parseInt(MyAV.deviceTable[deviceId][21])]
                        .replace("<code>", indexHex)
                        .replace("skycode-", "");
                CommandDispatcher.dispatch(activity, context, skyCmd, deviceId, skyCmd,
                        Integer.parseInt(MyAV.deviceTable[deviceId][21]), null, null);
            }
            return;
        }

        // Normal channel-like command via the configured numericCmd pattern
        if (MyAV.isInteger(MyAV.deviceTable[deviceId][21])) {
            int cmdIdx = Integer.parseInt(MyAV.deviceTable[deviceId][21]);
            String[] cmdSplit = MyAV.commandTable[deviceId][0][cmdIdx].split("-");
            String commandString2 = "";

            if (MyAV.deviceTable[deviceId][21] != null) {
                commandString2 = cmdSplit[1];
            }

            if (commandString2 != null && commandString2.contains("<chanid")) {
                // Channel ID taken from the channel table
                final int channelRow = Integer.parseInt(parts[3]);
                String chanId = MyAV.channelTable[channelRow][12];
                // The channel id from channel-table column 12 is left-padded with zeros to ten
                // digits: "123" → "0000000123".
                if (commandString2.contains("<chanidL10")) {
                    String zeroPad = "";
                    for (int z = 0; z < 10 - chanId.length(); z++) {
                        zeroPad = zeroPad + "0";
                    }
                    commandString2 = commandString2.replace("<chanidL10>", zeroPad + chanId);
                }
                commandString2 = commandString2.replace("<chanid>", MyAV.channelTable[channelRow][12]);

            } else if (commandString2 != null && commandString2.contains("<channum>")) {
                // Replace <channum> placeholder with the typed channel number
                commandString2 = commandString2.replace("<channum>", channelNumber);

            } else {
                // Append the channel number and the optional suffix
                commandString2 = commandString2 + parts[2];
                if (cmdSplit.length > 2) {
                    commandString2 = commandString2 + cmdSplit[2];
                }
            }

            // Sent with the prefix and suffix columns, and with the template's index as the
            // command row.
            CommandDispatcher.dispatch(activity, context,
                    MyAV.deviceTable[deviceId][5] + commandString2 + MyAV.deviceTable[deviceId][6],
                    deviceId, commandString2, cmdIdx, null, null);
        }
    }
}
