package de.dranevan.ar;

/**
 * <p>
 * Interface that is forwarded to {@link IArListener#onArStarting(de.dranevan.ar.IArCallback)} before actual augmented reality starts.<br />
 * This callback interface can be used to pause/ resume Augmented Reality scanning and load a Content Package to take any content to be augmented and tracked.
 * </p>
 */
public interface IArCallback {

    /**
     * Enum holds actual state of AR Process.
     *
     * <p>
     * NOT_STARTED: process has not been started<br />
     * UPDATING: content packages are currently being updated<br />
     * READY: ar is ready. {@link IArCallback#loadContentPackage(String)} can be called to load new content package.<br />
     * ERROR: AR process can not be started.<br />
     * </p>
     */
    public enum State {
        /**
         * UPDATING comes between NOT_STARTED and READY. loadContentPackage is only documented for
         * READY, so check getArState before calling it.
         */
        NOT_STARTED, UPDATING, READY, ERROR
    }

    /**
     * call method to get actual state of ar process broke down as {@link IArCallback.State}
     * @return AR process state
     */
    public State getArState();

    /**
     * <p>Loads Content of {@link ContentPackage} and starts tracking.</p>
     *
     * @param contentPackageKey string identifier of {@link ContentPackage}
     */
    public void loadContentPackage(String contentPackageKey);

    /**
     * Call method if AR scanning process should be paused.
     */
    public void pauseAr();

    /**
     * Call method to resume a paused AR scanning process.
     */
    public void resumeAr();

    /**
     * Call method to enable torch.
     */
    public void startTorch();

    /**
     * Call method to disable torch.
     */
    public void stopTorch();
}
