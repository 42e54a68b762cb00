/*
 * Opens and holds one writable SQLite database for a named file, and exposes transaction and close
 * calls on that same handle. Callers begin a transaction, mark it successful, then end it; as
 * SQLiteDatabase defines, endTransaction commits only if setTransactionSuccessful ran in between.
 */
package com.belleno.sqlite.dbclass;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import unnamed.BaseDBHelper;

public class DatabaseHelper extends BaseDBHelper {

    private final static int version = 1;

    private static String defaultName = "bs_lib.db";

    private SQLiteDatabase database = null;

    /**
     * Each constructor opens the writable database that the transaction and close methods below
     * use.
     */
    public DatabaseHelper(Context context) {
        super(context, defaultName, null, version);
        database = getWritableDatabase();
    }

    public DatabaseHelper(Context context, String deviceNumber) {
        // The file name carries the device number, so "A1" opens bs_lib_A1.db and each device
        // number gets its own database.
        super(context, "bs_lib_" + deviceNumber + ".db", null, version);
        database = getWritableDatabase();
    }

    public DatabaseHelper(Context context, String path, int version) {
        super(context, path, null, version);
        database = getWritableDatabase();
    }

    public static String getAssetsDbPath(Context context, String dataName) {
        return "/data/data/" + context.getApplicationInfo().packageName + "/database/" + dataName;
    }

    public void beginTransaction() {
        inTransaction = true;
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        // The flag is cleared only after the database call returns.
        database.endTransaction();
        inTransaction = false;
    }

    @Override
    public void close() {
        database.close();
        super.close();
    }
}
