/*
 * Stand-in for Google Mobile Ads' banner (see MobileAds): a plain text view that, once loaded,
 * shows "Ad" with the request's keywords.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // Set at once, unlike Google Mobile Ads, which loads the ad asynchronously.
        setText("Ad: " + request.getKeywords());
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
