/*
 * Covers the subscription screen and what a subscription changes on the main screen. The screen
 * shows "$" and "4". Tapping subscribe alone leaves nothing purchased, and close finishes the
 * screen. The same purchase result leaves the screen open while unpaid and finishes it once
 * subscribe() has run, so the screen reacts to the stored purchase state, not to the result's
 * extras. A subscriber gets the subscribed icon, loses the subscriptions icon, and can connect to
 * Japan without a lock.
 */
package com.velmevo.unblock.proxy.vpn.server

import android.app.Activity
import android.content.Intent
import android.view.View
import com.velmevo.unblock.proxy.vpn.server.Utilities.isAlreadyPurchased
import com.velmevo.unblock.proxy.vpn.server.myActivities.SubscriptionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SubscriptionTest : AppTest() {

    /** The billing library's purchase result, handled whatever the store answered. */
    private fun purchaseResult(screen: SubscriptionActivity) =
        shadowOf(screen).callOnActivityResult(32459, Activity.RESULT_OK, Intent().putExtra("RESPONSE_CODE", 1))

    @Test
    fun screenKeepsItsTextsSubscribeStaysUnpaidAndCloseGoesBack() {
        val main = startMain()
        click(main, R.id.go_premium)
        val screen = next(main, SubscriptionActivity::class.java)
        // The currency and amount are separate views, so each one is checked on its own.
        assertEquals("$", text(screen, R.id.tv_currency))
        assertEquals("4", text(screen, R.id.tv_amount))
        click(screen, R.id.subs_btn)
        // Tapping subscribe only starts a purchase, and nothing is recorded as purchased.
        assertFalse(isAlreadyPurchased())
        // purchaseResult delivers the same request code, RESULT_OK and response extra in both
        // tests. Here, unpaid, the screen stays open, while in the next test, after subscribe(),
        // it finishes.
        purchaseResult(screen)
        assertFalse(screen.isFinishing)
        click(screen, R.id.close_btn)
        assertTrue(screen.isFinishing)

        // The subscriptions icon in the main screen's toolbar is a second way into the same
        // screen.
        click(main, R.id.reskin_iv_subs)
        next(main, SubscriptionActivity::class.java)
    }

    @Test
    fun aHandledResultWithTheSubscriptionActiveLeavesTheScreen() {
        val screen = next(startMain().also { click(it, R.id.go_premium) }, SubscriptionActivity::class.java)
        subscribe()
        purchaseResult(screen)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aSubscriberGetsTheIconLockedServersAndTheOptimalServer() {
        subscribe()
        val main = startMain()
        assertEquals(R.drawable.ic_subscribed, image(main, R.id.go_premium))
        assertEquals(View.GONE, main.findViewById<View>(R.id.reskin_iv_subs).visibility)
        click(main, R.id.go_premium)
        // For a subscriber, tapping go_premium starts no activity.
        assertEquals(null, shadowOf(main).nextStartedActivity)

        click(main, R.id.connect_btn)
        assertEquals("", session()!!.config.virtualLocation)
        assertEquals("United States", text(main, R.id.reskin_tv_title_server))

        // Japan's marker shows no lock box for a subscriber, and select_server_btn then moves the
        // session to "JP".
        click(markers(main)["Japan"]!!)
        assertEquals(View.GONE, main.findViewById<View>(R.id.iv_lock_box).visibility)
        click(main, R.id.select_server_btn)
        assertEquals("JP", session()!!.config.virtualLocation)
    }
}
