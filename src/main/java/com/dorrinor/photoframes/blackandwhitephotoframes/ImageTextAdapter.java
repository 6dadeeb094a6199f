/*
 * Lists named items with remote images. Each row shows an item's name and loads its image URL
 * through Ion, showing the logo drawable while loading and an error drawable on failure. The list
 * passed in is used directly, not copied.
 */
package com.dorrinor.photoframes.blackandwhitephotoframes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ImageTextAdapter extends BaseAdapter {

    Context context;
    /**
     * This empty list is replaced by the constructor's argument.
     */
    ArrayList<utils.AppInfo> items = new ArrayList<>();
    LayoutInflater inflater;
    TextView title;
    ImageView image;

    public ImageTextAdapter(Context context, ArrayList<utils.AppInfo> names) {
        this.context = context;
        items = names;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The inflater is fetched on each call. A recycled row view is reused, but the image and
        // title views are looked up again every time.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null)
            view = inflater.inflate(R.layout.items, viewGroup, false);
        image = view.findViewById(R.id.image_orignal);
        title = view.findViewById(R.id.text);
        title.setText(items.get(position).getName());

        com.koushikdutta.ion.Ion.with(image)
                .placeholder(R.drawable.logo)
                .error(R.drawable.error_img)
                .load(items.get(position).getImageUrl());
        return view;
    }
}
