/* Stand-in for the AppBrain SDK, which no registry here serves: banners report failure, interstitials never show. */
package com.appbrain;

public interface InterstitialListener {

    enum InterstitialError {
        NO_FILL
    }

    void onAdLoaded();

    void onAdFailedToLoad(InterstitialError error);

    void onClick();

    void onDismissed(boolean b);

    void onPresented();
}
