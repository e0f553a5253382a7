/*
 * Splits the comma-separated content_keys meta value into a list of keys.
 */
package de.dranevan.content.handler;

import de.dranevan.content.Content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CollectionWrapper extends BaseContentWrapper {

    private List<String> contentKeys = new ArrayList<>();

    public CollectionWrapper(Content content) {
        super(content);

        if (content != null) {
            // Arrays.asList returns a fixed-size list, so later adds or removes throw. E.g. "a,b"
            // gives [a, b], and spaces are not trimmed.
            setContentKeys(Arrays.asList(content.getMeta().get("content_keys").split(",")));
        }

    }

    public List<String> getContentKeys() {
        return contentKeys;
    }

    public void setContentKeys(List<String> contentKeys) {
        this.contentKeys = contentKeys;
    }

}
