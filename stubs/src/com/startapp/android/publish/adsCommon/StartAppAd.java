// Stand-in for the StartApp SDK: nothing ever loads.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd {
    public enum AdMode { AUTOMATIC }

    public StartAppAd(Context context) {}

    public static void disableSplash() {}

    public static void enableAutoInterstitial() {}

    public static void disableAutoInterstitial() {}

    public void onPause() {}

    public void onResume() {}

    public void loadAd(AdMode mode, AdEventListener listener) {}

    /**
     * Fixed false; the real SDK reports true once loadAd has succeeded.
     */
    public boolean isReady() {
        return false;
    }

    public void showAd(AdDisplayListener listener) {}
}
