/* Stand-in for the AppBrain SDK, which no registry here serves: banners report failure, interstitials never show. */
package com.appbrain;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AppBrainBanner extends FrameLayout {

    public enum BannerSize {
        RESPONSIVE
    }

    public AppBrainBanner(Context context) {
        super(context);
    }

    public AppBrainBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(BannerSize size) {
    }

    /** The request is answered at once: no ad. */
    public void setBannerListener(BannerListener listener) {
        // Reports failure at once, inside the setter, whereas AppBrain reports when its request
        // ends.
        listener.onAdRequestDone(false);
    }
}
