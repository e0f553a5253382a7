/*
 * Contract for logging page views, events and content interactions, and for a user opt-out flag.
 * The constants name the categories and sources callers pass in.
 */
package de.dranevan.content;

public interface IAnalyticsManager {

	static final String CATEGORY_PAGE = "page";
	static final String CATEGORY_CONTENT = "content";
	static final String CATEGORY_EVENT = "event";
	
	static final String SOURCE_APP = "app";
	static final String SOURCE_AR = "ar";
	
	public boolean logPageView(String identifier, String title, String action);
	
	public boolean logEvent(String category, String label, String action);
	
	public boolean logContentInteraction(Content content, String action);
	
	public boolean isOptOut();
	
	public void setOptOut(boolean isOptOut);
	
}
