package com.wp.meniaa;

import android.content.Context;
import android.widget.LinearLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

/**
 * Fallback banner from Facebook Audience Network, shown where a Google banner failed to load.
 */
public class FacebookAds {

    //Ads id
    public static String bannerIds;

    //Show Banner Ads
    public static void showBannerAds(LinearLayout adViewLayout, Context mContext) {
        try {
            AdView adView = new AdView(mContext, bannerIds, AdSize.BANNER_HEIGHT_50);
            adViewLayout.addView(adView);
            // An empty placement id skips loading, so the layout keeps an unloaded AdView.
            if (!bannerIds.equals("")) {
                adView.loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
