/*
 * Builds a mailto URL from the address, subject, copy, blind copy and body meta values, each
 * percent-encoded with Uri.encode. The URL can also be replaced later through setUrl.
 */
package de.dranevan.content.handler;

import android.net.Uri;

import de.dranevan.content.Content;

public class EmailContentWrapper extends BaseContentWrapper {

    private String url = null;

    public EmailContentWrapper(Content content) {
        super(content);

        if (content != null) {
            this.url = "mailto:";


            // The ? is appended in both branches, so content with address x and no other fields
            // gives "mailto:x?", and content without an address gives "mailto:?".
            if (content.getMeta().get("address") != null) {
                this.url += Uri.encode(content.getMeta().get("address")) + "?";
            } else {
                this.url += "?";
            }

            // Only the first field present is written without a leading &. The branches pick it in
            // the order subject, copy, blind copy, body and append each later field with &; e.g.
            // copy "c" and body "b" give "mailto:x?cc=c&body=b".
            if (content.getMeta().get("subject") != null) {
                this.url += "subject=" + Uri.encode(content.getMeta().get("subject"));

                if (content.getMeta().get("copy") != null) {
                    this.url += "&cc=" + Uri.encode(content.getMeta().get("copy"));
                }

                if (content.getMeta().get("blindCopy") != null) {
                    this.url += "&bcc=" + Uri.encode(content.getMeta().get("blindCopy"));
                }

                if (content.getMeta().get("body") != null) {
                    this.url += "&body=" + Uri.encode(content.getMeta().get("body"));
                }
            } else if (content.getMeta().get("copy") != null) {

                this.url += "cc=" + Uri.encode(content.getMeta().get("copy"));

                if (content.getMeta().get("blindCopy") != null) {
                    this.url += "&bcc=" + Uri.encode(content.getMeta().get("blindCopy"));
                }

                if (content.getMeta().get("body") != null) {
                    this.url += "&body=" + Uri.encode(content.getMeta().get("body"));
                }
            } else if (content.getMeta().get("blindCopy") != null) {

                this.url += "bcc=" + Uri.encode(content.getMeta().get("blindCopy"));

                if (content.getMeta().get("body") != null) {
                    this.url += "&body=" + Uri.encode(content.getMeta().get("body"));
                }
            } else if (content.getMeta().get("body") != null) {

                this.url += "body=" + Uri.encode(content.getMeta().get("body"));
            }

        }
    }

    public String getUrl() {
        return url;
    }

    /**
     * Replaces the built URL as a whole; the new value is not encoded.
     */
    public void setUrl(String url) {
        this.url = url;
    }

}
