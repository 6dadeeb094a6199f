// Stand-in for the Google Mobile Ads (AdMob) SDK: nothing ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class i {
    public i(Context context) {}

    public void a(String id) {}

    public void a(d_2 request) {}

    public void a(AdRequest request) {}

    public void a(b_2 listener) {}

    public boolean a() {
        return false;
    }

    public void b() {}
}
