/*
 * Turns analytics content into a page-view log entry instead of opening anything. It accepts all
 * content, skips the per-command interaction logging the base handler does, and never stores
 * content.
 */
package de.dranevan.content.handler;

import de.dranevan.content.A2MContentLib;
import de.dranevan.content.Content;
import de.dranevan.content.IContentProcessing;

public class AnalyticsContentHandler extends BaseContentHandler {

    @Override
    public boolean validateContent(Content content, String command) {
        return true;
    }


    @Override
    public boolean logContentInteraction(Content content, String command) {
        //do not log interaction with analytics content
        return true;
    }


    @Override
    public boolean executeContent(Content content, boolean force, IContentProcessing processing) {
        // The category defaults to the event key the manager stored as caller, and a source meta
        // value overrides it; e.g. caller "home" with source "banner" logs under "banner".
        String category = content.getCaller();

        String source = content.getMeta().get("source");
        if (source != null) {
            category = source;
        }

        String section = content.getMeta().get("category");
        if (section == null) {
            section = "content";
        }

        String action = content.getMeta().get("message");
        if (action == null) {
            action = "undefined";
        }

        // A missing category or message meta value falls back to "content" or "undefined", so
        // section and action are never null here.
        return A2MContentLib.instance().getAnalyticsManager().logPageView(
                category,
                section,
                action
        );
    }

    @Override
    public boolean storeContent(Content content, IContentProcessing processing) {
        return false;
    }
}
