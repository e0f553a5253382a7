/*
 * Helpers for rebuilding query strings: one reads a parameter and records it in encoded form, the
 * other strips given fragments.
 */
package de.dranevan.ar.utils;

import android.net.Uri;

import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Pattern;

public class UrlUtils {
	private static final String LOG_TAG = "URL_UTILS";
	
	public static String handleQueryParameter(Uri uri, String param, Vector<String> paramList) {
		String v = uri.getQueryParameter(param);
		if(paramList != null && v != null) {
			// The value is re-encoded, so q with value "a b" is added as "q=a%20b".
			paramList.add(param + "=" + Uri.encode(v));
		}
		
		return v;
	}
	
	public static String deleteTagsInQueryString(String queryString, Vector<String> tagsFound) {
		String r = queryString;
		
		if(tagsFound.size() > 0) {
			Iterator<String> it = tagsFound.iterator();
			while(it.hasNext()) {
				String t = it.next();
				// tags are matched literally, not as regular expressions
				String q = Pattern.quote(t);
				// The "&"-prefixed form is tried first, so removing "b=2" from "?a=1&b=2" leaves
				// "?a=1" without a trailing separator.
				r = r.replaceFirst("(\\&" + q + "|" + q + ")", "");
			}
		}
		
		// Removing "a=1" from "?a=1" leaves "?", which becomes an empty string.
		if(r.equals("?")) return "";
		
		return r;
	}
}
