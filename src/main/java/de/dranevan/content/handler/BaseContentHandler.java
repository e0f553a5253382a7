/*
 * Base for the per-type handlers. handleContent splits a command string on commas and sends each
 * part to bookmarking, execution, forced execution or storage. Subclasses decide validity,
 * execution and storage, while bookmarking and interaction logging go through the library
 * singleton's content and analytics managers.
 */
package de.dranevan.content.handler;

import de.dranevan.content.A2MContentLib;
import de.dranevan.content.Content;
import de.dranevan.content.IContentProcessing;

public abstract class BaseContentHandler {

    public static final String COMMAND_BOOKMARK = "bookmark";
    public static final String COMMAND_UNBOOKMARK = "unbookmark";
    public static final String COMMAND_EXECUTE = "execute";
    public static final String COMMAND_FORCE_EXECUTE = "forceexecute";
    public static final String COMMAND_STORE = "store";

    public BaseContentHandler() {
    }

    public boolean handleContent(Content content, String command, IContentProcessing processing) {
        // Only the last recognized command decides the result; e.g. "bookmark,execute" returns
        // executeContent's result, and an unrecognized part leaves the earlier value as it was.
        boolean success = false;
        // Parts are not trimmed, so "bookmark, execute" yields " execute", which matches no
        // command.
        String[] commands = command.split(",");
        for(String commandI : commands){
            // Every part is logged before dispatch, including unrecognized ones; a subclass can
            // override logContentInteraction to skip logging.
            logContentInteraction(content, commandI);
            if (COMMAND_BOOKMARK.equals(commandI)) {
                success = bookmarkContent(content);
            } else if (COMMAND_UNBOOKMARK.equals(commandI)) {
                success = unbookmarkContent(content);
            } else if (COMMAND_EXECUTE.equals(commandI)) {
                success = executeContent(content, false, processing);
            } else if (COMMAND_STORE.equals(commandI)){
                success = storeContent(content, processing);
            } else if (COMMAND_FORCE_EXECUTE.equals(commandI)){
                success = executeContent(content, true, processing);
            }
        }
        return success;
    }

    public boolean bookmarkContent(Content content) {
        A2MContentLib.instance().getContentManager().bookmarkContent(content);
        return true;
    }

    public boolean unbookmarkContent(Content content) {
        A2MContentLib.instance().getContentManager().unbookmarkContent(content);
        return true;
    }

    public boolean logContentInteraction(Content content, String command) {
        return A2MContentLib.instance().getAnalyticsManager().logContentInteraction(content, command);
    }

    public abstract boolean validateContent(Content content, String command);

    public abstract boolean executeContent(Content content, boolean force, IContentProcessing processing);

    public abstract boolean storeContent(Content content, IContentProcessing processing);

}
