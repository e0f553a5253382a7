/*
 * Copies the common values out of the content once, in the constructor. Later changes to the
 * content do not show in these fields, and only type can be replaced afterwards. Subclasses read
 * their own extra values from the same content and may override isStorable.
 */
package de.dranevan.content.handler;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import de.dranevan.content.Content;

/**
 * Base of all content wrappers: holds the content and the values every content type has. The
 * content may be null; the values are then null (or false) until set.
 */
public class BaseContentWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	private Content content = null;
	private String contentKey = null;
	private String title = null;
	private String description = null;
	private String type = null;
	private boolean isBookmarkable = false;

	/**
	 * With a null content every copied value keeps its default: null, and false for
	 * isBookmarkable.
	 */
	public BaseContentWrapper(Content content) {
		this.content = content;
		if (content != null) {
			contentKey = content.getContentKey();
			title = content.getTitle();
			description = content.getDescription();
			type = content.getType();
			isBookmarkable = content.isBookmarkable();
		}
	}

	/**
	 * True if the content has a storable with the given "name", e.g. "media_file".
	 */
	protected boolean hasStorableWithName(String name) {
		// A null content and a content without storables both count as having none.
		List<Map<String, String>> storables = content != null ? content.getStorables() : null;
		if (storables != null) {
			for (Map<String, String> storable : storables) {
				// Calling name.equals means name must not be null. Storables without a "name"
				// entry simply do not match.
				if (name.equals(storable.get("name"))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Whether the content has files to store for offline use. Plain contents have none.
	 */
	public boolean isStorable() {
		return false;
	}

	public Content getContent() {
		return content;
	}

	public String getContentKey() {
		return contentKey;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getType() {
		return type;
	}

	/**
	 * The only setter: this replaces the wrapper's type while the content keeps its own.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public boolean isBookmarkable() {
		return isBookmarkable;
	}
}
