// Stand-in for the unserved ad library's banner view. There is no ad service in this build: the
// view holds no ad and hides itself when asked to load or resume one.
package com.common.admobadlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerAdView extends FrameLayout {

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No banner can be loaded, so the view is hidden instead of leaving an empty slot.
     */
    public void loadAd(Context context, String bannerAdUnitId, String fullBannerAdUnitId, boolean darkTheme, int accentColor) {
        setVisibility(GONE);
    }

    public void resumeAd(Context context, String bannerAdUnitId, String fullBannerAdUnitId, boolean darkTheme, int accentColor) {
        setVisibility(GONE);
    }

    /**
     * Nothing is running to pause.
     */
    public void pauseAd() {
    }

    /**
     * Nothing is running to stop.
     */
    public void stopAd() {
    }
}
