/*
 * Handles audio content whose meta has a url. Execution wraps it as media and passes it, with the
 * force flag, to the processing callback; storing passes a plain wrapper to the processing's
 * storeContent.
 */
package de.dranevan.content.handler;

import de.dranevan.content.Content;
import de.dranevan.content.IContentProcessing;

public class AudioContentHandler extends BaseContentHandler {

    @Override
    public boolean validateContent(Content content, String command) {
        return content.getMeta().get("url") != null;
    }

    @Override
    public boolean executeContent(Content content, boolean force, IContentProcessing processing) {
        MediaContentWrapper mediaContentWrapper = new MediaContentWrapper(content);
        return processing.processAudioContent(mediaContentWrapper, force);
    }

    @Override
    public boolean storeContent(Content content, IContentProcessing processing) {
        BaseContentWrapper contentWrapper = new BaseContentWrapper(content);
        return processing.storeContent(contentWrapper);
    }
}
