// Stand-in for the material colour picker: a dialog with a row of colour swatches (each tagged with its colour).
package com.turkialkhateeb.materialcolorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class ColorChooserDialog extends Dialog {
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.GREEN,
            Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};
    private ColorListener listener;

    public ColorChooserDialog(Context context) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        for (final int color : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setTag(color);
            swatch.setOnClickListener(v -> {
                if (listener != null) {
                    listener.OnColorClick(v, color);
                }
                dismiss();
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(4, 4, 4, 4);
            row.addView(swatch, params);
        }
        setContentView(row);
    }

    public void setColorListener(ColorListener listener) {
        this.listener = listener;
    }
}
