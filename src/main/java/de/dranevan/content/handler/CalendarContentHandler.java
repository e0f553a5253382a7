/*
 * Handles calendar content whose meta has a title, start date and end date. Execution parses these
 * into a CalendarContentWrapper for processing; storing is not supported.
 */
package de.dranevan.content.handler;

import de.dranevan.content.Content;
import de.dranevan.content.IContentProcessing;

import java.text.ParseException;

public class CalendarContentHandler extends BaseContentHandler {

    public CalendarContentHandler() {
    }

    @Override
    public boolean validateContent(Content content, String command) {
        return content.getMeta().get("title") != null
                && content.getMeta().get("startDate") != null
                && content.getMeta().get("endDate") != null;
    }

    @Override
    public boolean executeContent(Content content, boolean force, IContentProcessing processing) {
        try {
            CalendarContentWrapper calendarContentWrapper = new CalendarContentWrapper(content);
            return processing.processCalendarContent(calendarContentWrapper);
        } catch (ParseException e) {
            return false;
        }
    }

    @Override
    public boolean storeContent(Content content, IContentProcessing processing) {
        // TODO we should support the storage of calendar events
        return false;
    }
}
