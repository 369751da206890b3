package com.velmevo.unblock.proxy.vpn.server.Utilities

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

/**
 * Loads and shows the banner and the interstitial of a screen. The last interstitial loaded is
 * kept for the show calls.
 */
class MyAdUtils(private val activity: Activity) {

    private var interstitialAd: InterstitialAd? = null

    /**
     * The layout stays as it is until the banner has loaded, then it is shown.
     */
    fun showBannerAdmob(adLayout: RelativeLayout, bannerId: String, adHolder: FrameLayout) {
        val adView = AdView(activity)
        adView.setAdSize(AdSize.BANNER)
        adView.adUnitId = bannerId
        adView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                adLayout.visibility = View.VISIBLE
            }
        })
        adHolder.removeAllViews()
        adHolder.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    fun setAdmobInterstitialAdFront(interId: String): InterstitialAd {
        val ad = InterstitialAd(activity)
        ad.adUnitId = interId
        ad.loadAd(AdRequest.Builder().build())
        interstitialAd = ad
        return ad
    }

    /**
     * The activity starts when the ad closes.
     */
    fun showAdmobInterestialAdFrontForResult(intent: Intent, requestCode: Int) {
        interstitialAd?.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                activity.startActivityForResult(intent, requestCode)
            }
        })
        interstitialAd?.show()
    }

    /**
     * Shows the kept ad and returns the next one, loading.
     */
    fun showAdmobInterestialAd(): InterstitialAd? {
        val shown = interstitialAd ?: return null
        shown.show()
        return setAdmobInterstitialAdFront(shown.adUnitId)
    }
}
