// Stand-in for the Google consent SDK: the location is unknown, the form is a plain dialog.
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED, NON_PERSONALIZED, UNKNOWN
}
