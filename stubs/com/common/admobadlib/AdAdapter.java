// Stand-in for the unserved ad library's exit-ad adapter. There is no ad service in this build:
// showAd shows nothing and returns false, so the caller finishes on its own.
package com.common.admobadlib;

import android.app.Activity;

public class AdAdapter {

    /**
     * Told when the user leaves the shown exit ad; never called, since no ad is shown.
     */
    public interface ExitCallback {
        void onExit(Activity activity);
    }

    private static AdAdapter adAdapter;

    private AdAdapter() {
    }

    public static AdAdapter getAdAdapter() {
        if (adAdapter == null) {
            adAdapter = new AdAdapter();
        }
        return adAdapter;
    }

    /**
     * Returns whether an ad was shown: always false, as there is no ad to show.
     */
    public boolean showAd(Activity activity, ExitCallback exitCallback) {
        return false;
    }

    /**
     * Drops the shared adapter; the next getAdAdapter makes a new one.
     */
    public void destroy() {
        adAdapter = null;
    }
}
