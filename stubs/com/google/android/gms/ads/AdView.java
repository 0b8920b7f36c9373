/*
 * Stand-in for Google Mobile Ads' banner view. Ad services are not rebuilt here, and the served SDK would
 * reach Google's ad servers from every run: this one is offline, an empty view where no ad ever loads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
