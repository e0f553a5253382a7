/*
 * Accepts content whose meta has a non-null url, the key the legacy converter writes for map,
 * route, media and web links. It passes a PositionContentWrapper to the callback and never stores.
 */
package de.dranevan.content.handler;

import de.dranevan.content.Content;
import de.dranevan.content.IContentProcessing;

public class PositionContentHandler extends BaseContentHandler {

	@Override
	public boolean validateContent(Content content, String command) {
		
		if (content.getMeta().get("url") != null) {
			return true;
		}
		
		return false;
	}

	@Override
	public boolean executeContent(Content content, boolean force,
			IContentProcessing callback) {
		
		PositionContentWrapper contentWrapper = new PositionContentWrapper(content);
		
		return callback.processPositionContent(contentWrapper);
	}

	@Override
	public boolean storeContent(Content content, IContentProcessing callback) {
		return false;
	}
}
