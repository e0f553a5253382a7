/*
 * Routes either parsed content with a command, or a raw URL, to handlers, given an event key and a
 * processing callback.
 */
package de.dranevan.content.handler;

import de.dranevan.content.Content;
import de.dranevan.content.IContentProcessing;

public interface IContentHandlerManager {


    boolean handleContent(Content content, String command, String eventKey, IContentProcessing processing);

    boolean handleUrlContent(String actualUrl, String eventKey, IContentProcessing processing);

}
