/*
 * Wraps one content item, looked up by key from the shared content manager, together with a
 * state-dependent icon for its type and a local removed flag. Most getters forward to the Content
 * object; toggleFavourite updates both the Content and the manager's stored favourite mark.
 */
package de.solnebex.dranevan;

import android.content.Context;
import android.graphics.drawable.Drawable;

import de.dranevan.content.A2MContentLib;
import de.dranevan.content.Content;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * for internal archive access
 */

public class Archive {
    public Content content;
    public boolean removed;
    public Drawable icon;
    public Context context;
    SimpleDateFormat CALENDAR_DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

    public Archive(String key,Context context) {
        this.context = context;
        this.content = A2MContentLib.instance().getContentManager().getContent(key);
        // When content is null the icon stays null; among the getters, only getSubTitle checks
        // content for null.
        if (this.content != null) {
            this.icon = AppConstants.getContentIconDrawable(this.context, this.content.getType());
        }
        this.removed = false;
    }

    public Date getTimestamp()
    {
        Date myDate = new Date();
        // The timestamp string must hold epoch milliseconds as a decimal long, or parseLong throws
        // NumberFormatException.
        myDate.setTime(Long.parseLong(content.getTimestamp()));
        return myDate;
    }

    public String getArchiveContentKey() {
        return content.getContentKey();
    }

    public String getArchiveTitle() {
        return content.getTitle();
    }

    public String getArchiveDescription() {
        return content.getDescription();
    }

    public String getSubTitle() {
        String res = null;
        if (content != null && content.getMeta() != null) {
            // Returns null when there is no meta map or it has no "sub_title" entry.
            res = content.getMeta().get("sub_title");
        }
        return res;
    }

    public boolean isFavourite() {
        return content.isFavorite();
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     * The flag exists only on this object; nothing here clears it or tells the content manager.
     */
    public void setRemoved() {
        this.removed = true;
    }

    public void toggleFavourite() {
        // The in-memory Content is updated before the manager, so both hold the same negated value
        // once the call returns.
        boolean isFavorite = !isFavourite();
        content.setIsFavorite(isFavorite);
        A2MContentLib.instance().getContentManager().markContentAsFavorite(content.getContentKey(), isFavorite);
    }
}
