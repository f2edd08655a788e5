/* Stand-in for the AppBrain SDK, which no registry here serves: banners report failure, interstitials never show. */
package com.appbrain;

public interface BannerListener {

    void onAdRequestDone(boolean success);

    void onClick();
}
