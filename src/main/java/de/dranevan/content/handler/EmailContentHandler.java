/*
 * Handles email content whose meta has an address. Execution builds a mailto URL wrapper and
 * passes it to processing; storing always fails.
 */
package de.dranevan.content.handler;

import de.dranevan.content.Content;
import de.dranevan.content.IContentProcessing;

public class EmailContentHandler extends BaseContentHandler {

    @Override
    public boolean validateContent(Content content, String command) {
        return content.getMeta().get("address") != null;
    }

    @Override
    public boolean executeContent(Content content, boolean force, IContentProcessing processing) {
        EmailContentWrapper emailContentWrapper = new EmailContentWrapper(content);
        return processing.processEmailContent(emailContentWrapper);
    }

    @Override
    public boolean storeContent(Content content, IContentProcessing processing) {
        return false;
    }

}
