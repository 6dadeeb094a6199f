package com.dorrinor.photoframes.blackandwhitephotoframes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws the picture being edited, fitted and centred. The bitmap is shared by every editor view;
 * setBitmap swaps it and the caller re-adds the view to redraw it.
 */
public class EditorView extends View {
    /**
     * Static, so the last constructor or setBitmap call decides what every EditorView draws, not
     * just the newest one.
     */
    private static Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public EditorView(Context context, Bitmap bitmap) {
        super(context);
        EditorView.bitmap = bitmap;
    }

    public static void setBitmap(Bitmap bitmap) {
        EditorView.bitmap = bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // Fits the whole bitmap without cropping. For example, a 400x300 view and a 200x100 bitmap
        // give scale min(2, 3) = 2, drawn 400x200 at top 50.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        float left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + w, top + h), paint);
    }
}
