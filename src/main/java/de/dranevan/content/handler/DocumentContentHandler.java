package de.dranevan.content.handler;

import android.net.Uri;
import android.os.Build;

import de.dranevan.content.Content;
import de.dranevan.content.IContentProcessing;

/**
 * Inherits from WebContentHandler but overrides validation, execution and storage.
 */
public class DocumentContentHandler extends WebContentHandler {

    @Override
    public boolean validateContent(Content content, String command) {
        return content.getMeta().get("url") != null;
    }

    @Override
    public boolean executeContent(Content content, boolean force, IContentProcessing processing) {
        DocumentContentWrapper documentContentWrapper = new DocumentContentWrapper(content);

        boolean success;
        // From Lollipop (API 21) on, the raw URL goes to processPdfContent along with the force
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String url = content.getMeta().get("url");
            documentContentWrapper.setUrl(url);
            success = processing.processPdfContent(documentContentWrapper, force);
        } else {
            // Older devices load the document inside the viewer page as ordinary web content, and
            // force is not passed on. The document URL is encoded as the viewer's url parameter.
            String url = "https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(content.getMeta().get("url"));
            documentContentWrapper.setUrl(url);
            success = processing.processWebContent(documentContentWrapper);
        }

        return success;
    }

    @Override
    public boolean storeContent(Content content, IContentProcessing processing) {
        BaseContentWrapper contentWrapper = new BaseContentWrapper(content);
        return processing.storeContent(contentWrapper);
    }
}
