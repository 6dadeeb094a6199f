// Stand-in for the sticker view library: text fitted into a 600 x 300 box over a background drawable.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextSticker extends Sticker {
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private Drawable drawable;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;

    public TextSticker(Context context) {
        paint.setTextSize(48);
    }

    /**
     * Fixed at 600 by 300, whereas the library's text sticker takes its size from its drawable's
     * intrinsic size.
     */
    @Override
    public int getWidth() {
        return 600;
    }

    @Override
    public int getHeight() {
        return 300;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setShader(Shader shader) {
        paint.setShader(shader);
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    // Shrinks the text size until the text fits the sticker.
    public void resizeText() {
        paint.setTextSize(getHeight());
        while (paint.getTextSize() > 8 && layout().getHeight() > getHeight()) {
            paint.setTextSize(paint.getTextSize() - 2);
        }
    }

    private StaticLayout layout() {
        return new StaticLayout(text, paint, getWidth(), alignment, 1, 0, false);
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
        }
        StaticLayout layout = layout();
        canvas.translate(0, (getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
    }
}
