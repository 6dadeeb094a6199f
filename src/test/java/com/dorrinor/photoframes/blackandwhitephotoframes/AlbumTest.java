/*
 * Robolectric tests for the photo album and the saved-photo screen. They write small JPEGs into
 * the frames folder, open the album grid and the done screen, then check ordering, empty states,
 * ad rows, sharing through the app's file provider, rating links and deletion. Each test first
 * resets the shared rotation positions, the photo folder and the static path list, because those
 * statics outlive any one activity. Background loading is awaited by idling the main looper in a
 * polling loop.
 */
package com.dorrinor.photoframes.blackandwhitephotoframes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File folder;

    @Before
    public void reset() {
        Global.AppStorage positions = Global.getAppStorage();
        // Puts all five positions back to 1 so each test starts from the same rotation; later
        // asserts expect 2 after one step.
        positions.bannerNetwork = positions.adNetwork = positions.bannerProvider = positions.interstitialProvider = positions.network = 1;
        Global.nonPersonalizedAds = false;
        folder = new File(Environment.getExternalStorageDirectory(), "Frames");
        MainActivity.photoFolder = folder;
        // The album's path list is static and would otherwise keep entries from an earlier test.
        ViewFilesActivity.filePaths.clear();
        // FileProvider caches its roots statically, but the external storage folder changes with each test
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Writes an 8x8 JPEG named "<time>_Image.jpg". The fill colour comes from the name's hash with
     * alpha forced opaque, so differently named photos usually differ in bytes.
     */
    private File photo(String time) throws Exception {
        folder.mkdirs();
        File file = new File(folder, time + "_Image.jpg");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(time.hashCode() | 0xFF000000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 25 ms between checks, so about 5
     * s at most, then fails if the condition still does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds the album through its full lifecycle and waits for its load task to finish, so the
     * path list and grid are filled before any assertion.
     */
    private ViewFilesActivity album() throws Exception {
        ViewFilesActivity album = Robolectric.buildActivity(ViewFilesActivity.class).setup().get();
        // Loading runs on an AsyncTask, so asserting before FINISHED would see an empty list.
        await(() -> album.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        return album;
    }

    private DoneActivity done(Intent intent) {
        // Sets DoneActivity as the component of the given intent and keeps its extras.
        return Robolectric.buildActivity(DoneActivity.class, intent.setClass(app, DoneActivity.class)).setup().get();
    }

    /**
     * Pops the next started activity, checks that it is a chooser and returns the intent it wraps.
     */
    private Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * The uri must have the package name plus ".provider" as its authority and must resolve to the
     * same bytes as the file.
     */
    private void assertOpens(File file, Uri uri) throws Exception {
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void albumListsPhotosNewestFirstWithAdsAndOpensTheTappedOne() throws Exception {
        // The photos are created out of order, so the check below proves the list is sorted by
        // name in descending order, not by creation order.
        File middle = photo("20240102_101500"), newest = photo("20240103_090000"), oldest = photo("20231231_235959");
        File third = photo("20240101_120000");
        ViewFilesActivity album = album();
        GridView grid = album.findViewById(R.id.gridview);
        assertEquals(Arrays.asList(newest.getPath(), middle.getPath(), third.getPath(), oldest.getPath()), ViewFilesActivity.filePaths);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(newest.getPath(), grid.getAdapter().getItem(0));
        assertEquals(oldest.getPath(), grid.getAdapter().getItem(3));
        assertEquals(View.GONE, album.findViewById(R.id.txtNoPhoto).getVisibility());
        // With four photos, the ads row is shown with one ad view added.
        assertEquals(View.VISIBLE, album.findViewById(R.id.llshowHideAds).getVisibility());
        LinearLayout ads = album.findViewById(R.id.llAds);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(1, ads.getChildCount());

        // Position 1 is the middle photo because of the newest-first order.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        ShadowActivity.IntentForResult open = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(5, open.requestCode);
        assertEquals(DoneActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(1, open.intent.getIntExtra("pos", -1));
        assertEquals(middle.getPath(), open.intent.getStringExtra("IMG_PATH"));
    }

    @Test
    public void albumShowsNoPhotoForMissingOrEmptyFolderAndNoAdsForOnePhoto() throws Exception {
        // The first call runs before the folder exists, which covers the missing-folder case; the
        // second covers an empty folder.
        assertEquals(View.VISIBLE, album().findViewById(R.id.txtNoPhoto).getVisibility());
        folder.mkdirs();
        ViewFilesActivity empty = album();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txtNoPhoto).getVisibility());
        // assertNotEquals accepts either GONE or INVISIBLE.
        assertNotEquals(View.VISIBLE, empty.findViewById(R.id.llshowHideAds).getVisibility());

        photo("20240101_120000");
        ViewFilesActivity one = album();
        assertEquals(View.GONE, one.findViewById(R.id.txtNoPhoto).getVisibility());
        assertEquals(1, ((GridView) one.findViewById(R.id.gridview)).getAdapter().getCount());
        // With a single photo, the ads row stays hidden and gets no child.
        assertNotEquals(View.VISIBLE, one.findViewById(R.id.llshowHideAds).getVisibility());
        assertEquals(0, ((LinearLayout) one.findViewById(R.id.llAds)).getChildCount());
    }

    @Test
    public void savedPhotoOpensAtItsPositionWithBannerAndSetsWallpaperOrSharesThroughFileProvider() throws Exception {
        File second = photo("20240101_120000");
        // Fills the static list directly instead of loading the album; DoneActivity pages over
        // this list, so "pos" 1 is the second photo.
        ViewFilesActivity.filePaths.addAll(Arrays.asList(photo("20240102_120000").getPath(), second.getPath()));
        DoneActivity done = done(new Intent().putExtra("pos", 1));
        assertEquals(1, ((ViewPager) done.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(1, ((LinearLayout) done.findViewById(R.id.llAds)).getChildCount());
        // Showing the banner moves the banner position from 1 to 2.
        assertEquals(2, Global.getAppStorage().bannerProvider);

        done.findViewById(R.id.imgSetWall).performClick();
        Intent wallpaper = chosen(done);
        assertEquals(Intent.ACTION_ATTACH_DATA, wallpaper.getAction());
        // The wallpaper intent must carry a content uri for the shown photo, not a file path.
        assertOpens(second, wallpaper.getData());

        String text = "Made with #" + app.getString(R.string.app_name)
                + " android app. \n Download now https://play.google.com/store/apps/details?id=" + app.getPackageName();
        int[] buttons = {R.id.imgFb, R.id.imgIg, R.id.imgWp, R.id.imgShare};
        // The last entry is null because the generic share targets no package.
        String[] packages = {"com.facebook.katana", "com.instagram.android", "com.whatsapp", null};
        for (int i = 0; i < buttons.length; i++) {
            done.findViewById(buttons[i]).performClick();
            Intent share = chosen(done);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(packages[i], share.getPackage());
            assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
            // Each share sends the fixed promo text and the same provider uri for the current
            // photo.
            assertOpens(second, share.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void rateOpensTheMarketOrElseTheWebPage() {
        DoneActivity done = done(new Intent().putExtra("pos", 0));
        done.findViewById(R.id.txtRate).performClick();
        Intent market = shadowOf(done).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());

        // Registering a browser makes the web page resolvable. With activity checks on, the market
        // link has no handler, so the click must fall back to the web URL.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        done.findViewById(R.id.txtRate).performClick();
        assertEquals(web.getDataString(), shadowOf(done).getNextStartedActivity().getDataString());
    }

    @Test
    public void deleteAsksThenRemovesThePhotoRotatesTheInterstitialAndTheAlbumReloads() throws Exception {
        File kept = photo("20240101_120000"), gone = photo("20240102_120000");
        ViewFilesActivity album = album();
        GridView grid = album.findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ShadowActivity.IntentForResult open = shadowOf(album).getNextStartedActivityForResult();
        DoneActivity done = done(open.intent);

        done.findViewById(R.id.imgDel).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.title_confirm), shadowOf(dialog).getTitle());
        assertEquals(app.getString(R.string.msg_sure_delete), shadowOf(dialog).getMessage());
        // Here the positive button cancels, so the photo must still exist after the dialog closes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(gone.exists());

        done.findViewById(R.id.imgDel).performClick();
        // The negative button confirms deletion; the screen then finishes with RESULT_OK and moves
        // the interstitial position to 2.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Deletion finishes asynchronously, so the test waits for isFinishing before checking the
        // file.
        await(done::isFinishing);
        assertFalse(gone.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        assertEquals(2, Global.getAppStorage().interstitialProvider);

        // Delivering the result to the album must rerun its load task, leaving only the kept
        // photo.
        shadowOf(album).receiveResult(open.intent, Activity.RESULT_OK, new Intent());
        await(() -> album.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(Arrays.asList(kept.getPath()), ViewFilesActivity.filePaths);
        assertEquals(1, grid.getAdapter().getCount());

        // With no ad config loaded, deleting must still work and finish the screen.
        Global.adConfig = null;
        DoneActivity last = done(new Intent().putExtra("pos", 0));
        last.findViewById(R.id.imgDel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(last::isFinishing);
        assertFalse(kept.exists());
    }

    @Test
    public void savedImageOpensAloneInTheShareScreen() throws Exception {
        ViewFilesActivity.filePaths.add(photo("20240101_120000").getPath());
        File saved = photo("20240102_120000");
        // The "ImagePath" extra holds just the file name. The screen then shows that one saved
        // image alone, not the static list.
        DoneActivity done = done(new Intent().putExtra("ImagePath", saved.getName()));
        ViewPager pager = done.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        done.findViewById(R.id.imgShare).performClick();
        assertOpens(saved, chosen(done).getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
