/*
 * Opens the SQLite database file region.db at version 1 through a single process-wide helper.
 * onCreate and onUpgrade do nothing, so this class creates no tables.
 */
package com.zenlevex.ftfinder.region;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RegionDbHelper extends SQLiteOpenHelper {

    private static volatile RegionDbHelper instance;

    /**
     * Double-checked locking on the volatile field creates one instance. The instance holds the
     * application context, so an activity passed in is not retained.
     */
    public static RegionDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (RegionDbHelper.class) {
                if (instance == null) {
                    instance = new RegionDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public RegionDbHelper(Context context) {
        this(context, "region.db", null, 1);
    }

    public RegionDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
