package de.dranevan.content.handler;

import de.dranevan.content.Content;

/**
 * Content wrapper for 360° videos.
 * 
 */
public class VrVideoContentWrapper extends BaseContentWrapper {

	private String videoUrl = null;
	private String inputType = null;
	private String infoText = null;
	/**
	 * Looping is on unless meta carries a "loop" entry.
	 */
	private boolean isLoopable = true;
	private String previewFrame = null;

	/**
	 * Public constructor with content supplied
	 * 
	 * @param content
	 */
	public VrVideoContentWrapper(final Content content) {
		super(content);

		// A null content keeps every default: null strings and looping enabled.
		if (content != null) {
			setVideoUrl(content.getMeta().get("url"));
			setInputType(content.getMeta().get("inputType"));
			setInfoText(content.getMeta().get("infoText"));
			// Once "loop" is present, only the exact text "true" enables looping; "TRUE", "1" or
			// "yes" disable it.
			if (content.getMeta().get("loop") != null) {
				setLoopable("true".equals(content.getMeta().get("loop")));
			}
			setPreviewFrame(content.getMeta().get("previewFrame"));
		}
	}

	/**
	 * Getter of video URL
	 * 
	 * @return
	 */
	public String getVideoUrl() {
		return videoUrl;
	}

	/**
	 * Setter of video URL
	 * 
	 * @param videoUrl
	 */
	public void setVideoUrl(final String videoUrl) {
		this.videoUrl = videoUrl;
	}

	/**
	 * Getter of input type
	 * 
	 * @return
	 */
	public String getInputType() {
		return inputType;
	}

	/**
	 * Setter of input type
	 * 
	 * @param inputType
	 */
	public void setInputType(final String inputType) {
		this.inputType = inputType;
	}

	/**
	 * Getter of info text
	 * 
	 * @return
	 */
	public String getInfoText() {
		return infoText;
	}

	/**
	 * Setter of info text
	 * 
	 * @param infoText
	 */
	public void setInfoText(final String infoText) {
		this.infoText = infoText;
	}

	/**
	 * Getter of loopable
	 * 
	 * @return
	 */
	public boolean isLoopable() {
		return isLoopable;
	}

	/**
	 * Setter of loopable
	 * 
	 * @param isLoopable
	 */
	public void setLoopable(final boolean isLoopable) {
		this.isLoopable = isLoopable;
	}

	/**
	 * Getter of preview frame
	 * 
	 * @return
	 */
	public String getPreviewFrame() {
		return previewFrame;
	}

	/**
	 * Setter of preview frame
	 * 
	 * @param previewFrame
	 */
	public void setPreviewFrame(final String previewFrame) {
		this.previewFrame = previewFrame;
	}
}
