/*
 * Launch is a JUnit test and also a command-line entry point. main runs the single test through
 * JUnitCore, prints the trace of each failure and exits with 0 or 1. The test asks the package
 * manager for the launcher intent, builds that activity to the resumed state, draws its decor view
 * into a bitmap of the same size, saves it as a PNG, and prints the text of the visible TextViews
 * found by a depth-first walk.
 */
package com.dorrinor.photoframes.blackandwhitephotoframes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: opens the manifest's launcher activity under Robolectric, writes the screen to
 * target/screens/main.png and prints the words on the visible buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status lets a shell or build step detect a failing run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage returns null when the manifest declares no launcher, which
        // fails here. asSubclass throws ClassCastException if the launcher class is not an
        // Activity.
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a width or height of 0, so this relies on setup() having
        // given the decor view a nonzero size.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/screens/main.png");
        // The path is relative to the working directory, and the result of mkdirs is ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(screen.getSimpleName() + " shows: " + words(root) + "\nScreen written to " + file.getAbsolutePath());
    }

    /**
     * A view whose own visibility is not VISIBLE contributes nothing, and neither do its children.
     * A TextView (which includes buttons and edit fields) contributes its text in brackets. A
     * group concatenates its children in order. For example, a visible layout holding a "Camera"
     * button and a GONE "Hidden" button yields "[Camera] ".
     */
    private static String words(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return "[" + ((TextView) view).getText() + "] ";
        }
        StringBuilder words = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                words.append(words(((ViewGroup) view).getChildAt(i)));
            }
        }
        return words.toString();
    }
}
