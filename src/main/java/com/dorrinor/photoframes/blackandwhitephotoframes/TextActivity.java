/*
 * Lets the user type a caption, pick its color and its font, then returns them to the calling
 * screen as an activity result. Color and font index live in AppSettings, so earlier choices are
 * restored when the screen opens. Picking a font in the gallery requests a downloadable font, and
 * the typeface is applied to the input when it arrives. A banner area rotates across three ad
 * networks through a shared adNetwork value, and a load failure hands off to the next enabled
 * network.
 */
package com.dorrinor.photoframes.blackandwhitephotoframes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.provider.FontRequest;
import android.support.v4.provider.FontsContractCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.turkialkhateeb.materialcolorpicker.ColorChooserDialog;
import com.turkialkhateeb.materialcolorpicker.ColorListener;

public class TextActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Its background mirrors the chosen text color as a swatch.
     */
    TextView colorButton;
    EditText textInput;
    String[] fontNames;
    /**
     * Caption sent back on OK. It is filled from the input at that point, with the enter_text
     * string used when the input is empty.
     */
    String text;
    public Typeface typeface;
    /**
     * Created lazily by getFontHandler; its looper is quit in onDestroy.
     */
    private Handler fontHandler = null;

    /**
     * Banner unit ids read from the ad placement store and trimmed before use.
     */
    String admobBannerId;
    String facebookBannerId;
    utils.ConnectionDetector connectionDetector = null;
    /**
     * Suffix appended to each network's placement key and set as the StartApp banner tag, so this
     * screen looks up its own placements.
     */
    String adTag="TextActivity";
    private StartAppAd startAppAd = null;
    private Banner banner = null;
    private AdView adMobView = null;
    /**
     * Fully qualified to tell it apart from the AdMob AdView imported above.
     */
    private com.facebook.ads.AdView facebookAdView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is printed and not rethrown.
        try {
            setContentView(R.layout.text_activity);

            //Banner Ads
            connectionDetector = new utils.ConnectionDetector(this);
            LinearLayout llbanner= findViewById(R.id.llAds);
            // Banners are requested only when the detector reports a connection. loadAdsForNetwork
            // checks the connection again itself.
            if (connectionDetector.isConnected()) {
                loadAdsForNetwork(llbanner);
            }
            textInput = findViewById(R.id.tvw);
            colorButton = findViewById(R.id.btnColor);
            text = textInput.getText().toString();
            // Input text, hint and swatch start from the stored color, so a previous choice
            // carries over.
            textInput.setTextColor(AppSettings.textColor);
            textInput.setHintTextColor(AppSettings.textColor);
            colorButton.setBackgroundColor(AppSettings.textColor);

            // The font names come from a string array resource. onItemSelected indexes this same
            // array with the gallery position.
            fontNames = getResources().getStringArray(R.array.family_names);
            Gallery gallery = findViewById(R.id.fontGalley);
            gallery.setAdapter(new FontNameAdapter(this, fontNames));
            gallery.setOnItemSelectedListener(this);
            // Restores the last chosen font as the gallery selection. The listener set just above
            // is what requests fonts.
            gallery.setSelection(AppSettings.fontIndex);

            findViewById(R.id.btnColor).setOnClickListener(this);
            findViewById(R.id.btn_OK).setOnClickListener(this);
            findViewById(R.id.btn_Exit).setOnClickListener(this);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnColor:
                showColorDialog();
                break;
            case R.id.btn_OK:
                try {
                    // An empty input falls back to the enter_text string.
                    if (textInput.getText().toString().equals("")) {
                        text = getResources().getString(R.string.enter_text);
                    } else {
                        text = textInput.getText().toString();
                    }

                    Intent returnIntent = new Intent();
                    // Whitespace-only input passes the first check and is caught here by trimming.
                    // For example, three spaces send enter_text, not the spaces.
                    if (text.trim().equalsIgnoreCase("")) {
                        returnIntent.putExtra("text", getResources().getString(R.string.enter_text));
                    } else {
                        returnIntent.putExtra("text", text);
                    }
                    // The font goes back as its index into family_names, alongside the color int
                    // from AppSettings.
                    returnIntent.putExtra("textTypeface", AppSettings.fontIndex);
                    returnIntent.putExtra("textColor", AppSettings.textColor);
                    setResult(RESULT_OK, returnIntent);
                    // Finishing after setResult delivers RESULT_OK with these extras to the
                    // caller.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_Exit:
                // Closing without setResult leaves the caller with the default canceled result.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Stores the position so the choice persists, then requests that family. The position
        // indexes fontNames, whose length is the adapter's count.
        if (position >= 0) {
            AppSettings.fontIndex = position;
            loadFont(fontNames[AppSettings.fontIndex]);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Asks the Google Play services font provider for the named family, using a query built by
     * FontRequestBuilder and the certificate array resource. Success sets the typeface on the
     * input and keeps it in typeface. Failure shows a long toast with the reason code. The request
     * is processed on the handler from getFontHandler.
     */
    private void loadFont(String fontName) {

        String query = new FontRequestBuilder(fontName).build();

        FontsContractCompat.requestFont(
                this,
                new FontRequest(
                        "com.google.android.gms.fonts",
                        "com.google.android.gms",
                        query,
                        R.array.com_google_android_gms_fonts_certs
                ),
                new FontsContractCompat.FontRequestCallback() {
                    @Override
                    public void onTypefaceRetrieved(Typeface typeface) {
                        TextActivity.this.typeface = typeface;
                        textInput.setTypeface(typeface);
                    }

                    @Override
                    public void onTypefaceRequestFailed(int reason) {
                        Toast.makeText(
                                TextActivity.this,
                                getString(R.string.request_failed, reason),
                                Toast.LENGTH_LONG).show();
                    }
                },
                getFontHandler()
        );
    }

    /**
     * Starts one background thread named fonts on first use and reuses its handler after that.
     * onDestroy quits its looper.
     */
    private Handler getFontHandler() {
        if (fontHandler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            fontHandler = new Handler(handlerThread.getLooper());
        }
        return fontHandler;
    }

    /**
     * Opens a color picker. A picked color is stored in AppSettings and applied at once to the
     * input text, the hint and the swatch, so a later OK returns it.
     */
    public void showColorDialog() {
        final ColorChooserDialog dialog = new ColorChooserDialog(this);
        dialog.setTitle(R.string.title_color);
        dialog.setColorListener(new ColorListener() {
            @Override
            public void OnColorClick(View v, int color) {
                AppSettings.textColor = color;
                textInput.setHintTextColor(AppSettings.textColor);
                textInput.setTextColor(AppSettings.textColor);
                colorButton.setBackgroundColor(AppSettings.textColor);
            }
        });
        dialog.show();
    }

    /**
     * Pauses the AdMob view and the StartApp ad when present, before the superclass call.
     */
    @Override
    public void onPause() {
        if (adMobView != null)
            adMobView.pause();
        if (startAppAd != null)
            startAppAd.onPause();
        super.onPause();
    }

    /**
     * Resumes the same ad objects that onPause paused.
     */
    @Override
    public void onResume() {
        if (adMobView != null)
            adMobView.resume();
        if (startAppAd != null)
            startAppAd.onResume();
        super.onResume();
    }


    /**
     * Releases both ad views, nulls the Facebook one, and stops the font thread's looper if it was
     * ever started.
     */
    @Override
    public void onDestroy() {
        if (adMobView != null)
            adMobView.destroy();
        if (facebookAdView != null) {
            facebookAdView.destroy();
            facebookAdView= null;
        }
        if (fontHandler != null)
            fontHandler.getLooper().quit();
        super.onDestroy();
    }

    /**
     * Replaces the container's content with a new AdMob view for admobBannerId. On load failure,
     * loadAdsForNetwork runs again if adNetwork has already moved on, so a failure falls through
     * to the next enabled network.
     */
    public void loadAdMobBanner(final LinearLayout llbanner){
        // Clearing first keeps a single banner in the container, whichever network placed the
        // previous one.
        llbanner.removeAllViews();

        // The previous AdMob view is destroyed before it is replaced.
        if (adMobView != null)
            adMobView.destroy();
        adMobView = new AdView(TextActivity.this);
        adMobView.setAdSize(AdSize.SMART_BANNER);

        adMobView.setAdUnitId(admobBannerId);
        llbanner.addView(adMobView);

        AdRequest adRequest;

        // With non-personalized ads on, the request carries Global.getNpaBundle as AdMob adapter
        // extras. Both branches register the same test device id.
        if( Global.nonPersonalizedAds )
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.getNpaBundle())
                    .addTestDevice(getResources().getString(R.string.a_TestDeviceID))
                    .build();
        else
            adRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.a_TestDeviceID))
                    .build();

        adMobView.loadAd(adRequest);

        adMobView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // adNetwork still at 1 means the rotation found no other enabled network, so no
                // retry follows and a failing AdMob does not reload itself.
                if (Global.getAppStorage().adNetwork != 1)
                    loadAdsForNetwork(llbanner);
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }

        });
    }

    /**
     * Replaces the container's content with a Facebook banner for facebookBannerId: 90 high when
     * Global.useLargeBanner is set, 50 otherwise. On error it hands off to loadAdsForNetwork
     * unless adNetwork is still 2, which means no other network is enabled.
     */
    public void loadFacebookBanner(final LinearLayout llbanner){
        llbanner.removeAllViews();
        if (facebookAdView != null)
            facebookAdView.destroy();
        if(Global.useLargeBanner)
            facebookAdView = new com.facebook.ads.AdView(TextActivity.this, facebookBannerId , com.facebook.ads.AdSize.BANNER_HEIGHT_90);
        else
            facebookAdView = new com.facebook.ads.AdView(TextActivity.this, facebookBannerId , com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        llbanner.addView(facebookAdView);
        facebookAdView.loadAd();

        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                if (Global.getAppStorage().adNetwork != 2)
                    loadAdsForNetwork(llbanner);
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            }
        };

        facebookAdView.setAdListener(adListener);
    }

    /**
     * While connected, adds a StartApp banner tagged with adTag that fills the container's width.
     * A failure to receive an ad moves to the next network unless adNetwork is still 3. Exceptions
     * are printed, not rethrown.
     */
    public void loadStartAppBanner(final LinearLayout llbanner){
        try {
            if (connectionDetector.isConnected()) {
                llbanner.removeAllViews();
                banner = new Banner(this, new BannerListener(){

                    @Override
                    public void onReceiveAd(View banner) {
                    }

                    @Override
                    public void onFailedToReceiveAd(View banner) {
                        if (Global.getAppStorage().adNetwork != 3)
                            loadAdsForNetwork(llbanner);
                    }

                    @Override
                    public void onClick(View arg0) {
                    }

                });

                banner.setAdTag(adTag);
                LinearLayout.LayoutParams bannerParameters =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llbanner.addView(banner, bannerParameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rotates banners across networks: 1 AdMob, 2 Facebook, 3 StartApp. It loads from the current
     * network only if that network and its banner are enabled. It then advances the shared
     * adNetwork: 1 goes to 2, else 3; 2 goes to 3, else 1; 3 goes to 1, else 2. It stays put if no
     * other network is enabled. Example: adNetwork 1 with only StartApp also enabled leaves 3, so
     * the next call loads StartApp. If the current network is disabled, adNetwork moves to the
     * first enabled network and that one loads.
     */
    public void loadAdsForNetwork(final LinearLayout llbanner) {

        // Exceptions from the ad config or the placement store are printed and not rethrown.
        try {
            if (connectionDetector.isConnected()) {
                // adNetwork lives in shared app storage, so this rotation continues from wherever
                // another screen left it.
                if (Global.getAppStorage().adNetwork == 1 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled()) {
                    // The placement key is the admob_banner string plus adTag. An absent or empty
                    // id skips the load, but the rotation below still advances.
                    utils.AdPlacement adplacement = Global.adsStorage.getPlacement(getResources().getString(R.string.admob_banner) + adTag);
                    if (adplacement != null && !adplacement.getAdId().equalsIgnoreCase("")) {
                        admobBannerId = adplacement.getAdId();
                        admobBannerId = admobBannerId.trim();
                        loadAdMobBanner(llbanner);
                    }
                    // These two lines chain. The second acts only if the first left adNetwork at
                    // 1, which gives Facebook priority over StartApp as the next network.
                    Global.getAppStorage().adNetwork = (Global.getAppStorage().adNetwork == 1 ? (Global.adConfig.isFacebookEnabled()&& Global.adConfig.isFacebookBannerEnabled() ? 2 : Global.getAppStorage().adNetwork) : Global.getAppStorage().adNetwork);
                    Global.getAppStorage().adNetwork = (Global.getAppStorage().adNetwork == 1 ? (Global.adConfig.isStartAppEnabled()&& Global.adConfig.isStartAppBannerEnabled() ? 3 : Global.getAppStorage().adNetwork) : Global.getAppStorage().adNetwork);
                } else if (Global.getAppStorage().adNetwork == 2 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled()) {
                    // Same lookup, keyed by the fb_banner string plus adTag.
                    utils.AdPlacement adplacement = Global.adsStorage.getPlacement(getResources().getString(R.string.fb_banner) + adTag);
                    if (adplacement != null && !adplacement.getAdId().equalsIgnoreCase("")) {
                        facebookBannerId = adplacement.getAdId();
                        facebookBannerId = facebookBannerId.trim();
                        loadFacebookBanner(llbanner);
                    }
                    // After Facebook, StartApp is preferred as the next network and AdMob comes
                    // second.
                    Global.getAppStorage().adNetwork = (Global.getAppStorage().adNetwork == 2 ? (Global.adConfig.isStartAppEnabled()&& Global.adConfig.isStartAppBannerEnabled() ? 3 : Global.getAppStorage().adNetwork) : Global.getAppStorage().adNetwork);
                    Global.getAppStorage().adNetwork = (Global.getAppStorage().adNetwork == 2 ? (Global.adConfig.isAdmobEnabled()&& Global.adConfig.isAdmobBannerEnabled() ? 1 : Global.getAppStorage().adNetwork) : Global.getAppStorage().adNetwork);
                } else if (Global.getAppStorage().adNetwork == 3 && Global.adConfig.isStartAppEnabled() && Global.adConfig.isStartAppBannerEnabled()) {
                    // StartApp needs no placement id, so its banner is created directly.
                    loadStartAppBanner(llbanner);
                    // After StartApp, AdMob is preferred over Facebook.
                    Global.getAppStorage().adNetwork = (Global.getAppStorage().adNetwork == 3 ? (Global.adConfig.isAdmobEnabled()&& Global.adConfig.isAdmobBannerEnabled() ? 1 : Global.getAppStorage().adNetwork) : Global.getAppStorage().adNetwork);
                    Global.getAppStorage().adNetwork = (Global.getAppStorage().adNetwork == 3 ? (Global.adConfig.isFacebookEnabled()&& Global.adConfig.isFacebookBannerEnabled() ? 2 : Global.getAppStorage().adNetwork) : Global.getAppStorage().adNetwork);
                } else {
                    // A result of 0 means no banner network is enabled, so nothing loads and the
                    // recursion ends. A nonzero result is stored and the method reruns to load
                    // from it.
                    int first = Global.adConfig.getFirstBannerNetwork();
                    if (first != 0) {
                        Global.getAppStorage().adNetwork = first;
                        loadAdsForNetwork(llbanner);
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
