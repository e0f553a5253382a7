package de.dranevan.content.contentrepository;

import java.util.List;

/**
 * onFinishRequest may be called before the request method returns, and responseData can be null.
 */
public interface IRequestListener<T> {

    /**
     * Called when a content request returns response.
     */
    public abstract void onFinishRequest(CrResponse response, List<T> responseData);

    /**
     * Called on processing progress.
     */
    public abstract void onProgressRequest(Integer progressInt, Integer maxValue);

}
