// Stand-in for the Facebook Audience Network SDK: nothing ever loads.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class i extends FrameLayout {
    public i(Context context, String placementId, h size) {
        super(context);
    }

    public void setAdListener(e listener) {}

    public void a() {}

    public void b() {}
}
