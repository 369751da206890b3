/* Stand-in for Google Mobile Ads (not served here; there is no ad server): hears a banner or an interstitial load, open and close. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
