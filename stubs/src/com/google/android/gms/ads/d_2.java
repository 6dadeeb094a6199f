// Stand-in for the Google Mobile Ads (AdMob) SDK: nothing ever loads.
package com.google.android.gms.ads;

import android.os.Bundle;

public class d_2 {
    public static class a_2 {
        public a_2 a(Class<?> adapter, Bundle extras) {
            return this;
        }

        public a_2 b(String testDevice) {
            return this;
        }

        public d_2 a() {
            return new d_2();
        }
    }
}
