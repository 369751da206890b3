/*
 * Lists the launchable installed apps, lets the user toggle each one as trusted, and offers a VPN
 * restart so the change takes effect. The package scan runs on a background dispatcher and then
 * hands off to the main thread. That hand-off starts a Firebase read of VPN locations, and the
 * result builds an UpdateSdkConfig that queries the VPN state. Toggling an app sets changesDone
 * and, if the VPN was reported connected, shows the refresh icon. The refresh icon or Back then
 * opens RestartVpnDialog, whose restartVpn call pushes the config, and onConfigUpdated decides
 * where to go next.
 */
package com.velmevo.unblock.proxy.vpn.server.myActivities

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.anchorfree.sdk.SessionInfo
import com.anchorfree.vpnsdk.exceptions.VpnException
import com.anchorfree.vpnsdk.vpnservice.VPNState
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.velmevo.unblock.proxy.vpn.server.Adaptors.InstalledAppsAdaptor
import com.velmevo.unblock.proxy.vpn.server.Dialogs.RestartVpnDialog
import com.velmevo.unblock.proxy.vpn.server.FirebaseOps.FirebaseOps
import com.velmevo.unblock.proxy.vpn.server.FirebaseOps.IFirebaseOp
import com.velmevo.unblock.proxy.vpn.server.Model.InstalledApp
import com.velmevo.unblock.proxy.vpn.server.Model.VpnLocations
import com.velmevo.unblock.proxy.vpn.server.R
import com.velmevo.unblock.proxy.vpn.server.SdkOps.UpdateSdkConfig
import com.velmevo.unblock.proxy.vpn.server.Utilities.MyAdUtils
import com.velmevo.unblock.proxy.vpn.server.Utilities.Utils
import kotlinx.android.synthetic.main.activity_app_list.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppListActivity : AppCompatActivity(), InstalledAppsAdaptor.Iclick, UpdateSdkConfig.IupdateSdkConfig, IFirebaseOp,
    RestartVpnDialog.IAppListRestart {
    lateinit var utils: Utils
    private lateinit var adaptor: InstalledAppsAdaptor
    private lateinit var listOfApps: ArrayList<InstalledApp>
    /**
     * changesDone is set on the first toggle and cleared only after a successful restart that
     * stays on this screen. vpnConnected is only ever set to true, by onVpnStateRequested.
     * Together they decide whether Back asks to restart.
     */
    private var changesDone = false
    private var vpnConnected = false
    private lateinit var firebaseOps: FirebaseOps
    private lateinit var listOfLocations: ArrayList<VpnLocations>
    private lateinit var adUtils: MyAdUtils
    private lateinit var updateSdkConfig: UpdateSdkConfig
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_list)
        doInitializer()
        setClickListeners()
        initRecyclerView()
        loadAllApps()

    }

    private fun setClickListeners() {
        drawer_icon.setOnClickListener {
            onBackPressed()
        }
        iv_refresh.setOnClickListener {
            val message = utils.getStringFromResource(R.string.restart_vpn)
            RestartVpnDialog(this, this, message).show()
        }
    }

    private fun readServersData() {
        utils.showPd(utils.getStringFromResource(R.string.wait))
        val refList = VpnLocations::class.java.simpleName
        firebaseOps.readFromDB(refList)
    }

    /**
     * This defaults to true and is overwritten by every restartVpn call before the config update
     * starts.
     */
    private var switchActivityAfterRestart = true
    private fun loadAllApps() {
        CoroutineScope(Dispatchers.Main).launch {
            utils.showPd(utils.getStringFromResource(R.string.wait))
            // Scanning packages and loading labels can be slow, so it runs off the main thread
            // while the progress dialog shows.
            withContext(Dispatchers.Default) {
                getListOfApps()
            }
        }
    }

    suspend fun getListOfApps() {
        val pm = packageManager
        val packages = pm.getInstalledApplications(PackageManager.GET_META_DATA)
        for (info in packages) {
            // Only packages with a launch intent are kept, so services and libraries without a
            // launcher entry are skipped. Every kept entry starts untrusted.
            if (pm.getLaunchIntentForPackage(info.packageName) != null) {
                listOfApps.add(
                    InstalledApp(
                        info.loadLabel(pm).toString(), info.packageName, false
                    )
                )
            }
        }
        // readServersData shows a progress dialog, so it must run on the main thread. updateMyList
        // switches to the main thread by itself.
        withContext(Dispatchers.Main) {
            readServersData()
        }
        updateMyList()
    }

    /**
     * Does a linear exact-match scan over the stored trusted package names. An empty stored list
     * gives false.
     */
    private fun trustedAppsHaveApp(packageName: String): Boolean {
        utils.getTrustedApps().forEach {
            if (it == packageName) {
                return true
            }
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        loadAds()
    }

    private fun loadAds() {
        val layout = findViewById<RelativeLayout>(R.id.ad_layout)
        val id = utils.getStringFromResource(R.string.banner_id)
        val holder: FrameLayout = findViewById<FrameLayout>(R.id.ad_holder)
        adUtils.showBannerAdmob(layout, id, holder)


    }

    private fun doInitializer() {
        utils = Utils(this)
        adUtils = MyAdUtils(this)
        listOfApps = ArrayList()
        firebaseOps = FirebaseOps(this)
        listOfLocations = ArrayList()
    }

    private fun initRecyclerView() {
        val manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.VERTICAL
        rv_app_list.layoutManager = manager
        adaptor = InstalledAppsAdaptor(ArrayList(), this, packageManager)
        rv_app_list.adapter = adaptor
    }

    override fun onAppAddedRemoved(packageName: String, trusted: Boolean) {
        CoroutineScope(Dispatchers.Main).launch {
            if (!changesDone) {
                changesDone = true
                if (vpnConnected) {
                    iv_refresh.visibility = View.VISIBLE
                }
            }
            // The stored list is toggled: a package already present is removed, and an absent one
            // is inserted at index 0. The choice is made from the stored list, not from the
            // trusted argument.
            val myList = utils.getTrustedApps()
            if (trustedAppsHaveApp(packageName)) {
                myList.remove(packageName)
            } else {
                myList.add(0, packageName)
            }
            utils.setTrustedApps(myList)
            updateMyList()
        }


    }

    // Marks trusted apps and moves them to the top of the list
    suspend fun updateMyList() {
        withContext(Dispatchers.Main) {utils.hidePd()
            // Moving an item to the front shifts only the earlier items, so index i+1 is still the
            // next unvisited app. Each app is therefore visited once. Trusted apps end up on top
            // in reverse scan order. For example, [A,B,C] with A and C trusted gives [A,B,C] at
            // i=0 and then [C,A,B] at i=2.
            for (i in 0 until listOfApps.size) {
                val app = listOfApps[i]
                if (trustedAppsHaveApp(listOfApps[i].packageName)) {
                    app.addTrusted()
                    listOfApps.removeAt(i)
                    listOfApps.add(0, app)
                } else {
                    listOfApps[i].removeTrusted()
                }
            }
            // The trusted count is passed along with the reordered list, which after the loop has
            // that many trusted apps at the top.
            adaptor.updateList(listOfApps, utils.getTrustedApps().size)

        }

    }

    override fun onVpnStateRequested(
        success: Boolean, exc: VpnException?, vpnState: VPNState?
    ) {
        utils.hidePd()
        // Any other outcome leaves vpnConnected unchanged, so a later report cannot set it back to
        // false.
        if (success && vpnState == VPNState.CONNECTED) {
            vpnConnected = true
        }

    }

    override fun onConfigUpdated(success: Boolean, e: VpnException?) {
        utils.hidePd()
        if (success) {
            goWithRestart()
        } else {
            goWithoutRestart()
        }
    }

    private fun goWithRestart() {
        utils.showToastFromResource(R.string.vpn_restarted)
        // switchActivityAfterRestart comes from the last restartVpn call: true leaves for MainScreen, false
        // stays here and clears the pending-change state.
        if (switchActivityAfterRestart) {
            utils.SwitchActivity(MainScreen::class.java)
        } else {
            changesDone = false
            iv_refresh.visibility = View.GONE
        }

    }

    override fun readResponse(
        snapshot: DataSnapshot?, error: DatabaseError?, success: Boolean, childlist: String
    ) {
        utils.hidePd()
        if (!success) {
            utils.showToast(error?.message)
            return
        }
        listOfLocations = ArrayList()
        listOfLocations.clear()
        // Each child of the snapshot is mapped to a VpnLocations. The response is only reached
        // after the failure branch has returned.
        for (d in snapshot!!.children) {
            val vpnLocation = d.getValue(VpnLocations::class.java)!!
            listOfLocations.add(vpnLocation)
        }
        // updateSdkConfig is assigned only here, and restartVpn depends on it. The answer to
        // getVpnState arrives in onVpnStateRequested.
        updateSdkConfig = UpdateSdkConfig(this, this, listOfLocations)
        updateSdkConfig.getVpnState()
    }

    override fun onStatusRequested(
        success: Boolean, exc: VpnException?, sessionInfo: SessionInfo?
    ) {
    }

    override fun writeResponse(childList: String, success: Boolean) {
        TODO("Not yet implemented")
    }

    override fun deleteResponse(success: Boolean) {
        TODO("Not yet implemented")
    }

    /**
     * With a connected VPN and pending changes, Back shows the restart warning dialog instead of
     * leaving.
     */
    override fun onBackPressed() {
        if (vpnConnected && changesDone) {
            val message = utils.getStringFromResource(R.string.warning)
            RestartVpnDialog(this, this, message).show()
        } else {
            super.onBackPressed()
        }

    }

    override fun restartVpn(switchActivity: Boolean) {
        utils.showPd(utils.getStringFromResource(R.string.wait))
        // The flag is stored before the update starts so that goWithRestart reads the value for
        // this restart.
        switchActivityAfterRestart = switchActivity
        updateSdkConfig.updateVpnConfig()
    }

    override fun goWithoutRestart() {
        utils.showToastFromResource(R.string.could_not_restart)
        // Calling super skips this class's onBackPressed, so the restart dialog is not shown
        // again.
        super.onBackPressed()
    }


}
