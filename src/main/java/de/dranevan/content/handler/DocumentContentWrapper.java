/*
 * Reports documents as storable while reusing the web wrapper's fields.
 */
package de.dranevan.content.handler;

import de.dranevan.content.Content;

public class DocumentContentWrapper extends WebContentWrapper {

    public DocumentContentWrapper(Content content) {
        super(content);
    }

    @Override
    public boolean isStorable() {
        return true;
    }
}
