// Stand-in for the Facebook Audience Network SDK: nothing ever loads.
package com.facebook.ads;

public interface q extends e {
    void d(a_2 ad);

    void e(a_2 ad);
}
