/*
 * An Error with a message, constructible only inside this package.
 */
package com.belleno.util.md5;

public class Md5Exception extends Error {

    Md5Exception(String s) {
        super(s);
    }

}
