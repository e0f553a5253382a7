package de.dranevan.ar.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Interface of Database access handling classes
 */
public interface IDbAccess {

    void onCreate(SQLiteDatabase db);

    /**
     * Gets the stored and target schema versions and migrates this accessor's tables.
     */
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

}
