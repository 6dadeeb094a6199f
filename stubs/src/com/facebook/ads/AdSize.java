// Stand-in for the Facebook Audience Network SDK: nothing ever loads.
package com.facebook.ads;

public class AdSize {
    public static final AdSize c = new AdSize(), d = new AdSize();
}
