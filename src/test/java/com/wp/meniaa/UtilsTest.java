/*
 * Checks the static helpers of Utils inside one Robolectric activity per test: dialogs are read
 * back through ShadowDialog, and ad calls run against the stub ad classes, whose loads only post a
 * no-fill answer to the main looper. Utils keeps its inputs in static fields (ids, screen size, ad
 * image and link), so each test sets the ones its assertions depend on. Intents are read from the
 * activity's shadow, and network states are set on the shadow ConnectivityManager.
 */
package com.wp.meniaa;

import static com.wp.meniaa.wallpaper.WallpaperActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * JUnit makes a new instance per test, so each test gets a fresh activity; setup() takes it to
     * resumed, so dialogs have a window to show in.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * findViewById gives null for an id the dialog lacks, which ends in a NullPointerException at
     * getText; WallpaperActivityTest uses this too.
     */
    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void errorDialogShowsItsTextsAndOnlyOkayDismissesIt() {
        Utils.showErrorDialog(activity, "Title", "Message");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Title", text(dialog, R.id.txtTitle));
        assertEquals("Message", text(dialog, R.id.txtMessage));
        // Not cancelable means back and outside taps leave it open, so the click on txtOkay is the
        // way out that the test checks.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.txtOkay).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aboutDialogShowsTheAppAndASquareLogo() {
        // Set before the dialog is built, so the 200 x 200 logo asserted below has a known screen
        // height behind it.
        Utils.screenHeight = 800;
        Utils.showAboutDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("About US", text(dialog, R.id.txtTitle));
        assertEquals(activity.getString(R.string.app_name), text(dialog, R.id.txtName));
        assertEquals("Version 1.0", text(dialog, R.id.txtVersion));
        assertEquals(Utils.companyName, text(dialog, R.id.txtCompanyName));
        assertEquals(Utils.rightsReserved, text(dialog, R.id.txtRights));
        ImageView logo = dialog.findViewById(R.id.imageView);
        assertEquals(200, logo.getLayoutParams().height);
        assertEquals(200, logo.getLayoutParams().width);
    }

    @Test
    public void adsAreRequestedOnlyWithAnIdAndNoneShows() {
        LinearLayout layout = new LinearLayout(activity);
        // With both ids empty, neither ad is requested: the stub would otherwise have posted a
        // no-fill answer, and the looper would not be idle.
        Utils.bannerIds = "";
        Utils.fullScreenIds = "";
        Utils.showBannerAds(layout, activity);
        Utils.showInterstitial(activity);
        // Nothing was requested, so nothing waits to answer, and the unloaded banner stays.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        assertTrue(layout.getChildAt(0) instanceof com.google.android.gms.ads.AdView);

        // With an id the interstitial is requested, so the stub's answer waits on the looper; once
        // it has run, no activity has been started.
        Utils.fullScreenIds = "interstitial";
        Utils.showInterstitial(activity);
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void houseAdStripBlinksAndOpensItsLink() throws Exception {
        LinearLayout strip = new LinearLayout(activity);
        activity.setContentView(strip);
        // A fixed screen size, so the expected strip height of 100 has known inputs.
        Utils.screenWidth = 1000;
        Utils.screenHeight = 1200;
        // An android.resource URI of the app's own logo, so the image loads with no network.
        Utils.ads_image = "android.resource://com.wp.meniaa/" + R.drawable.logo;
        Utils.ads_link = "https://ads.example/app";
        Utils.showCustomAds(strip, activity);
        assertEquals(100, strip.getLayoutParams().height);
        ImageView image = (ImageView) strip.getChildAt(0);
        // A repeat count other than 0 is what makes the animation blink rather than run once.
        assertTrue(image.getAnimation().getRepeatCount() != 0);
        // waitFor drives the looper until the image has loaded before the click.
        waitFor(() -> image.getDrawable() != null);
        image.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Utils.ads_link, intent.getDataString());
    }

    @Test
    public void savedAdIdsComeBackAndNullKeepsWhatWasStored() {
        // Before any save, the banner id reads as null but the terms read as an empty string.
        assertNull(Utils.getBannerIds(activity));
        assertEquals("", Utils.getTerms(activity));
        Utils.saveAdsId(activity, "banner", "fullscreen", "native", "video", "app", "terms");
        // Here null means keep: every field but the banner id must still hold its first value,
        // while "banner2" replaces "banner".
        Utils.saveAdsId(activity, "banner2", null, null, null, null, null);
        assertEquals("banner2", Utils.getBannerIds(activity));
        assertEquals("fullscreen", Utils.getFullscreenIds(activity));
        assertEquals("native", Utils.getNativeIds(activity));
        assertEquals("video", Utils.getVideoIds(activity));
        assertEquals("app", Utils.getAppIds(activity));
        assertEquals("terms", Utils.getTerms(activity));
    }

    @Test
    public void aConnectingNetworkIsNotAvailableAndHtmlIsRead() {
        // Robolectric's default active network counts as available.
        assertTrue(Utils.isNetworkAvailable(activity));
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A network that is available but still CONNECTING must count as not available, so the
        // check needs a connected state.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertFalse(Utils.isNetworkAvailable(activity));
        // Only the text is kept; the bold tag is dropped.
        assertEquals("bold", Utils.fromHtml("<b>bold</b>").toString());
    }
}
