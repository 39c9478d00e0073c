// Stand-in for Google Mobile Ads (not rebuilt here): an empty banner view that never gets an ad, as
// no ad server answers; loadAd reports "no fill" to the listener on the main thread afterwards.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    /** Keeps the unit id and listener, and answers a load as every request here ends. */
    private final InterstitialAd request;

    public AdView(Context context) {
        super(context);
        request = new InterstitialAd(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        request.setAdUnitId(adUnitId);
    }

    public String getAdUnitId() {
        return request.getAdUnitId();
    }

    public void setAdListener(AdListener adListener) {
        request.setAdListener(adListener);
    }

    public void loadAd(AdRequest adRequest) {
        request.loadAd(adRequest);
    }
}
