// Stand-in for the Google Mobile Ads banner: an empty view that layouts can hold; no ad is served.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads and shows nothing, unlike the real AdView, which requests a banner ad.
     */
    public void loadAd(AdRequest request) {
    }
}
