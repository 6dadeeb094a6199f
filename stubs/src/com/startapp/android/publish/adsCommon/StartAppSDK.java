// Stand-in for the StartApp SDK: nothing ever loads.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {}

    public static void setUserConsent(Context context, String type, long timestamp, boolean consent) {}
}
