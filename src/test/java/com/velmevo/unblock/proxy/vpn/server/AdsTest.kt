/*
 * Drives the ad flows through the real screens on top of AppTest's fresh process: the main
 * screen's banner, the tap that waits on an interstitial before opening the recent screen, and the
 * app-open ad with its AppOpenLoading cover as MainScreen goes to the background and returns. The
 * alternation of app-open ads is followed through the counter that Utils keeps, read as
 * utils.appOpenAdCount.
 */
package com.velmevo.unblock.proxy.vpn.server

import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdView
import com.velmevo.unblock.proxy.vpn.server.Dialogs.AppOpenLoading
import com.velmevo.unblock.proxy.vpn.server.myActivities.MainScreen
import com.velmevo.unblock.proxy.vpn.server.myActivities.SearchScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AdsTest : AppTest() {

    @Test
    fun mainScreenShowsItsBannerAndTheRecentScreenOpensAfterTheInterstitial() {
        val main = startMain()
        // The ad layout counts as shown only once the banner has loaded, so this also proves a
        // load happened.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ad_layout).visibility)
        val banner = main.findViewById<FrameLayout>(R.id.ad_holder).getChildAt(0) as AdView
        assertEquals("banner-unit", banner.adUnitId)

        main.findViewById<View>(R.id.reskin_iv_recent).performClick()
        // The click alone starts nothing; the recent screen opens only after the main looper runs
        // the queued interstitial work.
        assertNull(shadowOf(main).nextStartedActivity)
        idle()
        next(main, SearchScreen::class.java)
    }

    @Test
    fun appOpenAdShowsOnEveryOtherReturnWithTheLoadingDialogMeanwhile() {
        val screen = Robolectric.buildActivity(MainScreen::class.java).setup()
        idle()
        // Two returns in a row: the counter must read 1 after the first and 0 after the second.
        for (expectedCount in listOf(1, 0)) {
            screen.pause().stop()
            // A second passes in the background before the latest dialog is looked up; the cast
            // fails if it is not the loading cover.
            idleFor(1000)
            val loading = dialog() as AppOpenLoading
            assertTrue(loading.isShowing)
            screen.restart().resume()
            idle()
            assertFalse(loading.isShowing)
            assertEquals(expectedCount, utils.appOpenAdCount)
        }
    }

    @Test
    fun anAppOpenAdThatCannotShowIsDroppedWithItsLoadingDialog() {
        // Starts from 1, the value the test above reads after one return.
        utils.setAppOpenAdCount(1)
        val screen = Robolectric.buildActivity(MainScreen::class.java).setup()
        idle()
        screen.pause().stop()
        idleFor(1000)
        val loading = dialog() as AppOpenLoading
        // The user comes back and leaves the screen before the ad can show.
        screen.restart()
        // Finishing before resume means the screen never comes back to the front, yet the cover
        // must still be closed.
        screen.get().finish()
        idle()
        assertFalse(loading.isShowing)
    }
}
