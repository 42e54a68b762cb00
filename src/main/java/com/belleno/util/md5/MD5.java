/*
 * Wraps one MessageDigest set to MD5; update feeds each string's UTF-8 bytes in turn, and digest
 * hashes everything fed since the last digest.
 */
package com.belleno.util.md5;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of text, taken as UTF-8, through the JDK's MessageDigest.
 */
public final class MD5 {

    private final MessageDigest md;

    public MD5() {
        try {
            // A missing algorithm or charset becomes the unchecked Md5Exception, so callers need
            // no try block.
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new Md5Exception(e.getMessage());
        }
    }

    public void update(final String s) {
        try {
            md.update(s.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new Md5Exception(e.getMessage());
        }
    }

    /**
     * Returns the 16 bytes of the hash and starts over.
     */
    public byte[] digest() {
        return md.digest();
    }

}
