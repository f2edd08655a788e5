/* Stand-in for the AppBrain SDK, which no registry here serves: banners report failure, interstitials never show. */
package com.appbrain;

public class AppBrain {

    public static void getAds() {
    }
}
