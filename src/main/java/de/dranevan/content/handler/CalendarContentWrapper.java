/*
 * Reads event fields from a content's meta into typed values, parsing the start and end strings
 * into Dates with one shared pattern. The getters and setters then let processing code read or
 * override each field.
 */
package de.dranevan.content.handler;

import de.dranevan.content.Content;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalendarContentWrapper extends BaseContentWrapper {

    /**
     * One formatter instance is shared by all wrappers and reads times in the device's default
     * time zone. The pattern needs a literal T and seconds, so a value without seconds fails to
     * parse.
     */
    public static final SimpleDateFormat CALENDAR_CONTENT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

    private String eventTitle = null;
    private String eventDescription = null;
    private Date startDate = null;
    private Date endDate = null;
    private String eventReminder = null;
    private String eventPlace = null;

    public CalendarContentWrapper(Content content) throws ParseException {
        super(content);

        // With null content every field stays null. CalendarContentHandler checks title, startDate
        // and endDate before it builds this wrapper, so those keys are present on that path;
        // description, reminder and place may still be null.
        if (content != null) {
            setEventTitle(content.getMeta().get("title"));
            setEventDescription(content.getMeta().get("description"));
            setStartDate(CALENDAR_CONTENT_DATE_FORMAT.parse(content.getMeta().get("startDate")));
            setEndDate(CALENDAR_CONTENT_DATE_FORMAT.parse(content.getMeta().get("endDate")));
            // The reminder is kept as the raw meta string, with no parsing or unit conversion.
            setEventReminder(content.getMeta().get("remindMeBefore"));
            setEventPlace(content.getMeta().get("place"));
        }

    }

    public String getEventTitle() {
        return eventTitle;
    }

    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getEventReminder() {
        return eventReminder;
    }

    public void setEventReminder(String eventReminder) {
        this.eventReminder = eventReminder;
    }

    public String getEventPlace() {
        return eventPlace;
    }

    public void setEventPlace(String eventPlace) {
        this.eventPlace = eventPlace;
    }
}
