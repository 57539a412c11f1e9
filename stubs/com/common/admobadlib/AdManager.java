// Stand-in for the unserved ad library's interstitial manager. There is no ad service in this
// build: nothing is loaded, so isAdLoaded stays false and callers take their own path.
package com.common.admobadlib;

import android.content.Context;

public class AdManager {

    private static AdManager instance;

    private AdManager() {
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * No ad service is present, so no interstitial is requested and none becomes loaded.
     */
    public void loadInterstitial(Context context, String adUnitId) {
    }

    /**
     * Always false, as loadInterstitial never loads one.
     */
    public boolean isAdLoaded() {
        return false;
    }
}
