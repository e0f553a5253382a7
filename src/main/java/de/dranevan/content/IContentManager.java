/*
 * Public contract for content handling. Methods returning IA2MTask start asynchronous work and
 * report through a listener: update variants store the results locally, while request variants
 * only hand them back. The remaining methods read local state, and the is...UpdateNeeded checks
 * tell callers when the matching update method should run.
 */
package de.dranevan.content;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface IContentManager {

    public void cleanup();

    /**
     * Updating methods
     */

    public List<String> getAllContentKeys();

    /**
     * Finishes through IUpdateListener, which reports whether anything was stored.
     */
    public IA2MTask updateContentList(List<String> contentKeys, IUpdateListener listener);

    /**
     * Local methods
     */

    public List<Content> getContentList(List<String> contentKeys);

    /**
     * Remote methods
     */

    public IA2MTask requestContentList(List<String> contentKeys, IRequestListener<Content> listener);


    public IA2MTask updateContent(String contentKey, IUpdateListener listener);

    public Content getContent(String contentKey);

    public Content getContentWithCustomerKey(String customerKey);

	public IA2MTask requestContent(String contentKey, IRequestListener<Content> listener);

    /**
     * Preview, icon and storable files each have an update method, a getter for the local file and
     * an is...UpdateNeeded check.
     */
    public IA2MTask updateContentPreview(String contentKey, IUpdateListener listener);

    public Drawable getContentPreview(String contentKey);

    public boolean isContentPreviewUpdateNeeded(String contentKey);

    public IA2MTask updateContentIcons(String contentKey, IUpdateListener listener);

    public Drawable getContentIcon(String contentKey);

    public Drawable getContentIconPressed(String contentKey);

    public boolean isContentIconsUpdateNeeded(String contentKey);

    public IA2MTask updateContentStorables(String contentKey, IUpdateListener listener);

    public Map<String, File> getContentStorables(String contentKey);

    public boolean isContentStorablesUpdateNeeded(String contentKey);

    public boolean bookmarkContent(Content content);

    public boolean unbookmarkContent(Content content);

    /**
     * Takes the Content itself instead of a key and returns a task, unlike the boolean bookmark
     * and delete methods.
     */
    public IA2MTask storeContent(Content content, IUpdateListener listener);

    public boolean deleteContent(String contentKey);

    public void markContentAsFavorite(String contentKey, boolean isFavorite);

    public boolean isContentMarkedAsFavorite(String contentKey);

}
