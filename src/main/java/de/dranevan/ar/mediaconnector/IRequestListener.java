/*
 * Callback for asynchronous requests: progress updates, then a final response with items.
 */
package de.dranevan.ar.mediaconnector;

import java.util.List;

public interface IRequestListener<T> {

    public void onProgressRequest(Integer progress, Integer max);


    public void onFinishRequest(McResponse response, List<T> items);

}
