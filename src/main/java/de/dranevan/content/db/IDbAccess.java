/*
 * Contract for a part that creates or migrates its tables when handed the open database, plus one
 * shared date pattern.
 */
package de.dranevan.content.db;

import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Locale;

public interface IDbAccess {

    SimpleDateFormat CALENDAR_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

}
