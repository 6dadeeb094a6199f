/*
 * Shows the photos in MainActivity.photoFolder as a grid, opens DoneActivity for a tapped photo,
 * and reloads the grid when that screen returns RESULT_OK. Loading runs as an AsyncTask. Its
 * pre-step on the UI thread clears the shared path list, lists the folder, and sets the empty
 * message and the ad area. The background step sorts the files and publishes each path, progress
 * updates append the paths to the adapter, and the adapter is notified at the end. The ad area is
 * shown only for more than one file and rotates banners across three networks.
 */
package com.dorrinor.photoframes.blackandwhitephotoframes;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class ViewFilesActivity extends Activity {
    /**
     * Shared with FileGridAdapter, which reads and writes this list directly. Being static, it
     * outlives the activity and is cleared at the start of each load.
     */
    public static ArrayList<String> filePaths = new ArrayList<String>();
    FileGridAdapter fileAdapter;
    LoadFilesTask loadTask;
    TextView emptyText;
    String admobBannerId, facebookBannerId;
    utils.ConnectionDetector connectionDetector = null;
    /**
     * Placement key suffix and StartApp tag for this screen.
     */
    String adTag = "ViewFilesActivity";

    private StartAppAd startAppAd = null;
    private Banner banner = null;
    private AdView adMobView = null;
    private com.facebook.ads.AdView facebookAdView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_viewfiles);
            connectionDetector = new utils.ConnectionDetector(this);
            emptyText = findViewById(R.id.txtNoPhoto);

            // The ad area starts hidden when online. The load task shows it once the file count is
            // known.
            if (connectionDetector.isConnected())
                hideAdsArea();

            GridView gridView = findViewById(R.id.gridview);
            fileAdapter = new FileGridAdapter(ViewFilesActivity.this);
            gridView.setAdapter(fileAdapter);

            // The first load runs as soon as the grid has its adapter.
            loadTask = new LoadFilesTask(fileAdapter);
            loadTask.execute();

            gridView.setOnItemClickListener(itemClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes both ad containers visible, then starts the banner rotation when online and the ad
     * config exists.
     */
    public void showAdsArea() {
        LinearLayout llShowHide = findViewById(R.id.llshowHideAds);
        llShowHide.setVisibility(View.VISIBLE);

        LinearLayout llbanner = findViewById(R.id.llAds);
        llbanner.setVisibility(View.VISIBLE);

        // The null check on Global.adConfig guards loadAdsForNetwork, which reads it without
        // checking.
        if (connectionDetector.isConnected() && Global.adConfig != null) {
            loadAdsForNetwork(llbanner);
        }
    }

    /**
     * INVISIBLE keeps the containers' space in the layout, unlike GONE.
     */
    public void hideAdsArea() {
        LinearLayout llShowHide = findViewById(R.id.llshowHideAds);
        llShowHide.setVisibility(View.INVISIBLE);

        LinearLayout llbanner = findViewById(R.id.llAds);
        llbanner.setVisibility(View.INVISIBLE);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            // Passes the tapped photo's path and position. Request code 5 is matched in
            // onActivityResult.
            Intent done = new Intent(ViewFilesActivity.this, DoneActivity.class);
            done.putExtra("IMG_PATH", filePaths.get(position));
            done.putExtra("pos", position);
            startActivityForResult(done, 5);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from DoneActivity triggers a reload. Any other result leaves the grid as
        // it is.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            try {
                reloadFiles();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each reload needs a new task because an AsyncTask instance can execute only once.
     */
    private void reloadFiles() {
        loadTask = new LoadFilesTask(fileAdapter);
        loadTask.execute();
    }

    /**
     * Refills the adapter from the photo folder. Pre-execute lists the files and sets the UI
     * state, the background step publishes paths in sorted order, and post-execute notifies the
     * grid.
     */
    public class LoadFilesTask extends AsyncTask<Void, String, Void> {

        File folder;
        File[] files;
        FileGridAdapter adapter;

        public LoadFilesTask(FileGridAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // files is null when onPreExecute could not list the folder, and then nothing is
            // published.
            if (files != null) {
                // Sort files in reverse order
                Arrays.sort(files, Collections.reverseOrder());

                // Publish each file path to the adapter
                for (int i = 0, l = files.length - 1; i <= l; i++) {
                    do {
                        publishProgress(files[i].getAbsolutePath());
                    } while (isCancelled());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // One notification after all paths are added redraws the grid once.
            if (adapter != null)
                adapter.notifyDataSetChanged();

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background step, so the view changes here run on
            // the thread that owns the views.
            folder = MainActivity.photoFolder;

            // Clear the adapter first
            if (adapter != null)
                adapter.clear();

            // If folder or file not found
            files = folder.listFiles();

            if (files == null) {
                emptyText.setVisibility(View.VISIBLE);
                hideAdsArea();
            } else {
                if (files.length == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    hideAdsArea();
                } else {
                    emptyText.setVisibility(View.GONE);

                    // A single photo shows the grid but leaves the ad area as it was. Two or more
                    // photos show it.
                    if (files.length > 1)
                        showAdsArea();
                }
            }

            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... path) {
            // Adds only the first argument, matching the one path passed per publishProgress call.
            if (adapter != null)
                adapter.addPath(path[0]);

            super.onProgressUpdate(path);
        }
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
     * Destroys both ad views and nulls the Facebook one.
     */
    @Override
    public void onDestroy() {
        if (adMobView != null)
            adMobView.destroy();
        if (facebookAdView != null) {
            facebookAdView.destroy();
            facebookAdView = null;
        }
        super.onDestroy();
    }

    /**
     * Replaces the container with a new AdMob view for admobBannerId. A load failure reruns
     * loadAdsForNetwork if it has already advanced to the next network.
     */
    public void loadAdMobBanner(final LinearLayout llbanner) {
        // Clearing first keeps a single banner in the container, whichever network placed the
        // previous one.
        llbanner.removeAllViews();

        // The previous AdMob view is destroyed before it is replaced.
        if (adMobView != null)
            adMobView.destroy();
        adMobView = new AdView(ViewFilesActivity.this);
        adMobView.setAdSize(AdSize.SMART_BANNER);

        adMobView.setAdUnitId(admobBannerId);
        llbanner.addView(adMobView);


        AdRequest adRequest;

        // With non-personalized ads on, the request carries Global.getNpaBundle as AdMob adapter
        // extras. Both branches register the same test device id.
        if (Global.nonPersonalizedAds)
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.getNpaBundle())
                    .addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        else
            adRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();

        adMobView.loadAd(adRequest);

        adMobView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // adNetwork still at 1 means no other network is enabled, so no retry follows and
                // a failing AdMob does not reload itself.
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
     * unless adNetwork is still 2.
     */
    public void loadFacebookBanner(final LinearLayout llbanner) {
        llbanner.removeAllViews();
        if (facebookAdView != null)
            facebookAdView.destroy();
        if (Global.useLargeBanner)
            facebookAdView = new com.facebook.ads.AdView(ViewFilesActivity.this, facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
        else
            facebookAdView = new com.facebook.ads.AdView(ViewFilesActivity.this, facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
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
    public void loadStartAppBanner(final LinearLayout llbanner) {
        try {
            if (connectionDetector.isConnected()) {
                llbanner.removeAllViews();
                banner = new Banner(this, new BannerListener() {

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
     * Same rotation as in TextActivity, keyed on this screen's adTag. It loads from network 1, 2
     * or 3 if that network is enabled, then moves the shared adNetwork to the next enabled one.
     * Example: at 2 with StartApp disabled and AdMob enabled, it ends at 1. A disabled current
     * network moves it to the first enabled one, which then loads.
     */
    public void loadAdsForNetwork(final LinearLayout llbanner) {
        // Exceptions from the ad config or the placement store are printed and not rethrown.
        try {
            if (connectionDetector.isConnected()) {
                if (Global.getAppStorage().adNetwork == 1 && Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled()) {
                    // The key is the admob_banner string plus adTag. An absent or empty id skips
                    // the load, but the rotation still advances.
                    utils.AdPlacement adplacement = Global.adsStorage.getPlacement(getResources().getString(R.string.admob_banner) + adTag);
                    if (adplacement != null && !adplacement.getAdId().equalsIgnoreCase("")) {
                        admobBannerId = adplacement.getAdId();
                        admobBannerId = admobBannerId.trim();
                        loadAdMobBanner(llbanner);
                    }
                    // The second line acts only if the first left adNetwork at 1, so Facebook is
                    // preferred over StartApp as the next network.
                    Global.getAppStorage().adNetwork = (Global.getAppStorage().adNetwork == 1 ? (Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled() ? 2 : Global.getAppStorage().adNetwork) : Global.getAppStorage().adNetwork);
                    Global.getAppStorage().adNetwork = (Global.getAppStorage().adNetwork == 1 ? (Global.adConfig.isStartAppEnabled() && Global.adConfig.isStartAppBannerEnabled() ? 3 : Global.getAppStorage().adNetwork) : Global.getAppStorage().adNetwork);
                } else if (Global.getAppStorage().adNetwork == 2 && Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled()) {
                    // Same lookup, keyed by the fb_banner string plus adTag.
                    utils.AdPlacement adplacement = Global.adsStorage.getPlacement(getResources().getString(R.string.fb_banner) + adTag);
                    if (adplacement != null && !adplacement.getAdId().equalsIgnoreCase("")) {
                        facebookBannerId = adplacement.getAdId();
                        facebookBannerId = facebookBannerId.trim();
                        loadFacebookBanner(llbanner);
                    }
                    // After Facebook, StartApp is preferred and AdMob comes second.
                    Global.getAppStorage().adNetwork = (Global.getAppStorage().adNetwork == 2 ? (Global.adConfig.isStartAppEnabled() && Global.adConfig.isStartAppBannerEnabled() ? 3 : Global.getAppStorage().adNetwork) : Global.getAppStorage().adNetwork);
                    Global.getAppStorage().adNetwork = (Global.getAppStorage().adNetwork == 2 ? (Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled() ? 1 : Global.getAppStorage().adNetwork) : Global.getAppStorage().adNetwork);
                } else if (Global.getAppStorage().adNetwork == 3 && Global.adConfig.isStartAppEnabled() && Global.adConfig.isStartAppBannerEnabled()) {
                    // StartApp needs no placement id, so its banner is created directly.
                    loadStartAppBanner(llbanner);
                    // After StartApp, AdMob is preferred over Facebook.
                    Global.getAppStorage().adNetwork = (Global.getAppStorage().adNetwork == 3 ? (Global.adConfig.isAdmobEnabled() && Global.adConfig.isAdmobBannerEnabled() ? 1 : Global.getAppStorage().adNetwork) : Global.getAppStorage().adNetwork);
                    Global.getAppStorage().adNetwork = (Global.getAppStorage().adNetwork == 3 ? (Global.adConfig.isFacebookEnabled() && Global.adConfig.isFacebookBannerEnabled() ? 2 : Global.getAppStorage().adNetwork) : Global.getAppStorage().adNetwork);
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
