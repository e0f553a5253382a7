/*
 * Adds pitch-break support to the 360° video handler: validation also requires a "pitchBreaks"
 * meta value, and execution passes a pitch wrapper to its own processing callback.
 */
package de.dranevan.content.handler;

import de.dranevan.content.Content;
import de.dranevan.content.IContentProcessing;

/**
 * Content handler for 360° videos with aligning images.
 * 
 */
public class VrVideoPitchContentHandler extends VrVideoContentHandler {

	@Override
	public boolean validateContent(final Content content,
			final String command) {
		return super.validateContent(content, command)
				&& content.getMeta().get("pitchBreaks") != null;
	}

	@Override
	public boolean executeContent(final Content content,
			final boolean force, final IContentProcessing contentProcessing) {
		// Validation checks presence only; the wrapper parses the list with Long.parseLong, so
		// "10,x" throws NumberFormatException here.
		return contentProcessing
				.processVrVideoPitchContent(new VrVideoPitchContentWrapper(
						content));
	}

	@Override
	public boolean storeContent(final Content content,
			final IContentProcessing contentProcessing) {
		return false;
	}
}
