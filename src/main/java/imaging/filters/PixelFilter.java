package imaging.filters;

import android.support.v8.renderscript.Allocation;

// A per-pixel filter: apply() runs the kernel bound by setup() from the input to the output.
public abstract class PixelFilter {
    private Allocation input, output;
    private PixelFilter kernel;

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void setOutput(Allocation output) {
        this.output = output;
    }

    public void setup(PixelFilter kernel) {
        this.kernel = kernel;
    }

    public void apply() {
        // Throws until setup() has bound a kernel. Input and output are this filter's, but the
        // maths is the kernel's.
        kernel.apply(input, output);
    }

    public void apply(Allocation in, Allocation out) {
        // The length of in decides the count, so out must hold at least as many pixels.
        for (int i = 0; i < in.pixels.length; i++) {
            out.pixels[i] = filter(in.pixels[i]);
        }
    }

    // Returns the new ARGB colour of one pixel.
    abstract int filter(int c);

    static float grey(int c) {
        // The weights sum to 1, so white stays 255. For (200, 60, 40) this gives 59.8 + 35.2 +
        // 4.6, about 99.6.
        return 0.299f * (c >> 16 & 255) + 0.587f * (c >> 8 & 255) + 0.114f * (c & 255);
    }

    static int argb(int c, float r, float g, float b) {
        // Keeps the source alpha. Each channel is clamped to 0..255 and rounded.
        return c & 0xff000000 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : Math.round(v);
    }
}
