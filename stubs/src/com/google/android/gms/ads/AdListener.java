// Stand-in for the Google Mobile Ads (AdMob) SDK: nothing ever loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdOpened() {}

    public void onAdClosed() {}

    public void onAdLeftApplication() {}

    public void onAdFailedToLoad(int errorCode) {}
}
