/* Stand-in for Google AdMob (play-services-ads), which no registry here serves: loads report failure. */
package com.google.android.gms.ads;

public class AdError {

    private final String message;

    /**
     * Takes only a message, whereas AdMob's AdError takes code, message and domain.
     */
    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
