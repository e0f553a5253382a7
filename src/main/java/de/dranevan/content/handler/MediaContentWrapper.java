/*
 * Wraps media Content by lifting the url meta entry into a field for callers. Storability depends
 * only on a storable named media_file known to the base wrapper, not on the url.
 */
package de.dranevan.content.handler;

import de.dranevan.content.Content;

public class MediaContentWrapper extends BaseContentWrapper {

	public static final String META_KEY_MEDIA_URL = "url";
	
	public static final String STORABLES_NAME_MEDIA_FILE = "media_file";
	
	private String mediaUrl = null;
	
	public MediaContentWrapper(Content content) {
		super(content);
		if (content != null) {
			setMediaUrl(content.getMeta().get(META_KEY_MEDIA_URL));
		}
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}
	
	@Override
	public boolean isStorable() {
		return hasStorableWithName(STORABLES_NAME_MEDIA_FILE);
	}
}
