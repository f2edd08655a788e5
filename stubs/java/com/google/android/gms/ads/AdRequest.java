/* Stand-in for Google AdMob (play-services-ads), which no registry here serves: loads report failure. */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
