package imaging.filters;

import android.support.v8.renderscript.RenderScript;

// Moves each pixel between its grey (0) and its colour (1) or beyond (up to 2).
public class SaturationFilter extends PixelFilter {
    private float saturation = 1;

    public SaturationFilter(RenderScript rs) {
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    int filter(int c) {
        // At 0 every channel becomes the grey, at 1 the pixel is unchanged, and at 2 the distance
        // from grey doubles before clamping.
        float grey = grey(c);
        return argb(c, grey + ((c >> 16 & 255) - grey) * saturation,
                grey + ((c >> 8 & 255) - grey) * saturation, grey + ((c & 255) - grey) * saturation);
    }
}
