// Stand-in for the Facebook Audience Network SDK: nothing ever loads.
package com.facebook.ads;

public class h {
    public static final h c = new h(), d = new h();
}
