package com.dorrinor.photoframes.blackandwhitephotoframes;

import android.os.Bundle;

import utils.AdConfig;
import utils.AdsStorage;

/**
 * Process-wide ad state. PhotoFramesApp loads adConfig and adsStorage before any screen starts;
 * the rotation positions in getAppStorage() all start at network 1.
 */
public class Global {

    /**
     * Stay null when PhotoFramesApp fails to read its file, because that failure is only logged.
     */
    public static AdConfig adConfig = null;
    public static AdsStorage adsStorage = null;
    public static boolean nonPersonalizedAds = false;
    public static boolean useLargeBanner = false;

    /**
     * One instance for the whole process, so a position moved on one screen carries over to the
     * next.
     */
    private static final AppStorage appStorage = new AppStorage();

    public static AppStorage getAppStorage() {
        return appStorage;
    }

    // AdMob extras asking for non-personalized ads.
    public static Bundle getNpaBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    // Rotation positions (1 AdMob, 2 Facebook, 3 StartApp) under the names each screen uses.
    public static class AppStorage {
        public int bannerNetwork = 1;
        public int adNetwork = 1;
        public int bannerProvider = 1;
        public int interstitialProvider = 1;
        public int network = 1;
    }
}
