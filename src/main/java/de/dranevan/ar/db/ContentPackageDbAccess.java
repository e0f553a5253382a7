/*
 * Stores ContentPackage objects in SQLite using two tables. CONTENT_PACKAGE holds one row per
 * package key, with lists and maps kept as Gson JSON text. CATALOG_CONTENT_PACKAGES links catalogs
 * to package keys and holds each link's position and favorite flag. Writers first look up an
 * existing row by key and then either update it by _id or insert a new one; readers rebuild
 * packages by reading columns by position. Catalog ordering is set by
 * insertOrUpdateContentPackageListInCatalog, which makeContentPackagesCatalogDirty can reset
 * first. Package timestamps go to -1 on each metadata write and get real seconds from the two
 * update methods.
 */
package de.dranevan.ar.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import de.dranevan.ar.ContentPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overrides onCreate and onUpgrade for schema handling; every data method gets its database handle
 * from the helper passed to the constructor.
 */
public class ContentPackageDbAccess implements IDbAccess
{
	/**
	 * Written as the text "-1" into the timestamp column each time insertOrUpdateContentPackage
	 * stores a package, until updateContentPackageLocalFileVersions or
	 * updateContentPackageTimestamp writes real seconds.
	 */
	public static final long INVALID_TIMESTAMP = -1;
	
	private static final String TABLE_NAME_CATALOG_CONTENT_PACKAGES = "CATALOG_CONTENT_PACKAGES";
	private static final String TABLE_NAME_CONTENT_PACKAGE = "CONTENT_PACKAGE";

	/**
	 * Holds one row per catalog/package link. The order is stored as TEXT, so ordered queries cast
	 * it to INTEGER; as text, "10" would sort before "2".
	 */
	private static final String TABLE_CREATE_CATALOG_CONTENT_PACKAGES = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_CATALOG_CONTENT_PACKAGES + " (_id INTEGER PRIMARY KEY, catalog_key TEXT, content_package_key TEXT, content_package_order TEXT, is_favorite INTEGER)";
	/**
	 * The declared column order must match ContentPackageTableIndexes, because reads use SELECT *
	 * and fetch each column by enum ordinal. The timestamp holds seconds as text;
	 * local_files_versions, files and meta hold JSON.
	 */
	private static final String TABLE_CREATE_CONTENT_PACKAGE 
				= "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_CONTENT_PACKAGE + " (_id INTEGER PRIMARY KEY," +
						" content_package_key TEXT," +
						" version TEXT," +
						" title TEXT," +
						" descr TEXT," +
						" cover_key TEXT," +
						" binary_key TEXT," +
						" tech_type TEXT," +
						" tech_param TEXT," +
						" timestamp TEXT," +
						" local_files_versions TEXT," +
						" files TEXT," +
						" files_version TEXT," +
						" meta TEXT" +
						")";
	
	private static final String TABLE_DROP_CATALOG_CONTENT_PACKAGES = "DROP TABLE IF EXISTS " + TABLE_NAME_CATALOG_CONTENT_PACKAGES;
	private static final String TABLE_DROP_CONTENT_PACKAGE = "DROP TABLE IF EXISTS " + TABLE_NAME_CONTENT_PACKAGE;

	/**
	 * Supplies every database handle opened by the methods below.
	 */
	private SQLiteOpenHelper sqLiteOpenHelper = null;
	
	/**
	 * Each ordinal equals the column's position in SELECT * on CONTENT_PACKAGE; for example,
	 * TIMESTAMP_IDX is 9, the tenth declared column. A new column needs a constant inserted at the
	 * same position.
	 */
	private enum ContentPackageTableIndexes 
	{
		ID_IDX, 
		KEY_IDX, 
		VERSION_IDX,
		TITLE_IDX, 
		DESCR_IDX,
		COVERKEY_IDX,
		BINARYKEY_IDX,
		TECHTYPE_IDX,
		TECHPARAMS_IDX,
		TIMESTAMP_IDX,
		LOCALFILEVERSIONS_IDX,
		FILES_IDX,
		FILESVERSION_IDX,
		META_IDX
	}

	/**
	 * Ordinals match the column order of CATALOG_CONTENT_PACKAGES, so IS_FAVORITE_IDX is 4.
	 */
	private enum CatalogContentPackagesTableIndexes
	{
		ID_IDX,
		CATALOGKEY_IDX,
		CONTENTPACKAGEKEY_IDX,
		CONTENTPACKAGEORDER_IDX,
		IS_FAVORITE_IDX
	}

	/**
	 * Column positions of SELECT * over the link table joined to CONTENT_PACKAGE. The five link
	 * columns come first and the fourteen package columns follow, so KEY_IDX is 6 and META_IDX is
	 * 18. Both tables have _id, which is why CAT_ID_IDX and ID_IDX are separate.
	 */
	private enum JointTableIndexes
	{
		CAT_ID_IDX,
		CATALOGKEY_IDX,
		CONTENTPACKAGEKEY_IDX,
		CONTENTPACKAGEORDER_IDX,
		IS_FAVORITE_IDX,
		ID_IDX,
		KEY_IDX,
		VERSION_IDX,
		TITLE_IDX,
		DESCR_IDX,
		COVERKEY_IDX,
		BINARYKEY_IDX,
		TECHTYPE_IDX,
		TECHPARAMS_IDX,
		TIMESTAMP_IDX,
		LOCALFILEVERSIONS_IDX,
		FILES_IDX,
		FILESVERSION_IDX,
		META_IDX
	}
	
	public ContentPackageDbAccess(SQLiteOpenHelper sqLiteOpenHelper)
	{
		this.sqLiteOpenHelper = sqLiteOpenHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Both statements use IF NOT EXISTS, so running them on an existing schema leaves tables
		// and rows untouched.
		db.execSQL(TABLE_CREATE_CONTENT_PACKAGE);
		db.execSQL(TABLE_CREATE_CATALOG_CONTENT_PACKAGES);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Drops both tables whatever the version numbers are, so every package, catalog order and
		// favorite flag is lost on any upgrade. onCreate then rebuilds an empty schema.
		db.execSQL(TABLE_DROP_CONTENT_PACKAGE);
		db.execSQL(TABLE_DROP_CATALOG_CONTENT_PACKAGES);
		onCreate(db);
	}
	/**
	 * Inserts the content package or updates the existing row with the same key,
	 * keeping the stored local file versions.
	 * @param contentPackage
	 */
	public void insertOrUpdateContentPackage(ContentPackage contentPackage)
	{
		// Stays -1 when no row has this key, which selects the insert branch below.
		int id = -1;
		String localFileVersions = null;
		
		SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
		
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME_CONTENT_PACKAGE + " WHERE content_package_key = ?", new String[]{contentPackage.getContentPackageKey()});		
		
		if (c != null)
		{
			if(c.moveToFirst())
			{
				id = c.getInt(ContentPackageTableIndexes.ID_IDX.ordinal());
				// Read from the existing row so that an update keeps the versions written by
				// updateContentPackageLocalFileVersions; for a new package it stays null.
				localFileVersions = c.getString(ContentPackageTableIndexes.LOCALFILEVERSIONS_IDX.ordinal());
			}
			
			c.close();
		}
		
		Gson gson = new Gson();

		ContentValues values = new ContentValues();
		values.put("content_package_key", contentPackage.getContentPackageKey());
		values.put("version", contentPackage.getVersion());
		values.put("title", contentPackage.getTitle());
		values.put("descr", contentPackage.getDescr());
		values.put("cover_key", contentPackage.getCoverKey());
		values.put("binary_key", contentPackage.getBinaryKey());
		values.put("tech_type", contentPackage.getTechType());
		// When the param map is null the column is left out: an insert stores NULL and an update
		// keeps the previous value. Only the "desc_file" entry is stored.
		if(contentPackage.getTechTypeParam() != null)
		{
			values.put("tech_param", contentPackage.getTechTypeParam().get("desc_file"));
		}
		// Each write of package metadata resets the timestamp to "-1". getAllContentPackages and
		// getTimestamp report that value until one of the update methods runs.
		values.put("timestamp", String.valueOf(INVALID_TIMESTAMP));
		values.put("local_files_versions", localFileVersions);
		// Gson writes the text "null" for a null value, and the readers decode it back to null and
		// skip the setter.
		values.put("files", gson.toJson(contentPackage.getFiles()));
		values.put("files_version", contentPackage.getFilesVersion());
		values.put("meta", gson.toJson(contentPackage.getMeta()));

		if (id < 0)
		{			
			db.insert(TABLE_NAME_CONTENT_PACKAGE, null, values);			
		}
		else
		{
			db.update(TABLE_NAME_CONTENT_PACKAGE, values, "_id = ?", new String[]{String.valueOf(id)});			
		}
		
		db.close();
	}

	/**
	 * Removes the package row and its link rows in every catalog.
	 */
	public void deleteContentPackage(String contentPackageKey)
	{		
		SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
		
		db.execSQL("DELETE FROM CONTENT_PACKAGE WHERE content_package_key = ?", new String[]{contentPackageKey});
		db.execSQL("DELETE FROM CATALOG_CONTENT_PACKAGES WHERE content_package_key = ?", new String[]{contentPackageKey});
		
		db.close();
	}

	/**
	 * Removes only the link rows; the CONTENT_PACKAGE rows stay, even when no other catalog refers
	 * to them.
	 */
	public void deleteCatalog(String catalogKey)
	{
		SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();

		db.execSQL("DELETE FROM CATALOG_CONTENT_PACKAGES WHERE catalog_key = ?", new String[]{catalogKey});

		db.close();
	}
	
	/**
	 * Returns null when no row has the key. Fields are read by position through
	 * ContentPackageTableIndexes, and JSON columns that decode to null leave the package's own
	 * defaults in place.
	 */
	public ContentPackage getContentPackage(String contentPackageKey)
	{
		ContentPackage contentPackage = null;
		
		SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
		
		Cursor c = db.rawQuery("SELECT * FROM CONTENT_PACKAGE WHERE content_package_key = ?", new String[]{contentPackageKey});
		Gson gson = new Gson();
		
		if (c != null)
		{
			if(c.moveToFirst())
			{
				contentPackage = new ContentPackage(c.getString(ContentPackageTableIndexes.KEY_IDX.ordinal()));
				
				contentPackage.setVersion(c.getString(ContentPackageTableIndexes.VERSION_IDX.ordinal()));
				contentPackage.setTitle(c.getString(ContentPackageTableIndexes.TITLE_IDX.ordinal()));
				contentPackage.setDescr(c.getString(ContentPackageTableIndexes.DESCR_IDX.ordinal()));
				contentPackage.setCoverKey(c.getString(ContentPackageTableIndexes.COVERKEY_IDX.ordinal()));
				contentPackage.setBinaryKey(c.getString(ContentPackageTableIndexes.BINARYKEY_IDX.ordinal()));
				contentPackage.setFavorite(c.getInt(CatalogContentPackagesTableIndexes.IS_FAVORITE_IDX.ordinal()) == 0 ? false : true);
				contentPackage.setTechType(c.getString(ContentPackageTableIndexes.TECHTYPE_IDX.ordinal()));
				// Restores the single "desc_file" entry that insertOrUpdateContentPackage stored,
				// putting whatever the column holds under that key, including null.
				contentPackage.getTechTypeParam().put("desc_file", c.getString(ContentPackageTableIndexes.TECHPARAMS_IDX.ordinal()));
				
				// With the raw HashMap and List types, Gson picks its default types: JSON strings
				// come back as String, while JSON numbers would come back as Double.
				HashMap<String, String> local_files_versions = gson.fromJson(c.getString(ContentPackageTableIndexes.LOCALFILEVERSIONS_IDX.ordinal()), HashMap.class);
				
				if(local_files_versions != null)
				{
					contentPackage.setLocalFileVersions(local_files_versions);
				}
				
				List<Map<String, String>> files = gson.fromJson(c.getString(ContentPackageTableIndexes.FILES_IDX.ordinal()), List.class);
				
				if(files != null)
				{
					contentPackage.setFiles(files);
				}
				
				contentPackage.setFilesVersion(c.getString(ContentPackageTableIndexes.FILESVERSION_IDX.ordinal()));
				
				HashMap<String, String> meta = gson.fromJson(c.getString(ContentPackageTableIndexes.META_IDX.ordinal()), HashMap.class);
				
				if(meta != null)
				{
					contentPackage.setMeta(meta);
				}
			}
			
			c.close();
		}
		
		db.close();
		
		return contentPackage;
	}
	
	/**
	 * Builds a package from one row of the link/package join, so the cursor's columns must follow
	 * JointTableIndexes. Unlike getContentPackage, it takes the favorite flag from the link row.
	 * It neither moves nor closes the cursor.
	 */
	public ContentPackage createContentPackageFromCursor(Cursor cursor)
	{
		Gson gson = new Gson();

		ContentPackage contentPackage = new ContentPackage(cursor.getString(JointTableIndexes.KEY_IDX.ordinal()));

		contentPackage.setVersion(cursor.getString(JointTableIndexes.VERSION_IDX.ordinal()));
		contentPackage.setTitle(cursor.getString(JointTableIndexes.TITLE_IDX.ordinal()));
		contentPackage.setDescr(cursor.getString(JointTableIndexes.DESCR_IDX.ordinal()));
		contentPackage.setCoverKey(cursor.getString(JointTableIndexes.COVERKEY_IDX.ordinal()));
		contentPackage.setBinaryKey(cursor.getString(JointTableIndexes.BINARYKEY_IDX.ordinal()));
		contentPackage.setFavorite(cursor.getInt(JointTableIndexes.IS_FAVORITE_IDX.ordinal()) == 0 ? false : true);
		contentPackage.setTechType(cursor.getString(JointTableIndexes.TECHTYPE_IDX.ordinal()));
		contentPackage.getTechTypeParam().put("desc_file", cursor.getString(JointTableIndexes.TECHPARAMS_IDX.ordinal()));

		HashMap<String, String> local_files_versions = gson.fromJson(cursor.getString(JointTableIndexes.LOCALFILEVERSIONS_IDX.ordinal()), HashMap.class);

		if(local_files_versions != null)
		{
			contentPackage.setLocalFileVersions(local_files_versions);
		}

		List<Map<String, String>> files = gson.fromJson(cursor.getString(JointTableIndexes.FILES_IDX.ordinal()), List.class);

		if(files != null)
		{
			contentPackage.setFiles(files);
		}

		contentPackage.setFilesVersion(cursor.getString(JointTableIndexes.FILESVERSION_IDX.ordinal()));

		HashMap<String, String> meta = gson.fromJson(cursor.getString(JointTableIndexes.META_IDX.ordinal()), HashMap.class);

		if(meta != null)
		{
			contentPackage.setMeta(meta);
		}

		return contentPackage;
	}
	
	/**
	 * Returns one catalog's packages in ascending numeric order, or an empty list. The inner join
	 * drops links whose package row is missing, and rows set to -1 by
	 * makeContentPackagesCatalogDirty come first.
	 */
	public List<ContentPackage> getContentPackagesByCatalog(String catalogKey)
	{
		List<ContentPackage> contentPackages = new ArrayList<ContentPackage>();
		
		SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();

		//get the correct order
		String q = "SELECT * FROM CATALOG_CONTENT_PACKAGES INNER JOIN CONTENT_PACKAGE ON CONTENT_PACKAGE.content_package_key = CATALOG_CONTENT_PACKAGES.content_package_key WHERE catalog_key = ?";
		// With the cast, orders "2" and "10" come back as 2 then 10 rather than in text order.
		q += " ORDER BY CAST(content_package_order AS INTEGER)";
		
		Cursor c = db.rawQuery(q, new String[]{catalogKey});
		// isAfterLast is true for an empty cursor, so with no matching rows the loop body never
		// runs.
		c.moveToFirst();
		
		while(!c.isAfterLast()) 
		{
			ContentPackage contentPackage = createContentPackageFromCursor(c);
			contentPackage.setFavorite(c.getInt(JointTableIndexes.IS_FAVORITE_IDX.ordinal()) == 0 ? false : true);

			contentPackages.add(contentPackage);
			c.moveToNext();
		}
		c.close();
		
		return contentPackages;
	}
	
	/**
	 * Reads only link rows with is_favorite = 1, in numeric order. It loads each package by key
	 * through getContentPackage, a separate query per row, and then sets the flag from the link
	 * row.
	 */
	public List<ContentPackage> getFavoriteContentPackagesByCatalog(String catalogKey)
	{
		List<ContentPackage> contentPackages = new ArrayList<ContentPackage>();
		
		SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
		
		Cursor c = db.rawQuery("SELECT * FROM CATALOG_CONTENT_PACKAGES WHERE catalog_key = ? "
				+ " AND is_favorite = 1 ORDER BY CAST(content_package_order AS INTEGER)", new String[]{catalogKey});
		
		c.moveToFirst();
		
		while(!c.isAfterLast()) 
		{
			ContentPackage cp = getContentPackage(c.getString(CatalogContentPackagesTableIndexes.CONTENTPACKAGEKEY_IDX.ordinal()));
			cp.setFavorite(c.getInt(CatalogContentPackagesTableIndexes.IS_FAVORITE_IDX.ordinal()) == 0 ? false : true);
			
			contentPackages.add(cp);
			c.moveToNext();
		}
		c.close();
		
		return contentPackages;
	}
	
	/**
	 * Returns null when the pair isn't linked. If several link rows match, the loop keeps the
	 * package built from the last one.
	 */
	public ContentPackage getContentPackageByCatalog(String contentPackageKey, String catalogKey)
	{		
		ContentPackage cp = null;
		
		SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
		
		Cursor c = db.rawQuery("SELECT * FROM CATALOG_CONTENT_PACKAGES WHERE catalog_key = ? "
				+ " AND content_package_key = ? ORDER BY CAST(content_package_order AS INTEGER)", new String[]{catalogKey, contentPackageKey});
						
		c.moveToFirst();
		
		while(!c.isAfterLast()) 
		{
			cp = getContentPackage(c.getString(CatalogContentPackagesTableIndexes.CONTENTPACKAGEKEY_IDX.ordinal()));
			cp.setFavorite(c.getInt(CatalogContentPackagesTableIndexes.IS_FAVORITE_IDX.ordinal()) == 0 ? false : true);
			
			c.moveToNext();
		}
		c.close();
		
		return cp;
	}
	
	/**
	 * Each returned ContentValues holds only the content_package_key and timestamp of one
	 * CONTENT_PACKAGE row. The timestamp is "-1" for packages not yet stamped, and with no ORDER
	 * BY the rows come in whatever order SQLite returns.
	 */
	public List<ContentValues> getAllContentPackages()
	{
		List<ContentValues> timestamps = new ArrayList<ContentValues>();
		
		SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
		
		Cursor c = db.rawQuery("SELECT * FROM CONTENT_PACKAGE", new String[]{});		
		c.moveToFirst();
		
		while(!c.isAfterLast()) 
		{
			ContentValues values = new ContentValues();
			values.put("content_package_key", c.getString(ContentPackageTableIndexes.KEY_IDX.ordinal()));
			values.put("timestamp", c.getString(ContentPackageTableIndexes.TIMESTAMP_IDX.ordinal()));
			
			timestamps.add(values);			
			c.moveToNext();
		}
		c.close();
		
		return timestamps;
	}

	/**
	 * Returns false when no row has the key. Otherwise it rewrites the row: every column is copied
	 * from the current row except local_files_versions, which becomes the given map as JSON, and
	 * timestamp, which becomes the current time in seconds.
	 */
	public boolean updateContentPackageLocalFileVersions(String contentPackageKey, Map<String, String> localFileVersions)
	{
		int id = -1;		
		SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
		
		Cursor c = db.rawQuery("SELECT * FROM CONTENT_PACKAGE WHERE content_package_key = ?", new String[]{contentPackageKey});
		
		if (c != null)
		{						
			if(c.moveToFirst())
			{
				id = c.getInt(ContentPackageTableIndexes.ID_IDX.ordinal());
			}
						
			if(id < 0)
			{
				c.close();		
				db.close();
				return false;
			}
			
			Gson gson = new Gson();

			ContentValues values = new ContentValues();
			values.put("content_package_key", contentPackageKey);
			values.put("version", c.getString(ContentPackageTableIndexes.VERSION_IDX.ordinal()));
			values.put("title",  c.getString(ContentPackageTableIndexes.TITLE_IDX.ordinal()));
			values.put("descr",  c.getString(ContentPackageTableIndexes.DESCR_IDX.ordinal()));
			values.put("cover_key",  c.getString(ContentPackageTableIndexes.COVERKEY_IDX.ordinal()));
			values.put("binary_key",  c.getString(ContentPackageTableIndexes.BINARYKEY_IDX.ordinal()));
			values.put("tech_type",  c.getString(ContentPackageTableIndexes.TECHTYPE_IDX.ordinal()));
			values.put("tech_param",  c.getString(ContentPackageTableIndexes.TECHPARAMS_IDX.ordinal()));
			// Integer division drops the milliseconds; for example, 1234567 ms gives "1234".
			values.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
			values.put("local_files_versions", gson.toJson(localFileVersions));
			values.put("files",  c.getString(ContentPackageTableIndexes.FILES_IDX.ordinal()));
			values.put("files_version",  c.getString(ContentPackageTableIndexes.FILESVERSION_IDX.ordinal()));
			values.put("meta",  c.getString(ContentPackageTableIndexes.META_IDX.ordinal()));

			db.update("CONTENT_PACKAGE", values, "_id = ?", new String[]{String.valueOf(id)});			
			c.close();
			db.close();		
			return true;
		}
		
		db.close();
		return false;
	}
	
	/**
	 * Returns false when no row has the key. An update changes only the columns put into
	 * ContentValues, so binary_key, files, meta and the others keep their values. The listed
	 * columns are rewritten with their current values plus a new seconds timestamp.
	 */
	public boolean updateContentPackageTimestamp(String contentPackageKey)
	{
		int id = -1;		
		SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
		
		Cursor c = db.rawQuery("SELECT * FROM CONTENT_PACKAGE WHERE content_package_key = ?", new String[]{contentPackageKey});
		
		if (c != null)
		{						
			if(c.moveToFirst())
			{
				id = c.getInt(ContentPackageTableIndexes.ID_IDX.ordinal());
			}
						
			if(id < 0)
			{
				c.close();		
				db.close();
				return false;
			}
			
			ContentValues values = new ContentValues();
			values.put("content_package_key", contentPackageKey);
			values.put("version", c.getString(ContentPackageTableIndexes.VERSION_IDX.ordinal()));
			values.put("title", c.getString(ContentPackageTableIndexes.TITLE_IDX.ordinal()));
			values.put("descr", c.getString(ContentPackageTableIndexes.DESCR_IDX.ordinal()));
			values.put("cover_key", c.getString(ContentPackageTableIndexes.COVERKEY_IDX.ordinal()));
			values.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));

			db.update("CONTENT_PACKAGE", values, "_id = ?", new String[]{String.valueOf(id)});
			
			c.close();
			db.close();
			return true;
			
		}
		
		db.close();
		return false;	
	}

	/**
	 * Returns "" when no row has the key, "-1" for a package that hasn't been stamped, and
	 * otherwise the seconds as text.
	 */
	public String getTimestamp(String contentPackageKey)
	{
		String timestamp = "";
		SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
		
		Cursor c = db.rawQuery("SELECT * FROM CONTENT_PACKAGE WHERE content_package_key = ?", new String[]{contentPackageKey});
		
		if (c != null)
		{
			if(c.moveToFirst())
			{
				timestamp = c.getString(ContentPackageTableIndexes.TIMESTAMP_IDX.ordinal());
			}
			
			c.close();
		}
		
		db.close();
		return timestamp;
	}
	
	/**
	 * Sets every link row of the catalog to order "-1", so ordered queries list them first until
	 * insertOrUpdateContentPackageListInCatalog assigns positions again. Rows left out of that
	 * list keep -1.
	 */
	public void makeContentPackagesCatalogDirty(String catalogKey)
	{
		SQLiteDatabase db = sqLiteOpenHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("content_package_order", String.valueOf(-1));
		
		db.update("CATALOG_CONTENT_PACKAGES", values, "catalog_key = ?", new String[]{catalogKey});
	}

	/**
	 * Inserts or updates a single link row. The order is always overwritten with the given value,
	 * an existing favorite flag is carried over, and new rows start as not favorite.
	 */
	public void insertOrUpdateContentPackageInCatalog(String catalogKey, String contentPackageKey, int order)
	{
		int isFavorite = 0;
		int id = -1;
		
		SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
		
		Cursor c = db.rawQuery("SELECT * FROM CATALOG_CONTENT_PACKAGES WHERE catalog_key = ? AND content_package_key = ?", 
				new String[]{catalogKey, contentPackageKey});
		
		if (c != null)
		{
			if(c.moveToFirst())
			{
				id = c.getInt(CatalogContentPackagesTableIndexes.ID_IDX.ordinal());
				isFavorite = c.getInt(CatalogContentPackagesTableIndexes.IS_FAVORITE_IDX.ordinal());
			}
			
			c.close();
		}
		
		ContentValues values = new ContentValues();
		values.put("catalog_key", catalogKey);
		values.put("content_package_key", contentPackageKey);
		values.put("content_package_order", String.valueOf(order));
		values.put("is_favorite", isFavorite);

		if (id < 0)
		{
			db.insert(TABLE_NAME_CATALOG_CONTENT_PACKAGES, null, values);			
		}
		else
		{
			db.update(TABLE_NAME_CATALOG_CONTENT_PACKAGES, values, "_id = ?", new String[]{String.valueOf(id)});			
		}
		
		db.close();
	}
	
	/**
	 * Makes each listed package's order equal its list index. Keys not yet linked are inserted as
	 * non-favorite, and linked keys keep their favorite flag and are written only when the order
	 * differs. Link rows whose keys are absent from the list are neither changed nor deleted.
	 */
	public void insertOrUpdateContentPackageListInCatalog(List<ContentPackage> contentPackages, String catalogKey)
	{		
		SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
		
		// Maps each package key to a copy of its link row, with the row's _id stored under the
		// extra key "contentPackageId". A later row with the same key replaces an earlier one.
		HashMap<String,ContentValues> dbCurrentCpIds = new HashMap<String, ContentValues>();
		
		Cursor c = db.rawQuery("SELECT * FROM CATALOG_CONTENT_PACKAGES WHERE catalog_key = ?", 
				new String[]{catalogKey});
		
		if (c != null)
		{
			c.moveToFirst();
			
			while(!c.isAfterLast()) 
			{				
				ContentValues values = new ContentValues();
				values.put("catalog_key", catalogKey);
				String _cpKey = c.getString(CatalogContentPackagesTableIndexes.CONTENTPACKAGEKEY_IDX.ordinal());
				values.put("content_package_key", _cpKey);
				values.put("content_package_order", c.getString(CatalogContentPackagesTableIndexes.CONTENTPACKAGEORDER_IDX.ordinal()));
				values.put("is_favorite", c.getInt(CatalogContentPackagesTableIndexes.IS_FAVORITE_IDX.ordinal()));
				values.put("contentPackageId", c.getInt(CatalogContentPackagesTableIndexes.ID_IDX.ordinal()));
				
				dbCurrentCpIds.put(_cpKey, values);
				c.moveToNext();
			}
			
			c.close();
		}
								
		for(int idx = 0; idx < contentPackages.size(); ++idx)
		{
			String _cpKey = contentPackages.get(idx).getContentPackageKey();
			ContentValues dbCpValues = dbCurrentCpIds.get(_cpKey);
			
			if(dbCpValues == null)
			{				
				ContentValues cpValues = new ContentValues();
				cpValues.put("catalog_key", catalogKey);
				cpValues.put("content_package_key", _cpKey);
				cpValues.put("content_package_order", String.valueOf(idx));
				cpValues.put("is_favorite", 0);
				
				db.insert(TABLE_NAME_CATALOG_CONTENT_PACKAGES, null, cpValues);		
			}
			else // else we just have to update the order (don't handle of "is_favorite"
			{
				String newOrder = String.valueOf(idx);
				// The orders are compared as strings. A stored "-1" left by
				// makeContentPackagesCatalogDirty differs from "0" and forces an update, while a
				// stored "3" at index 3 skips the write.
				String oldOrder = dbCpValues.get("content_package_order").toString();
				
				//if the order wasn't changed then do nothing with the entry
				if(!oldOrder.equals(newOrder))
				{
					dbCpValues.put("content_package_order", newOrder);
					int contentPackageId = Integer.parseInt(dbCpValues.getAsString("contentPackageId"));
					//removes to avoid that actual id will be inserted as field
					dbCpValues.remove("contentPackageId");
					
					db.update(TABLE_NAME_CATALOG_CONTENT_PACKAGES, dbCpValues, "_id = ?", new String[]{String.valueOf(contentPackageId)});			
				}
			}		
		}
		
		db.close();
	}
	
	/**
	 * Sets the favorite flag on an existing link only. It returns without writing when the key is
	 * null or the pair isn't linked, so it never creates a link.
	 */
	public void markContentPackageAsFavorite(String contentPackageKey, String catalogKey, boolean isFavorite)
	{
		int order = -1;
		int id = -1;

		SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase();
		
		if(contentPackageKey == null)
		{
			db.close();
			return;
		}
		
		Cursor c = db.rawQuery("SELECT * FROM CATALOG_CONTENT_PACKAGES WHERE catalog_key = ? AND content_package_key = ?", 
				new String[]{catalogKey, contentPackageKey});
		
		if (c != null)
		{
			if(c.moveToFirst())
			{
				id = c.getInt(CatalogContentPackagesTableIndexes.ID_IDX.ordinal());
				// The order is read as an integer and written back as text, so values such as "-1"
				// or "5" stay as they were.
				order = c.getInt(CatalogContentPackagesTableIndexes.CONTENTPACKAGEORDER_IDX.ordinal());
			}
			
			if (id < 0)
			{
				c.close();		
				db.close();			
				return;
			}
			
			ContentValues values = new ContentValues();
			values.put("catalog_key", catalogKey);
			values.put("content_package_key", contentPackageKey);
			values.put("content_package_order", String.valueOf(order));
			// Android binds a Boolean as 1 or 0, which matches the is_favorite = 1 filter and the
			// comparisons with 0 in the readers.
			values.put("is_favorite", isFavorite);
			
			db.update(TABLE_NAME_CATALOG_CONTENT_PACKAGES, values, "_id = ?", new String[]{String.valueOf(id)});
			
			c.close();
			db.close();
			return;
		}
		
		db.close();
		return;
	}

}
