// Stand-in for the Google Mobile Ads (AdMob) SDK: nothing ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class f_2 extends FrameLayout {
    public f_2(Context context) {
        super(context);
    }

    public void setAdSize(e_2 size) {}

    public void setAdUnitId(String id) {}

    public void a(d_2 request) {}

    public void setAdListener(b_2 listener) {}

    public void a() {}

    public void b() {}

    public void c() {}
}
