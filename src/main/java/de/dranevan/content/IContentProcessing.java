/*
 * Contract for acting on content by type, with one process method per wrapper type that each
 * return a boolean result. The constants give a JavaScript callback name, shared date and time
 * output formats, and labels for logging the outcome of user dialogs and content consumption.
 */
package de.dranevan.content;

import de.dranevan.content.handler.BaseContentWrapper;
import de.dranevan.content.handler.CalendarContentWrapper;
import de.dranevan.content.handler.CallContentWrapper;
import de.dranevan.content.handler.CollectionWrapper;
import de.dranevan.content.handler.CommandContentWrapper;
import de.dranevan.content.handler.EmailContentWrapper;
import de.dranevan.content.handler.MediaContentWrapper;
import de.dranevan.content.handler.PhotoEmailContentWrapper;
import de.dranevan.content.handler.PositionContentWrapper;
import de.dranevan.content.handler.RecipeContentWrapper;
import de.dranevan.content.handler.ShareContentWrapper;
import de.dranevan.content.handler.TagContentWrapper;
import de.dranevan.content.handler.VrImageContentWrapper;
import de.dranevan.content.handler.VrVideoContentWrapper;
import de.dranevan.content.handler.VrVideoPitchContentWrapper;
import de.dranevan.content.handler.WebContentWrapper;

import java.text.SimpleDateFormat;
import java.util.Locale;

public interface IContentProcessing {

    /**
     * Name of a JavaScript callback function, kept as a constant so every implementation uses the
     * same name.
     */
    static final String JS_CALLBACK_FUNCTION = "handleAppCallbacks";

    /**
     * Day, month and four-digit year separated by dots, built once with the default locale at the
     * moment the interface is initialized.
     */
    static final SimpleDateFormat OUTPUT_DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    /**
     * Hours in 24-hour form and minutes, separated by a colon.
     */
    static final SimpleDateFormat OUTPUT_TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Labels for logging whether the user accepted a dialog, whether one was not needed, and
     * whether content was consumed.
     */
    static final String LOG_DIALOG_YES = "DIALOG_YES";
    static final String LOG_DIALOG_NO = "DIALOG_NO";
    static final String LOG_NOT_NECESSARY = "NOT_NECESSARY";
    static final String LOG_CONSUMED = "CONSUMED";
    static final String LOG_NOT_CONSUMED = "NOT_CONSUMED";

    /**
     * Content without a type is passed as a raw Content instead of a wrapper.
     */
    public boolean processNullTypeContent(Content content);

    public boolean processWebContent(WebContentWrapper wrapper);

    /**
     * The isStream flag tells streamed media apart from other media, and the same wrapper type
     * serves both audio and video.
     */
    public boolean processAudioContent(MediaContentWrapper wrapper, boolean isStream);

    public boolean processVideoContent(MediaContentWrapper wrapper, boolean isStream);

    /**
     * PDFs reuse the web wrapper; isSinglePdf separates a lone document from other cases.
     */
    public boolean processPdfContent(WebContentWrapper wrapper, boolean isSinglePdf);

    public boolean processVrVideoContent(VrVideoContentWrapper wrapper);

    public boolean processVrVideoPitchContent(VrVideoPitchContentWrapper wrapper);

    public boolean processVrImageContent(VrImageContentWrapper wrapper);

    public boolean processCommandContent(CommandContentWrapper wrapper);

    public boolean processPositionContent(PositionContentWrapper wrapper);

    public boolean processEmailContent(EmailContentWrapper wrapper);

    public boolean processPhotoEmailContent(PhotoEmailContentWrapper wrapper);

    public boolean processCallContent(CallContentWrapper wrapper);

    public boolean processShareContent(ShareContentWrapper wrapper);

    public boolean processCalendarContent(CalendarContentWrapper wrapper);

    public boolean processTagContent(TagContentWrapper wrapper);

    public boolean processRecipeContent(RecipeContentWrapper wrapper);

    public boolean processCollection(CollectionWrapper wrapper);

    /**
     * Takes a wrapper, unlike the Content-based storeContent in IContentManager.
     */
    public boolean storeContent(BaseContentWrapper wrapper);

}
