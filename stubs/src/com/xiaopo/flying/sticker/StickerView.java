// Stand-in for the sticker view library: keeps, draws and selects stickers over its children.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {
    private final List<Sticker> stickers = new ArrayList<>();
    private List<BitmapStickerIcon> icons;
    private Sticker current;
    private boolean locked, constrained;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Kept but unused here: icons are never drawn or handled, and constrained has no effect.
     */
    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons = icons;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public Sticker getCurrentSticker() {
        return current;
    }

    // Replaces the current sticker with the given one, at the same place.
    public void replace(Sticker sticker) {
        if (current == null) {
            return;
        }
        if (sticker != current) {
            sticker.matrix.set(current.matrix);
            stickers.set(stickers.indexOf(current), sticker);
            current = sticker;
        }
        invalidate();
    }

    // Adds the sticker centred, at most half the view's size, and selects it.
    public void addSticker(Sticker sticker) {
        float w = getWidth(), h = getHeight();
        float scale = Math.min(w / sticker.getWidth(), h / sticker.getHeight()) / 2;
        sticker.matrix.setTranslate((w - sticker.getWidth()) / 2, (h - sticker.getHeight()) / 2);
        sticker.matrix.postScale(scale, scale, w / 2, h / 2);
        stickers.add(sticker);
        current = sticker;
        invalidate();
    }

    private Sticker find(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN && find(ev.getX(), ev.getY()) != null;
    }

    /**
     * Only selection on a down press happens here; the sticker library also drags, zooms and
     * rotates the selected sticker and runs its corner icon events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (locked || ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(ev);
        }
        current = find(ev.getX(), ev.getY());
        invalidate();
        return current != null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            canvas.save();
            canvas.concat(sticker.matrix);
            sticker.draw(canvas);
            canvas.restore();
        }
    }
}
