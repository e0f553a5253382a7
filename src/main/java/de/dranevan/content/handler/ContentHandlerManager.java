/*
 * Routes content to per-type handlers. handleContent first lets a type-less handler try global
 * commands, then looks up the content's dotted type and its shorter prefixes in a fixed registry.
 * handleUrlContent turns a URL into content from JSON in its a2mcontent query parameter. It falls
 * back to legacy URL conversion and, for opaque URIs, to a forced external web open, and routes
 * each result through handleContent.
 */
package de.dranevan.content.handler;

import android.net.Uri;

import de.dranevan.content.Content;
import de.dranevan.content.IContentProcessing;
import de.dranevan.content.utils.ContentJsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class ContentHandlerManager implements IContentHandlerManager {

    private static final String LOG_TAG = "CONTENT_HANDLER_MNGR";

    /**
     * The registry is keyed by dotted type and is protected, so subclasses can add or replace
     * entries. Since prefixes are tried after the full type, "web.video.native" falls back to the
     * "web" handler if its own handler fails.
     */
    protected Map<String, BaseContentHandler> handlerMap = new HashMap<>();

    public ContentHandlerManager() {
        this.handlerMap.put("web", new WebContentHandler());
        this.handlerMap.put("web.video.native", new VideoContentHandler());
        this.handlerMap.put("web.audio.native", new AudioContentHandler());
        this.handlerMap.put("web.document", new DocumentContentHandler());
        this.handlerMap.put("web.map.position", new PositionContentHandler());
        this.handlerMap.put("calendar", new CalendarContentHandler());
        this.handlerMap.put("share", new ShareContentHandler());
        this.handlerMap.put("email", new EmailContentHandler());
        this.handlerMap.put("call", new CallContentHandler());
        this.handlerMap.put("tag", new TagContentHandler());
        this.handlerMap.put("analytics", new AnalyticsContentHandler());
        this.handlerMap.put("collection", new CollectionHandler());
        this.handlerMap.put("command", new CommandContentHandler());
        this.handlerMap.put("recipe", new RecipeContentHandler());
        this.handlerMap.put("email.photo", new PhotoEmailContentHandler());

        //VR
        this.handlerMap.put("vr.image", new VrImageContentHandler());
        this.handlerMap.put("vr.video", new VrVideoContentHandler());
        this.handlerMap.put("vr.video.pitch", new VrVideoPitchContentHandler());
    }


    @Override
    public boolean handleContent(Content content, String command, String eventKey,
                                 IContentProcessing processing) {
        // Stores the event key on the content for the handlers; AnalyticsContentHandler, for one,
        // uses it as its default category.
        content.setCaller(eventKey);

        boolean success = false;

        // first, handle type null to enable some handling of global commands
        BaseContentHandler nullTypeHandler = new NullTypeContentHandler();
        // A new NullTypeContentHandler gets the first chance on every call, whatever the type, and
        // type-based routing runs only if it does not succeed.
        if (nullTypeHandler.validateContent(content, command)) {
            success = nullTypeHandler.handleContent(content, command, processing);
        }

        //check if first handling was successful and if content has type
        if (!success && content.getType() != null) {

            // walk up the dotted type hierarchy until a handler succeeds
            String tempType = content.getType();
            while (tempType != null) {
                // A handler that is missing, fails validation or fails handling does not end the
                // walk. E.g. for "vr.video.pitch" the keys tried are "vr.video.pitch", then
                // "vr.video", then "vr", and the walk stops after the part with no dot.
                BaseContentHandler handler = this.handlerMap.get(tempType);
                if (handler != null && handler.validateContent(content, command)) {
                    success = handler.handleContent(content, command, processing);
                    if (success) {
                        break;
                    }
                }

                int lastIndex = tempType.lastIndexOf(".");
                if (lastIndex < 0) {
                    tempType = null;
                } else {
                    tempType = tempType.substring(0, lastIndex);
                }
            }
        }
        return success;
    }

    @Override
    public boolean handleUrlContent(String actualUrl, String eventKey, IContentProcessing processing) {
        Uri uri = Uri.parse(actualUrl);
        boolean success = false;
        // Only hierarchical URIs such as http links have a query to read; opaque ones like
        // mailto:x go straight to the last fallback.
        if (uri.isHierarchical()) {

            Map<String, String> queryParameters = new HashMap<>();
            Set<String> queryParameterNames = uri.getQueryParameterNames();
            for (String name : queryParameterNames) {
                // getQueryParameter returns the first value of a name, so repeated parameters keep
                // only their first occurrence.
                queryParameters.put(name, uri.getQueryParameter(name));
            }

            String a2mcontentJson = queryParameters.get("a2mcontent");
            String a2mcommand = queryParameters.get("a2mcommand");
                if (a2mcontentJson != null) {
                    try {
                        // Malformed JSON is swallowed and leaves success false, so the legacy
                        // conversion below is tried next.
                        List<Content> contentList = ContentJsonParser.parseContentListJson(a2mcontentJson);
                        for (Content content : contentList) {
                            // Each parsed content gets the same a2mcommand, and |= keeps an
                            // earlier success when a later item fails, so the result is true if
                            // any item succeeds.
                            success |= this.handleContent(content, a2mcommand, eventKey, processing);
                        }
                    } catch (JSONException e) {
                    }
                }
            // Legacy conversion runs only if no JSON content succeeded, and its content is handled
            // with the plain execute command.
            if (!success) {
                if (LegacyContentConverter.validateLegacyUrl(actualUrl)) {
                    Content content = LegacyContentConverter.convertLegacyUrl(actualUrl);
                    if (content != null) {
                        success = this.handleContent(content, BaseContentHandler.COMMAND_EXECUTE, eventKey, processing);
                    }
                }
            }

        }
        // An opaque URI that nothing handled becomes web content with forceExternal set and the
        // URL as its url. With type "web", it reaches the registered web handler.
        if (!success && uri.isOpaque()) {
            Content content = new Content();
            content.setType("web");
            content.getMeta().put("url", actualUrl);
            content.getMeta().put("forceExternal", "true");
            success = this.handleContent(content, BaseContentHandler.COMMAND_EXECUTE, eventKey, processing);
        }
        return success;
    }
}
