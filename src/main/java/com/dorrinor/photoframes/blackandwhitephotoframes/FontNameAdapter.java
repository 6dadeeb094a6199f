/*
 * Supplies one styled text tile per font name for a selector, showing "A" followed by the tile's
 * position. The names go into a static array that every instance shares.
 */
package com.dorrinor.photoframes.blackandwhitephotoframes;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class FontNameAdapter extends BaseAdapter{

    Context context;
    public static String[] fontNames;
    public TextView tile;

    public FontNameAdapter(Context context, String[] fonts) {
        this.context = context;
        // Overwrites the static array, so the latest constructor call sets the count for all
        // instances.
        fontNames = fonts;
    }

    @Override
    public final int getCount() {

        return fontNames. length;
    }

    @Override
    public final Object getItem(int arg0) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        // Builds a fresh TextView on each call and keeps it in the public tile field. When no
        // recycled view is passed, the tile is returned white on black at 30sp, on one line, sized
        // 250 by 150 pixels.
        tile = new TextView(context);

        if (convertView == null) {

            tile.setText("A" + position);
            tile.setPadding(6, 6, 6, 6);
            tile.setTextColor(Color.WHITE);
            tile.setBackgroundColor(Color.BLACK);
            tile.setGravity(Gravity.CENTER);
            tile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            tile.setSingleLine();
            tile.setWidth(250);
            tile.setHeight(150);

            return tile;
        }

        return null;
    }
}
