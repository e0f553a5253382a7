/*
 * Email wrapper with no added state, giving photo email content its own type.
 */
package de.dranevan.content.handler;

import de.dranevan.content.Content;

public class PhotoEmailContentWrapper extends EmailContentWrapper {
	
	public PhotoEmailContentWrapper(Content content) {
		super(content);
		
	}
}
