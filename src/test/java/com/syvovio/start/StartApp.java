/*
 * Starts the app for a look rather than for assertions: it writes a few sample files and pictures
 * onto the mounted storage, launches the app through Host, and lets the main looper and background
 * work run for about a second. It then lays out and draws the reached screen at 1280x720 into
 * target/start.png and prints every visible text on it, including texts in adapter-backed lists.
 */
package com.syvovio.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvovio.testing.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the system would (see README): the host's part, then the manifest's
 * launcher, past the splash; writes target/start.png and prints the texts on the screen reached.
 * -Dhdmi=true plugs an HDMI display first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        sampleFiles(Host.mountStorage());
        // Boolean.getBoolean reads the system property "hdmi", so only -Dhdmi=true passes true.
        Activity screen = Host.launch(Boolean.getBoolean("hdmi"));
        // Fifty idle-and-sleep rounds, about one second of real time, let work done off the main
        // thread post its results back.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = screen.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 1280x720 by hand so it has a size to
        // draw at.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        Bitmap png = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        // Areas no view paints come out white rather than transparent in the PNG.
        png.eraseColor(Color.WHITE);
        root.draw(new Canvas(png));
        File out = new File(System.getProperty("user.dir"), "target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            png.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen: " + screen.getClass().getName() + "  (picture: " + out + ")");
        printTexts(root);
    }

    private static void sampleFiles(File sd) throws Exception {
        String[] names = { "Music/song.mp3", "Movies/clip.mp4", "Documents/notes.txt", "Download/archive.zip" };
        for (String name : names) {
            File f = new File(sd, name);
            f.getParentFile().mkdirs();
            // 1 KB of zero bytes per sample file, so the media and document folders each hold one
            // entry.
            Files.write(f.toPath(), new byte[1024]);
        }
        File pictures = new File(sd, "DCIM");
        pictures.mkdirs();
        int[] colours = { Color.RED, Color.GREEN, Color.BLUE };
        for (int i = 0; i < colours.length; i++) {
            Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            b.eraseColor(colours[i]);
            // Three solid-colour 64x48 PNGs named photo0 to photo2 in DCIM.
            try (FileOutputStream stream = new FileOutputStream(new File(pictures, "photo" + i + ".png"))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
        }
        // The native graphics library sets itself up on the first decode; that must be this thread.
        BitmapFactory.decodeFile(new File(pictures, "photo0.png").getPath());
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace("\n", " | "));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // For lists and grids, a row view is inflated through the adapter for every item, so
            // rows off screen are printed too; returning here keeps the attached child rows from
            // being printed a second time.
            if (group instanceof android.widget.AdapterView) {
                android.widget.Adapter adapter = ((android.widget.AdapterView<?>) group).getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    printTexts(adapter.getView(i, null, group));
                }
                return;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
