package de.dranevan.content.utils;

import de.dranevan.content.Content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Specialized JSON parser used to process the data from the Content Repository.
 */
public class ContentJsonParser {

	private static final String LOG_TAG = "PARSER_JSON_CONTENT";

	/**
	 * Generate random content keys with predefined length due to missing
	 * value.
	 *
	 * @return random key
	 */
	protected static String generateRandomContentKey() {
		final char[] chars = "abcdefghijklmnopqrstuvwxyz".toCharArray();
		final StringBuilder sb = new StringBuilder();
		final Random random = new Random();

		for (int i = 0; i < 20; i++) {
			final char c = chars[random.nextInt(chars.length)];
			sb.append(c);
		}

		return "gen.".concat(sb.toString());
	}

	/**
	 * Parses content from JSON String
	 * 
	 * @param jsonString
	 *          JSON string
	 * @return List of content
	 * @throws JSONException
	 */
	public static List<Content> parseContentListJson(final String jsonString)
			throws JSONException {
		final List<Content> result = new ArrayList<Content>();

		final JSONObject jsonObj = new JSONObject(jsonString);

		final Object dataObj = jsonObj.get("data");
		if (dataObj instanceof JSONObject) {
			result.add((parseContentJson((JSONObject) dataObj)));

		} else if (dataObj instanceof JSONArray) {
			final JSONArray dataJsonObjs = (JSONArray) dataObj;
			for (int i = 0; i < dataJsonObjs.length(); i++) {
				result.add(parseContentJson(dataJsonObjs.getJSONObject(i)));
			}
		}

		return result;
	}

	/**
	 * Parses the JSON data found in the data block of the representational state
	 * transfer interface.
	 * 
	 * @param contentJsonObj
	 * @return Parsed content.
	 */
	private static Content parseContentJson(final JSONObject contentJsonObj)
			throws JSONException {
		final Content content = new Content();

		// key : STRING
		if (!contentJsonObj.isNull("key")) {
			content.setContentKey(contentJsonObj.optString("key", null));
		} else {
			content.setContentKey(ContentJsonParser.generateRandomContentKey());
		}

		// customer_key : STRING
		if (!contentJsonObj.isNull("customer_key")) {
			content.setCustomerKey(contentJsonObj.optString("customer_key", null));
		}

		// title : STRING
		if (!contentJsonObj.isNull("title")) {
			content.setTitle(contentJsonObj.optString("title", null));
		}

		// description : STRING
		if (!contentJsonObj.isNull("description")) {
			content.setDescription(contentJsonObj.optString("description", null));
		}

		// type : STRING
		if (!contentJsonObj.isNull("type")) {
			content.setType(contentJsonObj.optString("type", null));
		}

		// preview : OBJECT
		if (!contentJsonObj.isNull("preview")) {
			final JSONObject previewJsonObj = contentJsonObj
					.getJSONObject("preview");
			content.setPreviewKey(previewJsonObj.optString("file_key", null));
		}

		// files_version : STRING
		if (!contentJsonObj.isNull("files_version")) {
			content.setFilesVersion(contentJsonObj.optString("files_version", null));
		}

		// files : ARRAY
		if (!contentJsonObj.isNull("files")) {
			content.setFiles(ContentJsonParser.parseFileListJson(contentJsonObj
					.getJSONArray("files")));
		}

		// total_size : INT
		if (!contentJsonObj.isNull("total_size")) {
			// A value that is not numeric becomes 0.
			content.setTotalSize(contentJsonObj.optInt("total_size", 0));
		}

		// meta : OBJECT
		if (!contentJsonObj.isNull("meta")) {
			// Meta values are flattened to strings. Numbers and booleans become their text, and
			// nested objects or arrays become JSON text.
			final JSONObject metaJsonObj = contentJsonObj.getJSONObject("meta");
			final Map<String, String> meta = ContentJsonParser
					.parseMetaJson(metaJsonObj);
			content.setMeta(meta);
			if (meta.get("icon_file_key") != null) {
				content.setIconKey(metaJsonObj.get("icon_file_key").toString());
			}
			if (meta.get("icon_pressed_file_key") != null) {
				content.setIconPressedKey(metaJsonObj.get("icon_pressed_file_key")
						.toString());
			}
		}

		// storables : ARRAY
		if (!contentJsonObj.isNull("storables")) {
			content.setStorables(ContentJsonParser.parseStorablesJson(contentJsonObj
					.getJSONArray("storables")));
		}

		// isBookmarkable : STRING
		if (!contentJsonObj.isNull("isBookmarkable")) {
			// Accepts JSON true or the string "true". Anything else sets false.
			content.setIsBookmarkable("true".equals(contentJsonObj.optString(
					"isBookmarkable", null)));
		}

		// version : STRING
		if (!contentJsonObj.isNull("version")) {
			content.setVersion(contentJsonObj.optString("version", null));
		}

		// properties : OBJECT
		if (!contentJsonObj.isNull("properties")) {
			// Properties are flattened in the same way as meta.
			content.setProperties(ContentJsonParser
					.parseMetaJson(contentJsonObj.getJSONObject("properties")));
		}

		return content;
	}

	/**
	 * Each file becomes a map holding only the keys present and non-null. Size is stored as
	 * decimal text, and a non-numeric size becomes "0".
	 */
	private static List<Map<String, String>> parseFileListJson(
			final JSONArray filesJsonArray) throws JSONException {
		final List<Map<String, String>> files = new ArrayList<Map<String, String>>();
		for (int i = 0; i < filesJsonArray.length(); i++) {
			final JSONObject fileJsonObj = filesJsonArray.getJSONObject(i);

			final Map<String, String> file = new HashMap<String, String>();
			// key : STRING
			if (!fileJsonObj.isNull("key")) {
				file.put("key", fileJsonObj.optString("key", null));
			}
			// name : STRING
			if (!fileJsonObj.isNull("name")) {
				file.put("name", fileJsonObj.optString("name", null));
			}
			// url : STRING
			if (!fileJsonObj.isNull("url")) {
				file.put("url", fileJsonObj.optString("url", null));
			}
			// size : INT
			if (!fileJsonObj.isNull("size")) {
				file.put("size", String.valueOf(fileJsonObj.optInt("size", 0)));
			}
			// version : STRING
			if (!fileJsonObj.isNull("version")) {
				file.put("version", fileJsonObj.optString("version", null));
			}

			files.add(file);
		}

		return files;
	}

	/**
	 * Content metadata may vary strongly in their structure.
	 * <p>
	 * Therefore the metadata is extracted from the API as simple key - value
	 * pairs that are stored in a map.
	 */
	private static Map<String, String> parseMetaJson(
			final JSONObject metaJsonObj) throws JSONException {

		final Map<String, String> map = new HashMap<String, String>();
		final Iterator<String> i = metaJsonObj.keys();
		while (i.hasNext()) {
			final String key = i.next();
			map.put(key, metaJsonObj.get(key).toString());
		}
		return map;
	}

	/**
	 * Content properties may vary strongly in their structure. Therefore the
	 * property is extracted from the API as simple key - value pairs that are
	 * stored in a map.
	 */
	private static Map<String, String> parsePropertiesJson(
			final JSONObject propertiesJsonObj) throws JSONException {

		final Map<String, String> map = new HashMap<String, String>();
		final Iterator<String> i = propertiesJsonObj.keys();
		while (i.hasNext()) {
			final String key = i.next();
			map.put(key, propertiesJsonObj.get(key).toString());
		}
		return map;
	}

	/**
	 * Every key of each storable is kept, with its value flattened to a string as for meta.
	 */
	private static List<Map<String, String>> parseStorablesJson(
			final JSONArray storablesJsonArray) throws JSONException {
		final List<Map<String, String>> storables = new ArrayList<Map<String, String>>();
		for (int i = 0; i < storablesJsonArray.length(); i++) {
			final JSONObject storableJsonObj = storablesJsonArray
					.getJSONObject(i);
			final Map<String, String> storable = new HashMap<String, String>();

			final Iterator<String> iterator = storableJsonObj.keys();
			while (iterator.hasNext()) {
				final String key = iterator.next();
				storable.put(key, storableJsonObj.get(key).toString());
			}

			storables.add(storable);
		}

		return storables;
	}
}
