/*
 * Checks what the back key and the drawer do on MainScreen, and the exit dialog on its own. Back
 * steps down in a fixed order: the open drawer, then the open server box, then a "Rate Us" dialog
 * whose positive button opens the store page while its negative button finishes the screen.
 * frames() draws the window for a second so the drawer's slide completes before its state is read.
 */
package com.velmevo.unblock.proxy.vpn.server

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.velmevo.unblock.proxy.vpn.server.Dialogs.ExitDialog
import com.velmevo.unblock.proxy.vpn.server.myActivities.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class DrawerBackTest : AppTest() {

    @Test
    fun backClosesTheDrawerThenTheBoxThenAsksToRate() {
        val main = startMain()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        click(main, R.id.drawer_icon)
        frames(main)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // The first back only closes the drawer; the screen stays.
        main.onBackPressed()
        frames(main)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))

        click(markers(main)["India"]!!)
        idleFor(1000)
        // With the drawer shut, back collapses the server box opened by the marker tap; the second
        // of idling lets its animation end.
        main.onBackPressed()
        idleFor(1000)
        assertEquals(View.GONE, main.findViewById<View>(R.id.vpn_box).visibility)

        main.onBackPressed()
        val rate = ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog
        assertEquals("Rate Us", shadowOf(rate).title)
        // The positive button opens the store page for this package and leaves the screen running.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val market = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("market://details?id=${app.packageName}", market.dataString)
        assertFalse(main.isFinishing)

        main.onBackPressed()
        (ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // A second back shows the dialog again, and its negative button finishes the screen.
        assertTrue(main.isFinishing)
    }

    @Test
    fun drawerEntriesCloseTheDrawerFirst() {
        val main = startMain()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        click(main, R.id.drawer_icon)
        frames(main)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        click(main, R.id.reskin_iv_settings)
        // The drawer must be shut before the settings screen starts.
        frames(main)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        next(main, SettingsActivity::class.java)
    }

    @Test
    fun exitDialogReportsEachChoiceAndCloses() {
        // A bare AppCompatActivity hosts the dialog, so only ExitDialog's own behaviour is under
        // test.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val said = ArrayList<String>()
        val listener = object : ExitDialog.IExitDialog {
            override fun noClicked() { said += "no" }
            override fun yesClicked() { said += "yes" }
        }
        // A new dialog for each button; each reports its choice once and dismisses itself, giving
        // "yes" then "no".
        for (button in listOf(R.id.dialog_yes, R.id.dialog_no)) {
            val dialog = ExitDialog(host, listener)
            dialog.show()
            click(dialog.findViewById<View>(button))
            assertFalse(dialog.isShowing)
        }
        assertEquals(listOf("yes", "no"), said)
    }
}
