/*
 * Turns a content item's meta strings into typed web display settings: the constructor reads url,
 * hardware acceleration, navigation bar, orientation and external-opening entries, overriding each
 * field's default only when its key is present.
 */
package de.dranevan.content.handler;

import de.dranevan.content.Content;

/**
 * Content wrapper
 * 
 */
public class WebContentWrapper extends BaseContentWrapper {
	private static final long serialVersionUID = -1571320364356567687L;

	/**
	 * Recognized orientation values; setOrientationType accepts any string, so meta values outside
	 * this set pass through unchanged.
	 */
	public static final String TYPE_ORIENTATION_PORTRAIT = "portrait";
	public static final String TYPE_ORIENTATION_BOTH = "both";
	public static final String TYPE_ORIENTATION_LANDSCAPE_LEFT = "landscapeLeft";
	public static final String TYPE_ORIENTATION_LANDSCAPE_RIGHT = "landscapeRight";

	// Member

	private String url = null;
	private boolean enableHardwareAcceleration = true;
	private boolean isSingleLink = false;
	private boolean forceExternal = false;
	private String orientationType = WebContentWrapper.TYPE_ORIENTATION_PORTRAIT;

	// Constructors

	/**
	 * Constructor
	 * 
	 * @param content
	 */
	public WebContentWrapper(final Content content) {
		super(content);

		if (content != null) {
			// Stored even when null; no default applies to url.
			setUrl(content.getMeta().get("url"));
			// Only the exact lowercase string "true" enables a flag; "TRUE" or "1" yields false,
			// while an absent key keeps the default (acceleration on).
			if (content.getMeta().get("hardwareAcc") != null) {
				setEnableHardwareAcceleration("true".equals(content.getMeta()
						.get("hardwareAcc")));
			}
			if (content.getMeta().get("noNavBar") != null) {
				// The meta key is noNavBar but the field is the single-link flag; "true" there
				// sets isSingleLink.
				setIsSingleLink("true".equals(content.getMeta().get("noNavBar")));
			}
			if (content.getMeta().get("orientation") != null) {
				setOrientationType(content.getMeta().get("orientation"));
			}
			if (content.getMeta().get("forceExternal") != null) {
				setForceExternal("true".equals(content.getMeta().get("forceExternal")));
			}
		}
	}

	// Getters & Setters

	public String getUrl() {
		return url;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

	public boolean isEnableHardwareAcceleration() {
		return enableHardwareAcceleration;
	}

	public void setEnableHardwareAcceleration(
			final boolean enableHardwareAcceleration) {
		this.enableHardwareAcceleration = enableHardwareAcceleration;
	}

	public boolean isSingleLink() {
		return isSingleLink;
	}

	public void setIsSingleLink(final boolean isSingleLink) {
		this.isSingleLink = isSingleLink;
	}

	public boolean isForceExternal() {
		return forceExternal;
	}

	public void setForceExternal(boolean forceExternal) {
		this.forceExternal = forceExternal;
	}

	public String getOrientationType() {
		return orientationType;
	}

	public void setOrientationType(final String orientationType) {
		this.orientationType = orientationType;
	}
}
