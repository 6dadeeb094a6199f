// Stand-in for support RenderScript: the size of an allocation.
package android.support.v8.renderscript;

public class Type {
    final int width, height;

    Type(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
