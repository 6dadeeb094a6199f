// Stand-in for the Facebook Audience Network SDK: nothing ever loads.
package com.facebook.ads;

public interface e {
    void a(a_2 ad);

    void a(a_2 ad, c_2 error);

    void b(a_2 ad);

    void c(a_2 ad);
}
