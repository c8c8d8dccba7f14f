package com.zenlevex.util;

public class HexUtil {
    /**
     * Formats bytes start (inclusive) to end (exclusive) with no separator.
     */
    public static String bytesToHex(byte in[], int start, int end) {
        return bytesToHex(in, start, end, "");
    }

    public static String bytesToHex(byte in[]) {
        return bytesToHex(in, "");
    }

    /**
     * Formats the whole array. An empty array throws, because the range check needs start < end.
     */
    public static String bytesToHex(byte in[], String separator) {
        return bytesToHex(in, 0, in.length, separator);
    }

    public static String bytesToHex(byte in[], int start, int end, String separator) {
        // Rejects a null array, an end past the array, a negative start and an empty range
        // (start >= end). So zero bytes never produce an empty string.
        if (in == null || in.length < end || start < 0 || start >= end)
            throw new RuntimeException("param format error");
        StringBuffer sb = new StringBuffer();
        for (int i = start; i < end; i++) {
            sb.append(byteToHex(in[i]));
            // The separator also follows the last byte. For example, {0x01, 0x2A} with " " gives
            // "01 2A ".
            sb.append(separator);
        }
        return sb.toString();
    }

    public static String byteToHex(byte b) {
        char hex[] = new char[2];
        // Masking with 0xF0 before shifting keeps negative bytes from sign-extending. For example,
        // (byte) 0xC3 gives high nibble 12.
        int v = (b & 0xF0) >> 4;
        // Nibbles 10 to 15 map to 'A' to 'F' (v % 10 + 65), and 0 to 9 map to '0' to '9' (v + 48).
        // For example, 12 becomes 'C', so 0xC3 gives "C3" in upper case.
        hex[0] = (char) (v > 9 ? v % 10 + 65 : v + 48);
        v = b & 0xF;
        hex[1] = (char) (v > 9 ? v % 10 + 65 : v + 48);
        return new String(hex);
    }
}
