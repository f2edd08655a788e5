/* Stand-in for Google AdMob (play-services-ads), which no registry here serves: loads report failure. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // Every load fails, later on the view's queue, whereas AdMob fetches an ad.
        post(() -> {
            if (adListener != null) adListener.onAdFailedToLoad(new LoadAdError("no ad"));
        });
    }
}
