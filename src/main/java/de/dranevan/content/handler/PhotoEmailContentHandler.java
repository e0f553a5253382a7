/*
 * Accepts any content whose meta holds a non-null address, wraps it in PhotoEmailContentWrapper
 * and hands that to the callback's photo email processing. Storing is refused by returning false.
 */
package de.dranevan.content.handler;

import de.dranevan.content.Content;
import de.dranevan.content.IContentProcessing;

public class PhotoEmailContentHandler extends BaseContentHandler {

	@Override
	public boolean validateContent(Content content, String command) {
		
		if (content.getMeta().get("address") != null) {
			return true;
		}
		
		return false;
	}

	@Override
	public boolean executeContent(Content content, boolean force,
			IContentProcessing callback) {
		
		PhotoEmailContentWrapper contentWrapper = new PhotoEmailContentWrapper(content);
		
		return callback.processPhotoEmailContent(contentWrapper);
	}

	@Override
	public boolean storeContent(Content content, IContentProcessing callback) {
		return false;
	}
}
