// Stand-in for support RenderScript: a context object; the filters run in Java.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    /**
     * Opens no script context, unlike RenderScript.create.
     */
    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
