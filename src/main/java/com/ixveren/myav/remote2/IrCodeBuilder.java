/*
 * Builds a Pronto hex string from an int list whose first entry is a carrier value and whose
 * remaining entries are mark/space durations, padding every number to four hex digits.
 */
package com.ixveren.myav.remote2;

public class IrCodeBuilder {

    public String buildProntoCode(int[] data) {

        int periodUs = data[0];
        // Integer division comes first. For 38000, 1000000 / 38000 = 26, and 26 × 4.15 = 107.9 →
        // 107 → "006b".
        int frequencyHz = (int) ((1000000 / periodUs) * 4.15);
        // The final duration is forced to 200, which gives "0008" after division by 25.
        data[data.length - 1] = 200;

        String header = "0000 " + toPaddedHex(frequencyHz, false)
                + " " + toPaddedHex((data.length - 1) / 2, false)
                + " 0000";

        for (int i = 1; i < data.length; i++) {
            header = header + " " + toPaddedHex(data[i] / 25, false);
        }

        return header;
    }

    protected static String toPaddedHex(int value, boolean reverse) {
        String hex = Integer.toHexString(value);
        if (hex.length() == 3) {
            hex = "0" + hex;
        }
        if (hex.length() == 2) {
            hex = "00" + hex;
        }
        if (hex.length() == 1) {
            hex = "000" + hex;
        }
        if (reverse) {
            String hi = hex.substring(0, 2);
            hex = hex.substring(2, 4);
            hex += hi;
        }
        return hex;
    }
}
