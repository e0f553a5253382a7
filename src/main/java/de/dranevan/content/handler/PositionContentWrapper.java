/*
 * Web wrapper whose single-link flag is set after the parent constructor, overriding any value
 * derived there.
 */
package de.dranevan.content.handler;

import de.dranevan.content.Content;

public class PositionContentWrapper extends WebContentWrapper {
	
	private static final long serialVersionUID = -1234585674396905187L;

	public PositionContentWrapper(Content content) {
		super(content);
		
		// Single Link immer true setzen.
		setIsSingleLink(true);
		
	}

}
