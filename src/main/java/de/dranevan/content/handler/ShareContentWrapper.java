/*
 * Reads the share values from the content's meta map under the keys subject, message, url and
 * dialogTitle. A missing key, or a null content, leaves that value null.
 */
package de.dranevan.content.handler;

import de.dranevan.content.Content;

/**
 * Content wrapper for sharing a message and a link with other apps.
 */
public class ShareContentWrapper extends BaseContentWrapper {

	private String subject = null;
	private String message = null;
	private String url = null;
	private String dialogTitle = null;

	public ShareContentWrapper(Content content) {
		super(content);
		if (content != null) {
			// A non-null content must return a non-null meta map here, or the constructor throws.
			subject = content.getMeta().get("subject");
			message = content.getMeta().get("message");
			url = content.getMeta().get("url");
			dialogTitle = content.getMeta().get("dialogTitle");
		}
	}

	public String getSubject() {
		return subject;
	}

	public String getMessage() {
		return message;
	}

	public String getUrl() {
		return url;
	}

	public String getDialogTitle() {
		return dialogTitle;
	}
}
