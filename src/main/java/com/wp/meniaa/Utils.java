/*
 * Holds app-wide static settings and helpers: server paths, screen size, font, ad unit ids, error
 * and about dialogs, and banner, interstitial and custom ads. Ad ids are saved to a private
 * shared-preferences file by saveAdsId and read back by the get*Ids getters. showBannerAds and
 * showInterstitial read the static bannerIds and fullScreenIds fields, not the preferences, so
 * callers must copy the ids into those fields first. screenWidth, screenHeight and font are only
 * read here, so other code must assign them before any dialog or ad is shown.
 */
package com.wp.meniaa;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.wp.meniaa.ads.AdsItem;

public class Utils {

    public static String API_PATH = "http://server.example/api/";
    public static String IMAGE_PATH = "http://server.example/files/";
    /**
     * Preference file name shared by saveAdsId and every getter; renaming it makes previously
     * saved ids unreachable.
     */
    private static String AUTHENTICATION_PREF = "AuthPref";
    /**
     * Pixel sizes that stay 0 until assigned elsewhere, which would make the sizes computed in
     * showAboutDialog and showCustomAds 0 as well.
     */
    public static int screenWidth, screenHeight;
    /**
     * Null until assigned; TextView.setTypeface with a null typeface falls back to the default
     * family in the requested style.
     */
    public static Typeface font;
    public static AdsItem adsItem = new AdsItem();

    public static String moreAppLink = "https://play.google.com/store/apps/developer?id=Example+Studio";
    public static String companyName = "\u00a92018-2019 Example Studio";
    public static String rightsReserved = "All Rights Reserved.";
    public static String websiteName = "www.studio.example";  // E.g. : www.example.com

    public static String shareMessage = ". 5000+ Wallpaper Collections. Download the App from here,\n\n";
    public static String saveFolderName = "/AfghanistanWP"; //Folder name to save wallpaper

    // Error Message
    public static String internetErrorMessage = "Internet Connection.Connection is too slow or May be off. \nTry Again Later";
    public static String internetErrorTitle = "Internet Connection Error";
    public static String exceptionErrorMessage = "Failed to get Response from the Server. \nMay be server is busy or your Internet is slow.";
    public static String exceptionErrorTitle = "Response from Server";

    //Boolean values...
    public static boolean isDialogCancelable = false;


    //Ads id
    public static String bannerIds;
    public static String nativeAds;
    /**
     * Read by showInterstitial at call time; an empty string there skips loading the ad.
     */
    public static String fullScreenIds;
    public static String videoAds;

    //Custom Ads
    public static String ads_image = "";
    /**
     * URL opened when the custom ad picture is tapped; ads_image above is the picture loaded by
     * Picasso.
     */
    public static String ads_link = "";
    public static String app_id = "";
    public static String terms = "";

    /**
     * getActiveNetworkInfo returns null when no network is active, so both a null check and
     * isConnected are needed for a true result.
     */
    public static boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    //Show Error Dialog
    public static void showErrorDialog(Context mContext, String title, String message) {
        final Dialog dialog = new Dialog(mContext, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error);
        // Back press and outside touches are ignored, so the Okay text is the only way to close
        // this dialog.
        dialog.setCancelable(false);

        // Views are looked up only after setContentView, since before that the dialog has no
        // content and findViewById finds nothing.
        TextView txtDialog = dialog.findViewById(R.id.txtMessage);
        txtDialog.setTypeface(font, Typeface.BOLD);
        txtDialog.setText(message);
        txtDialog.setGravity(Gravity.CENTER);

        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(font, Typeface.BOLD);
        txtTitle.setText(title);

        TextView txtOkay = dialog.findViewById(R.id.txtOkay);
        txtOkay.setTypeface(font, Typeface.BOLD);
        txtOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        //show dialog
        dialog.show();
    }

    //show about us
    public static void showAboutDialog(Context mContext) {
        final Dialog dialog = new Dialog(mContext, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_about);
        dialog.setCancelable(true);

        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(font, Typeface.BOLD);
        txtTitle.setText("About US");

        TextView txtAppName = dialog.findViewById(R.id.txtName);
        txtAppName.setTypeface(font, Typeface.BOLD);
        txtAppName.setText(mContext.getString(R.string.app_name));

        TextView txtWebsite = dialog.findViewById(R.id.txtWebsite);
        txtWebsite.setTypeface(font, Typeface.NORMAL);
        txtWebsite.setText(Utils.websiteName);
        txtWebsite.setVisibility(View.GONE);

        TextView txtVersion = dialog.findViewById(R.id.txtVersion);
        txtVersion.setTypeface(font, Typeface.NORMAL);
        // Reads the version name of this app's own package; if the lookup fails, a fixed version
        // text is shown instead.
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            txtVersion.setText("Version " + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            txtVersion.setText("Version 1.0.0");
        }

        TextView txtCompany = dialog.findViewById(R.id.txtCompanyName);
        txtCompany.setTypeface(font, Typeface.NORMAL);
        txtCompany.setText(Utils.companyName);

        TextView txtRights = dialog.findViewById(R.id.txtRights);
        txtRights.setTypeface(font, Typeface.NORMAL);
        txtRights.setText(Utils.rightsReserved);

        ImageView imageView = dialog.findViewById(R.id.imageView);
        // Square side is a quarter of the screen height, e.g. 1920 px gives a 480 by 480 image; it
        // is set before show so the first layout uses it.
        imageView.getLayoutParams().height = Utils.screenHeight / 4;
        imageView.getLayoutParams().width = Utils.screenHeight / 4;

        //show dialog
        dialog.show();
    }

    //Show Banner Ads
    public static void showBannerAds(final LinearLayout adViewLayout, final Context mContext) {
        // Any exception while building the banner is only logged, leaving the layout without an
        // ad.
        try {

            AdRequest adRequest = new AdRequest.Builder().build();

            AdListener adListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The container is revealed only once an ad has actually arrived.
                    adViewLayout.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed() {
                    adViewLayout.setVisibility(View.INVISIBLE);
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // The failed AdMob view is removed so FacebookAds can fill the same container
                    // instead.
                    adViewLayout.removeAllViews();
                    FacebookAds.showBannerAds(adViewLayout, mContext);
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            };
            AdView adView = new AdView(mContext);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(bannerIds);
            adViewLayout.addView(adView);
            // With an empty unit id no request is sent, though the empty AdView stays in the
            // layout.
            if (!adView.getAdUnitId().equals("")) {
                adView.loadAd(adRequest);
            }
            adView.setAdListener(adListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //Show interstitial Ads
    public static void showInterstitial(final Context mContext) {
        // A new interstitial is created on each call and shown as soon as its load finishes, so
        // the ad appears after a delay, not at the moment of the call.
        try {
            //Ad request
            AdRequest adRequest = new AdRequest.Builder().build();
            final InterstitialAd interstitial = new InterstitialAd(mContext);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // show is called only after isLoaded confirms an ad is ready.
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }
            });
            interstitial.setAdUnitId(fullScreenIds);
            // An empty unit id skips the request, so nothing will be shown.
            if (!interstitial.getAdUnitId().equals("")) {
                interstitial.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the id saved by saveAdsId under "bannerIds", or null when none was saved or the
     * preference lookup throws.
     */
    @Nullable
    public static String getBannerIds(Context mContext) {
        String bannerIds;
        try {
            bannerIds = mContext.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE).getString("bannerIds", null);
        } catch (Exception e) {
            bannerIds = null;
        }
        return bannerIds;
    }

    /**
     * Same as getBannerIds, but for the "fullscreenIds" key.
     */
    @Nullable
    public static String getFullscreenIds(Context mContext) {

        String fullscreenIds;
        try {
            fullscreenIds = mContext.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE).getString("fullscreenIds", null);
        } catch (Exception e) {
            fullscreenIds = null;
        }
        return fullscreenIds;
    }

    /**
     * Same lookup for the "nativeIds" key; null when absent or on error.
     */
    @Nullable
    public static String getNativeIds(Context mContext) {
        String nativeAds;
        try {
            nativeAds = mContext.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE).getString("nativeIds", null);
        } catch (Exception e) {
            nativeAds = null;
        }
        return nativeAds;
    }

    /**
     * Same lookup for the "videoIds" key; null when absent or on error.
     */
    @Nullable
    public static String getVideoIds(Context mContext) {
        String videoAds;
        try {
            videoAds = mContext.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE).getString("videoIds", null);
        } catch (Exception e) {
            videoAds = null;
        }
        return videoAds;
    }

    /**
     * Each non-null argument overwrites its key, while a null argument keeps the earlier stored
     * value, so a partial update keeps the old ids. app_id is stored as "appIds" and terms as
     * "termsLink". Each apply updates the in-memory preferences at once and writes to disk in the
     * background.
     */
    public static void saveAdsId(Context context, String bannerIds, String fullscreenIds, String nativeIds,
                                 String videoIds, String app_id, String terms) {

        if (bannerIds != null) {
            context.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE).edit().putString("bannerIds", bannerIds).apply();
        }
        if (fullscreenIds != null) {
            context.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE).edit().putString("fullscreenIds", fullscreenIds).apply();
        }
        if (nativeIds != null) {
            context.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE).edit().putString("nativeIds", nativeIds).apply();
        }
        if (videoIds != null) {
            context.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE).edit().putString("videoIds", videoIds).apply();
        }
        if (app_id != null) {
            context.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE).edit().putString("appIds", app_id).apply();
        }
        if (terms != null) {
            context.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE).edit().putString("termsLink", terms).apply();
        }
    }

    /**
     * Returns the value saved from saveAdsId's app_id argument, or null when absent or on error.
     */
    @Nullable
    public static String getAppIds(Context mContext) {
        String appIds;
        try {
            appIds = mContext.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE).getString("appIds", null);
        } catch (Exception e) {
            appIds = null;
        }
        return appIds;
    }

    /**
     * Unlike the other getters, returns an empty string when nothing was saved, and null only when
     * the lookup throws.
     */
    public static String getTerms(Context mContext) {
        String terms;
        try {
            terms = mContext.getSharedPreferences(AUTHENTICATION_PREF, Context.MODE_PRIVATE).getString("termsLink", "");
        } catch (Exception e) {
            terms = null;
        }
        return terms;
    }

    // show Custom Ads
    public static void showCustomAds(LinearLayout view, Context mContext) {
        // The container is one twelfth of the screen height, e.g. 1920 px gives 160 px; the
        // picture below is resized to nine tenths of the width by that height, e.g. 1080 by 1920
        // gives 972 by 160.
        view.getLayoutParams().height = Utils.screenHeight / 12;
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.blink);

        ImageView imageView = new ImageView(mContext);

        try {
            // If setting up the Picasso request throws, the error is logged and the image view is
            // still added, only without a picture.
            Picasso.with(mContext).load(Utils.ads_image).resize(Utils.screenWidth * 9 / 10, Utils.screenHeight / 12).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();

        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens ads_link with whatever activity handles the URL; if none can, the
                    // exception is caught and logged.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.ads_link));
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        view.addView(imageView);
        // The blink animation starts once the image view is in the container.
        imageView.startAnimation(animation);
    }

    /**
     * From API 24 the two-argument form with legacy mode is used; older versions use the
     * one-argument form, which parses the same way.
     */
    public static Spanned fromHtml(String text){
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(text);
    }
}
