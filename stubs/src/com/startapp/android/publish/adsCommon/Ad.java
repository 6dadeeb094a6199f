// Stand-in for the StartApp SDK: nothing ever loads.
package com.startapp.android.publish.adsCommon;

public class Ad {}
