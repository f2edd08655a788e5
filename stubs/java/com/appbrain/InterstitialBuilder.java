/* Stand-in for the AppBrain SDK, which no registry here serves: banners report failure, interstitials never show. */
package com.appbrain;

import android.content.Context;

public class InterstitialBuilder {

    private InterstitialListener listener;

    public static InterstitialBuilder create() {
        return new InterstitialBuilder();
    }

    public InterstitialBuilder setListener(InterstitialListener listener) {
        this.listener = listener;
        return this;
    }

    public InterstitialBuilder setAdId(AdId adId) {
        return this;
    }

    public InterstitialBuilder setOnDoneCallback(Runnable callback) {
        return this;
    }

    public InterstitialBuilder preload(Context context) {
        // Fails at once with NO_FILL, whereas AppBrain reports after a background load.
        if (listener != null) listener.onAdFailedToLoad(InterstitialListener.InterstitialError.NO_FILL);
        return this;
    }

    public boolean show(Context context) {
        return false;
    }
}
