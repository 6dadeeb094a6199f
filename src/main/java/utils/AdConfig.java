/*
 * Wraps one JSON object and answers each ad question by reading a fixed key, so a missing key
 * reads as false or an empty string instead of throwing. getFirstBannerNetwork combines the
 * per-network switches into one starting network number.
 */
package utils;

import org.json.JSONObject;

/**
 * Ad settings: which networks, banners and interstitials are on, and the StartApp options.
 */
public class AdConfig {

    /**
     * Held as given; every getter reads it afresh, so later changes to the object show through.
     */
    private final JSONObject config;

    public AdConfig(JSONObject config) {
        this.config = config;
    }

    public boolean isAdmobEnabled() {
        // optBoolean gives false when the key is absent or not boolean-like.
        return config.optBoolean("admobEnabled");
    }

    public boolean isAdmobBannerEnabled() {
        return config.optBoolean("admobBannerEnabled");
    }

    public boolean isAdmobInterstitialEnabled() {
        return config.optBoolean("admobInterstitialEnabled");
    }

    public boolean isFacebookEnabled() {
        return config.optBoolean("facebookEnabled");
    }

    public boolean isFacebookBannerEnabled() {
        return config.optBoolean("facebookBannerEnabled");
    }

    public boolean isFacebookInterstitialEnabled() {
        return config.optBoolean("facebookInterstitialEnabled");
    }

    public boolean isStartAppEnabled() {
        return config.optBoolean("startAppEnabled");
    }

    public boolean isStartAppBannerEnabled() {
        return config.optBoolean("startAppBannerEnabled");
    }

    public boolean isStartAppInterstitialEnabled() {
        return config.optBoolean("startAppInterstitialEnabled");
    }

    public boolean isStartAppSplashEnabled() {
        return config.optBoolean("startAppSplashEnabled");
    }

    public boolean isStartAppAutoInterstitialEnabled() {
        return config.optBoolean("startAppAutoInterstitialEnabled");
    }

    public boolean getStartAppReturnAds() {
        return config.optBoolean("startAppReturnAds");
    }

    // The first network, in rotation order (1 AdMob, 2 Facebook, 3 StartApp), whose banners are on;
    // 0 when none is.
    public int getFirstBannerNetwork() {
        // Both the network switch and its banner switch must be true. For example, if the first
        // network's banner is off and the second network is fully on, this returns 2.
        return isAdmobEnabled() && isAdmobBannerEnabled() ? 1
                : isFacebookEnabled() && isFacebookBannerEnabled() ? 2
                : isStartAppEnabled() && isStartAppBannerEnabled() ? 3 : 0;
    }

    public String getStartAppId() {
        // An absent key yields an empty string, not null.
        return config.optString("startAppId");
    }

    // Null when no store URL is set.
    public String getStoreUrl() {
        // An absent key or JSON null counts as unset; any other value, even a number, comes back
        // in its string form.
        return config.isNull("storeUrl") ? null : config.optString("storeUrl");
    }
}
