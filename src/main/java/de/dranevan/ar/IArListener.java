package de.dranevan.ar;

import java.io.File;

/**
 * <p>Listener for events of the AR process.<br />
 * Before AR starts, onArStarting is called, where a callback is passed that controls the AR process.</p>
 */
public interface IArListener {

    /**
     * <p>Method is called before AR starts.<br />
     * The callback allows to pause and resume AR and to load a desired {@link de.dranevan.ar.ContentPackage}.
     * </p>
     *
     * @param arCallback - contains necessary callback methods to control ar process
     */
    public abstract void onArStarting(IArCallback arCallback);

    /**<p>
     * Method will be called if trackable images recognized.
     * </p>
     *
     * @param contentPackageKey - Identifier for loaded content package.
     */
    public abstract void onPatternTrackingStart(String contentPackageKey);


    /**
     * <p>
     * Method is called when tracking ar was finished.<br />
     * </p>
     *
     * @param contentPackageKey
     */
    public abstract void onPatternTrackingEnd(String contentPackageKey);

    /**
     * <p>Method will be called to start scan animation.</p>
     *
     * @param contentPackageKey - Identifier of content package to be displayed
     */
    public abstract void onRequestStartScanAnimation(String contentPackageKey);

    /**
     * <p>Method will be called to stop scan animation.</p>
     *
     */
    public abstract void onRequestStopScanAnimation();

    /**
     * <p>
     * Stops download animation.
     * </p>
     *
     */
    public abstract void onRequestStopDownloadAnimation();

    /**<p>
     * Request is called when an Uri should be opened.
     * </p>
     *
     * @param uri - Uri to be opened
     */
    public abstract boolean onUrlTriggered(String uri);

    /**
     * Carries the package key, while onRequestStopDownloadAnimation carries none.
     */
    public abstract void onRequestStartDownloadAnimation(String contentPackageKey);

    /**
     * Receives only the key. onFinishLoadContentPackage gets just an ArResponse, so a listener
     * must keep the key itself if it needs it later.
     */
    public abstract void onRequestLoadContentPackage(String contentPackageKey);

    /**
     * Check the ArResponse code before treating the load as successful.
     */
    public abstract void onFinishLoadContentPackage(ArResponse arResponse);

    public abstract void onScreenshotStart();

    /**
     * Check the ArResponse code before using screenshotFile.
     */
    public abstract void onScreenshotEnd(ArResponse arResponse, File screenshotFile);
}
