/*
 * Gives a pager one ImageView per file path. Each page is built on demand from its file and
 * removed when the pager drops it, and the page view itself is the key object the pager tracks.
 */
package com.dorrinor.photoframes.blackandwhitephotoframes;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * One page per picture path.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final Context context;
    /**
     * Held by reference and read on every call, so it must not change without notifying the pager.
     */
    private final ArrayList<String> paths;

    public ImagePagerAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        page.setImageURI(Uri.fromFile(new File(paths.get(position))));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
