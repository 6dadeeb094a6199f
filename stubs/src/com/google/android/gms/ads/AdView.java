// Stand-in for the Google Mobile Ads (AdMob) SDK: nothing ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {}

    public void setAdUnitId(String id) {}

    /**
     * Never loads or calls the listener.
     */
    public void loadAd(AdRequest request) {}

    public void setAdListener(AdListener listener) {}

    public void resume() {}

    public void pause() {}

    public void destroy() {}
}
