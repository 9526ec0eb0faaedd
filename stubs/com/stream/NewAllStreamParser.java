package com.stream;

/**
 * Stand-in for the camera SDK's stream parser: the switch for local UDP device search, and the
 * serial coding of LAN-found devices. A device id of 12 characters with channel count n is shown
 * as the 18-character serial "ZAX" + StrOffset(id, n) + n in two hex digits + "A"; kedaOffset
 * turns such a serial back into the device id.
 */
public class NewAllStreamParser {
    public static boolean in_usLocalDevUdp;

    /** Shifts each digit by offset within the digits, each letter within its alphabet. */
    private static String StrOffset(String text, int offset) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c >= '0' && c <= '9') {
                c = (char) ('0' + Math.floorMod(c - '0' + offset, 10));
            } else if (c >= 'A' && c <= 'Z') {
                c = (char) ('A' + Math.floorMod(c - 'A' + offset, 26));
            } else if (c >= 'a' && c <= 'z') {
                c = (char) ('a' + Math.floorMod(c - 'a' + offset, 26));
            }
            out.append(c);
        }
        return out.toString();
    }

    public static String kedaOffset(String serial) {
        int chNum;
        try {
            chNum = Integer.parseInt(serial.substring(15, 17), 16);
        } catch (NumberFormatException e) {
            chNum = 0;
        }
        return StrOffset(serial.substring(3, 15), -chNum);
    }
}
