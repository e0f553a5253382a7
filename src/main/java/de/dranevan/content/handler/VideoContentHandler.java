/*
 * Accepts content with a non-null media url and runs it through the callback as a
 * MediaContentWrapper together with the force flag. Unlike the other handlers in this package, it
 * delegates storing to the callback instead of refusing it.
 */
package de.dranevan.content.handler;

import de.dranevan.content.Content;
import de.dranevan.content.IContentProcessing;

public class VideoContentHandler extends BaseContentHandler {

	@Override
	public boolean validateContent(Content content, String command) {
		
		if (content.getMeta().get(MediaContentWrapper.META_KEY_MEDIA_URL) != null) {
			return true;
		}
		
		return false;
	}

	@Override
	public boolean executeContent(Content content, boolean force, IContentProcessing callback) {
		
		MediaContentWrapper contentWrapper = new MediaContentWrapper(content);
		
		return callback.processVideoContent(contentWrapper, force);
	}

	@Override
	public boolean storeContent(Content content, IContentProcessing callback) {
		
		// Storing uses a plain BaseContentWrapper, so the media url field is not extracted on this
		// path.
		BaseContentWrapper contentWrapper = new BaseContentWrapper(content);
		
		return callback.storeContent(contentWrapper);
	}
}
