/*
 * Handles collection content whose meta lists content_keys. Execution splits them into a
 * CollectionWrapper for processing; storing is unsupported.
 */
package de.dranevan.content.handler;

import de.dranevan.content.Content;
import de.dranevan.content.IContentProcessing;

public class CollectionHandler extends BaseContentHandler {

    public CollectionHandler() {
        super();
    }

    @Override
    public boolean validateContent(Content content, String command) {
        // CollectionWrapper splits this value without a null check, so this check must pass before
        // execution.
        return content.getMeta().get("content_keys") != null;
    }

    @Override
    public boolean executeContent(Content content, boolean force, IContentProcessing processing) {
        CollectionWrapper collectionWrapper = new CollectionWrapper(content);
        return processing.processCollection(collectionWrapper);
    }

    @Override
    public boolean storeContent(Content content, IContentProcessing processing) {
        return false;
    }
}
