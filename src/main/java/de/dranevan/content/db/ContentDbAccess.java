/*
 * Stores Content objects as rows of one SQLite table and rebuilds them from those rows, using a
 * SQLiteOpenHelper that the caller passes in. Scalar fields go into their own columns. Files,
 * storables, meta, local file versions and properties are stored as Gson JSON text and parsed back
 * with fixed generic types. Every read uses SELECT * and picks columns by the ordinal of
 * ContentTableIndexes, so the enum order, the CREATE statement and the column that onUpgrade
 * appends must stay aligned. The mapping from a row to a Content is written out separately in four
 * read methods, so a column change has to be made in each of them.
 */
package de.dranevan.content.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.dranevan.content.Content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentDbAccess implements IDbAccess {

    // the types the gson columns are written with
    private static final java.lang.reflect.Type LIST_OF_MAPS = new TypeToken<List<Map<String, String>>>() {}.getType();
    /**
     * Together with LIST_OF_MAPS, which is used for files and storables, this is the target type
     * for the meta, local_file_versions and properties columns. The anonymous TypeToken subclass
     * keeps the generic arguments that erasure would otherwise drop, so Gson builds a HashMap of
     * strings instead of a map of untyped values.
     */
    private static final java.lang.reflect.Type STRING_MAP = new TypeToken<HashMap<String, String>>() {}.getType();
    private static final String LOG_TAG = "CONTENT_DB_ACCESS";

    protected static final String TABLE_NAME_CONTENT = "CONTENT";
    /**
     * The column order here sets the positions that SELECT * returns, and ContentTableIndexes
     * mirrors those positions by ordinal. For example, is_favorite is the seventeenth column, so
     * ISFAVORITE.ordinal() is 16. IF NOT EXISTS means a repeated call leaves an existing table and
     * its rows as they are.
     */
    private static final String TABLE_CREATE_CONTENT = "CREATE TABLE IF NOT EXISTS " +
            TABLE_NAME_CONTENT + " (_id INTEGER PRIMARY KEY, content_key TEXT, customer_key TEXT, version TEXT, title TEXT, " +
            "descr TEXT, type TEXT, preview_key TEXT, icon_key TEXT, icon_pressed_key TEXT, files TEXT, " +
            "files_version TEXT, total_size INTEGER, meta TEXT, storables TEXT, " +
            "is_bookmarkable INTEGER, is_favorite INTEGER, timestamp TEXT, local_file_versions TEXT, files_localversion TEXT, properties TEXT)";
    private static final String TABLE_DROP_CONTENT = "DROP TABLE IF EXISTS " +
            TABLE_NAME_CONTENT;

    /**
     * Every database handle used by the query and update methods comes from this helper. The
     * constructor sets it once.
     */
    private SQLiteOpenHelper sqLiteOpenHelper = null;

    /**
     * Each constant's ordinal() is used directly as a cursor column index, so the constants must
     * stay in exactly the table's column order. Inserting or reordering a constant shifts every
     * later index, and reads then pick the wrong column without raising any error.
     */
    private enum ContentTableIndexes {
        // TABLE_NAME_CONTENT
        ID_IDX,
        KEY_IDX,
        CUSTOMERKEY_IDX,
        VERSION_IDX,
        TITLE_IDX,
        DESCR_IDX,
        TYPE_IDX,
        PREVIEWKEY_IDX,
        ICONKEY_IDX,
        ICONPRESSEDKEY_IDX,
        FILES_IDX,
        FILESVERSION_IDX,
        TOTALSIZE_IDX,
        META_IDX,
        STORABLES_IDX,
        ISBOOKMARKABLE_IDX,
        ISFAVORITE,
        TIMESTAMP_IDX,
        LOCALFILEVERSIONS_IDX,
        FILESLOCALVERSION_IDX,
        PROPERTIES_IDX
    }

    /*
          Table structure
        (Pos) (Column Name)
	      0. _id INTEGER PRIMARY KEY -> int
		  1. content_key TEXT -> String
		  2. customer_key TEXT -> String
		  3. version TEXT
		  4. title TEXT
		  5. descr TEXT
		  6. type TEXT
		  7. preview_key TEXT
		  8. icon_key TEXT
		  9. icon_pressed_key TEXT
		  10. files TEXT
		  11. files_version TEXT
		  12. total_size INTEGER
		  13. meta TEXT
		  14. storables TEXT
		  15. is_bookmarkable INTEGER
		  16. is_favorite INTEGER
		  17. timestamp TEXT
		  18. local_file_versions TEXT
		  19. files_localversion TEXT
		  20. properties TEXT
		  */

    public ContentDbAccess(SQLiteOpenHelper sqLiteOpenHelper) {
        // The helper is only stored here and not opened; a database is first obtained when a query
        // or update method runs.
        this.sqLiteOpenHelper = sqLiteOpenHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE_CONTENT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only databases older than version 5 get the properties column. SQLite's ALTER TABLE ADD
        // COLUMN appends it as the last column, which puts it at the position PROPERTIES_IDX
        // expects. Existing rows get NULL there, and the readers then leave properties unset.
        // Upgrades from version 5 onward change nothing here.
        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE " + TABLE_NAME_CONTENT + " ADD COLUMN properties TEXT");
        }
    }



    /**
     * Will create a new entry or update an existing one.
     *
     * @param _item An already prepared Content object
     */
    public void insertOrUpdateContent(Content _item) {
        // The row is looked up by content_key first, so that an update keeps what only this table
        // knows. local_file_versions, files_localversion and is_favorite are copied from the
        // stored row and never taken from _item, and a new row starts with NULL versions and
        // is_favorite 0. As a result, the favorite state changes only through
        // markContentAsFavorite.
        SQLiteDatabase db = this.sqLiteOpenHelper.getWritableDatabase();

        String localFileVersions = null;
        String filesLocalVersion = null;
        // id stays -1 when no row matches, and that selects the insert branch at the end of the
        // method.
        int id = -1;
        boolean isFavorite = false;

        final Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_CONTENT + " WHERE content_key = ?", new String[]{_item.getContentKey()});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getInt(ContentTableIndexes.ID_IDX.ordinal());
                localFileVersions = cursor.getString(ContentTableIndexes.LOCALFILEVERSIONS_IDX.ordinal());
                filesLocalVersion = cursor.getString(ContentTableIndexes.FILESLOCALVERSION_IDX.ordinal());
                isFavorite = cursor.getInt(ContentTableIndexes.ISFAVORITE.ordinal()) != 0;

                // A missing timestamp on the incoming item is filled from the stored row, and this
                // also writes into the caller's object.
                if (_item.getTimestamp() == null) {
                    _item.setTimestamp(cursor.getString(ContentTableIndexes.TIMESTAMP_IDX.ordinal()));
                }
            }
            cursor.close();
        }

        ContentValues values = new ContentValues();
        values.put("content_key", _item.getContentKey());
        values.put("customer_key", _item.getCustomerKey());
        values.put("version", _item.getVersion());
        values.put("title", _item.getTitle());
        values.put("descr", _item.getDescription());
        values.put("type", _item.getType());

        Gson gson = new Gson();

        values.put("preview_key", _item.getPreviewKey());
        values.put("icon_key", _item.getIconKey());
        values.put("icon_pressed_key", _item.getIconPressedKey());
        // These JSON columns are read back with LIST_OF_MAPS or STRING_MAP, which turns their
        // inner values into strings. Gson writes a null list or map as the text null.
        values.put("files", gson.toJson(_item.getFiles()));
        values.put("files_version", _item.getFilesVersion());
        // A null size is stored as "0". Otherwise its text form goes into the INTEGER column,
        // where SQLite's type affinity stores numeric text as an integer, and the readers fetch it
        // with getInt.
        values.put("total_size", _item.getTotalSize() == null ? "0" : _item.getTotalSize().toString());
        values.put("meta", gson.toJson(_item.getMeta()));

        values.put("local_file_versions", localFileVersions);
        values.put("files_localversion", filesLocalVersion);
        values.put("storables", gson.toJson(_item.getStorables()));
        values.put("is_bookmarkable", _item.isBookmarkable() ? 1 : 0);
        values.put("is_favorite", isFavorite ? 1 : 0);
        // The current time is used only when neither the item nor the stored row supplies a
        // timestamp. It is stored as whole seconds in decimal text: 12345678 ms becomes 12345
        // after the integer division and is stored as "12345". The caller's item receives that
        // value too.
        if (_item.getTimestamp() == null) {
            _item.setTimestamp(Long.valueOf(System.currentTimeMillis() / 1000).toString());
        }
        values.put("timestamp", _item.getTimestamp());

        values.put("properties", gson.toJson(_item.getProperties()));

        // An existing row is updated through its _id. When several rows share a content_key, only
        // the first row the query returned is changed.
        if (id < 0) {
            db.insert(TABLE_NAME_CONTENT, null, values);
        } else {
            db.update(TABLE_NAME_CONTENT, values, "_id = ?", new String[]{String.valueOf(id)});
        }
        db.close();
    }


    /**
     * Delete content(s) in the database.
     *
     * @param contentKey   The Key to delete, not null or empty
     */
    public void deleteContent(String contentKey) {
        // Removes every row whose content_key equals the key, not just the first one. A key with
        // no row deletes nothing and raises no error.
        SQLiteDatabase db = this.sqLiteOpenHelper.getReadableDatabase();

        db.execSQL("DELETE FROM "+TABLE_NAME_CONTENT + " WHERE content_key = ?", new String[] { contentKey });
        db.close();
    }

    public void deleteContent(String contentKey, String customerKey) {
        // The two conditions run as separate statements, so rows matching the content key and rows
        // matching the customer key are both removed. A null argument skips its statement, and
        // when both are null nothing is deleted.
        SQLiteDatabase db = this.sqLiteOpenHelper.getWritableDatabase();

        if(contentKey != null) {
            db.execSQL("DELETE FROM "+TABLE_NAME_CONTENT + " WHERE content_key = ?", new String[] { contentKey });
        }

        if(customerKey != null) {
            db.execSQL("DELETE FROM "+TABLE_NAME_CONTENT + " WHERE customer_key = ?", new String[] { customerKey });
        }
        db.close();
    }
    /**
     * Returns a content with a given key
     *
     * @param key The key to search for
     * @return The content object or null
     */
    public Content getContent(String key) {
        // Only the first matching row is mapped, and any other rows with the same content_key are
        // ignored. When no row matches, the cursor is empty and the method returns null.
        SQLiteDatabase db = this.sqLiteOpenHelper.getReadableDatabase();
        Content content = null;
        final Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_CONTENT + " WHERE content_key = ?", new String[]{ key });
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Gson gson = new Gson();

                // Scalar columns are always passed to their setters, and a NULL column arrives as
                // null from getString. The JSON columns call their setters only when the parse
                // gives a non-null value.
                content = new Content(cursor.getString(ContentTableIndexes.KEY_IDX.ordinal()));
                content.setCustomerKey(cursor.getString(ContentTableIndexes.CUSTOMERKEY_IDX.ordinal()));
                content.setVersion(cursor.getString(ContentTableIndexes.VERSION_IDX.ordinal()));
                content.setTitle(cursor.getString(ContentTableIndexes.TITLE_IDX.ordinal()));
                content.setDescription(cursor.getString(ContentTableIndexes.DESCR_IDX.ordinal()));
                content.setType(cursor.getString(ContentTableIndexes.TYPE_IDX.ordinal()));
                content.setPreviewKey(cursor.getString(ContentTableIndexes.PREVIEWKEY_IDX.ordinal()));
                content.setIconKey(cursor.getString(ContentTableIndexes.ICONKEY_IDX.ordinal()));
                content.setIconPressedKey(cursor.getString(ContentTableIndexes.ICONPRESSEDKEY_IDX.ordinal()));
                // Gson returns null both for a NULL column and for the stored text "null". The
                // setter is skipped then. The columns are read with the types they are written with
                // (LIST_OF_MAPS, STRING_MAP), so their values come back as strings.
                List<Map<String, String>> listTemp = gson.fromJson(cursor.getString(ContentTableIndexes.FILES_IDX.ordinal()), LIST_OF_MAPS);
                if(listTemp != null) {
                    content.setFiles(listTemp);
                }
                content.setFilesVersion(cursor.getString(ContentTableIndexes.FILESVERSION_IDX.ordinal()));
                // total_size is read with getInt, so a NULL column yields 0.
                content.setTotalSize(cursor.getInt(ContentTableIndexes.TOTALSIZE_IDX.ordinal()));
                Map<String, String> mapTemp = gson.fromJson(cursor.getString(ContentTableIndexes.META_IDX.ordinal()), STRING_MAP);
                if(mapTemp != null) {
                    content.setMeta(mapTemp);
                }
                listTemp = gson.fromJson(cursor.getString(ContentTableIndexes.STORABLES_IDX.ordinal()), LIST_OF_MAPS);
                if(listTemp != null) {
                    content.setStorables(listTemp);
                }
                // Flags are stored as integers, and any nonzero value reads as true.
                content.setIsBookmarkable(cursor.getInt(ContentTableIndexes.ISBOOKMARKABLE_IDX.ordinal()) != 0);
                content.setIsFavorite(cursor.getInt(ContentTableIndexes.ISFAVORITE.ordinal()) != 0);
                content.setTimestamp(cursor.getString(ContentTableIndexes.TIMESTAMP_IDX.ordinal()));
                mapTemp = gson.fromJson(cursor.getString(ContentTableIndexes.LOCALFILEVERSIONS_IDX.ordinal()), STRING_MAP);
                if(mapTemp != null) {
                    content.setLocalFileVersions(mapTemp);
                }
                content.setFilesLocalVersion(cursor.getString(ContentTableIndexes.FILESLOCALVERSION_IDX.ordinal()));
                mapTemp = gson.fromJson(cursor.getString(ContentTableIndexes.PROPERTIES_IDX.ordinal()), STRING_MAP);
                if(mapTemp != null) {
                    content.setProperties(mapTemp);
                }
            }
            cursor.close();
        }
        db.close();
        return content;
    }

    /**
     * Returns a content with a given key
     *
     * @param customerKey The key to search for
     * @return The content object or null
     */
    public Content getContentWithCustomerKey(String customerKey) {
        // Uses the same mapping as getContent but filters on customer_key, which has no unique
        // constraint. When several contents share one customer key, only the first row the query
        // yields is returned, and the query sets no order among them.
        SQLiteDatabase db = this.sqLiteOpenHelper.getReadableDatabase();
        Content content = null;
        final Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_CONTENT + " WHERE customer_key = ?", new String[]{ customerKey });
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Gson gson = new Gson();

                content = new Content(cursor.getString(ContentTableIndexes.KEY_IDX.ordinal()));
                content.setCustomerKey(cursor.getString(ContentTableIndexes.CUSTOMERKEY_IDX.ordinal()));
                content.setVersion(cursor.getString(ContentTableIndexes.VERSION_IDX.ordinal()));
                content.setTitle(cursor.getString(ContentTableIndexes.TITLE_IDX.ordinal()));
                content.setDescription(cursor.getString(ContentTableIndexes.DESCR_IDX.ordinal()));
                content.setType(cursor.getString(ContentTableIndexes.TYPE_IDX.ordinal()));
                content.setPreviewKey(cursor.getString(ContentTableIndexes.PREVIEWKEY_IDX.ordinal()));
                content.setIconKey(cursor.getString(ContentTableIndexes.ICONKEY_IDX.ordinal()));
                content.setIconPressedKey(cursor.getString(ContentTableIndexes.ICONPRESSEDKEY_IDX.ordinal()));
                List<Map<String, String>> listTemp = gson.fromJson(cursor.getString(ContentTableIndexes.FILES_IDX.ordinal()), LIST_OF_MAPS);
                if(listTemp != null) {
                    content.setFiles(listTemp);
                }
                content.setFilesVersion(cursor.getString(ContentTableIndexes.FILESVERSION_IDX.ordinal()));
                content.setTotalSize(cursor.getInt(ContentTableIndexes.TOTALSIZE_IDX.ordinal()));
                Map<String, String> mapTemp = gson.fromJson(cursor.getString(ContentTableIndexes.META_IDX.ordinal()), STRING_MAP);
                if(mapTemp != null) {
                    content.setMeta(mapTemp);
                }
                listTemp = gson.fromJson(cursor.getString(ContentTableIndexes.STORABLES_IDX.ordinal()), LIST_OF_MAPS);
                if(listTemp != null) {
                    content.setStorables(listTemp);
                }
                content.setIsBookmarkable(cursor.getInt(ContentTableIndexes.ISBOOKMARKABLE_IDX.ordinal()) != 0);
                content.setIsFavorite(cursor.getInt(ContentTableIndexes.ISFAVORITE.ordinal()) != 0);
                content.setTimestamp(cursor.getString(ContentTableIndexes.TIMESTAMP_IDX.ordinal()));
                mapTemp = gson.fromJson(cursor.getString(ContentTableIndexes.LOCALFILEVERSIONS_IDX.ordinal()), STRING_MAP);
                if(mapTemp != null) {
                    content.setLocalFileVersions(mapTemp);
                }
                content.setFilesLocalVersion(cursor.getString(ContentTableIndexes.FILESLOCALVERSION_IDX.ordinal()));
                mapTemp = gson.fromJson(cursor.getString(ContentTableIndexes.PROPERTIES_IDX.ordinal()), STRING_MAP);
                if(mapTemp != null) {
                    content.setProperties(mapTemp);
                }
            }
            cursor.close();
        }
        db.close();
        return content;
    }

    /**
     * Builds one bind marker per value for an IN list. len 3 gives "?,?,?", whose 5 characters
     * match the initial capacity len*2-1, and len 1 gives a single "?". A length below 1 throws a
     * RuntimeException. getContentList returns early for an empty key list, so it never passes 0.
     */
    String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Fetches, in a single query, every row whose content_key is one of the given keys. Keys with
     * no row are simply absent from the result, and a key listed twice still matches its row only
     * once. The result follows the query's row order, not the order of contentKeys. A null or
     * empty list returns an empty list without opening the database.
     */
    public List<Content> getContentList(final List<String> contentKeys) {
        final List<Content> contentList = new ArrayList<Content>();
        if (contentKeys == null || contentKeys.size() == 0){
            return  contentList;
        }

        final SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
        final String[] contentKeyArr = contentKeys.toArray(new String[contentKeys.size()]);
        final Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_CONTENT + " WHERE content_key IN (" +
                        makePlaceholders(contentKeyArr.length) +
                        ")",
                contentKeyArr
        );

        Content _item;
        Gson gson = new Gson();

        // On an empty cursor, moveToFirst leaves the position after the last row, so the loop body
        // never runs and the list stays empty.
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            // Each row becomes a new Content built from content_key, with its fields set in the
            // same order and with the same null handling as in getContent.
            _item = new Content(cursor.getString(ContentTableIndexes.KEY_IDX.ordinal()));
            _item.setCustomerKey(cursor.getString(ContentTableIndexes.CUSTOMERKEY_IDX.ordinal()));
            _item.setVersion(cursor.getString(ContentTableIndexes.VERSION_IDX.ordinal()));
            _item.setTitle(cursor.getString(ContentTableIndexes.TITLE_IDX.ordinal()));
            _item.setDescription(cursor.getString(ContentTableIndexes.DESCR_IDX.ordinal()));
            _item.setType(cursor.getString(ContentTableIndexes.TYPE_IDX.ordinal()));
            _item.setPreviewKey(cursor.getString(ContentTableIndexes.PREVIEWKEY_IDX.ordinal()));
            _item.setIconKey(cursor.getString(ContentTableIndexes.ICONKEY_IDX.ordinal()));
            _item.setIconPressedKey(cursor.getString(ContentTableIndexes.ICONPRESSEDKEY_IDX.ordinal()));
            List<Map<String, String>> listTemp = gson.fromJson(cursor.getString(ContentTableIndexes.FILES_IDX.ordinal()), LIST_OF_MAPS);
            if(listTemp != null) {
                _item.setFiles(listTemp);
            }
            _item.setFilesVersion(cursor.getString(ContentTableIndexes.FILESVERSION_IDX.ordinal()));
            _item.setTotalSize(cursor.getInt(ContentTableIndexes.TOTALSIZE_IDX.ordinal()));
            Map<String, String> mapTemp = gson.fromJson(cursor.getString(ContentTableIndexes.META_IDX.ordinal()), STRING_MAP);
            if(mapTemp != null) {
                _item.setMeta(mapTemp);
            }
            listTemp = gson.fromJson(cursor.getString(ContentTableIndexes.STORABLES_IDX.ordinal()), LIST_OF_MAPS);
            if(listTemp != null) {
                _item.setStorables(listTemp);
            }
            _item.setIsBookmarkable(cursor.getInt(ContentTableIndexes.ISBOOKMARKABLE_IDX.ordinal()) != 0);
            _item.setIsFavorite(cursor.getInt(ContentTableIndexes.ISFAVORITE.ordinal()) != 0);
            _item.setTimestamp(cursor.getString(ContentTableIndexes.TIMESTAMP_IDX.ordinal()));
            mapTemp = gson.fromJson(cursor.getString(ContentTableIndexes.LOCALFILEVERSIONS_IDX.ordinal()), STRING_MAP);
            if(mapTemp != null) {
                _item.setLocalFileVersions(mapTemp);
            }
            _item.setFilesLocalVersion(cursor.getString(ContentTableIndexes.FILESLOCALVERSION_IDX.ordinal()));
            mapTemp = gson.fromJson(cursor.getString(ContentTableIndexes.PROPERTIES_IDX.ordinal()), STRING_MAP);
            if(mapTemp != null) {
                _item.setProperties(mapTemp);
            }

            contentList.add(_item);

            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        return contentList;
    }

    /**
     * Returns a list containing all of the content keys from the database table CONTENT
     *
     * @return The content keys, empty if there are none
     */
    public List<String> getAllContentKeys() {
        // Selects every column but reads only content_key, adding one entry per row. A content_key
        // stored in several rows appears that many times, a NULL key appears as null, and an empty
        // table gives an empty list.
        List<String> keys = new ArrayList<String>();

        SQLiteDatabase db = this.sqLiteOpenHelper.getReadableDatabase();
        final Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_CONTENT, new String[]{});
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            keys.add(cursor.getString(ContentTableIndexes.KEY_IDX.ordinal()));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return keys;
    }

    /**
     * Returns a list containing all of the contents from the database table CONTENT
     *
     * @return The content list, empty if there are none
     */
    public List<Content> getAllContents() {
        // Maps every row of the table the same way getContent maps one row, adding them in query
        // order. An empty table yields an empty list.
        List<Content> contents = new ArrayList<Content>();
        Content content;

        SQLiteDatabase db = this.sqLiteOpenHelper.getReadableDatabase();

        final Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_CONTENT, new String[]{});
        Gson gson = new Gson();

        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            content = new Content(cursor.getString(ContentTableIndexes.KEY_IDX.ordinal()));
            content.setCustomerKey(cursor.getString(ContentTableIndexes.CUSTOMERKEY_IDX.ordinal()));
            content.setVersion(cursor.getString(ContentTableIndexes.VERSION_IDX.ordinal()));
            content.setTitle(cursor.getString(ContentTableIndexes.TITLE_IDX.ordinal()));
            content.setDescription(cursor.getString(ContentTableIndexes.DESCR_IDX.ordinal()));
            content.setType(cursor.getString(ContentTableIndexes.TYPE_IDX.ordinal()));
            content.setPreviewKey(cursor.getString(ContentTableIndexes.PREVIEWKEY_IDX.ordinal()));
            content.setIconKey(cursor.getString(ContentTableIndexes.ICONKEY_IDX.ordinal()));
            content.setIconPressedKey(cursor.getString(ContentTableIndexes.ICONPRESSEDKEY_IDX.ordinal()));
            List<Map<String, String>> listTemp = gson.fromJson(cursor.getString(ContentTableIndexes.FILES_IDX.ordinal()), LIST_OF_MAPS);
            if(listTemp != null) {
                content.setFiles(listTemp);
            }
            content.setFilesVersion(cursor.getString(ContentTableIndexes.FILESVERSION_IDX.ordinal()));
            content.setTotalSize(cursor.getInt(ContentTableIndexes.TOTALSIZE_IDX.ordinal()));
            Map<String, String> mapTemp = gson.fromJson(cursor.getString(ContentTableIndexes.META_IDX.ordinal()), STRING_MAP);
            if(mapTemp != null) {
                content.setMeta(mapTemp);
            }
            listTemp = gson.fromJson(cursor.getString(ContentTableIndexes.STORABLES_IDX.ordinal()), LIST_OF_MAPS);
            if(listTemp != null) {
                content.setStorables(listTemp);
            }
            content.setIsBookmarkable(cursor.getInt(ContentTableIndexes.ISBOOKMARKABLE_IDX.ordinal()) != 0);
            content.setIsFavorite(cursor.getInt(ContentTableIndexes.ISFAVORITE.ordinal()) != 0);
            content.setTimestamp(cursor.getString(ContentTableIndexes.TIMESTAMP_IDX.ordinal()));
            mapTemp = gson.fromJson(cursor.getString(ContentTableIndexes.LOCALFILEVERSIONS_IDX.ordinal()), STRING_MAP);
            if(mapTemp != null) {
                content.setLocalFileVersions(mapTemp);
            }
            content.setFilesLocalVersion(cursor.getString(ContentTableIndexes.FILESLOCALVERSION_IDX.ordinal()));

            mapTemp = gson.fromJson(cursor.getString(ContentTableIndexes.PROPERTIES_IDX.ordinal()), STRING_MAP);
            if(mapTemp != null) {
                content.setProperties(mapTemp);
            }
            contents.add(content);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return contents;
    }

    /**
     * Replaces only the local file versions of an existing row. The row is read by content_key,
     * every other column is copied back from the cursor unchanged, and local_file_versions
     * receives the new map as JSON. A null key, or a key with no row, returns false and writes
     * nothing. A return of true means the update statement was issued.
     */
    public boolean updateContentLocalFileVersions(String key, Map<String, String> localversions) {
        SQLiteDatabase db = this.sqLiteOpenHelper.getWritableDatabase();

        if(key == null) {
            return false;
        }

        String filesLocalVersion = null;
        int id = -1;

        final Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_CONTENT + " WHERE content_key = ?", new String[]{key});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getInt(ContentTableIndexes.ID_IDX.ordinal());
                cursor.getString(ContentTableIndexes.LOCALFILEVERSIONS_IDX.ordinal());
                filesLocalVersion = cursor.getString(ContentTableIndexes.FILESLOCALVERSION_IDX.ordinal());
            }
            // id stays -1 when moveToFirst found no row, and that is how a missing row is told
            // apart from a found one.
            if(id < 0) {
                cursor.close();
                db.close();
                return false;
            } else {
                Gson gson = new Gson();
                ContentValues values = new ContentValues();
                values.put("content_key", key);
                // The cursor is still on the first row here, so these reads copy the stored
                // values. A NULL column comes back as null and is written back as NULL.
                values.put("customer_key", cursor.getString(ContentTableIndexes.CUSTOMERKEY_IDX.ordinal()));
                values.put("version", cursor.getString(ContentTableIndexes.VERSION_IDX.ordinal()));
                values.put("title", cursor.getString(ContentTableIndexes.TITLE_IDX.ordinal()));
                values.put("descr", cursor.getString(ContentTableIndexes.DESCR_IDX.ordinal()));
                values.put("type", cursor.getString(ContentTableIndexes.TYPE_IDX.ordinal()));
                values.put("preview_key", cursor.getString(ContentTableIndexes.PREVIEWKEY_IDX.ordinal()));
                values.put("icon_key", cursor.getString(ContentTableIndexes.ICONKEY_IDX.ordinal()));
                values.put("icon_pressed_key", cursor.getString(ContentTableIndexes.ICONPRESSEDKEY_IDX.ordinal()));
                values.put("files", cursor.getString(ContentTableIndexes.FILES_IDX.ordinal()));
                values.put("files_version", cursor.getString(ContentTableIndexes.FILESVERSION_IDX.ordinal()));
                // total_size is copied as the text read from the integer column, and SQLite's
                // integer affinity stores it back as an integer.
                values.put("total_size", cursor.getString(ContentTableIndexes.TOTALSIZE_IDX.ordinal()));
                values.put("meta", cursor.getString(ContentTableIndexes.META_IDX.ordinal()));
                values.put("storables", cursor.getString(ContentTableIndexes.STORABLES_IDX.ordinal()));
                values.put("is_bookmarkable", cursor.getInt(ContentTableIndexes.ISBOOKMARKABLE_IDX.ordinal()) != 0);
                values.put("is_favorite", cursor.getInt(ContentTableIndexes.ISFAVORITE.ordinal()) != 0);
                values.put("timestamp", cursor.getString(ContentTableIndexes.TIMESTAMP_IDX.ordinal()));
                // A null map is written as the JSON text null, which the readers parse to null and
                // then skip.
                values.put("local_file_versions", gson.toJson(localversions));
                values.put("files_localversion", filesLocalVersion);
                values.put("properties", cursor.getString(ContentTableIndexes.PROPERTIES_IDX.ordinal()));

                db.update(TABLE_NAME_CONTENT, values, "_id = ?", new String[]{String.valueOf(id)});
                cursor.close();
                db.close();
                return true;
            }
        }

        db.close();

        return false;
    }

    /**
     * Rewrites the matching row with every column copied from the cursor except is_favorite, which
     * gets 1 or 0 from the flag. insertOrUpdateContent carries is_favorite over from the stored
     * row, so this method is how the flag gets set on an existing row. A null key, or a key with
     * no row, changes nothing, and the caller gets no sign of which case happened.
     */
    public void markContentAsFavorite(String key, boolean favorite) {
        SQLiteDatabase db = this.sqLiteOpenHelper.getWritableDatabase();

        if (key == null) {
            db.close();
            return;
        }

        String localFileVersions = null;
        String filesLocalVersion = null;
        int id = -1;

        final Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_CONTENT + " WHERE content_key = ?", new String[]{key});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getInt(ContentTableIndexes.ID_IDX.ordinal());
                localFileVersions = cursor.getString(ContentTableIndexes.LOCALFILEVERSIONS_IDX.ordinal());
                filesLocalVersion = cursor.getString(ContentTableIndexes.FILESLOCALVERSION_IDX.ordinal());
            }
            if (id < 0) {
                cursor.close();
                db.close();
                return;
            } else {
                ContentValues values = new ContentValues();
                values.put("content_key", key);
                values.put("customer_key", cursor.getString(ContentTableIndexes.CUSTOMERKEY_IDX.ordinal()));
                values.put("version", cursor.getString(ContentTableIndexes.VERSION_IDX.ordinal()));
                values.put("title", cursor.getString(ContentTableIndexes.TITLE_IDX.ordinal()));
                values.put("descr", cursor.getString(ContentTableIndexes.DESCR_IDX.ordinal()));
                values.put("type", cursor.getString(ContentTableIndexes.TYPE_IDX.ordinal()));
                Gson gson = new Gson();
                values.put("preview_key", cursor.getString(ContentTableIndexes.PREVIEWKEY_IDX.ordinal()));
                values.put("icon_key", cursor.getString(ContentTableIndexes.ICONKEY_IDX.ordinal()));
                values.put("icon_pressed_key", cursor.getString(ContentTableIndexes.ICONPRESSEDKEY_IDX.ordinal()));
                values.put("files", cursor.getString(ContentTableIndexes.FILES_IDX.ordinal()));
                values.put("files_version", cursor.getString(ContentTableIndexes.FILESVERSION_IDX.ordinal()));
                values.put("total_size", cursor.getString(ContentTableIndexes.TOTALSIZE_IDX.ordinal()));
                values.put("meta", cursor.getString(ContentTableIndexes.META_IDX.ordinal()));
                values.put("storables", cursor.getString(ContentTableIndexes.STORABLES_IDX.ordinal()));
                values.put("is_bookmarkable", cursor.getInt(ContentTableIndexes.ISBOOKMARKABLE_IDX.ordinal()) != 0);
                values.put("is_favorite", favorite ? 1 : 0);
                values.put("timestamp", cursor.getString(ContentTableIndexes.TIMESTAMP_IDX.ordinal()));
                values.put("local_file_versions", localFileVersions);
                values.put("files_localversion", filesLocalVersion);
                values.put("properties", cursor.getString(ContentTableIndexes.PROPERTIES_IDX.ordinal()));

                db.update(TABLE_NAME_CONTENT, values, "_id = ?", new String[]{String.valueOf(id)});
                cursor.close();
                db.close();
                return;
            }
        }

        db.close();

        return;
    }

    /**
     * Updates the contents' local files.version hash
     *
     * @param key     The key for the entry
     * @param version The new local file version
     * @return Whether the update was successful or not, false = no entry found
     */
    public boolean updateContentFilesLocalVersion(String key, String version) {
        // Performs the same copy-and-rewrite as updateContentLocalFileVersions, except that
        // files_localversion takes the given version and local_file_versions is carried over as
        // the stored text. A null version writes NULL into files_localversion.
        SQLiteDatabase db = this.sqLiteOpenHelper.getWritableDatabase();

        if(key == null) {
            return false;
        }

        String localFileVersions = null;
        int id = -1;

        final Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_CONTENT + " WHERE content_key = ?", new String[]{key});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getInt(ContentTableIndexes.ID_IDX.ordinal());
                localFileVersions = cursor.getString(ContentTableIndexes.LOCALFILEVERSIONS_IDX.ordinal());
            }
            if(id < 0) {
                cursor.close();
                db.close();
                return false;
            } else {
                ContentValues values = new ContentValues();
                values.put("content_key", key);
                values.put("customer_key", cursor.getString(ContentTableIndexes.CUSTOMERKEY_IDX.ordinal()));
                values.put("version", cursor.getString(ContentTableIndexes.VERSION_IDX.ordinal()));
                values.put("title", cursor.getString(ContentTableIndexes.TITLE_IDX.ordinal()));
                values.put("descr", cursor.getString(ContentTableIndexes.DESCR_IDX.ordinal()));
                values.put("type", cursor.getString(ContentTableIndexes.TYPE_IDX.ordinal()));
                Gson gson = new Gson();
                values.put("preview_key", cursor.getString(ContentTableIndexes.PREVIEWKEY_IDX.ordinal()));
                values.put("icon_key", cursor.getString(ContentTableIndexes.ICONKEY_IDX.ordinal()));
                values.put("icon_pressed_key", cursor.getString(ContentTableIndexes.ICONPRESSEDKEY_IDX.ordinal()));
                values.put("files", cursor.getString(ContentTableIndexes.FILES_IDX.ordinal()));
                values.put("files_version", cursor.getString(ContentTableIndexes.FILESVERSION_IDX.ordinal()));
                values.put("total_size", cursor.getString(ContentTableIndexes.TOTALSIZE_IDX.ordinal()));
                values.put("meta", cursor.getString(ContentTableIndexes.META_IDX.ordinal()));
                values.put("storables", cursor.getString(ContentTableIndexes.STORABLES_IDX.ordinal()));
                values.put("is_bookmarkable", cursor.getInt(ContentTableIndexes.ISBOOKMARKABLE_IDX.ordinal()) != 0);
                values.put("is_favorite", cursor.getInt(ContentTableIndexes.ISFAVORITE.ordinal()) != 0);
                values.put("timestamp", cursor.getString(ContentTableIndexes.TIMESTAMP_IDX.ordinal()));
                values.put("local_file_versions", localFileVersions);
                values.put("files_localversion", version);
                values.put("properties", cursor.getString(ContentTableIndexes.PROPERTIES_IDX.ordinal()));

                db.update(TABLE_NAME_CONTENT, values, "_id = ?", new String[]{String.valueOf(id)});
                cursor.close();
                db.close();
                return true;
            }
        }

        db.close();

        return false;
    }

    /**
     * Updates the changetimestamp for the given Content item to the current time
     *
     * @param key       the content key
     * @param timestamp not used, the current time in seconds is stored
     * @return <b>true</b> if the row was updated, <b>false</b> otherwise
     */
    public boolean updateContentTimestamp(String key, String timestamp) {
        // Unlike the other update methods, this one puts only five columns, and ContentValues
        // limits the UPDATE to those columns, so every other column of the row keeps its value.
        // content_key, version, title and descr are written back as they were read, and only the
        // timestamp actually changes.
        SQLiteDatabase db = this.sqLiteOpenHelper.getWritableDatabase();


        int id = -1;

        final Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_CONTENT + " WHERE content_key = ?", new String[]{key});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getInt(ContentTableIndexes.ID_IDX.ordinal());
            }
            if(id < 0) {
                cursor.close();
                db.close();
                return false;
            } else {
                ContentValues values = new ContentValues();
                values.put("content_key", key);
                values.put("version", cursor.getString(ContentTableIndexes.VERSION_IDX.ordinal()));
                values.put("title", cursor.getString(ContentTableIndexes.TITLE_IDX.ordinal()));
                values.put("descr", cursor.getString(ContentTableIndexes.DESCR_IDX.ordinal()));
                // Stores seconds since the epoch as decimal text, the same form
                // insertOrUpdateContent writes when no timestamp is known.
                values.put("timestamp", Long.valueOf(System.currentTimeMillis() / 1000).toString());
                db.update(TABLE_NAME_CONTENT, values, "_id = ?", new String[]{String.valueOf(id)});
                cursor.close();
                db.close();
                return true;
            }
        }

        db.close();

        return false;
    }

    /**
     * Returns a content's timestamp with the given key
     *
     * @param key The key to search for
     * @return The stored timestamp, or an empty string if no result was found
     */
    public String getTimestamp(String key) {
        // The empty string signals a missing row. A row whose timestamp column is NULL returns
        // null instead, so callers can see two different kinds of empty result.
        SQLiteDatabase db = this.sqLiteOpenHelper.getReadableDatabase();
        String timestamp = "";
        final Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_CONTENT + " WHERE content_key = ?", new String[]{key});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                timestamp = cursor.getString(ContentTableIndexes.TIMESTAMP_IDX.ordinal());
            }
            cursor.close();
        }
        db.close();

        return timestamp;
    }

}
