/*
 * Stand-in for the AR SDK's startup configuration (the SDK is not to be had): it takes the licence
 * key and the feature set the app sets and keeps neither, as no licence is checked and no feature
 * is used.
 */
package com.evvivo.architect;

public class ArchitectStartupConfiguration {

    public void setLicenseKey(String licenseKey) {
    }

    public void setFeatures(int features) {
    }
}
