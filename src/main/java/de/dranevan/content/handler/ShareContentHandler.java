/*
 * Accepts content if any of its subject, url or message meta entries is non-null, then wraps it in
 * ShareContentWrapper for the callback. It never stores.
 */
package de.dranevan.content.handler;

import de.dranevan.content.Content;
import de.dranevan.content.IContentProcessing;

public class ShareContentHandler extends BaseContentHandler {

	@Override
	public boolean validateContent(Content content, String command) {
		
		// A null-valued entry counts as absent, so a legacy share link with none of a2mtitle,
		// a2mmessage or a2murl fails this check.
		if ((content.getMeta().get("subject") != null) || (content.getMeta().get("url") != null) || (content.getMeta().get("message") != null)) {
			return true;
		}
		
		return false;
	}

	@Override
	public boolean executeContent(Content content, boolean force,
			IContentProcessing callback) {
		
		ShareContentWrapper contentWrapper = new ShareContentWrapper(content);
		
		return callback.processShareContent(contentWrapper);
	}

	@Override
	public boolean storeContent(Content content, IContentProcessing callback) {
		return false;
	}
}
