// Stand-in for Facebook Audience Network (not rebuilt here): a banner view for a placement id,
// whose loadAd loads nothing, since no ad server answers.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }
}
