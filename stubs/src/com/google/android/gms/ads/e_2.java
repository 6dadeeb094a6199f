// Stand-in for the Google Mobile Ads (AdMob) SDK: nothing ever loads.
package com.google.android.gms.ads;

public class e_2 {
    public static final e_2 g = new e_2();
}
