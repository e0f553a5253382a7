/*
 * Builds ContentPackage objects from a JSON document whose data member is one package object or an
 * array of them, tagging each with the given app id. parseContentPackageJson reads the scalar
 * fields, the binary and cover file keys and the techtype block, and passes the files array and
 * meta object to the helper parsers. Missing or null fields are skipped, while a wrongly typed
 * nested value raises a JSONException out of the public method.
 */
package de.dranevan.ar.utils;

import de.dranevan.ar.ContentPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentPackageJsonParser {
    private static final String LOG_TAG = "PARSER_JSON_CONTENTPKGS";

    /**
     * appId is passed down unchanged and used only to build each package's identifier.
     */
    public static List<ContentPackage> parseContentPackageListJson(String s, String appId) throws JSONException {
        List<ContentPackage> result = new ArrayList<ContentPackage>();
        // A missing data member throws, and a scalar data value produces an empty list.
        Object root = new JSONObject(s).get("data");
        if (root instanceof JSONObject) {
            result.add(parseContentPackageJson((JSONObject)root, appId));
        } else
        if (root instanceof JSONArray) {
            JSONArray arr = (JSONArray)root;
            for (int i = 0; i < arr.length(); i++) {
                result.add (parseContentPackageJson(arr.getJSONObject(i), appId));
            }
        }
        return result;
    }

    private static ContentPackage parseContentPackageJson(JSONObject obj, String appId) throws JSONException {
        // The identifier is appId directly followed by the key, so app "shop" and key "12" give
        // "shop12".
        ContentPackage result = new ContentPackage(appId + obj.optString("key", null));
        if (!obj.isNull("files_version")) {
            result.setFilesVersion(obj.optString("files_version", null));
        }
        // files, meta, binary and cover are set to null when absent, while title, description,
        // version and files_version are set only when present.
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
            result.setDescr(obj.optString("description", null));
        }
        // binary and cover are objects from which only file_key is read.
        if (!obj.isNull("binary")) {
            result.setBinaryKey(obj.getJSONObject("binary").optString("file_key",null));
        } else {
            result.setBinaryKey(null);
        }
        if (!obj.isNull("cover")) {
            result.setCoverKey(obj.getJSONObject("cover").optString("file_key",null));
        } else {
            result.setCoverKey(null);
        }
        if (!obj.isNull("version")) {
            result.setVersion(obj.optString("version", null));
        }
        // techtype may carry a name and a params object, and only desc_file is copied from params.
        if (!obj.isNull("techtype")) {
            JSONObject subobj = obj.getJSONObject("techtype");
            if (!subobj.isNull("name")) {
                result.setTechType(subobj.optString("name", null));
            }
            if (!subobj.isNull("params")) {
                Map<String, String> subfields = new HashMap<String, String>();
                // subobj now refers to params, so the lookup below reads desc_file from there.
                subobj = subobj.getJSONObject("params");
                if (!subobj.isNull("desc_file")) {
                    subfields.put("desc_file", subobj.optString("desc_file", null));
                }
                // This is set whenever params exists, so the map is empty when desc_file is
                // missing or null.
                result.setTechTypeParam(subfields);
            }
        }
        return result;
    }

    /**
     * Each file element yields a map of only the keys it has, with size turned into an integer
     * string such as "2048", or "0" for non-numeric input.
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
     * Every meta value is stored through toString, so nested objects and arrays arrive as JSON
     * text and a JSON null arrives as "null".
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
