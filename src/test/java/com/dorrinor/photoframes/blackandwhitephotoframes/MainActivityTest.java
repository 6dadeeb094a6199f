/*
 * Robolectric tests of MainActivity covering the launcher screen, banner rotation, the camera and
 * gallery flows into FramesActivity, the privacy and GDPR dialogs, the settings exit, and the
 * SystemServicesKt helpers. Banner rotation is driven by the shared
 * Global.getAppStorage().bannerNetwork counter and by Global.adConfig. reset() puts the static
 * fields it touches back before each test. MediaStandIn is registered under the "media" authority
 * and answers the activity's MediaStore insert and query calls from static fields that
 * playMediaStore fills in. The helpers read what the activity started, or what it placed in llAds,
 * through Robolectric shadows.
 */
package com.dorrinor.photoframes.blackandwhitephotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.pelrotor.android.services.SystemServicesKt;
import com.startapp.android.publish.ads.banner.Banner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import utils.AdConfig;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Every test starts at network 1, which is why a fresh screen first shows the AdMob
        // banner.
        Global.getAppStorage().bannerNetwork = 1;
        Global.nonPersonalizedAds = false;
        // Cleared so that no folder left by an earlier test's camera flow carries over.
        MainActivity.photoFolder = null;
    }

    @Test
    public void launcherOpensMainScreenWithBanner() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // isShown requires the view and all of its ancestors to be visible, so each of these six
        // must be on screen.
        for (int id : new int[] {R.id.btn_camera, R.id.btn_gallery, R.id.btn_album, R.id.btn_settings,
                R.id.imgPrivacyPolicy, R.id.imgGDPRPolicy}) {
            assertTrue(main.findViewById(id).isShown());
        }
        assertTrue(banner(main) instanceof com.google.android.gms.ads.AdView);
    }

    @Test
    public void bannerRotatesOverEnabledNetworksOnlyWhenOnline() throws Exception {
        // Traced: each start shows the banner for the current counter value and stores the next
        // one. Counter 1 gives AdMob and stores 2, 2 gives Facebook and stores 3, 3 gives StartApp
        // and stores 1, and 1 gives AdMob and stores 2.
        Class<?>[] shown = {com.google.android.gms.ads.AdView.class, com.facebook.ads.AdView.class, Banner.class,
                com.google.android.gms.ads.AdView.class};
        int[] next = {2, 3, 1, 2};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], banner(start()).getClass());
            assertEquals(next[i], Global.getAppStorage().bannerNetwork);
        }
        // These five flags are set to true and no Facebook banner flag is set. Starting from 1,
        // the screen shows AdMob and the counter jumps to 3, then shows StartApp and the counter
        // returns to 1.
        JSONObject noFacebookBanner = new JSONObject();
        for (String key : new String[] {"admobEnabled", "admobBannerEnabled", "facebookEnabled", "startAppEnabled",
                "startAppBannerEnabled"}) {
            noFacebookBanner.put(key, true);
        }
        Global.adConfig = new AdConfig(noFacebookBanner);
        Global.getAppStorage().bannerNetwork = 1;
        assertEquals(com.google.android.gms.ads.AdView.class, banner(start()).getClass());
        assertEquals(3, Global.getAppStorage().bannerNetwork);
        assertEquals(Banner.class, banner(start()).getClass());
        assertEquals(1, Global.getAppStorage().bannerNetwork);
        // JSONObject.put returns the same object, so this also changes noFacebookBanner. With the
        // AdMob banner turned off, starting from 1 shows StartApp and leaves the counter at 3.
        Global.adConfig = new AdConfig(noFacebookBanner.put("admobBannerEnabled", false));
        assertEquals(Banner.class, banner(start()).getClass());
        assertEquals(3, Global.getAppStorage().bannerNetwork);

        // A null active network means offline: llAds stays empty and the counter stays at 3.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(banner(start()));
        assertEquals(3, Global.getAppStorage().bannerNetwork);
    }

    @Test
    public void cameraPhotoOrThumbnailOpensEditor() throws Exception {
        Uri row = Uri.parse("content://media/external/images/media/7");
        // Insert and query both use the same row, so the camera intent receives that row as
        // EXTRA_OUTPUT, and resolving the row yields the JPEG path.
        String photo = playMediaStore(row, row);
        MainActivity main = start();
        main.findViewById(R.id.btn_camera).performClick();
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // Request codes asserted in this class are 1 for the camera, 2 for the gallery and 5 for
        // settings.
        assertEquals(1, request.requestCode);
        assertEquals(row, request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The result intent is empty, so the editor path must come from the row given as
        // EXTRA_OUTPUT.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertEquals(photo, openedEditor(main, 0));

        // Here the result reaches a new instance created by recreate(), so the pending capture has
        // to survive the activity being recreated.
        ActivityController<MainActivity> recreated = Robolectric.buildActivity(MainActivity.class).setup();
        recreated.get().findViewById(R.id.btn_camera).performClick();
        request = shadowOf(recreated.get()).getNextStartedActivityForResult();
        recreated.recreate();
        shadowOf(recreated.get()).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertEquals(photo, openedEditor(recreated.get(), 0));

        // With insert returning null, the camera intent carries no EXTRA_OUTPUT. The activity then
        // takes the "data" thumbnail, writes it to a file directly in the public DCIM folder, and
        // that file must decode as a bitmap.
        MediaStandIn.inserted = null;
        main.findViewById(R.id.btn_camera).performClick();
        request = shadowOf(main).getNextStartedActivityForResult();
        assertFalse(request.intent.hasExtra(MediaStore.EXTRA_OUTPUT));
        Bitmap thumbnail = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        String saved = openedEditor(main, 0);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        assertEquals(dcim, new File(saved).getParentFile());
        assertNotNull(BitmapFactory.decodeFile(saved));
    }

    @Test
    public void galleryPickOpensEditorWithFilePath() throws Exception {
        Uri picked = Uri.parse("content://media/external/images/media/9");
        // Nothing is inserted; only the picked URI resolves to the JPEG path.
        String photo = playMediaStore(null, picked);
        MainActivity main = start();
        main.findViewById(R.id.btn_gallery).performClick();
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.intent.getData());
        assertEquals(2, request.requestCode);
        // The activity must turn the picked content URI into a file path through the provider's
        // DATA column before opening the editor with index 1.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(photo, openedEditor(main, 1));
    }

    @Test
    public void privacyPolicyDialogShowsLinkedPolicy() {
        MainActivity main = start();
        main.findViewById(R.id.imgPrivacyPolicy).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView html = dialog.findViewById(R.id.txtHTML);
        // The shown text must equal the HTML rendering of R.string.licesense_one. Its first link
        // and the LinkMovementMethod make the policy link clickable.
        assertEquals(Html.fromHtml(main.getString(R.string.licesense_one)).toString(), html.getText().toString());
        URLSpan[] links = ((Spanned) html.getText()).getSpans(0, html.length(), URLSpan.class);
        assertEquals("https://policy.example/privacy", links[0].getURL());
        assertTrue(html.getMovementMethod() instanceof LinkMovementMethod);
        Button yes = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(android.R.string.yes), yes.getText().toString());
        yes.performClick();
        // AlertDialog button clicks dismiss the dialog through a message on the main looper, so
        // the looper is drained before the check.
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void gdprFormChoiceSetsConsentAndAdPersonalization() {
        MainActivity main = start();
        View gdpr = main.findViewById(R.id.imgGDPRPolicy);
        assertEquals(View.VISIBLE, gdpr.getVisibility());
        // Set to true first so that the positive choice's change back to false can be observed.
        Global.nonPersonalizedAds = true;
        chooseConsent(gdpr, DialogInterface.BUTTON_POSITIVE);
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(main).getConsentStatus());
        assertFalse(Global.nonPersonalizedAds);
        chooseConsent(gdpr, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(main).getConsentStatus());
        assertTrue(Global.nonPersonalizedAds);
    }

    @Test
    public void settingsExitClosesMainScreenButBackDoesNot() {
        MainActivity main = start();
        SettingsActivity settings = openSettings(main);
        // Back must finish settings with RESULT_CANCELED and no intent, and MainActivity stays
        // open. Results are handed back by hand with receiveResult.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        assertNull(shadowOf(settings).getResultIntent());
        shadowOf(main).receiveResult(settings.getIntent(), Activity.RESULT_CANCELED, null);
        assertFalse(main.isFinishing());

        settings = openSettings(main);
        settings.findViewById(R.id.btn_exit).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // Exit returns RESULT_OK with code "11", and delivering that result to MainActivity must
        // finish it.
        assertEquals("11", shadowOf(settings).getResultIntent().getStringExtra("code"));
        shadowOf(main).receiveResult(settings.getIntent(), Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertTrue(main.isFinishing());
    }

    @Test
    public void systemServicesKtReturnsSystemServices() {
        // assertSame requires the helpers to return the very instances that getSystemService
        // gives.
        assertSame(context.getSystemService(Context.TELEPHONY_SERVICE), SystemServicesKt.getTelephonyManager(context));
        assertSame(context.getSystemService(Context.WINDOW_SERVICE), SystemServicesKt.getWindowManager(context));
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static View banner(Activity activity) {
        ViewGroup ads = activity.findViewById(R.id.llAds);
        // The banner is taken to be the first child of llAds; null means no banner was added.
        return ads.getChildCount() == 0 ? null : ads.getChildAt(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String openedEditor(Activity main, int index) {
        // This takes the next started intent off the shadow's queue. It must target FramesActivity
        // with the given index, and its "pic" extra is returned. If nothing was started, next is
        // null and the test fails.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FramesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(index, next.getIntExtra("index", -1));
        return next.getStringExtra("pic");
    }

    private static void chooseConsent(View gdpr, int button) {
        gdpr.performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static SettingsActivity openSettings(MainActivity main) {
        main.findViewById(R.id.btn_settings).performClick();
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(5, request.requestCode);
        // The settings screen is built from the request intent, so settings.getIntent() can be
        // passed back through receiveResult.
        return Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
    }

    /**
     * Writes an 8x8 JPEG named photo.jpg at the external storage root and registers MediaStandIn
     * for the "media" authority. Because the provider's fields are static, each test sets all
     * three before the activity runs. Returns the JPEG path that the editor should receive.
     */
    private static String playMediaStore(Uri inserted, Uri row) throws Exception {
        File jpeg = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.setupContentProvider(MediaStandIn.class, "media");
        MediaStandIn.inserted = inserted;
        MediaStandIn.row = row;
        return MediaStandIn.path = jpeg.getPath();
    }

    /**
     * insert always returns the preset inserted URI, which may be null. query returns a one-row
     * cursor with only the DATA column holding path, but only for the preset row, and null for any
     * other URI.
     */
    public static class MediaStandIn extends ContentProvider {
        static Uri inserted, row;
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return inserted;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (!uri.equals(row)) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
