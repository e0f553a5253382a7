/*
 * Turns old-style link strings that carry an a2mtype query parameter into Content objects that the
 * handlers in this package can act on. validateLegacyUrl is a cheap pre-check. convertLegacyUrl
 * then copies the query parameters into a map and picks a Content type from a2mtype. It also fills
 * the title and the meta entries that the matching handler later reads, such as url for media and
 * map links or subject, message and url for sharing. Converted content is never bookmarkable.
 */
package de.dranevan.content.handler;

import android.net.Uri;

import de.dranevan.content.Content;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LegacyContentConverter {

	// PARAMS
	private static final String PARAM_CONTENT_TYPE = "a2mtype";
	/**
	 * Every branch reads this as the display title, and each falls back to its own fixed default
	 * when it is absent, for example Video or Kalender.
	 */
	private static final String PARAM_TITLE = "a2mtitle";
	
	// PARAMS|CALENDAR PRINT
	private static final String PARAM_EVENT_TITLE = "a2meventtitle";
	private static final String PARAM_EVENT_START = "a2meventstart";
	private static final String PARAM_EVENT_END = "a2meventend";
	private static final String PARAM_EVENT_REMINDER = "a2meventreminder";
	private static final String PARAM_EVENT_PLACE = "a2meventplace";
	private static final String PARAM_EVENT_DESC = "a2meventdesc";
	
	// PARAMS|SHARE PRINT
	private static final String PARAM_SHARE_MESSAGE = "a2mmessage";
	private static final String PARAM_SHARE_URL = "a2murl";
	private static final String PARAM_SHARE_DIALOG = "a2mdialog";
	
	// PARAMS|EMAIL PRINT
	private static final String PARAM_EMAIL_ADDRESS = "mailto";
	/**
	 * These email keys carry no a2m prefix, so the email branch reads plain query names such as cc
	 * and subject.
	 */
	private static final String PARAM_EMAIL_COPY = "cc";
	private static final String PARAM_EMAIL_BLIND_COPY = "bcc";
	private static final String PARAM_EMAIL_SUBJECT = "subject";
	private static final String PARAM_EMAIL_BODY = "body";
	
	// PARAMS|TAG PRINT
	private static final String PARAM_TAGS = "a2mtags";
	
	// PARAMS|WEB PRINT
	private static final String PARAM_HW_ACCEL = "a2mha";
	private static final String PARAM_ORIENTATION = "a2morientation";
	
	// CONTENT TYPE
	private static final String CONTENT_TYPE_VIDEO_PRINT = "VideoPrint";
	private static final String CONTENT_TYPE_SOUND_PRINT = "SoundPrint";
	private static final String CONTENT_TYPE_DOCUMENT_PRINT = "DocumentPrint";
	private static final String CONTENT_TYPE_MAP_PRINT = "MapPrint";
	private static final String CONTENT_TYPE_CALENDAR_PRINT = "CalendarPrint";
	private static final String CONTENT_TYPE_SHARE_PRINT = "SharePrint";
	private static final String CONTENT_TYPE_EMAIL_PRINT = "EmailPrint";
	private static final String CONTENT_TYPE_CALL_PRINT = "CallPrint";
	private static final String CONTENT_TYPE_TAG_PRINT = "TagPrint";
	
	/**
	 * RoutePrint has its own branch. The other four types here reach the web fallback, where
	 * ForceExternal, ExternalNavigationPrint and SingleLinkPrint add flags and LinkPrint gets
	 * plain web handling.
	 */
	private static final String CONTENT_TYPE_FORCE_EXTERNAL = "ForceExternal";
	private static final String CONTENT_TYPE_LINK_PRINT = "LinkPrint";
	private static final String CONTENT_TYPE_ROUTE_PRINT = "RoutePrint";
	private static final String CONTENT_TYPE_EXTERNAL_NAVIGATION_PRINT = "ExternalNavigationPrint";
	private static final String CONTENT_TYPE_SINGLE_LINK_PRINT = "SingleLinkPrint";
	
	/**
	 * This is a plain substring test on the whole string, so a2mtype anywhere counts, even in the
	 * path or in a value. convertLegacyUrl can still return null when no query parameter is
	 * actually named a2mtype.
	 */
	public static boolean validateLegacyUrl(String url) {
		
		if (url != null && url.contains(PARAM_CONTENT_TYPE)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns null when the parsed query has no a2mtype parameter. Otherwise it always returns a
	 * Content, because any unrecognised a2mtype value falls through to the web branch.
	 */
	public static Content convertLegacyUrl(String url) {
		
		Uri uri = Uri.parse(url);
		
		// Parameter abholen
		Map<String,String> params = new HashMap<String, String>();
		// Uri.getQueryParameterNames throws UnsupportedOperationException for opaque URIs such as
		// mailto:x?a2mtype=EmailPrint, so the input must be hierarchical.
		Set<String> paramNames = uri.getQueryParameterNames();
		
		for (String paramName:paramNames) {
			// getQueryParameter returns the first decoded value for a name, so a repeated
			// parameter keeps only its first occurrence.
			params.put(paramName,uri.getQueryParameter(paramName));
		}
		
		Content content = new Content();
		content.setIsBookmarkable(false);
		
		String a2mtype = params.get(PARAM_CONTENT_TYPE);
		
		if (a2mtype != null) {
			
			if (CONTENT_TYPE_VIDEO_PRINT.equals(a2mtype)) {
				content.setType("web.video.native");
				content.setTitle(params.get(PARAM_TITLE) == null ? "Video" : params.get(PARAM_TITLE));
				// The whole input string, query included, is stored under the shared url key,
				// which VideoContentHandler and MediaContentWrapper read back.
				content.getMeta().put(MediaContentWrapper.META_KEY_MEDIA_URL, url);
				
			} else if (CONTENT_TYPE_SOUND_PRINT.equals(a2mtype)) {
				content.setType("web.audio.native");
				content.setTitle(params.get(PARAM_TITLE) == null ? "Sound" : params.get(PARAM_TITLE));
				content.getMeta().put(MediaContentWrapper.META_KEY_MEDIA_URL, url);
				
			} else if (CONTENT_TYPE_DOCUMENT_PRINT.equals(a2mtype)) {
				content.setType("web.document");
				content.setTitle(params.get(PARAM_TITLE) == null ? "Dokument" : params.get(PARAM_TITLE));
				content.getMeta().put(MediaContentWrapper.META_KEY_MEDIA_URL, url);
				
			} else if (CONTENT_TYPE_MAP_PRINT.equals(a2mtype)) {
				content.setType("web.map.position");
				content.setTitle(params.get(PARAM_TITLE) == null ? "Maps" : params.get(PARAM_TITLE));
				content.getMeta().put(MediaContentWrapper.META_KEY_MEDIA_URL, url);
				
			} else if (CONTENT_TYPE_ROUTE_PRINT.equals(a2mtype)) {
				content.setType("web.map.route");
				content.setTitle(params.get(PARAM_TITLE) == null ? "Route" : params.get(PARAM_TITLE));
				content.getMeta().put(MediaContentWrapper.META_KEY_MEDIA_URL, url);
				content.getMeta().put("noNavBar", "true");
				
			} else if (CONTENT_TYPE_CALENDAR_PRINT.equals(a2mtype)) {
				content.setType("calendar");
				content.setTitle(params.get(PARAM_TITLE) == null ? "Kalender" : params.get(PARAM_TITLE));
				// Absent event parameters are passed to put as null values rather than skipped.
				content.getMeta().put("title", params.get(PARAM_EVENT_TITLE));
				content.getMeta().put("description", params.get(PARAM_EVENT_DESC));
				String eventStart = params.get(PARAM_EVENT_START);
				if (eventStart != null) {
					// The underscore becomes T, so 0101_0900 is stored as 0101T0900. No other
					// reformatting or checking happens.
					content.getMeta().put("startDate", eventStart.replace("_", "T"));
				}
				String eventEnd = params.get(PARAM_EVENT_END);
				if (eventEnd != null) {
					content.getMeta().put("endDate", eventEnd.replace("_", "T"));
				}
				content.getMeta().put("remindMeBefore", params.get(PARAM_EVENT_REMINDER));
				content.getMeta().put("place", params.get(PARAM_EVENT_PLACE));
				
			} else if (CONTENT_TYPE_SHARE_PRINT.equals(a2mtype)) {
				content.setType("share");
				content.setTitle(params.get(PARAM_TITLE) == null ? "Teilen" : params.get(PARAM_TITLE));
				// subject copies a2mtitle raw, so it stays null without that parameter even though
				// the title gets the default Teilen.
				content.getMeta().put("subject", params.get(PARAM_TITLE));
				content.getMeta().put("message", params.get(PARAM_SHARE_MESSAGE));
				content.getMeta().put("dialogTitle", params.get(PARAM_SHARE_DIALOG));
				content.getMeta().put("url", params.get(PARAM_SHARE_URL));
				
			} else if (CONTENT_TYPE_EMAIL_PRINT.equals(a2mtype)) {
				content.setType("email");
				content.setTitle(params.get(PARAM_TITLE) == null ? "E-Mail" : params.get(PARAM_TITLE));
				content.getMeta().put("address", params.get(PARAM_EMAIL_ADDRESS));
				content.getMeta().put("copy", params.get(PARAM_EMAIL_COPY));
				content.getMeta().put("blindCopy", params.get(PARAM_EMAIL_BLIND_COPY));
				content.getMeta().put("subject", params.get(PARAM_EMAIL_SUBJECT));
				content.getMeta().put("body", params.get(PARAM_EMAIL_BODY));
				
			} else if (CONTENT_TYPE_CALL_PRINT.equals(a2mtype)) {
				content.setType("call");
				content.setTitle(params.get(PARAM_TITLE) == null ? "Anruf" : params.get(PARAM_TITLE));
				content.getMeta().put("tel", Uri.parse(url).getHost());
				
			} else if (CONTENT_TYPE_TAG_PRINT.equals(a2mtype)) {
				content.setType("tag");
				content.setTitle(params.get(PARAM_TITLE) == null ? "Tags" : params.get(PARAM_TITLE));
				content.getMeta().put("tags", params.get(PARAM_TAGS));
				
			} else { // WEB
				// This is the fallback for every a2mtype not matched above, including unknown
				// values.
				content.setType("web");
				content.setTitle(params.get(PARAM_TITLE) == null ? "Link" : params.get(PARAM_TITLE));
				content.getMeta().put("url", url);
				
				String force_hardwareAcceleration = params.get(PARAM_HW_ACCEL);
				
				if (force_hardwareAcceleration != null) {
					content.getMeta().put("hardwareAcc", force_hardwareAcceleration);
				}
				
				String force_orientation = params.get(PARAM_ORIENTATION);
				
				if (force_orientation != null) {
					content.getMeta().put("orientation", params.get(PARAM_ORIENTATION));
				}
				
				if (CONTENT_TYPE_FORCE_EXTERNAL.equals(a2mtype) || CONTENT_TYPE_EXTERNAL_NAVIGATION_PRINT.equals(a2mtype)) {
					content.getMeta().put("forceExternal", "true");
				}
				
				if (CONTENT_TYPE_SINGLE_LINK_PRINT.equals(a2mtype)) {
					content.getMeta().put("noNavBar", "true");
				}
			}
			
			return content;
			
		}
		
		// Reached only when a2mtype is missing from the parsed query.
		return null;
	}
}
