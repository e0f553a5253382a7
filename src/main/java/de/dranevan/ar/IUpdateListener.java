/*
 * Receives progress counts and a final response with a success flag.
 */
package de.dranevan.ar;

public interface IUpdateListener{

    public void onProgressUpdate(Integer current, Integer total);
    public void onFinishUpdate(ArResponse arResponse, boolean actualDataChanged);
}
