/*
 * Exposes the tags meta entry through a getter and setter; without content the field stays null.
 */
package de.dranevan.content.handler;

import de.dranevan.content.Content;

public class TagContentWrapper extends BaseContentWrapper {

	private String tags = null;
	
	public TagContentWrapper(Content content) {
		super(content);
		if (content != null) {
			// Kept as the raw tags string, not split.
			setTags(content.getMeta().get("tags"));
		}
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}
	
	
}
