/*
 * Encodes bytes as Base64 by splitting each three-byte group into four 6-bit indexes into
 * ALPHABET. The output length is (n + 2) / 3 * 4, for example 4 bytes give 8 characters, and empty
 * input gives an empty array.
 */
package com.sohu.android.plugin.utils;

public class Base64 {

    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Standard Base64 with padding and no line breaks, as ASCII bytes.
     */
    public static byte[] encode(byte[] data) {
        StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
        for (int i = 0; i < data.length; i += 3) {
            int b0 = data[i] & 0xff;
            int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
            int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
            sb.append(ALPHABET[b0 >> 2]);
            sb.append(ALPHABET[((b0 & 0x3) << 4) | (b1 >> 4)]);
            // In a final group of one byte, b1 and b2 are 0 and the last two characters are "==";
            // a final group of two bytes ends in one "=".
            sb.append(i + 1 < data.length ? ALPHABET[((b1 & 0xf) << 2) | (b2 >> 6)] : '=');
            sb.append(i + 2 < data.length ? ALPHABET[b2 & 0x3f] : '=');
        }
        byte[] out = new byte[sb.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) sb.charAt(i);
        }
        return out;
    }
}
