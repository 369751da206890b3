package com.velmevo.unblock.proxy.vpn.server

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.velmevo.unblock.proxy.vpn.server.myActivities.MainScreen
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start (not a test: `mvn -q test -Dtest=AppStart` runs it). Robolectric is the host: it
 * creates MyApplication from the manifest; this sets up the lifecycle-process provider as a
 * device would, starts MainScreen, lets the main looper run until the servers are read and the
 * SDK has logged in, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        val screen = Robolectric.buildActivity(MainScreen::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        fun text(id: Int) = screen.findViewById<TextView>(id).text
        fun image(id: Int) = screen.resources.getResourceEntryName(
            shadowOf(screen.findViewById<ImageView>(id).drawable).createdFromResId)
        println("MainScreen after start")
        println("title: ${text(R.id.reskin_tv_title_server)}")
        println("status: ${image(R.id.iv_status)}, button: ${image(R.id.connect_btn)}")
        println("timer: ${text(R.id.tv_time)}")
        val markers = ArrayList<View>()
        collectMarkers(screen.findViewById(R.id.my_map1), markers)
        println("markers: ${markers.joinToString { it.contentDescription }}")
    }

    private fun collectMarkers(view: View, into: ArrayList<View>) {
        if (view is ImageView && view.contentDescription != null) into.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) collectMarkers(view.getChildAt(i), into)
    }
}
