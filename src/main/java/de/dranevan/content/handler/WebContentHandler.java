/*
 * Handles HTML content: it is valid when the meta map has a non-null "url", execution wraps it in
 * a WebContentWrapper whose flags come from meta values, and storing always returns false.
 */
package de.dranevan.content.handler;

import de.dranevan.content.Content;
import de.dranevan.content.IContentProcessing;

/**
 * Content handler for HTML contents.
 * 
 */
public class WebContentHandler extends BaseContentHandler {
	/**
	 * Constructor
	 */
	public WebContentHandler() {
		super();
	}

	@Override
	public boolean validateContent(final Content content,
			final String command) {
		return content.getMeta().get("url") != null;
	}

	@Override
	public boolean executeContent(final Content content,
			final boolean force, final IContentProcessing contentProcessing) {
		// The processing callback's result is passed back unchanged.
		return contentProcessing.processWebContent(new WebContentWrapper(
				content));
	}

	@Override
	public boolean storeContent(final Content content,
			final IContentProcessing contentProcessing) {
		return false;
	}

}
