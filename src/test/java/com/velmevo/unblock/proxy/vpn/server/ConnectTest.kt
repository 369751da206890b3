/*
 * Covers connecting and disconnecting from MainScreen, the traffic and timer texts, the recent
 * list, locked servers, the offline case, and the database reads and writes of FirebaseOps. The
 * screen tests run on the six locations the database returns and the VPN SDK as the host provides
 * it, so session() tells whether a connection is up and which virtual location it uses.
 */
package com.velmevo.unblock.proxy.vpn.server

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import com.anchorfree.sdk.UnifiedSDK
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.velmevo.unblock.proxy.vpn.server.FirebaseOps.FirebaseOps
import com.velmevo.unblock.proxy.vpn.server.FirebaseOps.IFirebaseOp
import com.velmevo.unblock.proxy.vpn.server.Model.DataVolume
import com.velmevo.unblock.proxy.vpn.server.Model.VpnLocations
import com.velmevo.unblock.proxy.vpn.server.SdkOps.IUnifiedSdkOps
import com.velmevo.unblock.proxy.vpn.server.SdkOps.UnifiedSdkOps
import com.velmevo.unblock.proxy.vpn.server.myActivities.SubscriptionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowTrafficStats
import java.lang.reflect.Proxy

class ConnectTest : AppTest() {

    @Test
    fun startConnectAndDisconnect() {
        val main = startMain()
        assertNull(progress())
        // Marker titles are kept in walk order, which here is the database's order of the six
        // locations.
        assertEquals(listOf("India", "Germany", "United States", "Japan", "Netherlands", "Canada"), markers(main).keys.toList())
        assertTrue(UnifiedSDK.getInstance().backend.isLoggedIn)
        assertEquals("Optimal Server", text(main, R.id.reskin_tv_title_server))

        main.findViewById<View>(R.id.connect_btn).performClick()
        // Only the first queued task runs, so the progress dialog can be read before the
        // connection finishes.
        runOneTask()
        assertEquals("Connecting to Optimal Server", progress())
        idle()
        // Connecting to "Optimal Server" ends on India, whose country code the session then
        // carries.
        assertEquals("India", text(main, R.id.reskin_tv_title_server))
        assertEquals("India is connected", toast())
        assertEquals(R.drawable.ic_connected_icon, image(main, R.id.connect_btn))
        assertEquals(R.drawable.ic_connect_with_text, image(main, R.id.iv_status))
        assertEquals("IN", session()!!.config.virtualLocation)
        assertTrue(markerShows(markers(main)["India"]!!, R.drawable.ic_marker_selected))
        assertEquals("India", utils.recentList[0])
        assertEquals("00:00:00", text(main, R.id.tv_time))
        // Moves the connection start back 5 seconds; after the 1-second idle the timer reads 5 or
        // 6 seconds depending on when the tick lands.
        utils.setConnectedTime(utils.time - 5_000)
        ShadowTrafficStats.setTotalTxBytes(5_000_000)
        idleFor(1000)
        assertTrue(text(main, R.id.tv_time).matches(Regex("00:00:0[56]")))
        // 5,000,000 bytes divided by 1,048,576 is about 4.77, shown as a whole 4 in the value text
        // and "MB" in the unit text.
        assertEquals("4 MB", text(main, R.id.upload_value) + text(main, R.id.kb1))

        main.findViewById<View>(R.id.connect_btn).performClick()
        runOneTask()
        assertEquals("Disconnecting", progress())
        idle()
        assertNull(session())
        assertEquals("India", text(main, R.id.reskin_tv_title_server))
        assertEquals(R.drawable.ic_disconnected_icon, image(main, R.id.connect_btn))
        assertEquals(R.drawable.ic_dis_connect_with__text, image(main, R.id.iv_status))
        assertEquals("0", text(main, R.id.upload_value))
        assertEquals("00:00:00", text(main, R.id.tv_time))
        assertTrue(markerShows(markers(main)["India"]!!, R.drawable.ic_marker))
    }

    @Test
    fun trafficIsShownInTheLargestWholeUnit() {
        val shown = ArrayList<String>()
        // A proxy listener records each onTrafficGet call as its two volumes, value followed by
        // unit, joined by "/".
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IUnifiedSdkOps::class.java)) { _, method, args ->
            if (method.name == "onTrafficGet") shown += args.joinToString("/") { (it as DataVolume).let { v -> "${v.volume}${v.unit}" } }
            null
        } as IUnifiedSdkOps
        val ops = UnifiedSdkOps(listener)
        // 1023 stays in bytes; 1024 is exactly 1 KB.
        ops.onTrafficUpdate(1023, 1024)
        ops.onTrafficUpdate(5_000_000, 5L shl 30)
        // 3 shl 40 is 3 TB; a negative count stays in bytes unscaled.
        ops.onTrafficUpdate(3L shl 40, -5)
        assertEquals(listOf("1023 B/1 KB", "4 MB/5 GB", "3 TB/-5 B"), shown)
    }

    @Test
    fun timerTextIsHoursMinutesSeconds() {
        assertEquals("00:00:59", utils.getDifference(utils.time - 59_000))
        assertEquals("01:02:05", utils.getDifference(utils.time - 3_725_000))
        // 360,000,000 ms is 100 hours: the hours are not wrapped at 24 and grow past two digits.
        assertEquals("100:00:00", utils.getDifference(utils.time - 360_000_000))
    }

    @Test
    fun recentListKeepsFiveMostRecentFirst() {
        // Six names go in and only the five newest stay, so "a" drops out.
        listOf("a", "b", "c", "d", "e", "f").forEach(utils::addToRecent)
        assertEquals(listOf("f", "e", "d", "c", "b"), utils.recentList)
        // Adding a name already present moves it to the front instead of keeping a second copy.
        utils.addToRecent("c")
        assertEquals(listOf("c", "f", "e", "d", "b"), utils.recentList)
    }

    @Test
    fun lockedServerShownOpensSubscriptionInsteadOfConnecting() {
        // Japan shows a lock on its marker box, so it counts as a locked server here.
        utils.setLastConnectedServer("Japan")
        val main = startMain()
        assertEquals("Japan", text(main, R.id.reskin_tv_title_server))
        click(main, R.id.connect_btn)
        next(main, SubscriptionActivity::class.java)
        assertNull(session())
    }

    @Test
    fun offlineStartMakesNoReadAndTheButtonOnlyToasts() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the app see the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val main = startMain()
        assertEquals("No internet connection", toast())
        assertNull(progress())
        assertTrue(markers(main).isEmpty())
        ShadowToast.reset()
        click(main, R.id.connect_btn)
        assertEquals("No internet connection", toast())
        assertNull(shadowOf(main).nextStartedActivity)
        assertNull(session())
    }

    @Test
    fun firebaseOpsReadsWritesAndRefusesDeepPaths() {
        val reads = HashMap<String, DataSnapshot>()
        val writes = ArrayList<String>()
        // Reads are kept by their comma-separated path; writes are kept as "path=success" in call
        // order.
        val ops = FirebaseOps(object : IFirebaseOp {
            override fun readResponse(snapshot: DataSnapshot?, error: DatabaseError?, success: Boolean, childlist: String) {
                reads[childlist] = snapshot!!
            }
            override fun deleteResponse(success: Boolean) {}
            override fun writeResponse(childList: String, success: Boolean) {
                writes += "$childList=$success"
            }
        })
        ops.readFromDB("VpnLocations")
        // With true, both India and Japan end up as children of the path; with false, "Ann" is
        // read back as the path's own value.
        ops.writeInDB("Users,u1,servers", "India", true)
        ops.writeInDB("Users,u1,servers", "Japan", true)
        ops.writeInDB("Users,u1,name", "Ann", false)
        // A five-part path reports a failed write, and a four-part read gives a snapshot with no
        // value.
        ops.writeInDB("a,b,c,d,e", "deep", false)
        ops.readFromDB("Users,u1,servers")
        ops.readFromDB("Users,u1,name")
        ops.readFromDB("a,b,c,d")
        // Nothing is delivered until the looper idles, so all reads and writes are checked
        // together after this.
        idle()
        assertEquals("India", reads["VpnLocations"]!!.children.first().getValue(VpnLocations::class.java)!!.name)
        assertEquals(6, reads["VpnLocations"]!!.children.count())
        assertEquals(listOf("India", "Japan"), reads["Users,u1,servers"]!!.children.map { it.getValue(String::class.java) })
        assertEquals("Ann", reads["Users,u1,name"]!!.getValue(String::class.java))
        assertNull(reads["a,b,c,d"]!!.getValue(String::class.java))
        assertEquals(listOf("Users,u1,servers=true", "Users,u1,servers=true", "Users,u1,name=true", "a,b,c,d,e=false"), writes)
    }
}
