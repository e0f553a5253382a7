/*
 * Stand-in for the AR SDK's startup configuration (the SDK is not to be had): a plain holder of
 * the licence key and the feature set. No licence is checked.
 */
package com.evvivo.architect;

public class ArchitectStartupConfiguration {

    private String licenseKey;
    private int features;

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public void setFeatures(int features) {
        this.features = features;
    }
}
