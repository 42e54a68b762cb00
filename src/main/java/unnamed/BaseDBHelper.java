/*
 * An SQLiteOpenHelper whose schema comes from the static entityClasses list. onCreate passes that
 * list to TableManager to build the tables, and onUpgrade drops them and rebuilds them from the
 * same list.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class BaseDBHelper extends SQLiteOpenHelper {


    /**
     * Static, so shared by every helper; fill it before the database is first opened.
     */
    public static ArrayList<Class<?>> entityClasses = new ArrayList<>();
    public boolean inTransaction = false;

    public BaseDBHelper(Context context, String name,
                           SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        HttpLogger.log("SQLiteOpenHelper","create Table ..."  );
        // SQLiteOpenHelper calls this only when the database file is first created, inside its own
        // transaction.
        TableManager.createTables(db, entityClasses);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        HttpLogger.log("SQLiteOpenHelper","update Table ..."  );
        // Drop the registered tables, then recreate them
        TableManager.dropTables(db, entityClasses);
        // Reusing onCreate means an upgrade discards all stored rows.
        this.onCreate(db);
    }

}
