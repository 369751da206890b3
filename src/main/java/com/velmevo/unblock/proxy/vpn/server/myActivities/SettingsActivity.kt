/*
 * Shows the settings screen: an auto-connect switch backed by Utils, a protocol entry that opens
 * ProtocolDialog with server locations, and a tunneling entry that leads to AppListActivity when
 * already purchased or to SubscriptionActivity otherwise. onCreate builds the helpers first, then
 * wires the switch and clicks, then starts a Firebase read whose result arrives in readResponse
 * and replaces listOfLocations. onResume refreshes the subscribed header, syncs the switch with
 * the saved auto-connect value and loads the banner. The helper fields are lateinit, so
 * doInitializer must run before any other step uses them.
 */
package com.velmevo.unblock.proxy.vpn.server.myActivities

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.velmevo.unblock.proxy.vpn.server.Dialogs.ProtocolDialog
import com.velmevo.unblock.proxy.vpn.server.FirebaseOps.FirebaseOps
import com.velmevo.unblock.proxy.vpn.server.FirebaseOps.IFirebaseOp
import com.velmevo.unblock.proxy.vpn.server.Model.VpnLocations
import com.velmevo.unblock.proxy.vpn.server.R
import com.velmevo.unblock.proxy.vpn.server.Utilities.isAlreadyPurchased
import com.velmevo.unblock.proxy.vpn.server.Utilities.MyAdUtils
import com.velmevo.unblock.proxy.vpn.server.Utilities.Utils

class SettingsActivity : AppCompatActivity(), View.OnClickListener, IFirebaseOp {
    private lateinit var firebaseOps: FirebaseOps
    private lateinit var utils: Utils
    /**
     * Starts empty and is filled only by a successful readResponse; opening the protocol dialog
     * before that passes an empty list.
     */
    private lateinit var listOfLocations: ArrayList<VpnLocations>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // Must run first: the later calls use utils and firebaseOps, which are lateinit and would
        // throw if read before assignment.
        doInitializer();
        switchListener();
        setClickListeners();
        readServersData();


    }

    private lateinit var adUtils: MyAdUtils

    private fun readServersData() {
        // When offline, no read is started and no progress dialog is shown, so listOfLocations
        // stays empty.
        if (utils.isOnline()) {
            utils.showPd(utils.getStringFromResource(R.string.wait));
            // The node key is the class's simple name, "VpnLocations"; the answer comes back
            // through readResponse, which hides the progress dialog shown above.
            firebaseOps.readFromDB(VpnLocations::class.java.simpleName)
        } else {
            utils.showToastFromResource(R.string.no_internet)
        }
    }

    private fun setClickListeners() {
        findViewById<View>(R.id.protocol_back).setOnClickListener(this)
        findViewById<View>(R.id.tunneling_back).setOnClickListener(this)
        findViewById<View>(R.id.drawer_icon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBackPressed();
            }
        })
    }

    private fun switchListener() {
        val switchCompat = findViewById<SwitchCompat>(R.id.my_switch)
        switchCompat.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Restoring the saved state in onResume changes nothing, so it is not announced.
                if (isChecked == utils.autoConnect) return
                if (isChecked) utils.showToastFromResource(R.string.auto_connect_on) else utils.showToastFromResource(
                    R.string.auto_connect_off
                )
                // Saved only after the comparison above, so that check still sees the old saved
                // value when the user flips the switch.
                utils.setAutoConnect(isChecked)
            }
        })
    }

    private fun loadAds() {
        // Show Admob
        val banner_wrapper = findViewById<RelativeLayout>(R.id.ad_layout)
        var banner_id = utils.getStringFromResource(R.string.banner_id);
        // The banner goes into ad_layout, with ad_holder passed along; because loadAds runs from
        // onResume, showBannerAdmob is called on every resume.
        adUtils.showBannerAdmob(banner_wrapper, banner_id, findViewById(R.id.ad_holder))
    }

    private fun doInitializer() {
        adUtils = MyAdUtils(this);
        firebaseOps = FirebaseOps(this)
        utils = Utils(this)
        listOfLocations = ArrayList()
        //HEADER
        val head = findViewById<TextView>(R.id.tv_header);
        head.text = utils.getStringFromResource(R.string.settings);
        findViewById<ImageView>(R.id.reskin_iv_search).visibility = View.GONE
    }

    override fun onClick(view: View?) {
        // This listener is registered only on protocol_back and tunneling_back, so views are
        // matched by comparing them with the ones found by id.
        if (view == findViewById<View>(R.id.protocol_back)) {
            ProtocolDialog(this, listOfLocations).show()
        } else if (view == findViewById<View>(R.id.tunneling_back)) {
            // The purchase check decides the destination each time the entry is tapped.
            if(isAlreadyPurchased()){
                utils.SwitchActivity(AppListActivity::class.java)
            }else{
                utils.SwitchActivity(SubscriptionActivity::class.java)
            }
        }
    }

    override fun deleteResponse(success: Boolean) {

    }

    override fun writeResponse(childList: String, success: Boolean) {

    }

    override fun readResponse(
        snapshot: DataSnapshot?,
        error: DatabaseError?,
        success: Boolean,
        childlist: String
    ) {
        //download locations
        if (success) {
            utils.hidePd();
            // A fresh list replaces the old one, so a repeated read does not append to earlier
            // results.
            listOfLocations = ArrayList()
            listOfLocations.clear()
            // Each child node becomes one VpnLocations in snapshot order; for example, three
            // children give a three-entry list.
            for (ds in snapshot!!.children) {
                val vpnLocation = ds.getValue(VpnLocations::class.java);
                listOfLocations.add(vpnLocation!!)
            }
        } else {
            // On failure the progress dialog is hidden and the previous list is kept.
            utils.hidePd()
        }
    }

    override fun onResume() {
        super.onResume()
        // When purchased, the lock icon is hidden and the email line shows the subscribed text;
        // otherwise the layout's initial state is left as it is.
        if(isAlreadyPurchased()){
            findViewById<ImageView>(R.id.ic_lock).visibility = View.GONE;
            findViewById<TextView>(R.id.tv_email).text = utils.getStringFromResource(R.string.subscribed)
        }
        // setChecked fires the listener from switchListener whenever the state actually changes;
        // the listener ignores a state that equals the saved one.
        if (utils.autoConnect) {
            findViewById<SwitchCompat>(R.id.my_switch).setChecked(true)
        } else {
            findViewById<SwitchCompat>(R.id.my_switch).setChecked(false);
        }
        loadAds()

    }
}
