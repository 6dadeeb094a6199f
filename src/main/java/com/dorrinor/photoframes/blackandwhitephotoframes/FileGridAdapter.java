/*
 * Backs a grid of image thumbnails with the static path list ViewFilesActivity.filePaths. Adding,
 * clearing and reading here all act on that shared list. Each cell shows the file at its position,
 * loaded as a file URI.
 */
package com.dorrinor.photoframes.blackandwhitephotoframes;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;

public class FileGridAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    public FileGridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Appends to the shared list. The grid redraws only once notifyDataSetChanged is called.
     */
    void addPath(String path) {
        ViewFilesActivity.filePaths.add(path);
    }

    void clear() {
        ViewFilesActivity.filePaths.clear();
    }

    @Override
    public int getCount() {
        return ViewFilesActivity.filePaths.size();
    }

    public String getPath(int position) {
        return ViewFilesActivity.filePaths.get(position);
    }

    @Override
    public Object getItem(int arg0) {
        return getPath(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so ids follow list order and change when the list is
        // reloaded.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ImageView picture;

        // A new cell caches its ImageView as a tag keyed by R.id.picture, so a recycled cell skips
        // findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.grid_item, parent, false);
            picture = view.findViewById(R.id.picture);
            view.setTag(R.id.picture, picture);
        } else {
            picture = (ImageView) view.getTag(R.id.picture);
        }

        //Show file
        picture.setImageURI(Uri.fromFile(new File(getPath(position))));

        return view;
    }

}
