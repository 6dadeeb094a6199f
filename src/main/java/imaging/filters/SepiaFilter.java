package imaging.filters;

import android.content.res.Resources;
import android.support.v8.renderscript.RenderScript;

// Classic sepia: grey, then red + 2 * depth, green + depth, blue - intensity (0..1 scaled to 0..255).
public class SepiaFilter extends PixelFilter {
    private float depth, intensity;

    // The raw resource stands for the compiled kernel; the maths is in filter().
    public SepiaFilter(RenderScript rs, Resources res, int rawId) {
    }

    public void setDepth(float depth) {
        this.depth = depth;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    int filter(int c) {
        float grey = grey(c);
        // For grey 100 and depth 0.1, red is 100 + 51 = 151 and green is 100 + 25.5, which rounds
        // to 126. Blue drops by intensity * 255.
        return argb(c, grey + 2 * depth * 255, grey + depth * 255, grey - intensity * 255);
    }
}
