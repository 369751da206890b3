/*
 * Checks the trusted-apps screen against two launchable packages, Mail and Maps, installed into
 * Robolectric's package manager before each test. Tapping a row toggles that app's trust. The
 * stored list keeps the newest trusted app first, and trusted rows show a delete icon under the
 * trusted heading. While connected, a change shows the refresh icon, and both refresh and back ask
 * to restart. Yes restarts the session with the trusted packages as its app list and policy 2. No
 * leaves the session's app list unchanged and still leaves the screen. While idle, a change is
 * only stored, and back leaves at once.
 */
package com.velmevo.unblock.proxy.vpn.server

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmevo.unblock.proxy.vpn.server.myActivities.AppListActivity
import com.velmevo.unblock.proxy.vpn.server.myActivities.MainScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class TrustedAppsTest : AppTest() {

    @Before
    fun installTwoLaunchableApps() {
        // Each package gets an icon, a label and a launcher activity with a MAIN/LAUNCHER intent
        // filter, and the list then shows them as "Mail" and "Maps".
        val packages = shadowOf(app.packageManager)
        packages.setApplicationIcon(app.packageName, ColorDrawable(Color.BLUE))
        for ((name, label) in listOf("com.example.mail" to "Mail", "com.example.maps" to "Maps")) {
            packages.setApplicationIcon(name, ColorDrawable(Color.GREEN))
            packages.installPackage(PackageInfo().apply {
                packageName = name
                applicationInfo = ApplicationInfo().apply { packageName = name; nonLocalizedLabel = label }
            })
            val launcher = ComponentName(name, "$name.Main")
            packages.addActivityIfNotPresent(launcher)
            packages.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }

    /** Opens the trusted-apps screen once its list and the VPN state are in. */
    private fun openList(): AppListActivity {
        val screen = Robolectric.buildActivity(AppListActivity::class.java).setup().get()
        // The screen fills its list and reads the VPN state asynchronously, so this polls until
        // the progress view is gone and at least two rows exist. The check uses ">=" and the tests
        // use containsAll, since Mail and Maps need not be the only rows.
        waitFor { progress() == null && list(screen).adapter!!.itemCount >= 2 }
        return screen
    }

    private fun list(screen: AppListActivity) = screen.findViewById<RecyclerView>(R.id.rv_app_list)

    /** Each row: label, the icon on its button, and the section heading it opens, if any. */
    private fun rows(screen: AppListActivity): List<String> = rows(list(screen)).map { row ->
        val heading = listOf(R.id.tv__trusted_apps to "trusted:", R.id.tv_un_trusted_apps to "others:")
            .joinToString("") { (id, name) -> if (row.findViewById<View>(id).visibility == View.VISIBLE) name else "" }
        // A delete icon marks a trusted app ("-"); any other icon counts as untrusted ("+").
        val button = if (image(row.findViewById<ImageView>(R.id.add_icon)) == R.drawable.ic_delete) "-" else "+"
        // The heading prefix, the title and the button are joined into one string. Trusted Mail at
        // the head of its section gives "trusted:Mail-", and an untrusted Maps with no heading
        // gives "Maps+".
        heading + row.findViewById<TextView>(R.id.tv_title_app).text + button
    }

    /**
     * Clicks the first row whose title equals the label exactly. With no such row, first throws
     * NoSuchElementException.
     */
    private fun tap(screen: AppListActivity, label: String) =
        click(rows(list(screen)).first { it.findViewById<TextView>(R.id.tv_title_app).text == label })

    /**
     * Starts a main screen and connects, so the screen opened next sees a running VPN.
     */
    private fun connect() = click(startMain(), R.id.connect_btn)

    @Test
    fun trustAnAppWhileConnectedAndRestartTheVpnWithIt() {
        connect()
        val screen = openList()
        assertTrue(rows(screen).containsAll(listOf("Mail+", "Maps+")))
        tap(screen, "Mail")
        // After the tap, Mail moves to the top under the trusted heading, and the row after it
        // opens the others section.
        assertEquals("trusted:Mail-", rows(screen)[0])
        assertTrue(rows(screen)[1].startsWith("others:"))
        assertEquals(listOf("com.example.mail"), utils.trustedApps)
        // The refresh icon appears only while a change is pending on a connected VPN, and the
        // restart hides it again.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.iv_refresh).visibility)
        click(screen, R.id.iv_refresh)
        assertEquals("Restart the VPN to apply changes?", dialog()!!.findViewById<TextView>(R.id.tv_title_dialog).text)
        click(dialog()!!.findViewById<View>(R.id.dialog_yes))
        assertEquals("VPN restarted", toast())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.iv_refresh).visibility)
        // The restarted session routes exactly the trusted packages, with policy 2.
        assertEquals(listOf("com.example.mail"), session()!!.config.policy.appList)
        assertEquals(2, session()!!.config.policy.policy)
    }

    @Test
    fun tapAgainUntrustsAndTheNewestTrustedComesFirst() {
        val screen = openList()
        tap(screen, "Mail")
        tap(screen, "Maps")
        // Maps was trusted last, so it comes first in the stored list.
        assertEquals(listOf("com.example.maps", "com.example.mail"), utils.trustedApps)
        // Tapping a trusted app again removes it from the list, and its row goes back to "+".
        tap(screen, "Mail")
        assertEquals(listOf("com.example.maps"), utils.trustedApps)
        assertTrue(rows(screen).any { it.endsWith("Mail+") })
    }

    @Test
    fun backWithPendingChangesWhileConnectedAsksToRestart() {
        connect()
        val yes = openList()
        tap(yes, "Maps")
        // Back with a pending change while connected opens the restart dialog. Yes restarts the
        // VPN and returns to MainScreen.
        yes.onBackPressed()
        click(dialog()!!.findViewById<View>(R.id.dialog_yes))
        assertEquals("VPN restarted", toast())
        next(yes, MainScreen::class.java)
        assertEquals(listOf("com.example.maps"), session()!!.config.policy.appList)

        val no = openList()
        tap(no, "Mail")
        no.onBackPressed()
        // While the dialog is open, back has not finished the screen yet.
        assertFalse(no.isFinishing)
        click(dialog()!!.findViewById<View>(R.id.dialog_no))
        // No shows the failure toast and leaves the screen, while the session keeps only Maps and
        // never gets Mail.
        assertEquals("Could not restart the VPN", toast())
        assertTrue(no.isFinishing)
        assertEquals(listOf("com.example.maps"), session()!!.config.policy.appList)
    }

    @Test
    fun whileIdleChangesAreStoredAndBackLeavesAtOnce() {
        val screen = openList()
        tap(screen, "Mail")
        assertEquals(listOf("com.example.mail"), utils.trustedApps)
        // While idle, the change is stored but no refresh icon appears, so there is nothing to
        // apply.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.iv_refresh).visibility)
        screen.onBackPressed()
        // With no VPN running, back finishes without a dialog.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aRefusedReadIsShownAndTheListStays() {
        val screen = openList()
        // A refused read is handed straight to the screen. It shows a toast, and the list still
        // toggles trust afterwards.
        screen.readResponse(null, readRefused(), false, "VpnLocations")
        assertEquals("Permission denied", toast())
        tap(screen, "Mail")
        assertEquals(listOf("com.example.mail"), utils.trustedApps)
    }
}
