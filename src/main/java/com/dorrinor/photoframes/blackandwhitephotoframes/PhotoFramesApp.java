/*
 * At process start, reads the raw JSON resource and fills the global ad config and placements from
 * its "config" and "placements" objects.
 */
package com.dorrinor.photoframes.blackandwhitephotoframes;

import android.app.Application;

import org.json.JSONObject;

import java.util.Scanner;

import utils.AdConfig;
import utils.AdsStorage;

/**
 * Loads the ad settings shipped in res/raw/ad_config.json into Global before the first screen.
 */
public class PhotoFramesApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Scanner scanner = new Scanner(getResources().openRawResource(R.raw.ad_config), "UTF-8");
            // The \\A delimiter matches only the start of input, so next() returns the whole
            // stream as one string.
            JSONObject settings = new JSONObject(scanner.useDelimiter("\\A").next());
            scanner.close();
            Global.adConfig = new AdConfig(settings.getJSONObject("config"));
            Global.adsStorage = new AdsStorage(settings.getJSONObject("placements"));
        } catch (Exception e) {
            // A read or parse failure is only printed, and any global not yet assigned keeps its
            // previous value.
            e.printStackTrace();
        }
    }
}
