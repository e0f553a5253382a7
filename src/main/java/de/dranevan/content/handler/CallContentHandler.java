/*
 * Handles call content whose meta has a tel entry. Execution builds a tel: URL wrapper and passes
 * it to processing; storing always fails.
 */
package de.dranevan.content.handler;

import de.dranevan.content.Content;
import de.dranevan.content.IContentProcessing;

public class CallContentHandler extends BaseContentHandler {

    @Override
    public boolean validateContent(Content content, String command) {
        return content.getMeta().get("tel") != null;
    }

    @Override
    public boolean executeContent(Content content, boolean force, IContentProcessing processing) {
        CallContentWrapper callContentWrapper = new CallContentWrapper(content);
        return processing.processCallContent(callContentWrapper);
    }

    @Override
    public boolean storeContent(Content content, IContentProcessing processing) {
        return false;
    }

}
