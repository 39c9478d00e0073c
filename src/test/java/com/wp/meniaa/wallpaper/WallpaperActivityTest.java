/*
 * Drives WallpaperActivity end to end against WallpaperServer on loopback. Before each test,
 * pointAtServer aims Utils.API_PATH and Utils.IMAGE_PATH at it, and start builds the activity with
 * the id and name extras. waitFor then moves both the looper clock and real time until a condition
 * holds, as the HTTP calls, Picasso loads and button actions finish asynchronously. Most tests
 * work on category 1, whose three wallpapers give three pages. They cover the counter, the error
 * dialogs, leaving, the banner fallback, set, save, share and pinch zoom.
 */
package com.wp.meniaa.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wp.meniaa.FacebookAds;
import com.wp.meniaa.R;
import com.wp.meniaa.Utils;
import com.wp.meniaa.UtilsTest;
import com.wp.meniaa.ccontrol.TouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.WallpaperServer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {

    /**
     * Static and set once, so the server is started only while this is null and later tests reuse
     * its port.
     */
    private static String server;

    @Before
    public void pointAtServer() throws Exception {
        if (server == null) {
            server = WallpaperServer.start();
        }
        // Reset before every test, because tests such as checkedMistakesShowTheirDialogs change
        // API_PATH.
        Utils.API_PATH = server + "api/";
        Utils.IMAGE_PATH = server + "files/";
    }

    /**
     * setup() runs create, start and resume, so the activity has sent its list request by the time
     * this returns.
     */
    static WallpaperActivity start(String id, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperActivity.class)
                .putExtra("id", id).putExtra("name", name);
        return Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds: 25 s of looper time and at least 5 s of real time. The final assert
        // checks again, so a condition that turns true in the last round still passes.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            // Also moves the clock on, which Picasso's batching waits for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    static String text(WallpaperActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void browseShowsAPagePerWallpaperAndCounts() throws Exception {
        WallpaperActivity activity = start("1", "Nature");
        ViewPager pager = activity.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals("Nature", text(activity, R.id.txtName));
        assertEquals(3, pager.getAdapter().getCount());
        // Position 0 of 3 pages reads "1 of 3"; setCurrentItem(2, false) jumps to the third page
        // with no animation, which reads "3 of 3".
        waitFor(() -> text(activity, R.id.txtCount).equals("1 of 3"));
        firstPageWithItsWallpaper(activity);
        pager.setCurrentItem(2, false);
        waitFor(() -> text(activity, R.id.txtCount).equals("3 of 3"));
    }

    static String latestDialogTitle() {
        return UtilsTest.text(ShadowDialog.getLatestDialog(), R.id.txtTitle);
    }

    @Test
    public void checkedMistakesShowTheirDialogs() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; this dialog is asserted right after start,
        // with no waitFor.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start("1", "Nature");
        assertEquals("Internet Connection Error", latestDialogTitle());

        // A CONNECTED Wi-Fi network, so the second start gets past the network check and reaches
        // the server.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The server has no such path and answers with an HTML page.
        Utils.API_PATH = server + "none/";
        start("1", "Nature");
        waitFor(() -> latestDialogTitle().equals("Response from Server"));
    }

    @Test
    public void backTheToolbarAndItsIconLeave() throws Exception {
        WallpaperActivity activity = start("1", "Nature");
        // Back both finishes the activity and sets trans_right_in as the enter animation.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.trans_right_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

        activity = start("1", "Nature");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.performClick();
        assertTrue(activity.isFinishing());

        activity = start("1", "Nature");
        toolbar = activity.findViewById(R.id.toolbar);
        // The navigation icon is the toolbar's only ImageButton.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGoogleBannerThatFailsGivesWayToTheFacebookBanner() throws Exception {
        // Both ids are non-empty, so both banners request; the stub Google banner answers with no
        // fill. One child, a Facebook AdView, shows that the Google banner was taken out. The
        // finally block resets the statics, since they outlive this test.
        Utils.bannerIds = "google-banner";
        FacebookAds.bannerIds = "facebook-banner";
        try {
            WallpaperActivity activity = start("1", "Nature");
            LinearLayout adView = activity.findViewById(R.id.adView);
            waitFor(() -> adView.getChildAt(0) instanceof com.facebook.ads.AdView);
            assertEquals(1, adView.getChildCount());
        } finally {
            Utils.bannerIds = null;
            FacebookAds.bannerIds = null;
        }
    }

    /** Starts category 1 (forest, lake, sunrise) and waits for its pages. */
    static WallpaperActivity startLoaded() throws Exception {
        WallpaperActivity activity = start("1", "Nature");
        waitFor(() -> ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter() != null);
        return activity;
    }

    /** Waits until Picasso has put the 108 x 192 wallpaper in place of the placeholder. */
    static TouchImageView firstPageWithItsWallpaper(WallpaperActivity activity) throws Exception {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        TouchImageView page = pager.getChildAt(0).findViewById(R.id.imageView);
        // Height 192 tells the wallpaper apart from the placeholder, which is also a drawable.
        waitFor(() -> page.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) page.getDrawable()).getBitmap().getHeight() == 192);
        return page;
    }

    static void tapAndWaitForToast(WallpaperActivity activity, int button, String toast) throws Exception {
        // Cleared first, so a toast left from an earlier tap cannot satisfy the wait.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void setHandsTheShownWallpaperToTheWallpaperManager() throws Exception {
        WallpaperActivity activity = startLoaded();
        // The shadow WallpaperManager keeps the bitmap it was given; height 192 shows that the
        // loaded wallpaper was passed, not the placeholder.
        tapAndWaitForToast(activity, R.id.txtSet, "Wallpaper set successfully.");
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(192, wallpaper.getHeight());
    }

    @Test
    public void saveWritesAJpegIntoTheSaveFolderAndKeepsNamesInsideIt() throws Exception {
        WallpaperActivity activity = startLoaded();
        File folder = new File(Environment.getExternalStorageDirectory(), "AfghanistanWP");
        tapAndWaitForToast(activity, R.id.txtSave, "Saved the Wallpaper Successful");
        byte[] saved = Files.readAllBytes(new File(folder, "forest.jpg").toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, saved[0]);
        assertEquals((byte) 0xD8, saved[1]);

        // The server serves this name, but it leads out of the folder.
        WallpaperActivity.wallpaperItem.data.get(0).photo = "../1/forest.jpg";
        tapAndWaitForToast(activity, R.id.txtSave, "Error to Save the Wallpaper");
        // folder's parent plus "1/forest.jpg" is where "../1/forest.jpg" would land if joined to
        // the save folder.
        assertFalse(new File(folder.getParentFile(), "1/forest.jpg").exists());
    }

    @Test
    public void shareOffersTheWallpaperFileToAChooser() throws Exception {
        WallpaperActivity activity = startLoaded();
        activity.findViewById(R.id.txtShare).performClick();
        // The chooser starts only after the file is written, so the test waits with peek, which
        // leaves the intent queued for the get below.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share photo", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The shared file lies directly in the external cache dir; byte 1 being 'P' matches the
        // PNG signature (0x89 'P' 'N' 'G').
        assertEquals(activity.getExternalCacheDir(), shared.getParentFile());
        assertEquals('P', Files.readAllBytes(shared.toPath())[1]);
    }

    @Test
    public void aPinchZoomsThePageImage() throws Exception {
        WallpaperActivity activity = startLoaded();
        TouchImageView page = firstPageWithItsWallpaper(activity);
        // before is read from the fitted image matrix, the one onScale copies on its first call.
        float[] before = new float[9], after = new float[9];
        page.getImageMatrix().getValues(before);
        pinch(page);
        page.getImageMatrix().getValues(after);
        // 2 is 500 / 250, the span change of the last move; starting from zoom 1, a factor of 2
        // stays within the 1x to 4x clamp.
        assertEquals(2 * before[Matrix.MSCALE_X], after[Matrix.MSCALE_X], 0.01f);
    }

    /** Two fingers on a horizontal line, moved apart: their span goes from 200 over 250 to 500. */
    static void pinch(View view) {
        // Pointer ids 0 (the default) and 1, so the two fingers stay told apart across events.
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        int[] spans = {200, 250, 500};
        // The pointer index is shifted into the action, so the second finger goes down as index 1.
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        // The first finger goes down at (60, 200), which is where 160 - 200 / 2 puts it below, so
        // it does not jump.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60, 200, 0));
        for (int i = 0; i < 3; i++) {
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            // Both fingers are centered on x = 160: at 60 and 260, then 35 and 285, then -90 and
            // 410.
            coords[0].x = 160 - spans[i] / 2;
            coords[1].x = 160 + spans[i] / 2;
            coords[0].y = coords[1].y = 200;
            // Event times 10, 20 and 30 ms; each event carries both pointers.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i + 10, actions[i], 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }
}
