package com.velmevo.unblock.proxy.vpn.server

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.arch.core.internal.FastSafeIterableMap
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.anchorfree.sdk.SessionInfo
import com.anchorfree.sdk.UnifiedSDK
import com.anchorfree.vpnsdk.callbacks.Callback
import com.anchorfree.vpnsdk.exceptions.VpnException
import com.google.firebase.database.DatabaseError
import com.velmevo.unblock.proxy.vpn.server.Utilities.PaymentSingleton
import com.velmevo.unblock.proxy.vpn.server.Utilities.Utils
import com.velmevo.unblock.proxy.vpn.server.myActivities.MainScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The host's part for every test: the app as the manifest makes it, and helpers to drive it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()
    val utils get() = Utils(app)

    /** A new process for each test: the lifecycle-process provider, and billing for this application. */
    @Before
    fun setUpProcess() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        PaymentSingleton::class.java.getDeclaredField("paymentInstance").apply { isAccessible = true }.set(null, null)
        PaymentSingleton.init(app)
    }

    /** ProcessLifecycleOwner outlives a test's application: drop its observers and counts. */
    @After
    fun resetProcessLifecycle() {
        val owner = ProcessLifecycleOwner.get()
        val registry = owner.lifecycle as LifecycleRegistry
        val field = { name: String -> ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true } }
        @Suppress("UNCHECKED_CAST")
        val observers = LifecycleRegistry::class.java.getDeclaredField("mObserverMap")
            .apply { isAccessible = true }.get(registry) as FastSafeIterableMap<LifecycleObserver, *>
        observers.map { it.key }.forEach(registry::removeObserver)
        registry.currentState = Lifecycle.State.CREATED
        field("mStartedCounter").setInt(owner, 0)
        field("mResumedCounter").setInt(owner, 0)
        field("mPauseSent").setBoolean(owner, true)
        field("mStopSent").setBoolean(owner, true)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    fun runOneTask() = shadowOf(Looper.getMainLooper()).runOneTask()

    /** Lets the screen draw for a second, as a device does: the drawer's slide runs as it draws. */
    fun frames(activity: Activity) {
        val root = activity.window.decorView
        val canvas = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
        repeat(60) {
            root.draw(canvas)
            idleFor(16)
        }
    }

    fun startMain(): MainScreen = Robolectric.buildActivity(MainScreen::class.java).setup().get().also { idle() }

    /** Starts the activity that [from] asked for, as the system would. */
    var lastIntent: Intent? = null

    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        lastIntent = intent
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    fun click(activity: Activity, id: Int) = click(activity.findViewById(id))
    fun click(view: View) {
        view.performClick()
        idle()
    }

    /** Idles the main looper until [done], while background work (the app list) goes on. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            idle()
        }
        assertTrue(done())
    }

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()
    fun toast(): String? = ShadowToast.getTextOfLatestToast()
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()
    fun progress(): String? = (dialog() as? ProgressDialog)?.takeIf { it.isShowing }?.let { shadowOf(it).message?.toString() }

    /** The drawable resource that an image view shows. */
    fun image(root: Activity, id: Int) = image(root.findViewById<ImageView>(id))
    fun image(view: ImageView): Int = shadowOf(view.drawable).createdFromResId

    /** The row views of a list, laid out whole. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10_000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 10_000)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** The marker views of the map, by title. */
    fun markers(activity: Activity): Map<String, ImageView> {
        val found = LinkedHashMap<String, ImageView>()
        fun walk(v: View) {
            if (v is ImageView && v.contentDescription != null) found[v.contentDescription.toString()] = v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.findViewById(R.id.my_map1))
        return found
    }

    /** Whether a marker shows [drawable]: the centre colour of its rasterised icon. */
    fun markerShows(marker: ImageView, drawable: Int): Boolean {
        val shown = (marker.drawable as BitmapDrawable).bitmap
        val expected = BitmapFactory.decodeResource(app.resources, drawable)
        return shown.getPixel(shown.width / 2, shown.height / 2) == expected.getPixel(expected.width / 2, expected.height / 2)
    }

    /** The VPN's running session, or null when it is idle. */
    fun session(): SessionInfo? {
        var session: SessionInfo? = null
        UnifiedSDK.getStatus(object : Callback<SessionInfo> {
            override fun success(result: SessionInfo) { session = result }
            override fun failure(e: VpnException) {}
        })
        idle()
        return session
    }

    /** What the database reports when it refuses a read. */
    fun readRefused(): DatabaseError = DatabaseError::class.java.getDeclaredConstructor(String::class.java)
        .apply { isAccessible = true }.newInstance("Permission denied")

    /** The test's own purchase: a subscription in the billing library's cache. */
    fun subscribe() {
        val key = "${app.packageName}_preferences.subscriptions.cache.v2_6"
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(key, "sku_vpn_itech_monthlysub>>>>>{}>>>>>test")
            .putString("$key.version", System.nanoTime().toString()).commit()
    }
}
