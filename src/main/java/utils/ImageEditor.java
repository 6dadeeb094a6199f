package utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

// Bitmap helpers for the editor.
public class ImageEditor {

    // Returns a new bitmap mirrored left to right.
    public Bitmap flipBitmap(Bitmap source) {
        Matrix matrix = new Matrix();
        // preScale(-1, 1) mirrors about x = 0. createBitmap moves the result back into its bounds,
        // and true filters while transforming.
        matrix.preScale(-1, 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    // Returns the view as drawn, at its own size.
    public static Bitmap captureView(View view) {
        // Throws for a view that has not been laid out, because createBitmap rejects a width or
        // height of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
