/*
 * Handles content that has a content key but no type: such content goes to the callback's
 * null-type processing and is never stored, since storeContent returns false.
 */
package de.dranevan.content.handler;

import de.dranevan.content.Content;
import de.dranevan.content.IContentProcessing;

public class NullTypeContentHandler extends BaseContentHandler {

	@Override
	public boolean validateContent(Content content, String command) {
		
		if ((content.getContentKey() != null) && (content.getType() == null)) {
			return true;
		}
		
		return false;
	}

	@Override
	public boolean executeContent(Content content, boolean force,
			IContentProcessing callback) {
		return callback.processNullTypeContent(content);
	}

	@Override
	public boolean storeContent(Content content, IContentProcessing callback) {
		return false;
	}
}
