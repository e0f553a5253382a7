/*
 * Opens the app's SQLite database at schema version 5 and hands the helper's create and upgrade
 * callbacks to one ContentDbAccess. The constructor builds that ContentDbAccess with a back
 * reference to this helper, and callers reach it through getContentDbAccess.
 */
package de.dranevan.content.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbAccessManager extends SQLiteOpenHelper {

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade with the stored and the new version
     * the next time the database is opened.
     */
    public static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = "a2m_content_lib.db";

    private ContentDbAccess contentDbAccess = null;

    public DbAccessManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.contentDbAccess = new ContentDbAccess(this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.contentDbAccess.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.contentDbAccess.onUpgrade(db, oldVersion, newVersion);
    }

    public ContentDbAccess getContentDbAccess() {
        return contentDbAccess;
    }
}
