/* Stand-in for the AppBrain SDK, which no registry here serves: banners report failure, interstitials never show. */
package com.appbrain;

public enum AdId {
    HOME_SCREEN, EXIT
}
