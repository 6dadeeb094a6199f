package imaging.filters;

import android.content.res.Resources;
import android.support.v8.renderscript.RenderScript;

// Turns each pixel white when its luminance reaches threshold * 255, black otherwise.
public class ThresholdFilter extends PixelFilter {
    private float threshold;

    // The raw resource stands for the compiled kernel; the maths is in filter().
    public ThresholdFilter(RenderScript rs, Resources res, int rawId) {
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    @Override
    int filter(int c) {
        // A threshold of 0.5 compares against 127.5, so grey 127 turns black and 128 turns white.
        // Alpha is kept.
        float v = grey(c) >= threshold * 255 ? 255 : 0;
        return argb(c, v, v, v);
    }
}
