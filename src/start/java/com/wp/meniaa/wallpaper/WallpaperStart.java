/*
 * Runs WallpaperActivity once, with no assertions, through the helpers of WallpaperActivityTest.
 * pointAtServer starts the loopback server if needed and aims Utils at it, and start builds the
 * activity from the id and name system properties, with "1" and "Nature" as defaults. The loop
 * then drives the main looper long enough for the list and images to arrive. Only then are the
 * title, counter, page count and latest dialog read, and the window drawn into a bitmap.
 */
package com.wp.meniaa.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.wp.meniaa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start, not a test: runs the wallpaper screen in its host, Robolectric, against the wallpaper
 * server stand-in, started as the category screen of the larger program starts it:
 * mvn test -Dtest=WallpaperStart -Did=1 -Dname=Nature
 * It prints what the screen shows and saves it as target/wallpaper-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperStart {

    @Test
    public void start() throws Exception {
        // pointAtServer is that class's @Before method, so it is called by hand; the runner here
        // does not run it.
        new WallpaperActivityTest().pointAtServer();
        WallpaperActivity activity = WallpaperActivityTest.start(System.getProperty("id", "1"), System.getProperty("name", "Nature"));
        // 60 rounds of 50 ms move the looper clock 3 s in all, and the 20 ms sleeps give work done
        // off the main thread real time to post its results.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        ViewPager pager = activity.findViewById(R.id.viewPager);
        System.out.println("Title:   " + ((TextView) activity.findViewById(R.id.txtName)).getText());
        System.out.println("Counter: " + ((TextView) activity.findViewById(R.id.txtCount)).getText());
        // The adapter stays null until the list has arrived, so 0 is printed then rather than
        // failing.
        System.out.println("Pages:   " + (pager.getAdapter() == null ? 0 : pager.getAdapter().getCount()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed or may lack a txtTitle view, so both are
        // checked before the cast.
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.txtTitle) != null) {
            System.out.println("Dialog:  " + ((TextView) dialog.findViewById(R.id.txtTitle)).getText());
        }

        View screen = activity.getWindow().getDecorView();
        // The size comes from the decor view as laid out by setup; Bitmap.createBitmap throws if
        // either side is 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // there.
        FileOutputStream out = new FileOutputStream("target/wallpaper-screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen:  target/wallpaper-screen.png");
    }
}
