/*
 * Tests SearchScreen in its two modes, opened from MainScreen: search, with a field that filters
 * the servers by name prefix regardless of case, and recent, with the field hidden. Rows are read
 * back as names, with "*" marking the connected server. A picked row finishes the screen with a
 * result that next() does not deliver, so the test hands it to MainScreen by hand with the intent
 * recorded in lastIntent.
 */
package com.velmevo.unblock.proxy.vpn.server

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmevo.unblock.proxy.vpn.server.myActivities.SearchScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SearchTest : AppTest() {

    /** The rows of the list: each name, with "*" for the check mark. */
    private fun rows(screen: Activity): List<String> =
        rows(screen.findViewById<RecyclerView>(R.id.rv1)).map { row ->
            val checked = image(row.findViewById<ImageView>(R.id.check_box)) == R.drawable.ic_checkbox_select
            // The connected server is the only row whose check box shows the selected drawable.
            row.findViewById<TextView>(R.id.tv_title_server_rv).text.toString() + if (checked) "*" else ""
        }

    private fun type(screen: Activity, text: String) {
        screen.findViewById<EditText>(R.id.ed_search).setText(text)
        // Idling after the text change lets the filter update the list.
        idle()
    }

    @Test
    fun searchTypeAndPickOpensTheBox() {
        val main = startMain()
        click(main, R.id.reskin_iv_search)
        val search = next(main, SearchScreen::class.java)
        assertEquals("Search", text(search, R.id.tv_header))
        // "in" is a prefix of India only; a name that merely contains it would not match.
        type(search, "in")
        assertEquals(listOf("India"), rows(search))
        // Picking a row finishes the search screen and leaves a result for MainScreen.
        rows(search.findViewById<RecyclerView>(R.id.rv1))[0].performClick()
        assertTrue(search.isFinishing)
        // The result goes back with the intent that opened the search screen, and MainScreen opens
        // the box for India.
        shadowOf(main).receiveResult(lastIntent, Activity.RESULT_OK, shadowOf(search).resultIntent)
        idle()
        assertEquals("India", text(main, R.id.tv_title_server_box))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.vpn_box).visibility)
    }

    @Test
    fun prefixFilterNoMatchAndTheConnectedServerFirst() {
        val main = startMain()
        // Connects to Netherlands through its box so that it is the connected server when the list
        // opens.
        click(markers(main)["Netherlands"]!!)
        click(main, R.id.select_server_btn)
        click(main, R.id.server_bk)
        val search = next(main, SearchScreen::class.java)
        // The connected server is listed first with its check mark; the others follow in database
        // order.
        assertEquals(listOf("Netherlands*", "India", "Germany", "United States", "Japan", "Canada"), rows(search))
        type(search, "UNI")
        // "UNI" still matches United States, so the prefix test ignores case.
        assertEquals(listOf("United States"), rows(search))
        type(search, "zz")
        assertEquals(emptyList<String>(), rows(search))
        // A filter with no match empties the list and toasts.
        assertEquals("No results found", toast())
        type(search, "")
        // Clearing the field brings back all six servers.
        assertEquals(6, rows(search).size)
        search.onBackPressed()
        // Back leaves with the slide_from_top enter animation.
        assertEquals(R.anim.slide_from_top, shadowOf(search).pendingTransitionEnterAnimationResourceId)
    }

    @Test
    fun recentShowsTheLastFiveKnownServersMostRecentFirst() {
        // Six names are added, so only the five newest stay; "Atlantis" is among them but is no
        // known server, so four rows show.
        listOf("India", "Atlantis", "Germany", "Japan", "Canada", "Netherlands").forEach(utils::addToRecent)
        val main = startMain()
        click(main, R.id.reskin_iv_recent)
        val recent = next(main, SearchScreen::class.java)
        assertEquals("Recent", text(recent, R.id.tv_header))
        // In recent mode the search field is hidden.
        assertEquals(View.GONE, recent.findViewById<View>(R.id.ed_search).visibility)
        assertEquals(listOf("Netherlands", "Canada", "Japan", "Germany"), rows(recent))
    }

    @Test
    fun aRefusedReadIsShownAndKeepsTheList() {
        val main = startMain()
        click(main, R.id.reskin_iv_search)
        val search = next(main, SearchScreen::class.java)
        // Hands the screen a refused read directly, as the database would report it.
        search.readResponse(null, readRefused(), false, "VpnLocations")
        assertEquals("Permission denied", toast())
        // The refusal is shown as its message, and the six rows already loaded stay.
        assertEquals(6, rows(search).size)
    }

    @Test
    fun offlineShowsTheToastInsteadOfEitherScreen() {
        val main = startMain()
        // The network drops after the screen has started, so only the taps see the device offline.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        click(main, R.id.reskin_iv_search)
        click(main, R.id.reskin_iv_recent)
        assertEquals("No internet connection", toast())
        // Neither tap starts a screen; the offline toast shows instead.
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
