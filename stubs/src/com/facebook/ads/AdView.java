// Stand-in for the Facebook Audience Network SDK: nothing ever loads.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void setAdListener(AdListener listener) {}

    /**
     * Never calls the listener; the SDK reports onAdLoaded or onError.
     */
    public void loadAd() {}

    public void destroy() {}
}
