// Stand-in for the material colour picker: told the colour of the tapped swatch.
package com.turkialkhateeb.materialcolorpicker;

import android.view.View;

public interface ColorListener {
    void OnColorClick(View v, int color);
}
