/*
 * Serves as the app's start screen. It turns a camera shot or a gallery pick into a file path and
 * hands that path to FramesActivity, opens the saved-photos list and the settings screen, and
 * shows the privacy and GDPR consent dialogs. The camera flow spans several methods that share
 * captureUri: the click inserts an empty MediaStore row, onSaveInstanceState and onCreate carry
 * the row across recreation, and onActivityResult reads or deletes it. Banners rotate through
 * AdMob, Facebook and StartApp via loadNextBanner, which keeps its position in Global's app
 * storage and is re-entered from each network's failure listener. Consent choices set
 * Global.nonPersonalizedAds, which the AdMob request builder and the StartApp initialiser read.
 */
package com.dorrinor.photoframes.blackandwhitephotoframes;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import utils.AdConfig;
import utils.AdPlacement;
import utils.ConnectionDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends Activity {

    ImageView cameraButton, galleryButton;
    ImageView  albumButton;
    /**
     * Assigned in onCreate as the external storage root plus the app_name string; only the File
     * object is built there, and the album button creates the directory on demand.
     */
    public static File photoFolder = null;
    LinearLayout adContainer;
    /**
     * captureUri is the MediaStore row the camera writes into, or the saved thumbnail's path when
     * no row could be inserted; pickedUri is the gallery result.
     */
    private Uri captureUri,pickedUri;
    /**
     * Created in onCreate; loadNextBanner and loadStartAppBanner test the connection through it
     * before every load, so both depend on onCreate having run first.
     */
    ConnectionDetector networkChecker = null;
    /**
     * The two unit ids are filled in by loadNextBanner from stored placements just before the
     * matching load method reads them; bannerTag is appended to placement keys and set as the
     * StartApp ad tag.
     */
    String adMobUnitId, facebookAdUnitId, bannerTag = "MainActivity";
    private StartAppAd startAppAd = null;
    private Banner startAppBanner = null;
    private AdView adMobView = null;
    private com.facebook.ads.AdView facebookAdView = null;
    /**
     * Built by showGdprForm and shown only after its asynchronous load reports success.
     */
    private ConsentForm consentForm;
    public static String gdprLogTag = "GDPR";





    /**
     * Configures StartApp from the remote ad config before any StartApp banner is created. The
     * splash is turned off unless the config enables it, and auto interstitials are set explicitly
     * both ways, so the config decides either way rather than the SDK default.
     */
    private void initStartAppSdk(AdConfig adConfig) {
        StartAppSDK.init(this, adConfig.getStartAppId(), adConfig.getStartAppReturnAds());
        if (!adConfig.isStartAppSplashEnabled())
            StartAppAd.disableSplash();
        if (adConfig.isStartAppAutoInterstitialEnabled())
            StartAppAd.enableAutoInterstitial();
        else
            StartAppAd.disableAutoInterstitial();


        // The consent flag is the inverse of Global.nonPersonalizedAds and is stamped with the
        // current time, so a StartApp initialisation after a GDPR choice reports the latest
        // choice.
        if (Global.nonPersonalizedAds) {
            StartAppSDK.setUserConsent (this, "pas", System.currentTimeMillis(), false);
        } else {
            StartAppSDK.setUserConsent (this, "pas", System.currentTimeMillis(), true);
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app may outlive this screen; the row it writes to is kept for its result.
        if (savedInstanceState != null)
            captureUri = savedInstanceState.getParcelable("captureUri");
        try
        {
            // With no ad config, no StartApp setup and no banner happen, but the screen still
            // works.
            if(Global.adConfig!=null){
                if(Global.adConfig.isStartAppEnabled())
                    initStartAppSdk(Global.adConfig);
            }


             networkChecker = new ConnectionDetector(this);


            setContentView(R.layout.activity_main);
            adContainer = findViewById(R.id.llAds);
            setupViews();

            photoFolder = new File((Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name)));


            // Guarded because loadNextBanner reads Global.adConfig without its own null check;
            // when offline no banner is requested at all.
            if (networkChecker.isConnected() && Global.adConfig!=null) {
                loadNextBanner(adContainer);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            setupViews();
        }
    }

    /**
     * Finds the three main buttons and wires every clickable on the screen; each handler starts
     * another screen or dialog, and the camera, gallery and settings handlers use request codes 1,
     * 2 and 5, which onActivityResult tells apart.
     */
    private void setupViews() {

        albumButton = findViewById(R.id.btn_album);
        cameraButton = findViewById(R.id.btn_camera);
        galleryButton = findViewById(R.id.btn_gallery);



        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    Intent i = new Intent(getApplicationContext(), ViewFilesActivity.class);
                    // Switching to Next screen
                    if (!photoFolder.isDirectory()) {
                        photoFolder.mkdir();
                    }
                    startActivity(i);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An empty ContentValues inserts a blank image row whose Uri becomes
                    // EXTRA_OUTPUT, so the camera writes the full-size image into it; if the
                    // insert returns null, the camera is launched without an output and only
                    // returns a thumbnail in the "data" extra.
                    ContentValues values = new ContentValues();
                    captureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (captureUri != null) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                        // Lets the camera app write to the content Uri that this app owns.
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    startActivityForResult(intent, 1);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });


        findViewById(R.id.imgPrivacyPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    showPrivacyPolicy();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }


            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK on the external images table returns a content Uri for one image,
                // resolved to a file path under request code 2.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, 2);
            }
        });



        findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Request code 5: the settings screen can return a "code" extra that closes
                    // this screen.
                    Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                    startActivityForResult(intent, 5);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        // The consent SDK's location check decides whether the GDPR icon is shown and clickable;
        // outside the EEA it is removed from the layout with GONE.
        if(ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()){
            findViewById(R.id.imgGDPRPolicy).setVisibility(View.VISIBLE);
            findViewById(R.id.imgGDPRPolicy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGdprForm();
                }
            });
        }
        else{

            findViewById(R.id.imgGDPRPolicy).setVisibility(View.GONE);

        }


    }


    /**
     * Builds a consent form offering both personalized and non-personalized ads, without an
     * ad-free option, and starts loading it; the form is shown later from onConsentFormLoaded, not
     * here. If the policy URL fails to parse, privacyUrl stays null and is passed to the builder
     * as it is.
     */
    private void showGdprForm(){


        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://policy.example/privacy");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }


        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        Log.d(gdprLogTag,"Requesting Consent: onConsentFormLoaded");
                        showLoadedConsentForm();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form open
                        Log.d(gdprLogTag,"Requesting Consent: onConsentFormOpened");
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                        Log.d(gdprLogTag,"Requesting Consent: onConsentFormClosed");
                        // When the user prefers ad-free, the stored consent status and the global
                        // flag are left as they were.
                        if (userPrefersAdFree) {

                            Log.d(gdprLogTag,"Requesting Consent: User prefers AdFree");
                        } else {
                            Log.d(gdprLogTag,"Requesting Consent: Requesting consent again");
                            // UNKNOWN is treated exactly like NON_PERSONALIZED, so only an
                            // explicit personalized choice enables personalized ads.
                            switch (consentStatus){
                                case PERSONALIZED:setPersonalizedConsent();break;
                                case NON_PERSONALIZED:
                                            setNonPersonalizedConsent();
                                    break;
                                case UNKNOWN:setNonPersonalizedConsent();break;
                            }
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.

                        Log.d(gdprLogTag,"Requesting Consent: onConsentFormError. Error - " + errorDescription);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        consentForm.load();




    }

    /**
     * Records the choice in the consent SDK and in the global flag; banners already showing are
     * not reloaded, so the change applies from the next ad request.
     */
    private void setPersonalizedConsent(){
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.PERSONALIZED);

        Global.nonPersonalizedAds =false;
    }

    private void setNonPersonalizedConsent(){
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        Global.nonPersonalizedAds =true;
    }


    /**
     * Called from the form's load callback; the null check covers a callback arriving while
     * consentForm is unset.
     */
    private void showLoadedConsentForm(){
        if(consentForm==null){
            Log.d(gdprLogTag,"Consent form is null");
        }
        if(consentForm!=null){
            Log.d(gdprLogTag,"Showing consent form");
            consentForm.show();
        }
        else{
            Log.d(gdprLogTag,"Not Showing consent form");
        }
    }



    /**
     * Renders the licence HTML string into a text view inside an AlertDialog; LinkMovementMethod
     * makes the links in that HTML clickable, and the positive button only dismisses the dialog.
     */
    private void showPrivacyPolicy() {
        LayoutInflater mInflater = LayoutInflater.from(this);
        View webContent = mInflater.inflate(R.layout.privacy_policy, null);
        TextView txtHTML = webContent.findViewById(R.id.txtHTML);

        String html = getResources().getString(R.string.licesense_one);
        txtHTML.setText(Html.fromHtml(html));

        txtHTML.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Privacy Policy");
        builder.setView(webContent);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Enlarges a bitmap by the display's scaled density on both axes. For example, a 160x120
     * camera thumbnail on a display with scaledDensity 3.0 becomes 480x360, with filtering on for
     * smoother scaling. On any exception, such as a null input, it returns null.
     */
    private Bitmap scaleBitmap(Bitmap bm) {
        Bitmap bitmapResize = null;

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int sourceWidth = bm.getWidth();
            int sourceHeight = bm.getHeight();

            // Scale both axes by the display's scaled density
            float xScale = metrics.scaledDensity;
            float yScale = metrics.scaledDensity;
            Matrix matrix = new Matrix();
            matrix.postScale(xScale, yScale);

            // Create the bitmap from the matrix



            bitmapResize = Bitmap.createBitmap(
                    bm, 0, 0, sourceWidth, sourceHeight, matrix, true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmapResize;

    }

    /**
     * Scales the bitmap, writes it as a quality-100 JPEG into the public DCIM directory, asks the
     * media scanner to index it and returns the absolute path, or null if any step throws.
     */
    public String saveBitmapToGallery(Context context, Bitmap bmp) {
        String pathString = null;

        try {

            Bitmap bitmapResize = null;
            bitmapResize = scaleBitmap(bmp);


            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);


            // mkdirs also creates missing parents of DCIM.
            if (!file.exists()) {


                file.mkdirs();
            }

            // Names follow day, month, four-digit year, underscore, then 24-hour hours, minutes
            // and seconds, so two saves within the same second get the same name and the second
            // overwrites the first.
            String imagename = "Photo_"
                    + new SimpleDateFormat("ddMMyyyy_HHmmss")
                    .format(new Date()) + ".jpg";
            File imagefile = new File(file.getAbsolutePath() + "/" + imagename);
            FileOutputStream fos = null;


            fos = new FileOutputStream(imagefile);

            // If scaleBitmap returned null, this line throws, and the method returns null through
            // the catch.
            bitmapResize.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.close();

            // The scan runs asynchronously and its completion callback does nothing, so the path
            // is returned before the gallery index is necessarily updated.
            MediaScannerConnection.scanFile(this, new String[] {
                    imagefile.toString() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });

            pathString = imagefile.toString();



        } catch (Exception e) {
            e.printStackTrace();
        }

        return pathString;


    }




    /**
     * Dispatches on request code. Code 1, the camera, resolves the captured image to a path and
     * opens FramesActivity with index 0. Code 2, the gallery, does the same with index 1. Code 5,
     * the settings screen, may finish this screen. Any exception in these steps shows the generic
     * error toast.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {

        try {
            // A cancelled capture leaves the empty row inserted for it, which is removed.
            if (requestCode == 1 && resultCode != RESULT_OK && captureUri != null)
                getContentResolver().delete(captureUri, null, null);

            // Camera success path: captureUri is either the row inserted before launch or, when
            // that insert failed, filled in below.
            if (requestCode == 1 && resultCode == RESULT_OK) {

                // With no output Uri the camera returns only a small thumbnail; it is scaled and
                // saved to DCIM, and its file path is parsed into a Uri with no scheme, so if both
                // lookups below return null, picturePath falls back to that same path.
                if (captureUri == null) {
                    Bundle extras = data.getExtras();
                    Bitmap thePic = (Bitmap) extras.get("data");

                    String path = saveBitmapToGallery(getApplicationContext(), thePic);
                    captureUri = Uri.parse(path);
                }

                String[] projection = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.Media.DATA };

                // Only the DATA column is read, giving the file's path on disk; the id and
                // orientation columns are requested but not used.
                Cursor cursor = getContentResolver().query(captureUri, projection, null, null, null);
                String picturePath = "";
                if (cursor!=null) {
                    cursor.moveToFirst();
                    picturePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    cursor.close();
                } else {
                    // Second attempt with DATA as the sole column, read by position 0.
                    projection = new String[]{MediaStore.Images.Media.DATA};
                    Cursor cursor1 = getContentResolver().query(captureUri, projection, null, null, null);

                    if (cursor1 != null) {
                        cursor1.moveToFirst();
                        picturePath = cursor1.getString(0);
                        cursor1.close();
                    } else {
                        // Last resort: the Uri's string form is passed on as the path.
                        picturePath = captureUri.toString();
                    }
                }

                Intent i = new Intent(getApplicationContext(), FramesActivity.class);
                // FramesActivity receives the file path in "pic" and the source in "index": 0 for
                // camera, 1 for gallery.
                i.putExtra("pic", picturePath);
                i.putExtra("index", 0);
                startActivity(i);
            }

            if (requestCode == 2 && resultCode == RESULT_OK) {

                // A null result Intent makes this line throw, which ends in the error toast.
                pickedUri = data.getData();

                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                // Here the cursor is not checked for null. A provider that returns no cursor
                // throws, an error is shown and nothing opens.
                Cursor cursor = getContentResolver().query(pickedUri, filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();

                Intent i = new Intent(getApplicationContext(), FramesActivity.class);
                i.putExtra("pic", picturePath);
                i.putExtra("index", 1);
                startActivity(i);
            }

            if ((requestCode == 5) && (resultCode == RESULT_OK)) {
                String tag = data.getStringExtra("code");
                // Only the code "11" closes this screen; any other value leaves it open.
                if (tag.equals("11"))
                    finish();
            }

        }catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(this, R.string.msg_error, Toast.LENGTH_SHORT).show();
        }


    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore at the start of onCreate so a recreated activity still knows
        // which row the camera wrote to.
        outState.putParcelable("captureUri", captureUri);
    }

    /**
     * Pauses ad views before the activity pauses, and onResume resumes them before the activity
     * resumes; null checks cover the networks that were never loaded.
     */
    @Override
    public void onPause() {

        if (adMobView != null) {
            adMobView.pause();
        }

        if (startAppAd != null) {
            startAppAd.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adMobView != null) {
            adMobView.resume();
        }


        if (startAppAd != null)
            startAppAd.onResume();
        super.onResume();

    }


    /**
     * Releases the AdMob and Facebook banner views; the Facebook field is cleared so a later load
     * does not destroy it twice.
     */
    @Override
    public void onDestroy() {
        if (adMobView != null) {
            adMobView.destroy();
        }


        if(facebookAdView!=null){
            facebookAdView.destroy();
            facebookAdView=null;
        }


        super.onDestroy();
    }

    /**
     * Replaces whatever banner is in the container with a fresh smart-size AdMob view, using the
     * unit id that loadNextBanner stored just before. The view is added to the layout before
     * loading; when the global flag is set, the network-extras bundle from Global is added for
     * non-personalized ads, and the test device id comes from resources.
     */
    public void loadAdMobBanner(final LinearLayout container) {

        container.removeAllViews();
        if (adMobView != null)
            adMobView.destroy();
        adMobView = new AdView(this);

        adMobView.setAdSize(AdSize.SMART_BANNER);
        adMobView.setAdUnitId(adMobUnitId);
        container.addView(adMobView);



        AdRequest adRequest;

        if (Global.nonPersonalizedAds) {
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Global.getNpaBundle()).addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        }
        else {
            adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        }

        // The listener is attached after loadAd is called.
        adMobView.loadAd(adRequest);


        adMobView.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                // On failure, fall through to the next network in the rotation, unless it stayed
                // on AdMob. If every enabled network fails each time, this keeps cycling for as
                // long as the device reports a connection.
                if (Global.getAppStorage().bannerNetwork != 1)
                    loadNextBanner(container);
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdLoaded() {


            }
        });
    }

    /**
     * Same replacement pattern as loadAdMobBanner for Facebook: the previous view is destroyed,
     * and Global.useLargeBanner picks the 90-high or 50-high size.
     */
    public void loadFacebookBanner(final LinearLayout container) {

        container.removeAllViews();
        if (facebookAdView != null)
            facebookAdView.destroy();

        if (Global.useLargeBanner) {
            facebookAdView = new com.facebook.ads.AdView(this, facebookAdUnitId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
        } else {
            facebookAdView = new com.facebook.ads.AdView(this, facebookAdUnitId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }


        container.addView(facebookAdView);
        facebookAdView.loadAd();

        facebookAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            }
            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                // Ad failed to load

                if (Global.getAppStorage().bannerNetwork != 2)
                    loadNextBanner(container);
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
            }
        });
    }

    /**
     * Creates a StartApp banner after its own connection check; unlike the other two networks, no
     * placement id is looked up here, since StartApp was identified by app id at SDK
     * initialisation.
     */
    public void loadStartAppBanner(final LinearLayout container) {
        try {

            if (networkChecker.isConnected()) {
                container.removeAllViews();
                startAppBanner = new Banner(this, new BannerListener() {

                    @Override
                    public void onReceiveAd(View arg0) {
                    }

                    @Override
                    public void onFailedToReceiveAd(View arg0) {

                        // As with the other networks, a failure moves on only if the rotation
                        // already points at a different network.
                        if (Global.getAppStorage().bannerNetwork != 3)
                            loadNextBanner(container);
                    }

                    @Override
                    public void onClick(View arg0) {

                    }
                });

                startAppBanner.setAdTag(bannerTag);
                // Full width and content height, so the banner sizes itself inside the container.
                LinearLayout.LayoutParams bannerParameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                container.addView(startAppBanner, bannerParameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Loads a banner from the current network (1 AdMob, 2 Facebook, 3 StartApp)
    // and moves the rotation on to the next enabled network.
    public void loadNextBanner(LinearLayout container) {

        try
        {
            // When offline nothing is loaded and the stored position is left unchanged.
            if (networkChecker.isConnected()) {
                // A network is only used when both its banner flag and its network flag are on. If
                // the stored value names a disabled network, the rotation moves to the first
                // enabled one and loads it.
                if (Global.getAppStorage().bannerNetwork == 1 && (Global.adConfig.isAdmobBannerEnabled() && Global.adConfig.isAdmobEnabled())) {
                    // The placement key is the admob_banner string plus bannerTag; a missing
                    // placement or an empty id skips the load, but the rotation below still
                    // advances.
                    AdPlacement adPlacement = Global.adsStorage.getPlacement(getResources().getString(R.string.admob_banner) + bannerTag);

                    if (adPlacement != null) {
                        if (!adPlacement.getAdId().equalsIgnoreCase("")) {
                            adMobUnitId = adPlacement.getAdId();
                            adMobUnitId = adMobUnitId.trim();
                            loadAdMobBanner(container);
                        }
                    }

                    // The rotation advances right after the load starts, before its outcome is
                    // known, so a failure listener sees the next network. Two chained steps try
                    // Facebook first, then StartApp only if the value is still 1. For example,
                    // with Facebook disabled and StartApp enabled, the first step keeps 1 and the
                    // second sets 3; with both disabled it stays 1, and the AdMob failure listener
                    // does not reload.
                    Global.getAppStorage().bannerNetwork = (Global.getAppStorage().bannerNetwork != 1) ? Global
                            .getAppStorage().bannerNetwork :
                            ((Global.adConfig.isFacebookBannerEnabled() && Global.adConfig.isFacebookEnabled()) ? 2 : Global.getAppStorage().bannerNetwork);
                    Global.getAppStorage().bannerNetwork = (Global.getAppStorage().bannerNetwork != 1) ? Global
                            .getAppStorage().bannerNetwork :
                            ((Global.adConfig.isStartAppBannerEnabled() && Global.adConfig.isStartAppEnabled()) ? 3 : Global.getAppStorage().bannerNetwork);

                } else if (Global.getAppStorage().bannerNetwork == 2 && (Global.adConfig.isFacebookBannerEnabled() && Global.adConfig.isFacebookEnabled())) {
                    AdPlacement adPlacement = Global.adsStorage.getPlacement(getResources().getString(R.string.fb_banner) + bannerTag);
                    if (adPlacement != null) {
                        if (!adPlacement.getAdId().equalsIgnoreCase("")) {
                            facebookAdUnitId = adPlacement.getAdId();
                            facebookAdUnitId = facebookAdUnitId.trim();
                            loadFacebookBanner(container);
                        }
                    }

                    // From Facebook, the order tried is StartApp, then AdMob.
                    Global.getAppStorage().bannerNetwork = (Global.getAppStorage().bannerNetwork != 2) ? Global
                            .getAppStorage().bannerNetwork :
                            ((Global.adConfig.isStartAppBannerEnabled() && Global.adConfig.isStartAppEnabled()) ? 3 : Global.getAppStorage().bannerNetwork);
                    Global.getAppStorage().bannerNetwork = (Global.getAppStorage().bannerNetwork != 2) ? Global
                            .getAppStorage().bannerNetwork :
                            ((Global.adConfig.isAdmobBannerEnabled() && Global.adConfig.isAdmobEnabled()) ? 1 : Global.getAppStorage().bannerNetwork);

                } else if (Global.getAppStorage().bannerNetwork == 3 && (Global.adConfig.isStartAppBannerEnabled() && Global.adConfig.isStartAppEnabled())) {
                    loadStartAppBanner(container);

                    // From StartApp, the order tried is AdMob, then Facebook.
                    Global.getAppStorage().bannerNetwork = (Global.getAppStorage().bannerNetwork != 3) ? Global
                            .getAppStorage().bannerNetwork :
                            ((Global.adConfig.isAdmobBannerEnabled() && Global.adConfig.isAdmobEnabled()) ? 1 : Global.getAppStorage().bannerNetwork);
                    Global.getAppStorage().bannerNetwork = (Global.getAppStorage().bannerNetwork != 3) ? Global
                            .getAppStorage().bannerNetwork :
                            ((Global.adConfig.isFacebookBannerEnabled() && Global.adConfig.isFacebookEnabled()) ? 2 : Global.getAppStorage().bannerNetwork);
                } else {
                    // Reached when the stored value names a network that is disabled or unknown;
                    // the config's first banner network is stored and the method re-enters to load
                    // it, while a value of 0 means no banner network, so nothing loads.
                    int first = Global.adConfig.getFirstBannerNetwork();
                    if (first != 0) {
                        Global.getAppStorage().bannerNetwork = first;
                        loadNextBanner(container);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


}
