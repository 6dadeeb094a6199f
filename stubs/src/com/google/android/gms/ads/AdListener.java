// Stand-in for the Google Mobile Ads (AdMob) SDK: nothing ever loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {}

    public void b() {}

    public void c() {}

    public void d() {}

    public void onAdFailedToLoad(int errorCode) {}
}
