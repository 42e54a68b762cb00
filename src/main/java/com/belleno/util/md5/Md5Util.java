/*
 * Hashes a string with the package's MD5 class and returns the digest as uppercase hex, two
 * characters per byte.
 */
package com.belleno.util.md5;

public final class Md5Util {

    public static String md5Hex(final String msg) {

        final MD5 md5 = new MD5();

        md5.update(msg);

        return toHex(md5.digest());
    }

    private static final String toHex(final byte[] buffer) {

        final StringBuffer returnBuffer = new StringBuffer();

        for (int pos = 0, len = buffer.length; pos < len; pos++) {
            // Masking with 0x0f keeps each nibble in 0..15, so toHexChar never reaches its Error
            // branch from here.
            returnBuffer.append(toHexChar((buffer[pos] >>> 4) & 0x0f)).append(toHexChar(buffer[pos] & 0x0f));
        }

        return returnBuffer.toString();
    }

    private static char toHexChar(final int h) {
        final char c;

        if ((h >= 10) && (h <= 15)) {
            // For example, 11 gives 'B'.
            c = (char) ('A' + (h - 10));
        } else if ((h >= 0) && (h <= 9)) {
            c = (char) ('0' + h);
        } else {
            throw new Error("hex to ascii failed");
        }

        return c;
    }

}
