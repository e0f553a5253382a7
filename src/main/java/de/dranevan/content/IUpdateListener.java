/*
 * Callback for update tasks: progress counts, then the response and whether anything was stored.
 */
package de.dranevan.content;

public interface IUpdateListener {

	void onProgressUpdate(Integer currentProgress, Integer totalProgress);

	void onFinishUpdate(ContentResponse response, boolean didUpdate);

}
