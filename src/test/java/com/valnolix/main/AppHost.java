/*
 * Drives the app screen by screen under Robolectric: run starts Start, waits for it to launch
 * another activity, saves a PNG of it and repeats with that intent. save and draw lay each window
 * out at a fixed 480-pixel width and paint it, with a showing dialog drawn on top.
 */
package com.valnolix.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Runs the app in Robolectric as a phone would: starts the LAUNCHER activity (Start), lets the
 * app's own code run, follows each screen it opens and saves a PNG of each under target/screens/.
 * Not part of the test suite; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    static final int WIDTH = 480;
    static final int HEIGHT = 800;

    @Test
    public void run() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent next = new Intent(Intent.ACTION_MAIN).setClassName("com.valnolix.main", Start.class.getName());
        // Stops after eight screens, or as soon as a screen starts nothing.
        for (int step = 0; next != null && step < 8; step++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            next = null;
            // Polls up to 100 times, about ten seconds: the real sleep lets other threads progress
            // while idleFor advances the main looper's clock.
            for (int i = 0; i < 100 && next == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(activity).getNextStartedActivity();
            }
            // Runs anything still queued, so the picture shows the settled screen.
            shadowOf(Looper.getMainLooper()).idle();
            File png = new File(dir, String.format("%02d-%s.png", step, type.getSimpleName()));
            save(activity, png);
            System.out.println("screen: " + png.getPath());
        }
    }

    static void save(Activity activity, File png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(activity.getWindow().getDecorView(), canvas);
        // Only the latest dialog is drawn, over the activity, on the same bitmap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            draw(dialog.getWindow().getDecorView(), canvas);
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void draw(View root, Canvas canvas) {
        // Exact width, height at most 800; layout uses the measured height, so a shorter screen
        // leaves the rest of the new bitmap transparent.
        root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, WIDTH, root.getMeasuredHeight());
        root.draw(canvas);
    }
}
