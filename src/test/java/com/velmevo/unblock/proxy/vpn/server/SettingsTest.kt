/*
 * Drives the settings screen opened from the main screen's settings icon, covering the protocol
 * dialog, the auto-connect switch and the subscriber-only tunnelling entry. In the protocol dialog
 * a row tap selects a protocol, and the Yes or No button then applies or discards it. While
 * connected, Yes restarts the running session with the new transport. While idle, Yes only stores
 * the choice for the next connect. Where a test reopens a screen, it builds a new activity with
 * Robolectric, so the assertion reads what was stored rather than what the old view still shows.
 */
package com.velmevo.unblock.proxy.vpn.server

import android.app.Dialog
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.velmevo.unblock.proxy.vpn.server.myActivities.AppListActivity
import com.velmevo.unblock.proxy.vpn.server.myActivities.MainScreen
import com.velmevo.unblock.proxy.vpn.server.myActivities.SettingsActivity
import com.velmevo.unblock.proxy.vpn.server.myActivities.SubscriptionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SettingsTest : AppTest() {

    /**
     * Taps the settings icon on the given main screen and hands next the expected class, returning
     * the SettingsActivity that the tap started.
     */
    private fun settings(main: MainScreen): SettingsActivity {
        click(main, R.id.reskin_iv_settings)
        return next(main, SettingsActivity::class.java)
    }

    /** Opens the protocol dialog, taps [row] and then [button]. */
    private fun chooseProtocol(settings: SettingsActivity, row: Int, button: Int): Dialog {
        // The dialog is looked up only after this tap. The row is tapped before the button because
        // the button acts on whichever row is selected: in the idle test, TCP followed by No
        // leaves "Default", while UDP followed by Yes stores UDP.
        click(settings, R.id.protocol_back)
        // The !! makes a missing dialog throw here, before any row lookup runs on null.
        val dialog = dialog()!!
        click(dialog.findViewById<View>(row))
        click(dialog.findViewById<View>(button))
        return dialog
    }

    @Test
    fun tcpWhileConnectedRestartsTheVpnWithOpenVpnTcp() {
        val main = startMain()
        click(main, R.id.connect_btn)
        // A session started before any protocol choice carries "hydra", which is the transport
        // SessionConfig.Builder sets when none is given.
        assertEquals("hydra", session()!!.config.transport)
        val settings = settings(main)
        assertEquals("Settings", text(settings, R.id.tv_header))
        assertEquals(View.GONE, settings.findViewById<View>(R.id.reskin_iv_search).visibility)
        click(settings, R.id.protocol_back)
        // With nothing chosen yet, the Default row carries the checked box.
        assertEquals(R.drawable.ic_checkbox_select, image(dialog()!!.findViewById(R.id.iv_default_protocol)))
        // The dialog opened just for this check is dismissed before chooseProtocol opens the
        // dialog again to make the real change.
        dialog()!!.dismiss()
        val dialog = chooseProtocol(settings, R.id.tcp_layout, R.id.dialog_yes)
        assertFalse(dialog.isShowing)
        assertEquals("Protocol updated", toast())
        // Yes while connected restarts the session on "openvpn_tcp", and the next line shows that
        // the virtual location "IN" survives the restart.
        assertEquals("openvpn_tcp", session()!!.config.transport)
        assertEquals("IN", session()!!.config.virtualLocation)
    }

    @Test
    fun changeWhileIdleIsStoredAndUsedByTheNextConnect() {
        val main = startMain()
        val settings = settings(main)
        // No discards the TCP pick, so the stored protocol is still "Default".
        chooseProtocol(settings, R.id.tcp_layout, R.id.dialog_no)
        assertEquals("Default", utils.protocol)
        chooseProtocol(settings, R.id.udp_layout, R.id.dialog_yes)
        assertEquals("Protocol updated", toast())
        // While idle, Yes stores the protocol and shows the toast, but no session is started.
        assertNull(session())
        click(settings, R.id.protocol_back)
        // Reopening the dialog shows UDP checked, which means the dialog reads back the stored
        // choice.
        assertEquals(R.drawable.ic_checkbox_select, image(dialog()!!.findViewById(R.id.iv_udp_protocol)))
        click(main, R.id.connect_btn)
        // The first connect after the idle change uses the stored UDP transport.
        assertEquals("openvpn_udp", session()!!.config.transport)
    }

    @Test
    fun autoConnectIsStoredAndConnectsAtTheNextStartUnlessTheServerIsLocked() {
        // The last connected server is set before MainScreen starts, so startup shows Japan, which
        // the comment below treats as locked.
        utils.setLastConnectedServer("Japan")
        // The controller is kept so the same main screen can later be paused and resumed, as it is
        // on returning from settings.
        val controller = Robolectric.buildActivity(MainScreen::class.java).setup()
        idle()
        val settings = settings(controller.get())
        click(settings, R.id.my_switch)
        assertEquals("Auto connect on", toast())
        // A new SettingsActivity shows the switch as checked, so auto connect was stored and not
        // only toggled on the old view.
        val again = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertTrue(again.findViewById<SwitchCompat>(R.id.my_switch).isChecked)
        // Back on MainScreen, idle, with the locked Japan shown: skipped, no subscription screen.
        controller.pause().resume()
        idle()
        assertNull(session())
        assertNull(shadowOf(controller.get()).nextStartedActivity)

        // A fresh main screen with auto connect on connects by itself, and its session asks for
        // "IN" rather than the locked Japan.
        startMain()
        assertEquals("IN", session()!!.config.virtualLocation)
        // The switch is turned off on the reopened screen, and the stored flag becomes false.
        click(again, R.id.my_switch)
        assertEquals("Auto connect off", toast())
        assertFalse(utils.autoConnect)
    }

    @Test
    fun tunnellingIsForSubscribersOnly() {
        val settings = settings(startMain())
        // Without a subscription, the tunnelling row opens the subscription screen instead of the
        // app list.
        click(settings, R.id.tunneling_back)
        next(settings, SubscriptionActivity::class.java)

        subscribe()
        // A new SettingsActivity is built after subscribe(), and idle() lets posted work run
        // before the lock icon and header text are read.
        val subscriber = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        idle()
        assertEquals(View.GONE, subscriber.findViewById<View>(R.id.ic_lock).visibility)
        assertEquals("Subscribed", text(subscriber, R.id.tv_email))
        click(subscriber, R.id.tunneling_back)
        // Once subscribed, the same row opens AppListActivity.
        next(subscriber, AppListActivity::class.java)
    }
}
