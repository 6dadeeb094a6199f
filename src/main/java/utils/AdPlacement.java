/*
 * Holds one placement's ad id string, as AdsStorage reads it from JSON.
 */
package utils;

public class AdPlacement {

    private final String adId;

    public AdPlacement(String adId) {
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }
}
