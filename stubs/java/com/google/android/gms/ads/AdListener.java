/* Stand-in for Google AdMob (play-services-ads), which no registry here serves: loads report failure. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
