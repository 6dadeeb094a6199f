package utils;

import org.json.JSONObject;

/**
 * Ad placements keyed by the prefix string of the ad type plus the screen's tag.
 */
public class AdsStorage {

    private final JSONObject placements;

    public AdsStorage(JSONObject placements) {
        this.placements = placements;
    }

    // Null when the key has no placement.
    public AdPlacement getPlacement(String key) {
        // Builds a new AdPlacement on every call. Keys must match exactly.
        return placements.has(key) ? new AdPlacement(placements.optString(key)) : null;
    }
}
