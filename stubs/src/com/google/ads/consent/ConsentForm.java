// Stand-in for the Google consent SDK: the location is unknown, the form is a plain dialog.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import java.net.URL;

/**
 * load reports success at once, with no network fetch as in the Google consent SDK, and show opens
 * a plain dialog of only the enabled buttons; the privacy URL is ignored.
 */
public class ConsentForm {
    private final Builder options;

    private ConsentForm(Builder options) {
        this.options = options;
    }

    public void load() {
        options.listener.onConsentFormLoaded();
    }

    public void show() {
        ConsentFormListener listener = options.listener;
        AlertDialog.Builder dialog = new AlertDialog.Builder(options.context);
        if (options.personalized)
            dialog.setPositiveButton("Personalized", (d, w) -> listener.onConsentFormClosed(ConsentStatus.PERSONALIZED, false));
        if (options.nonPersonalized)
            dialog.setNegativeButton("Non-personalized", (d, w) -> listener.onConsentFormClosed(ConsentStatus.NON_PERSONALIZED, false));
        dialog.show();
        listener.onConsentFormOpened();
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener;
        private boolean personalized, nonPersonalized;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
