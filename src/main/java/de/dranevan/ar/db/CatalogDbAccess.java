/*
 * Stores catalog records in one SQLite table, one row per catalog key, and rebuilds Catalog
 * objects from those rows. Scalar fields go into their own text columns, while the file list, meta
 * map and local file versions are kept as Gson JSON text and parsed back on read. Rows are read
 * with SELECT *, and each column is addressed by an ordinal of CatalogTableIndexes, so the enum
 * order must match the column order of the CREATE statement. Each method opens a database from the
 * helper, does its work and closes it. The upsert and update methods first look up the row id by
 * catalog key and then rewrite every column of that row.
 */
package de.dranevan.ar.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import de.dranevan.ar.Catalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Access for catalogs of the local storage.
 */
public class CatalogDbAccess implements IDbAccess {
    /**
     * Stored as the text "-1" by insertOrUpdateCatalog until updateCatalogTimestamp or
     * updateCatalogLocalFileVersions puts in seconds since the epoch.
     */
    public static final long INVALID_TIMESTAMP = -1;

    private static final String TABLE_NAME_CATALOG = "CATALOG";

    /**
     * Every column but _id is TEXT, numbers included; catalog_order is cast to INTEGER only when
     * sorting. catalog_key has no unique constraint, so one row per key is kept only by the lookup
     * in insertOrUpdateCatalog.
     */
    private static final String TABLE_CREATE_CATALOG =
                    "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_CATALOG + " (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "catalog_key TEXT, " +
                    "version TEXT, " +
                    "title TEXT, " +
                    "descr TEXT, " +
                    "cover_key TEXT, " +
                    "catalog_order TEXT, " +
                    "timestamp TEXT, " +
                    "local_file_versions TEXT, " +
                    "files TEXT, " +
                    "files_version TEXT, " +
                    "meta TEXT)";

    /**
     * Used by onUpgrade to remove the table with all its rows.
     */
    private static final String TABLE_DROP_CATALOG =
                    "DROP TABLE IF EXISTS " + TABLE_NAME_CATALOG;

    private SQLiteOpenHelper sqLiteOpenHelper = null;

    /**
     * Ordinals 0 to 11 mirror the column order of TABLE_CREATE_CATALOG and, with SELECT *, are the
     * cursor column indexes, e.g. META_IDX.ordinal() is 11 for meta. Reordering or inserting a
     * constant without changing the table the same way reads the wrong columns.
     */
    private enum CatalogTableIndexes {
        ID_IDX,
        KEY_IDX,
        VERSION_IDX,
        TITLE_IDX,
        DESCR_IDX,
        COVERKEY_IDX,
        CATALOGORDER_IDX,
        TIMESTAMP_IDX,
        LOCALFILEVERSIONS_IDX,
        FILES_IDX,
        FILESVERSION_IDX,
        META_IDX
    }

    /**
     * Constructor.
     * @param sqLiteOpenHelper
     */
    public CatalogDbAccess(SQLiteOpenHelper sqLiteOpenHelper) {
        this.sqLiteOpenHelper = sqLiteOpenHelper;
    }

    /**
     * @param db
     * @see IDbAccess#onCreate(SQLiteDatabase)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeated call harmless when the table is already there.
        db.execSQL(TABLE_CREATE_CATALOG);
    }

    /**
     * @param db
     * @param oldVersion
     * @param newVersion
     * @see IDbAccess#onUpgrade(SQLiteDatabase, int, int)
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase,
     *      int, int)
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table with every stored catalog and creates an empty one;
        // nothing is migrated.
        db.execSQL(TABLE_DROP_CATALOG);
        onCreate(db);
    }

    /**
     * Insert a new catalog to the local storage or update an existing one.
     *
     * @param catalogKey
     * @param catalog
     */
    public void insertOrUpdateCatalog(String catalogKey, Catalog catalog) {
        SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();

        // check if catalog exists
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME_CATALOG + " WHERE " + "catalog_key"
                + " = ?", new String[] { catalogKey });
        // -1 marks that no row with this key was found; it decides between insert and update
        // below.
        int id = -1;
        // The stored local file versions are carried over so an update from a fresh Catalog keeps
        // what is already on the device; a new row gets null.
        String localFileVersions = null;
        if (c != null) {
            if (c.moveToFirst()) {
                // Only the first matching row is read.
                id = c.getInt(CatalogTableIndexes.ID_IDX.ordinal());
                localFileVersions = c.getString(CatalogTableIndexes.LOCALFILEVERSIONS_IDX.ordinal());
            }
            c.close();
        }

        // set catalog column values
        ContentValues contentValues = new ContentValues();
        contentValues.put("catalog_key", catalogKey);
        contentValues.put("version", catalog.getVersion());
        contentValues.put("title", catalog.getTitle());
        contentValues.put("descr", catalog.getDescription());
        contentValues.put("cover_key", catalog.getCoverKey());
        // Order is kept as text, e.g. 3 becomes "3".
        contentValues.put("catalog_order", String.valueOf(catalog.getOrder()));
        // Every insert or update resets the timestamp to "-1", so getTimestamp returns "-1" until
        // a later update stamps the time.
        contentValues.put("timestamp", Long.valueOf(INVALID_TIMESTAMP).toString());
        contentValues.put("local_file_versions", localFileVersions);

        Gson gson = new Gson();
        // The file list and meta map are stored as JSON text and parsed back by the read methods.
        contentValues.put("files", gson.toJson(catalog.getFiles()));
        contentValues.put("files_version", catalog.getFilesVersion());
        contentValues.put("meta", gson.toJson(catalog.getMeta()));

        // Inserts for a new key, otherwise updates the found row by id so the row keeps its _id.
        if (id < 0)
            db.insert(TABLE_NAME_CATALOG, null, contentValues);
        else
            db.update(TABLE_NAME_CATALOG, contentValues, "_id = ?", new String[] { String.valueOf(id) });

        db.close();
    }

    /**
     * Delete a catalog of the local storage.
     *
     * @param catalogKey The key of the catalog to delete.
     */
    public void deleteCatalog(String catalogKey) {
        // Removes every row with the key; a key with no row deletes nothing.
        SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
        db.execSQL("DELETE FROM " + TABLE_NAME_CATALOG + " WHERE " +
                "catalog_key" + " = ?", new String[] { catalogKey });

        db.close();
    }

    /**
     * Get a catalog from the local stored catalogs. If the catalog does not exist it returns null.
     *
     * @param catalogKey The key of the catalog to get.
     * @return A new catalog instance.
     */
    public Catalog getCatalog(String catalogKey) {
        // Stays null when no row matches, which is what the caller gets then.
        Catalog catalog = null;

        SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
        String recordQuery =
                "SELECT * FROM " + TABLE_NAME_CATALOG + " WHERE " + "catalog_key" + " = ?";
        Cursor catalogRow = db.rawQuery(recordQuery, new String[]{ catalogKey });

        Gson gson = new Gson();
        if (catalogRow != null) {
            if (catalogRow.moveToFirst()) {
                catalog = new Catalog();

                // Taken from the argument, which equals the column value since the query matched
                // on it.
                catalog.setCatalogKey(catalogKey);
                catalog.setVersion(catalogRow.getString(CatalogTableIndexes.VERSION_IDX.ordinal()));
                catalog.setTitle(catalogRow.getString(CatalogTableIndexes.TITLE_IDX.ordinal()));
                catalog.setDescription(catalogRow.getString(CatalogTableIndexes.DESCR_IDX.ordinal()));
                catalog.setCoverKey(catalogRow.getString(CatalogTableIndexes.COVERKEY_IDX.ordinal()));
                // Parses the stored order text, e.g. "-1" for a row marked by
                // makeCatalogListDirty; text that is not a number throws NumberFormatException.
                catalog.setOrder(Integer.valueOf(catalogRow.getString(CatalogTableIndexes.CATALOGORDER_IDX.ordinal())));
                catalog.setTimestamp(catalogRow.getString(CatalogTableIndexes.TIMESTAMP_IDX.ordinal()));

                // Gson returns null for a null column, such as a row whose local file versions
                // were never set, and the null check then leaves the Catalog field as the
                // constructor set it.
                Map<String, String> localFileVersions = gson.fromJson(catalogRow.getString(
                    CatalogTableIndexes.LOCALFILEVERSIONS_IDX.ordinal()), HashMap.class);
                if (localFileVersions != null)
                    catalog.setLocalFileVersions(localFileVersions);

                List<Map<String, String>> catalogFiles = gson.fromJson(catalogRow.getString(
                                CatalogTableIndexes.FILES_IDX.ordinal()), List.class);
                if (catalogFiles != null)
                    catalog.setFiles(catalogFiles);

                catalog.setFilesVersion(catalogRow.getString(CatalogTableIndexes.FILESVERSION_IDX.ordinal()));

                Map<String, String> meta = gson.fromJson(catalogRow.getString(CatalogTableIndexes.META_IDX
                                .ordinal()), HashMap.class);
                if (meta != null)
                    catalog.setMeta(meta);
            }

            catalogRow.close();
        }

        db.close();

        return catalog;
    }

    /**
     * Get all catalogs of the local storage.
     *
     * @return List of catalogs, which may be empty.
     */
    public List<Catalog> getAllCatalogs() {
        List<Catalog> catalogList = new ArrayList<Catalog>();

        Gson gson = new Gson();
        // The cast sorts order numerically, so "10" comes after "2" rather than before it as text
        // would; rows marked dirty with -1 come first.
        String query = "SELECT * FROM " + TABLE_NAME_CATALOG + " " +
                "ORDER BY CAST(" + "catalog_order" + " AS INTEGER)";

        SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{});

        // On an empty table moveToFirst leaves the cursor after the last row, so the loop does not
        // run and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Catalog catalog = new Catalog();

            // Unlike getCatalog, the key is read from the row, since no key is passed in.
            catalog.setCatalogKey(cursor.getString(CatalogTableIndexes.KEY_IDX.ordinal()));
            catalog.setVersion(cursor.getString(CatalogTableIndexes.VERSION_IDX.ordinal()));
            catalog.setTitle(cursor.getString(CatalogTableIndexes.TITLE_IDX.ordinal()));
            catalog.setDescription(cursor.getString(CatalogTableIndexes.DESCR_IDX.ordinal()));
            catalog.setCoverKey(cursor.getString(CatalogTableIndexes.COVERKEY_IDX.ordinal()));
            catalog.setOrder(Integer.valueOf(cursor.getString(CatalogTableIndexes.CATALOGORDER_IDX.ordinal())));
            catalog.setTimestamp(cursor.getString(CatalogTableIndexes.TIMESTAMP_IDX.ordinal()));

            Map<String, String> localFileVersions = gson.fromJson(cursor.getString(
                CatalogTableIndexes.LOCALFILEVERSIONS_IDX.ordinal()), HashMap.class);
            if (localFileVersions != null)
                catalog.setLocalFileVersions(localFileVersions);

            List<Map<String, String>> catalogFiles = gson.fromJson(cursor.getString(CatalogTableIndexes.FILES_IDX.ordinal()), List.class);
            if (catalogFiles != null)
                catalog.setFiles(catalogFiles);

            catalog.setFilesVersion(cursor.getString(CatalogTableIndexes.FILESVERSION_IDX.ordinal()));
            catalog.setFilesVersion(cursor.getString(CatalogTableIndexes.FILESVERSION_IDX.ordinal()));

            Map<String, String> meta = gson.fromJson(cursor.getString(CatalogTableIndexes.META_IDX.ordinal()), HashMap
                    .class);
            if (meta != null)
                catalog.setMeta(meta);

            // The list keeps the cursor's order, that is ascending catalog_order.
            catalogList.add(catalog);

            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        return catalogList;
    }

    /**
     * Make all cached catalogs dirty.
     *
     * Resets the order of all locally stored catalogs to -1.
     */
    public void makeCatalogListDirty() {
        // Sets catalog_order to -1 on every row and copies each other column back unchanged, so
        // getAllCatalogs lists these rows first until insertOrUpdateCatalog stores a real order
        // again.
        SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME_CATALOG;
        Cursor cursor = db.rawQuery(query, new String[] {});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(CatalogTableIndexes.ID_IDX.ordinal());

            // set catalog column values
            ContentValues contentValues = new ContentValues();
            contentValues.put("catalog_key",
                    cursor.getString(CatalogTableIndexes.KEY_IDX.ordinal()));
            contentValues.put("version",
                    cursor.getString(CatalogTableIndexes.VERSION_IDX.ordinal()));
            contentValues.put("title",
                    cursor.getString(CatalogTableIndexes.TITLE_IDX.ordinal()));
            contentValues.put("descr",
                    cursor.getString(CatalogTableIndexes.DESCR_IDX.ordinal()));
            contentValues.put("cover_key",
                    cursor.getString(CatalogTableIndexes.COVERKEY_IDX.ordinal()));
            contentValues.put("catalog_order",
                    String.valueOf(-1));
            contentValues.put("timestamp",
                    cursor.getString(CatalogTableIndexes.TIMESTAMP_IDX.ordinal()));
            contentValues.put("local_file_versions",
                    cursor.getString(CatalogTableIndexes.LOCALFILEVERSIONS_IDX.ordinal()));
            contentValues.put("files",
                    cursor.getString(CatalogTableIndexes.FILES_IDX.ordinal()));
            contentValues.put("files_version",
                    cursor.getString(CatalogTableIndexes.FILESVERSION_IDX.ordinal()));
            contentValues.put("meta",
                    cursor.getString(CatalogTableIndexes.META_IDX.ordinal()));

            // Updating by _id keeps the row identity and any duplicate rows with the same key
            // apart.
            db.update(TABLE_NAME_CATALOG, contentValues, "_id = ?", new String[]{ String.valueOf(id) });

            cursor.moveToNext();
        }
        cursor.close();
        db.close();
    }

    /**
     * Replaces the stored local file versions of the catalog with the given map as JSON and stamps
     * the current time; returns false without writing when no row has the key.
     */
    public boolean updateCatalogLocalFileVersions(String catalogKey, Map<String, String> localFileVersions) {
        SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();

        // check if catalog exists
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME_CATALOG + " WHERE " + "catalog_key"
                + " = ?", new String[] { catalogKey });

        // -1 marks that no row with this key exists.
        int id = -1;
        if (c != null) {
            if (c.moveToFirst()) {
                id = c.getInt(CatalogTableIndexes.ID_IDX.ordinal());
            }
        } else {
            db.close();
            return false;
        }

        // No matching row: the cursor and database are closed before returning false, so nothing
        // is written.
        if (id < 0) {
            c.close();
            db.close();
            return false;
        }

        Gson gson = new Gson();

        // set catalog column values
        ContentValues contentValues = new ContentValues();
        contentValues.put("catalog_key", catalogKey);
        contentValues.put("version",
                c.getString(CatalogTableIndexes.VERSION_IDX.ordinal()));
        contentValues.put("title",
                c.getString(CatalogTableIndexes.TITLE_IDX.ordinal()));
        contentValues.put("descr",
                c.getString(CatalogTableIndexes.DESCR_IDX.ordinal()));
        contentValues.put("cover_key",
                c.getString(CatalogTableIndexes.COVERKEY_IDX.ordinal()));
        contentValues.put("catalog_order",
                c.getString(CatalogTableIndexes.CATALOGORDER_IDX.ordinal()));
        // Seconds since the epoch as text, e.g. 1234567 ms gives "1234".
        contentValues.put("timestamp", Long.valueOf(System.currentTimeMillis() / 1000).toString());
        contentValues.put("local_file_versions",
                gson.toJson(localFileVersions));
        contentValues.put("files",
                c.getString(CatalogTableIndexes.FILES_IDX.ordinal()));
        contentValues.put("files_version",
                c.getString(CatalogTableIndexes.FILESVERSION_IDX.ordinal()));
        contentValues.put("meta",
                c.getString(CatalogTableIndexes.META_IDX.ordinal()));

        // Every other column is written back with the value just read, so only timestamp and
        // local_file_versions change.
        db.update(TABLE_NAME_CATALOG, contentValues, "_id = ?", new String[] { String.valueOf(id) });

        c.close();
        db.close();
        return true;
    }

    /**
     * Stamps the current time on the catalog's row and leaves every other column as it was;
     * returns false when no row has the key.
     */
    public boolean updateCatalogTimestamp(String catalogKey) {
        SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();

        // check if catalog exists
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME_CATALOG + " WHERE " + "catalog_key"
                + " = ?", new String[] { catalogKey });

        int id = -1;
        if (c != null) {
            if (c.moveToFirst()) {
                id = c.getInt(CatalogTableIndexes.ID_IDX.ordinal());
            }
        } else {
            db.close();
            return false;
        }

        if (id < 0) {
            c.close();
            db.close();
            return false;
        }

        // set catalog column values
        ContentValues contentValues = new ContentValues();
        contentValues.put("catalog_key", catalogKey);
        contentValues.put("version",
                c.getString(CatalogTableIndexes.VERSION_IDX.ordinal()));
        contentValues.put("title",
                c.getString(CatalogTableIndexes.TITLE_IDX.ordinal()));
        contentValues.put("descr",
                c.getString(CatalogTableIndexes.DESCR_IDX.ordinal()));
        contentValues.put("cover_key",
                c.getString(CatalogTableIndexes.COVERKEY_IDX.ordinal()));
        contentValues.put("catalog_order",
                c.getString(CatalogTableIndexes.CATALOGORDER_IDX.ordinal()));
        // Same seconds-since-epoch text as in updateCatalogLocalFileVersions.
        contentValues.put("timestamp", Long.valueOf(System.currentTimeMillis() / 1000).toString());
        contentValues.put("local_file_versions",
                c.getString(CatalogTableIndexes.LOCALFILEVERSIONS_IDX.ordinal()));
        contentValues.put("files",
                c.getString(CatalogTableIndexes.FILES_IDX.ordinal()));
        contentValues.put("files_version",
                c.getString(CatalogTableIndexes.FILESVERSION_IDX.ordinal()));
        contentValues.put("meta",
                c.getString(CatalogTableIndexes.META_IDX.ordinal()));

        db.update(TABLE_NAME_CATALOG, contentValues, "_id = ?", new String[] { String.valueOf(id) });

        c.close();
        db.close();
        return true;
    }

    /**
     * Returns the stored timestamp text, "-1" while not stamped since the last
     * insertOrUpdateCatalog, or an empty string when no row has the key.
     */
    public String getTimestamp(String catalogKey) {
        String timestamp = "";
        SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();

        // check if catalog exists
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME_CATALOG + " WHERE " + "catalog_key"
                + " = ?", new String[] { catalogKey });

        if (c != null) {
            if (c.moveToFirst()) {
                timestamp = c.getString(CatalogTableIndexes.TIMESTAMP_IDX.ordinal());
            } else {
                timestamp = "";
            }
            c.close();
        } else {
            timestamp = "";

        }

        db.close();

        return timestamp;
    }

}
