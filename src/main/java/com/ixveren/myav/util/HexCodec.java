/*
 * Converts between hex text and data. hexToBytes parses each pair of hex digits into one byte,
 * ignoring an odd trailing digit. toHex writes each character's code as lowercase hex padded to
 * two digits.
 */
package com.ixveren.myav.util;

public class HexCodec {

    public byte[] hexToBytes(String hex) {
        int len = hex.length() / 2;
        byte[] bytes = new byte[len];
        int start = 0;
        int end = 2;

        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(start, end), 16);
            start += 2;
            end += 2;
        }

        return bytes;
    }

    public String toHex(String arg) {

        int numCharcters = arg.length();
        String returnString = "";
        for (int i = 0; i < numCharcters; i++) {
            // Codes above 0xff produce three or four digits, so the output is not fixed-width per
            // character.
            String toAppend = Integer.toHexString(arg.charAt(i));
            if (toAppend.length() == 1) {
                toAppend = "0" + toAppend;
            }
            returnString += toAppend;
        }
        return returnString;
    }
}
