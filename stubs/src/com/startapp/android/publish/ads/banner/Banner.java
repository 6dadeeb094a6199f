// Stand-in for the StartApp SDK: nothing ever loads.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {
    /**
     * The listener is never called here.
     */
    public Banner(Context context, BannerListener listener) {
        super(context);
    }

    public void setAdTag(String tag) {}
}
