// Stand-in for support RenderScript: a copy of a bitmap's pixels as ARGB ints, row by row.
package android.support.v8.renderscript;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;

public class Allocation {
    public enum MipmapControl { MIPMAP_NONE }

    public static final int USAGE_SCRIPT = 1;

    public final int width, height;
    public final int[] pixels;

    private Allocation(int width, int height) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
    }

    /**
     * Mips and usage are ignored; the support RenderScript class sets the allocation up from both.
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        return createFromBitmap(rs, bitmap);
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation a = new Allocation(bitmap.getWidth(), bitmap.getHeight());
        bitmap.getPixels(a.pixels, 0, a.width, 0, 0, a.width, a.height);
        return a;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type.width, type.height);
    }

    public Type getType() {
        return new Type(width, height);
    }

    // Writes the pixels into an ARGB_8888 bitmap of the same size, mutable or not, in its byte order.
    public void copyTo(Bitmap bitmap) {
        boolean redFirst = redFirst();
        ByteBuffer buffer = ByteBuffer.allocate(pixels.length * 4);
        for (int p : pixels) {
            int r = p >> 16, b = p;
            buffer.put((byte) (redFirst ? r : b)).put((byte) (p >> 8)).put((byte) (redFirst ? b : r)).put((byte) (p >>> 24));
        }
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
    }

    // Whether ARGB_8888 is stored R, G, B, A (Android) rather than B, G, R, A (some hosts).
    private static boolean redFirst() {
        Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        probe.eraseColor(Color.RED);
        ByteBuffer buffer = ByteBuffer.allocate(4);
        probe.copyPixelsToBuffer(buffer);
        return buffer.get(0) != 0;
    }
}
