/*
 * Accepts content whose meta has a non-null tags entry, as the legacy TagPrint conversion writes
 * it, and passes a TagContentWrapper to the callback. Storing is refused.
 */
package de.dranevan.content.handler;

import de.dranevan.content.Content;
import de.dranevan.content.IContentProcessing;

public class TagContentHandler extends BaseContentHandler {

	@Override
	public boolean validateContent(Content content, String command) {
		
		if (content.getMeta().get("tags") != null) {
			return true;
		}
		
		return false;
	}

	@Override
	public boolean executeContent(Content content, boolean force, IContentProcessing callback) {

		TagContentWrapper contentWrapper = new TagContentWrapper(content);

		return callback.processTagContent(contentWrapper);
	}

	@Override
	public boolean storeContent(Content content, IContentProcessing callback) {
		return false;
	}
}
