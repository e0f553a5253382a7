/*
 * Handles command content whose meta names a function. Execution copies function, pattern, path
 * and package key into a CommandContentWrapper for processing; storing is unsupported.
 */
package de.dranevan.content.handler;

import de.dranevan.content.Content;
import de.dranevan.content.IContentProcessing;

public class CommandContentHandler extends BaseContentHandler {

    public CommandContentHandler() {
    }

    @Override
    public boolean validateContent(Content content, String command) {
        return content.getMeta().get("function") != null;
    }

    @Override
    public boolean executeContent(Content content, boolean force, IContentProcessing processing) {
        CommandContentWrapper commandContentWrapper = new CommandContentWrapper(content);
        return processing.processCommandContent(commandContentWrapper);
    }

    @Override
    public boolean storeContent(Content content, IContentProcessing processing) {
        return false;
    }
}
