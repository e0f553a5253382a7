/*
 * Callback for remote requests: progress counts while running, then the mapped response and the
 * result list.
 */
package de.dranevan.content;

import java.util.List;

public interface IRequestListener<T> {
	
	public void onProgressRequest(Integer currentProgress, Integer totalProgress);

	public void onFinishRequest(ContentResponse response, List<T> resultList);

}
