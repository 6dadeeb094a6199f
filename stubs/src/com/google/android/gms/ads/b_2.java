// Stand-in for the Google Mobile Ads (AdMob) SDK: nothing ever loads.
package com.google.android.gms.ads;

public abstract class b_2 {
    public void a(int errorCode) {}

    public void a() {}

    public void b() {}

    public void c() {}

    public void d() {}
}
