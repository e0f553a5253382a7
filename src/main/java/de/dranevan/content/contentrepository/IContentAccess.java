/*
 * Declares the two content requests, for several ids or one, each returning a task handle and
 * reporting through an IRequestListener.
 */
package de.dranevan.content.contentrepository;

import de.dranevan.content.Content;
import de.dranevan.content.IA2MTask;

import java.util.List;

/**
 * Access point for CR content functions
 */
public interface IContentAccess {

    public IA2MTask requestContentList(List<String> ids, IRequestListener<Content> listener);

    public IA2MTask requestContent(String id, IRequestListener<Content> listener);

}
