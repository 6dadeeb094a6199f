/*
 * Robolectric tests of TextActivity covering font selection in the gallery, the colour picker, the
 * OK and Exit results, and banner rotation in llAds. setUp sets the shared Global ad counters and
 * the AppSettings colour, font and shader to known values, and installs the downloadable-fonts
 * provider so the activity's font requests can be answered. poll drains the main looper for up to
 * about 5 seconds while fonts load asynchronously.
 */
package com.dorrinor.photoframes.blackandwhitephotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.fontsprovider.FontsProviderStandIn;
import com.startapp.android.publish.ads.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    @Before
    public void setUp() {
        Global.AppStorage s = Global.getAppStorage();
        // The chained assignment sets all five counters to 1.
        s.bannerNetwork = s.adNetwork = s.bannerProvider = s.interstitialProvider = s.network = 1;
        Global.nonPersonalizedAds = false;
        AppSettings.textColor = Color.WHITE;
        AppSettings.fontIndex = 1;
        AppSettings.shader = null;
        FontsProviderStandIn.install(RuntimeEnvironment.getApplication());
    }

    @Test
    public void okReturnsTextWithChosenFontAndColour() throws Exception {
        // Font index 2 maps to the monospaced DejaVu file in the provider (file index 2 of 4), so
        // the input becomes monospaced once the typeface arrives.
        AppSettings.fontIndex = 2;
        TextActivity a = open();
        Gallery fonts = a.findViewById(R.id.fontGalley);
        EditText input = a.findViewById(R.id.tvw);
        assertEquals(2, fonts.getSelectedItemPosition());
        poll(() -> a.typeface != null && input.getTypeface() == a.typeface);
        assertTrue(monospaced(input));

        // Index 0 maps to proportional DejaVuSans. The selection must also be saved back to
        // AppSettings.fontIndex.
        fonts.setSelection(0);
        poll(() -> !monospaced(input));
        assertEquals(0, AppSettings.fontIndex);

        a.findViewById(R.id.btnColor).performClick();
        // The picker's swatches are found by a tag equal to the colour int, so clicking the BLUE
        // swatch must update both the setting and the input.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(Color.BLUE).performClick();
        assertEquals(Color.BLUE, AppSettings.textColor);
        assertEquals(Color.BLUE, input.getCurrentTextColor());

        input.setText("Hello");
        Intent result = ok(a);
        assertEquals("Hello", result.getStringExtra("text"));
        // textTypeface carries the gallery position of the font, not a typeface object.
        assertEquals(0, result.getIntExtra("textTypeface", -1));
        assertEquals(Color.BLUE, result.getIntExtra("textColor", 0));
    }

    @Test
    public void blankTextReturnsEnterTextAndExitCancels() {
        String enterText = RuntimeEnvironment.getApplication().getString(R.string.enter_text);
        // Both the empty string and a whitespace-only string are replaced by R.string.enter_text
        // in the result.
        for (String typed : new String[] {"", "   "}) {
            TextActivity a = open();
            ((EditText) a.findViewById(R.id.tvw)).setText(typed);
            assertEquals(enterText, ok(a).getStringExtra("text"));
        }
        TextActivity a = open();
        ((EditText) a.findViewById(R.id.tvw)).setText("Hello");
        // Exit cancels even when text has been typed.
        a.findViewById(R.id.btn_Exit).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void bannerRotatesThroughNetworksInAdArea() {
        Class<?>[] banners = {AdView.class, com.facebook.ads.AdView.class, Banner.class};
        for (int i = 0; i < 3; i++) {
            // Each opening shows the banner for adNetwork and advances it: 1 gives AdMob, 2 gives
            // Facebook, 3 gives StartApp, and the counter then wraps back to 1.
            assertEquals(i + 1, Global.getAppStorage().adNetwork);
            LinearLayout ads = open().findViewById(R.id.llAds);
            assertEquals(1, ads.getChildCount());
            assertTrue(banners[i].isInstance(ads.getChildAt(0)));
        }
        assertEquals(1, Global.getAppStorage().adNetwork);
    }

    private static TextActivity open() {
        return Robolectric.buildActivity(TextActivity.class).setup().get();
    }

    private static Intent ok(Activity a) {
        a.findViewById(R.id.btn_OK).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    private static boolean monospaced(EditText input) {
        Paint p = new Paint();
        p.setTypeface(input.getTypeface());
        // "i" and "m" have equal widths only in a fixed-width font.
        return p.measureText("i") == p.measureText("m");
    }

    private static void poll(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checking again after the loop turns a timeout into a test failure.
        assertTrue(done.getAsBoolean());
    }
}
