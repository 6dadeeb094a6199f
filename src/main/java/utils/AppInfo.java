/*
 * Immutable pair of an app's display name and image URL, both returned exactly as passed, null
 * included.
 */
package utils;

public class AppInfo {

    private final String name;
    private final String imageUrl;

    public AppInfo(String name, String imageUrl) {
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
