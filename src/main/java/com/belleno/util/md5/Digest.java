/*
 * Wraps a hash byte array as an immutable value with byte-wise equality, a hash code and a
 * lowercase hex string. The constructor and getHash each copy the array, so neither the caller's
 * input nor a returned array can change the stored bytes.
 */
package com.belleno.util.md5;

public class Digest {

    private byte[] hash;

    protected Digest(final byte[] hash0) {

        hash = new byte[hash0.length];

        System.arraycopy(hash0, 0, hash, 0, hash0.length);
    }

    public final byte[] getHash() {

        byte[] buf = new byte[hash.length];

        System.arraycopy(hash, 0, buf, 0, hash.length);

        return buf;
    }

    public final int hashLength() {
        return hash.length;
    }

    @Override
    public int hashCode() {

        final int i;

        // Folds at most the first four bytes into the int, with byte 0 lowest; for example {1, 2}
        // gives 1 ^ (2 << 8) = 513.
        switch (hash.length) {
            case 0:
                i = 0;
                break;

            case 1:
                i = hash[0];
                break;

            case 2:
                i = hash[0] ^ hash[1] << 8;
                break;

            case 3:
                i = hash[0] ^ hash[1] << 8 ^ hash[2] << 16;
                break;

            default:
                i = hash[0] ^ hash[1] << 8 ^ hash[2] << 16 ^ hash[3] << 24;
                break;
        }

        return i;
    }

    @Override
    public boolean equals(final Object obj) {
        return (obj instanceof Digest) ? matchesHash(((Digest) obj).hash)
                : false;
    }

    protected final boolean matchesHash(final byte[] buffer) {

        boolean matches;
        final byte[] current = hash;

        // Arrays of different lengths never match; arrays of equal length are compared from the
        // last byte down, stopping at the first difference.
        matches = (buffer.length == current.length);

        if (matches) {
            for (int len = current.length; --len >= 0;) {
                if (buffer[len] != current[len]) {
                    matches = false;
                    break;
                }
            }
        }

        return matches;
    }

    @Override
    public String toString() {

        final StringBuffer sb = new StringBuffer();

        for (int i = 0; i < hash.length; i++) {
            // Each byte becomes two hex digits, high nibble first, so 0x0A prints as 0a.
            sb.append(Integer.toString((hash[i] >>> 4) & 0x0f, 16)).append(
                    Integer.toString(hash[i] & 0x0f, 16));
        }

        return sb.toString();
    }

}
