/*
 * Turns a JSON document whose data member holds one catalog object, or an array of them, into
 * Catalog instances. The public entry point walks the data member and hands each object to
 * parseCatalogJson, which reads the scalar fields and passes the files array and meta object to
 * two helpers. Absent or JSON-null fields are skipped, and a wrongly typed nested value makes the
 * org.json getters throw a JSONException that reaches the caller.
 */
package de.dranevan.ar.utils;

import de.dranevan.ar.Catalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogJsonParser {
    private static final String LOG_TAG = "PARSER_JSON_CATALOG";

    public static List<Catalog> parseCatalogListJson(String s) throws JSONException {
        List<Catalog> result = new ArrayList<Catalog>();
        // get throws JSONException when data is missing; a data value that is neither an object
        // nor an array yields an empty list.
        Object root = new JSONObject(s).get("data");
        if (root instanceof JSONObject) {
            result.add(parseCatalogJson((JSONObject)root));
        } else
        if (root instanceof JSONArray) {
            JSONArray arr = (JSONArray)root;
            for (int i = 0; i < arr.length(); i++) {
                result.add (parseCatalogJson(arr.getJSONObject(i)));
            }
        }
        return result;
    }

    private static Catalog parseCatalogJson(JSONObject obj) throws JSONException {
        Catalog result = new Catalog();
        // isNull is true both for a missing key and for an explicit JSON null, so such scalar
        // fields keep the Catalog's own defaults.
        if (!obj.isNull("key")) {
            result.setCatalogKey(obj.optString("key", null));
        }
        if (!obj.isNull("files_version")) {
            result.setFilesVersion(obj.optString("files_version", null));
        }
        // files, meta and cover are set to null explicitly when absent, unlike the scalar fields.
        if (!obj.isNull("files")) {
            result.setFiles(parseFileListJson(obj.getJSONArray("files")));
        } else {
            result.setFiles(null);
        }
        if (!obj.isNull("meta")) {
            result.setMeta(parseMetaJson(obj.getJSONObject("meta")));
        } else {
            result.setMeta(null);
        }
        if (!obj.isNull("title")) {
            result.setTitle(obj.optString("title", null));
        }
        if (!obj.isNull("description")) {
            result.setDescription(obj.optString("description", null));
        }
        if (!obj.isNull("cover")) {
            // Only the nested file_key of the cover object is kept; a cover without it gives null.
            result.setCoverKey(obj.getJSONObject("cover").optString("file_key",null));
        } else {
            result.setCoverKey(null);
        }
        if (!obj.isNull("version")) {
            result.setVersion(obj.optString("version", null));
        }
        return result;
    }

    /**
     * Each array element becomes a map holding only the keys it has, so callers get null from get
     * for a missing key.
     */
    private static List<Map<String,String> > parseFileListJson(JSONArray arr) throws JSONException {
        List<Map<String,String> > result = new ArrayList<Map<String,String>>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.getJSONObject(i);
            Map<String,String> map = new HashMap<String, String>();
            if (!obj.isNull("key")) {
                map.put("key",obj.optString("key", null));
            }
            if (!obj.isNull("name")) {
                map.put("name",obj.optString("name", null));
            }
            if (!obj.isNull("url")) {
                map.put("url",obj.optString("url", null));
            }
            if (!obj.isNull("size")) {
                // size is normalised to an integer string: 2048 becomes "2048", and a non-numeric
                // value becomes "0".
                map.put("size", String.valueOf(obj.optInt("size", 0)));
            }
            if (!obj.isNull("version")) {
                map.put("version", obj.optString("version", null));
            }
            result.add(map);
        }
        return result;
    }

    /**
     * Flattens every meta entry to its string form: numbers become their text, nested objects and
     * arrays become JSON text, and JSON null becomes "null".
     */
    private static Map<String,String> parseMetaJson(JSONObject obj) throws JSONException {
        Map<String,String> result = new HashMap<String, String>();
        Iterator<String> it = obj.keys();
        while (it.hasNext()) {
            String key = it.next();
            Object value = obj.get(key);
            result.put(key, value.toString());
        }
        return result;
    }
}
