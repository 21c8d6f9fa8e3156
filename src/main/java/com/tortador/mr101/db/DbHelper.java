package com.tortador.mr101.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app database. Table wifi holds the saved networks in the column order WifiDao inserts
 * them: name, password, type.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "wifi.db";
    private static final int DB_VERSION = 1;

    private static DbHelper dbHelper;

    private DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DbHelper getInstance(Context context) {
        if (dbHelper == null) {
            dbHelper = new DbHelper(context.getApplicationContext());
        }
        return dbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No unique name: WifiDao checks find() before add().
        db.execSQL("create table wifi (name text, password text, type integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists wifi");
        onCreate(db);
    }
}
