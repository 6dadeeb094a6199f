/*
 * Checks that ImageTextAdapter puts each AppInfo's name into R.id.text and loads its image into
 * R.id.image_orignal as a LayerDrawable, using a real PNG for one row and an http URL that is
 * expected to fail for the other. Each row is inflated, laid out and drawn so the image load
 * begins. The test then drains the main looper until both layers reach their expected sizes, and
 * finally checks the loaded bitmap and the error drawable.
 */
package com.dorrinor.photoframes.blackandwhitephotoframes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import utils.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class ImageTextAdapterTest {

    @Test
    public void rowsShowNamesAndIonImageOrErrorDrawable() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File png = new File(activity.getCacheDir(), "app.png");
        // The 40x30 size and the red fill are asserted at the end: width and height, the pixel at
        // the centre (20,15), and an intrinsic width of 40 on the first row's layer.
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<AppInfo> rows = new ArrayList<>(Arrays.asList(new AppInfo("Local", Uri.fromFile(png).toString()),
                new AppInfo("Offline", "http://127.0.0.1:9/none.png")));
        ImageTextAdapter adapter = new ImageTextAdapter(activity, rows);
        LayerDrawable[] images = new LayerDrawable[2];
        for (int i = 0; i < 2; i++) {
            // A null convertView makes the adapter inflate a new row, and the FrameLayout parent
            // supplies the layout params.
            View row = adapter.getView(i, null, new FrameLayout(activity));
            assertEquals(rows.get(i).getName(), ((TextView) row.findViewById(R.id.text)).getText().toString());
            // Ion starts a load when the row is first drawn
            row.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
            // Height spec 0 is MeasureSpec.UNSPECIFIED, so the row takes its natural height within
            // the exact 300-pixel width.
            row.layout(0, 0, 300, row.getMeasuredHeight());
            row.draw(new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)));
            // The drawable reference is kept because its layers change in place when the load
            // finishes, and the later checks read those layers.
            images[i] = (LayerDrawable) ((ImageView) row.findViewById(R.id.image_orignal)).getDrawable();
        }
        // Polls for up to 500 rounds of 10 ms, about 5 seconds. It stops once row 0 shows the
        // 40-wide bitmap and row 1 shows the 64-wide error drawable. A timeout is reported by the
        // assertions that follow, not by the loop.
        for (int t = 0; t < 500 && (images[0].getIntrinsicWidth() != 40 || images[1].getIntrinsicWidth() != 64); t++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Layer 1 holds the loaded bitmap, while layer 2 of the failed row holds the drawable
        // created from R.drawable.error_img.
        Bitmap loaded = ((BitmapDrawable) images[0].getDrawable(1)).getBitmap();
        assertEquals(40, loaded.getWidth());
        assertEquals(30, loaded.getHeight());
        assertEquals(Color.RED, loaded.getPixel(20, 15));
        assertEquals(R.drawable.error_img, shadowOf(images[1].getDrawable(2)).getCreatedFromResId());
        assertEquals(64, images[1].getIntrinsicWidth());
    }
}
