/*
 * A Digest that holds 16 bytes, taken from an MD5 object's digest or from a given array, and
 * prints as "MD5:" plus hex.
 */
package com.belleno.util.md5;

public final class Md5Digest extends Digest {

    public Md5Digest(MD5 md) {
        super(md.digest());
    }

    public Md5Digest(byte[] hash) {
        super(checkHash(hash));
    }

    @Override
    public String toString() {
        return "MD5:" + super.toString();
    }

    private static final byte[] checkHash(byte[] hash) {
        if (hash.length != 16) {
            throw new RuntimeException("Hash length incorrect " + hash.length);
        }
        return hash;
    }
}
