package imaging.filters;

import android.content.res.Resources;
import android.support.v8.renderscript.RenderScript;

// Adds brightness * 255 to every colour channel.
public class BrightnessFilter extends PixelFilter {
    private float brightness;

    // The raw resource stands for the compiled kernel; the maths is in filter().
    public BrightnessFilter(RenderScript rs, Resources res, int rawId) {
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    int filter(int c) {
        // A brightness of 0.2 adds 51: red 200 becomes 251, and blue 220 + 51 clamps to 255.
        float add = brightness * 255;
        return argb(c, (c >> 16 & 255) + add, (c >> 8 & 255) + add, (c & 255) + add);
    }
}
