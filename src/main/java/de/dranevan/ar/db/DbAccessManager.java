/*
 * Opens the library's SQLite database at a fixed file name and schema version and hands schema
 * creation and upgrades to two table-access objects. Those objects are created in the constructor
 * and exposed through getters. Each lifecycle callback calls the catalog accessor first and the
 * content package accessor second.
 */
package de.dranevan.ar.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The Database connection manager class
 */
public class DbAccessManager extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored and the new
     * version the next time the database is opened.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = "a2m_ar_lib.db";


    private CatalogDbAccess catalogDbAccess = null;
    private ContentPackageDbAccess contentPackageDbAccess = null;


    /**
     * Constructor
     *
     * @param context The Android application context
     */
    public DbAccessManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Both accessors must exist before SQLiteOpenHelper runs onCreate or onUpgrade, which it
        // does lazily when a database is first requested.
        this.catalogDbAccess = new CatalogDbAccess(this);
        this.contentPackageDbAccess = new ContentPackageDbAccess(this);
    }


    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        this.catalogDbAccess.onCreate(db);
        this.contentPackageDbAccess.onCreate(db);
    }

    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.catalogDbAccess.onUpgrade(db, oldVersion, newVersion);
        this.contentPackageDbAccess.onUpgrade(db, oldVersion, newVersion);
    }


    public CatalogDbAccess getCatalogDbAccess() {
        return this.catalogDbAccess;
    }


    public ContentPackageDbAccess getContentPackageDbAccess() {
        return this.contentPackageDbAccess;
    }

}
