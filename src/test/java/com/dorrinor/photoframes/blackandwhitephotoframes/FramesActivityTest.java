/*
 * Robolectric tests for the frame editor. Each test opens a 200x150 JPEG whose left half is LEFT
 * and right half is RIGHT, then samples the preview at one quarter and three quarters of its width
 * to see what frames, effects, sliders, flip, text stickers, the leave confirmation and saving
 * did. Shared statics for ad rotation, text settings and the photo folder are reset before each
 * test. Asynchronous work is awaited by idling the main looper in a polling loop, and colour
 * checks allow a difference under 8 per channel to absorb JPEG loss.
 */
package com.dorrinor.photoframes.blackandwhitephotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.SeekBar;

import com.google.android.gms.fontsprovider.FontsProviderStandIn;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import utils.ImageEditor;

@RunWith(RobolectricTestRunner.class)
public class FramesActivityTest {
    private static final int LEFT = Color.rgb(200, 60, 40), RIGHT = Color.rgb(40, 80, 220);
    private File photo;

    @Before
    public void setUp() throws Exception {
        Global.AppStorage s = Global.getAppStorage();
        s.bannerNetwork = s.adNetwork = s.bannerProvider = s.interstitialProvider = s.network = 1;
        Global.nonPersonalizedAds = false;
        // Text colour, font index and shader are static settings that would otherwise carry over
        // from another test.
        AppSettings.textColor = Color.WHITE;
        AppSettings.fontIndex = 1;
        AppSettings.shader = null;
        MainActivity.photoFolder = new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
        // Registers a fonts provider with the application so font requests resolve during the
        // test.
        FontsProviderStandIn.install(RuntimeEnvironment.getApplication());
        Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        b.eraseColor(LEFT);
        Paint p = new Paint();
        p.setColor(RIGHT);
        // Paints the right half, x from 100 to 200, in RIGHT over the LEFT fill.
        new Canvas(b).drawRect(100, 0, 200, 150, p);
        photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    @Test
    public void opensPhotoAndAppliesFramesAndEffects() {
        FramesActivity a = open();
        assertColour(LEFT, left(a));
        assertColour(RIGHT, right(a));

        Gallery frames = a.findViewById(R.id.myGallery);
        assertEquals(31, frames.getCount());
        a.findViewById(R.id.frame).performClick();
        assertEquals(View.VISIBLE, frames.getVisibility());
        for (int k : new int[] {5, 30}) {
            frames.performItemClick(null, k, k);
            // A frame's border is compared with pixel (1,1) of the drawable named "n" plus k, so
            // gallery item k must map to that drawable.
            assertEquals(frameColour(k), border(a.findViewById(R.id.imgFrames)));
        }

        Gallery effects = a.findViewById(R.id.myGallery1);
        assertEquals(59, effects.getCount());
        a.findViewById(R.id.effect).performClick();
        assertEquals(View.VISIBLE, effects.getVisibility());
        assertEquals(View.GONE, frames.getVisibility());
        effects.performItemClick(null, 2, 2);
        for (int c : new int[] {left(a), right(a), border(a.findViewById(R.id.imgFrames))}) {
            // Effect 2 must turn the picture and the frame grey, with equal red, green and blue.
            assertTrue(Integer.toHexString(c), Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
        }
        effects.performItemClick(null, 1, 1);
        // Effect 1 expects each channel of LEFT scaled by its own factor over 255, and the frame
        // background replaced by a 120x150 tinted bitmap.
        assertColour(Color.rgb(200 * 0xd5 / 255, 60 * 0xd8 / 255, 40 * 0xdc / 255 + 1), left(a));
        Bitmap tinted = ((BitmapDrawable) a.findViewById(R.id.imgFrames).getBackground()).getBitmap();
        assertEquals(120, tinted.getWidth());
        assertEquals(150, tinted.getHeight());
        // Effect 0 must restore the original colours.
        effects.performItemClick(null, 0, 0);
        assertColour(LEFT, left(a));
        assertColour(RIGHT, right(a));

        assertTrue(photo.delete());
        // With the photo deleted, opening must finish at once and show the error toast.
        assertTrue(open().isFinishing());
        assertEquals(a.getString(R.string.msg_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void slidersAndFlipChangeShownPicture() throws Exception {
        FramesActivity a = open();
        a.findViewById(R.id.brightness).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.topBar_Brightness).getVisibility());
        seek(a, R.id.sb_bright, 51);
        // Both halves gain 51 per channel; the right half's blue, 220 + 51, is capped at 255.
        assertColour(Color.rgb(251, 111, 91), left(a));
        assertColour(Color.rgb(91, 131, 255), right(a));

        seek(a, R.id.sb_depth, 30);
        for (int c : new int[] {left(a), right(a)}) {
            // Sepia depth must give red greater than green, and green greater than blue, on both
            // halves.
            assertTrue(Integer.toHexString(c), Color.red(c) > Color.green(c) && Color.green(c) > Color.blue(c));
        }

        seek(a, R.id.sb_threshold, 92);
        // The left half must reach the threshold and turn white; the right half must not.
        assertEquals(Color.WHITE, left(a));
        assertEquals(Color.BLACK, right(a));

        Bitmap before = shown(a);
        a.findViewById(R.id.flipImg).performClick();
        Bitmap after = shown(a);
        int w = after.getWidth(), h = after.getHeight();
        for (int x = 10; x < w; x += w / 6) {
            // After the flip, each sampled column x on the middle row must equal column w - 1 - x
            // from before.
            assertEquals(before.getPixel(w - 1 - x, h / 2), after.getPixel(x, h / 2));
        }
        // After flipping, the black half is on the left.
        assertEquals(Color.BLACK, left(a));

        seek(a, R.id.sb_saturation, 0);
        // Saturation takes effect later, so the test polls until the left sample's red settles
        // near 100 before checking that both samples are grey.
        poll(() -> Math.abs(Color.red(left(a)) - 100) < 6);
        for (int c : new int[] {left(a), right(a)}) {
            assertTrue(Integer.toHexString(c), Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
        }
    }

    @Test
    public void backHidesPanelsThenConfirmSavesOrLeaves() throws Exception {
        // Runs this flow with no ad config loaded.
        Global.adConfig = null;
        FramesActivity a = open();
        a.findViewById(R.id.sepia).performClick();
        // The first back press only closes the open sepia panel and starts nothing.
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.topBar_Sepia).getVisibility());
        assertNull(shadowOf(a).peekNextStartedActivity());

        // The second back press, with no panel open, asks for confirmation with request code 5.
        a.onBackPressed();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(5, asked.requestCode);
        assertEquals(ConfirmLeaveBeforeSave.class.getName(), asked.intent.getComponent().getClassName());
        // Cleared so that the polling below sees only activities started by the save answer.
        shadowOf(a).clearNextStartedActivities();
        for (int button : new int[] {R.id.btn_confirm_save, R.id.btn_confirm_leave}) {
            // Both answers reuse the same request intent on the same editor; the save answer comes
            // first, so the editor is still open for it.
            Activity confirm = Robolectric.buildActivity(ConfirmLeaveBeforeSave.class, asked.intent).setup().get();
            confirm.findViewById(button).performClick();
            assertTrue(confirm.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
            Intent answer = shadowOf(confirm).getResultIntent();
            assertEquals(button == R.id.btn_confirm_save ? "11" : "12", answer.getStringExtra("code"));
            shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, answer);
            // The photo folder holds exactly one file after each answer: save writes it and leave
            // adds none.
            assertEquals(1, MainActivity.photoFolder.list().length);
            // Only the leave answer finishes the editor.
            assertEquals(button == R.id.btn_confirm_leave, a.isFinishing());
            if (button == R.id.btn_confirm_save) {
                poll(() -> shadowOf(a).peekNextStartedActivity() != null);
                assertEquals(DoneActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void textStickerTakesFontAndPickedColour() throws Exception {
        FramesActivity a = open();
        a.findViewById(R.id.btn_BackColor).performClick();
        // With no text sticker yet, the colour button only shows a toast and opens no dialog.
        assertEquals("Select Text", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        addText(a, Color.YELLOW);
        View stickers = a.findViewById(R.id.sticker_view);
        int[] text = ink(ImageEditor.captureView(stickers), Color.YELLOW);
        // "ii" in typeface 2 must be drawn wider than tall, which shows that the font index
        // reached the sticker.
        assertTrue("ii in the monospaced font 2 is wider than tall", text[1] > text[2]);

        a.findViewById(R.id.btn_BackColor).performClick();
        // The picker's swatches are found by their colour tag; choosing green must recolour the
        // current text so that no yellow is left.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(Color.GREEN).performClick();
        Bitmap shown = ImageEditor.captureView(stickers);
        assertEquals(0, ink(shown, Color.YELLOW)[0]);
        assertTrue(ink(shown, Color.GREEN)[0] > 50);
    }

    @Test
    public void saveWritesFramedPictureWithTextThenOpensDoneAfterAd() throws Exception {
        FramesActivity a = open();
        addText(a, Color.GREEN);
        a.findViewById(R.id.frame).performClick();
        ((Gallery) a.findViewById(R.id.myGallery)).performItemClick(null, 5, 5);
        a.findViewById(R.id.save).performClick();

        File[] saved = MainActivity.photoFolder.listFiles();
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        int w = picture.getWidth(), h = picture.getHeight();
        // The saved image's top-middle pixel must be frame 5's border colour, and its middle half
        // must contain the green text.
        assertColour(frameColour(5), picture.getPixel(w / 2, 1));
        Bitmap centre = Bitmap.createBitmap(picture, w / 4, h / 4, w / 2, h / 2);
        assertTrue(ink(centre, Color.GREEN)[0] > 50);

        // Nothing starts right after saving. DoneActivity appears only later, with the file name
        // as "ImagePath", after the network position has moved to 2, and the editor is not
        // finished.
        assertNull(shadowOf(a).peekNextStartedActivity());
        poll(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent done = shadowOf(a).getNextStartedActivity();
        assertEquals(DoneActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(saved[0].getName(), done.getStringExtra("ImagePath"));
        assertEquals(2, Global.getAppStorage().network);
        assertFalse(a.isFinishing());
    }

    private FramesActivity open() {
        // Opens the editor on the test photo at index 0.
        Intent intent = new Intent().putExtra("pic", photo.getPath()).putExtra("index", 0);
        return Robolectric.buildActivity(FramesActivity.class, intent).setup().get();
    }

    /**
     * Taps the text button and answers its request-code-1 TextActivity request with "ii", typeface
     * 2 and the colour. It then waits until a TextSticker is current and clears the started
     * activities.
     */
    private void addText(FramesActivity a, int colour) throws Exception {
        a.findViewById(R.id.text).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, asked.requestCode);
        assertEquals(TextActivity.class.getName(), asked.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("text", "ii")
                .putExtra("textTypeface", 2).putExtra("textColor", colour));
        StickerView stickers = a.findViewById(R.id.sticker_view);
        poll(() -> stickers.getCurrentSticker() instanceof TextSticker);
        shadowOf(a).clearNextStartedActivities();
    }

    private static void seek(Activity a, int id, int progress) {
        ((SeekBar) a.findViewById(id)).setProgress(progress);
    }

    private static Bitmap shown(Activity a) {
        return ImageEditor.captureView(a.findViewById(R.id.camera_preview1));
    }

    private static int left(Activity a) {
        Bitmap b = shown(a);
        // Samples the middle row at one quarter of the preview width, inside the LEFT half.
        return b.getPixel(b.getWidth() / 4, b.getHeight() / 2);
    }

    private static int right(Activity a) {
        Bitmap b = shown(a);
        return b.getPixel(b.getWidth() * 3 / 4, b.getHeight() / 2);
    }

    private static int border(View frame) {
        // Samples the frame view at mid width, one pixel below its top edge.
        return ImageEditor.captureView(frame).getPixel(frame.getWidth() / 2, 1);
    }

    private static int frameColour(int k) {
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        int id = res.getIdentifier("n" + k, "drawable", RuntimeEnvironment.getApplication().getPackageName());
        return BitmapFactory.decodeResource(res, id).getPixel(1, 1);
    }

    // Count, width and height of the pixels near the colour.
    private static int[] ink(Bitmap b, int colour) {
        // The bounds start inverted, so with no matching pixel the count is 0 and the width and
        // height come out as minus the bitmap's width and height.
        int n = 0, left = b.getWidth(), right = -1, top = b.getHeight(), bottom = -1;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (near(colour, b.getPixel(x, y))) {
                    n++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        return new int[] {n, right - left + 1, bottom - top + 1};
    }

    private static boolean near(int expected, int actual) {
        // Near means every channel is within 7; alpha is ignored.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 8 && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8;
    }

    private static void assertColour(int expected, int actual) {
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), near(expected, actual));
    }

    /**
     * Checks up to 500 times, 10 ms apart, idling the main looper each time, so about 5 s before
     * failing.
     */
    private static void poll(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
