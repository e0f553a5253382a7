package de.dranevan.content.handler;

import de.dranevan.content.Content;

/**
 * Content wrapper for 360° videos with aligning images.
 * 
 */
public class VrVideoPitchContentWrapper extends VrVideoContentWrapper {

	/**
	 * Stays null when meta has no "pitchBreaks" entry.
	 */
	private long pitchBreaks[] = null;

	/**
	 * Public constructor with content supplied
	 * 
	 * @param content
	 */
	public VrVideoPitchContentWrapper(final Content content) {
		super(content);

		if (content != null) {
			setPitchBreaks(content.getMeta().get("pitchBreaks"));
		}
	}

	/**
	 * Getter of pitch breaks
	 * 
	 * @return
	 */
	public long[] getPitchBreaks() {
		return pitchBreaks;
	}

	/**
	 * 
	 * Setter of pitch breaks
	 * 
	 * @param pitchBreaksString
	 *            comma separated list of pitch breaks
	 */
	private void setPitchBreaks(final String pitchBreaksString) {
		if (pitchBreaksString != null) {
			// Entries must be bare integers. "0,1500,3000" gives {0, 1500, 3000}. Spaces (" 1500")
			// or an empty string make Long.parseLong throw NumberFormatException out of the
			// constructor.
			final String parts[] = pitchBreaksString.split(",");
			if (parts.length > 0) {
				pitchBreaks = new long[parts.length];
				for (int i = 0; i < parts.length; i++) {
					pitchBreaks[i] = Long.parseLong(parts[i]);
				}
			}
		}
	}
}
