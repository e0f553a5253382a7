/*
 * Prefixes the meta tel value with "tel:" to form a dial URL; e.g. "12345" becomes "tel:12345". A
 * null content leaves the URL null.
 */
package de.dranevan.content.handler;

import de.dranevan.content.Content;

public class CallContentWrapper extends BaseContentWrapper {

    private String telUrl = null;

    public CallContentWrapper(Content content) {
        super(content);

        if (content != null) {
            setTelUrl("tel:" + content.getMeta().get("tel"));
        }
    }

    public String getTelUrl() {
        return telUrl;
    }

    public void setTelUrl(String telUrl) {
        this.telUrl = telUrl;
    }
}
