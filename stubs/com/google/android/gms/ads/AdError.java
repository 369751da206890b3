/* Stand-in for Google Mobile Ads (not served here; there is no ad server): why an ad failed. */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
