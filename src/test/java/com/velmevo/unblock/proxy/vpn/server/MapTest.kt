/*
 * Tests the map on MainScreen: tapping a marker opens a box with the server's name and a button
 * whose text and action depend on the server. A free server connects, the connected server
 * disconnects, another server switches the connection over, and a locked one opens the
 * subscription screen. The box collapses on a map tap or back, and a marker with no matching
 * server only toasts.
 */
package com.velmevo.unblock.proxy.vpn.server

import android.view.View
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.velmevo.unblock.proxy.vpn.server.myActivities.MainScreen
import com.velmevo.unblock.proxy.vpn.server.myActivities.SubscriptionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MapTest : AppTest() {

    /**
     * Markers are found by title among the map's image views, so a tap is a click on that view.
     */
    private fun tap(main: MainScreen, server: String) = click(markers(main)[server]!!)
    private fun box(main: MainScreen) = main.findViewById<View>(R.id.vpn_box).visibility

    @Test
    fun tapMarkerThenConnectFromTheBox() {
        val main = startMain()
        tap(main, "Germany")
        assertEquals("Germany", text(main, R.id.tv_title_server_box))
        assertEquals("Connect", text(main, R.id.select_server_btn))
        // No lock icon shows for Germany, so the box button connects directly.
        assertEquals(View.GONE, main.findViewById<View>(R.id.iv_lock_box).visibility)
        click(main, R.id.select_server_btn)
        assertEquals("Germany", text(main, R.id.reskin_tv_title_server))
        assertEquals("DE", session()!!.config.virtualLocation)
    }

    @Test
    fun boxSwitchesServerByRestartAndDisconnectsTheSameServer() {
        val main = startMain()
        // Connects first to the optimal server, so choosing Germany from the box switches an
        // active connection.
        click(main, R.id.connect_btn)
        tap(main, "Germany")
        click(main, R.id.select_server_btn)
        assertEquals("DE", session()!!.config.virtualLocation)
        assertEquals("Germany", text(main, R.id.reskin_tv_title_server))
        // Only the connected server's marker shows the selected icon; India goes back to the plain
        // one.
        assertTrue(markerShows(markers(main)["Germany"]!!, R.drawable.ic_marker_selected))
        assertTrue(markerShows(markers(main)["India"]!!, R.drawable.ic_marker))

        tap(main, "Germany")
        // Tapping the server already connected turns the box button into Disconnect.
        assertEquals("Disconnect", text(main, R.id.select_server_btn))
        click(main, R.id.select_server_btn)
        assertNull(session())
        assertEquals(R.drawable.ic_disconnected_icon, image(main, R.id.connect_btn))
    }

    @Test
    fun lockedServerOpensSubscription() {
        val main = startMain()
        tap(main, "Japan")
        // Japan's lock shows, and the button then opens the subscription screen without
        // connecting.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.iv_lock_box).visibility)
        click(main, R.id.select_server_btn)
        next(main, SubscriptionActivity::class.java)
        assertNull(session())
    }

    @Test
    fun mapTapAndBackCollapseTheBoxAndAnUnknownMarkerToasts() {
        val main = startMain()
        tap(main, "Germany")
        idleFor(1000)
        assertEquals(View.VISIBLE, box(main))
        val map = main.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // A tap on the map view itself collapses the box.
        click(map.requireView())
        idleFor(1000)
        assertEquals(View.GONE, box(main))

        tap(main, "India")
        idleFor(1000)
        assertEquals(View.VISIBLE, box(main))
        main.onBackPressed()
        idleFor(1000)
        assertEquals(View.GONE, box(main))

        // This marker has no server behind it, so tapping it only toasts.
        map.getMapAsync { it.addMarker(MarkerOptions().title("Atlantis").position(LatLng(0.0, 0.0))) }
        idle()
        tap(main, "Atlantis")
        assertEquals("Server not available", toast())
    }
}
