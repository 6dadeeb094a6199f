// Stand-in for the Facebook Audience Network SDK: nothing ever loads.
package com.facebook.ads;

import android.content.Context;

public class n {
    public n(Context context, String placementId) {}

    public void a(q listener) {}

    public void a() {}

    public void b() {}

    public boolean c() {
        return false;
    }

    public void d() {}
}
