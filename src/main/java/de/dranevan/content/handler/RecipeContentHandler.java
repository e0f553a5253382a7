/*
 * Accepts content by its customer key alone, without looking at type or meta. It then parses the
 * content into a RecipeContentWrapper for the callback's recipe processing. Storing always returns
 * false.
 */
package de.dranevan.content.handler;

import de.dranevan.content.Content;
import de.dranevan.content.IContentProcessing;

public class RecipeContentHandler extends BaseContentHandler {

	@Override
	public boolean validateContent(Content content, String command) {
		
		if (content.getCustomerKey() != null) {
			return true;
		}
		
		return false;
	}

	@Override
	public boolean executeContent(Content content, boolean force,
			IContentProcessing callback) {
		
		RecipeContentWrapper contentWrapper = new RecipeContentWrapper(content);
		
		return callback.processRecipeContent(contentWrapper);
	}

	@Override
	public boolean storeContent(Content content, IContentProcessing callback) {
		return false;
	}
}
