/*
 * Takes the image address, input type and info text from the meta entries url, inputType and
 * infoText. Each value stays null when its entry is missing or the content is null.
 */
package de.dranevan.content.handler;

import de.dranevan.content.Content;

/**
 * Content wrapper for 360° images.
 */
public class VrImageContentWrapper extends BaseContentWrapper {

	private String imageUrl = null;
	private String inputType = null;
	private String infoText = null;

	public VrImageContentWrapper(Content content) {
		super(content);
		if (content != null) {
			imageUrl = content.getMeta().get("url");
			inputType = content.getMeta().get("inputType");
			infoText = content.getMeta().get("infoText");
		}
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getInputType() {
		return inputType;
	}

	public String getInfoText() {
		return infoText;
	}
}
