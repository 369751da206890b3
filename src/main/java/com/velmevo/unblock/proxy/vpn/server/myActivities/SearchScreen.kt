/*
 * An activity that lets the user pick a VPN server location, either from recent picks or by typing
 * a name prefix, and returns the picked name to the activity that started it. onCreate reads the
 * connected server name from the launching intent, builds an empty adapter and then starts a
 * Firebase read. readResponse fills the loaded locations and, by the shared Utils.recent_screen
 * flag, switches to recent or search mode. Both modes show their rows through the adapter. Tapping
 * a row ends in onServerClick, which sets the result and finishes.
 */
package com.velmevo.unblock.proxy.vpn.server.myActivities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.velmevo.unblock.proxy.vpn.server.Adaptors.SearchAdaptor
import com.velmevo.unblock.proxy.vpn.server.FirebaseOps.FirebaseOps
import com.velmevo.unblock.proxy.vpn.server.FirebaseOps.IFirebaseOp
import com.velmevo.unblock.proxy.vpn.server.Model.VpnLocations
import com.velmevo.unblock.proxy.vpn.server.R
import com.velmevo.unblock.proxy.vpn.server.Utilities.MyAdUtils
import com.velmevo.unblock.proxy.vpn.server.Utilities.Utils

class SearchScreen : AppCompatActivity(), IFirebaseOp, SearchAdaptor.Iclick {

    private lateinit var utils: Utils
    private lateinit var adUtils: MyAdUtils
    private lateinit var firebaseOps: FirebaseOps

    private lateinit var connectedServer: String
    private lateinit var adaptor: SearchAdaptor

    private lateinit var listOfLocations: ArrayList<VpnLocations>
    private lateinit var recentList: ArrayList<VpnLocations>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search__screen)

        // Order matters: connectedServer must be set before the adapter is built, and the adapter
        // must exist before the Firebase reply arrives and calls updateList.
        doIntializers()
        initRecyclerView()
        readServerDetailsFromFireBase()

    }

    private fun loadAds()
    {

        // The banner unit id comes from a string resource. Because onResume calls this, the banner
        // is requested again on every resume.
        var rl_ad_layout = findViewById<RelativeLayout>(R.id.ad_layout)
        var banner_ad = utils.getStringFromResource(R.string.banner_id)
        var fl_banner_holder = findViewById<FrameLayout>(R.id.ad_holder)
        adUtils.showBannerAdmob(rl_ad_layout,banner_ad,fl_banner_holder)
    }

    /**
     * Recent mode hides the search field and turns each stored recent name into its loaded
     * location. Names that match no loaded location are skipped, so stale entries simply drop out.
     */
    private fun applyRecentData()
    {
        var tvheader = findViewById<TextView>(R.id.tv_header)
        tvheader.setText(utils.getStringFromResource(R.string.recent))

        var edSearch = findViewById<EditText>(R.id.ed_search)
        edSearch.visibility = View.GONE
        var tempRecentList = utils.getRecentList()
        for(i in tempRecentList)
        {
            var s = getSelectedLocation(i)
            s?.let {
                recentList.add(it)
            }
        }
        adaptor.updateList(recentList)
    }

    /**
     * Linear scan by exact, case-sensitive name. It returns the first match, or null when nothing
     * matches.
     */
    private fun getSelectedLocation(title: String): VpnLocations?
    {
        for (i in listOfLocations)
        {
            if(i.name == title)
                return i
        }
        return null
    }

    private fun applySearchAlgo() {

        var tvheader = findViewById<TextView>(R.id.tv_header)
        tvheader.setText(utils.getStringFromResource(R.string.search))

        var edSearch = findViewById<EditText>(R.id.ed_search)
        edSearch.addTextChangedListener(object :TextWatcher
        {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int)
            {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int)
            {
                // Matching is a case-insensitive prefix test, so typing "ger" keeps "Germany" but
                // not "Nigeria".
                if(s.isNotEmpty())
                {
                    var result = ArrayList<VpnLocations>()
                    for (d in listOfLocations)
                    {
                        if (d.name.startsWith(s.toString(), true))
                            result.add(d)
                    }
                    if(result.size > 0)
                    {
                        updateSearchList(result)
                    }
                    else
                    {
                        // No match clears the shown rows and also shows a toast.
                        updateSearchList(ArrayList<VpnLocations>())
                        utils.showToastFromResource(R.string.no_results_found)
                    }

                }
                else
                {
                    // Clearing the field restores the full loaded list.
                    updateSearchList(listOfLocations)
                }
            }


            override fun afterTextChanged(s: Editable)
            {

            }
        })

        // Shows every location before the user has typed anything.
        updateSearchList(listOfLocations)
    }

    private fun initRecyclerView() {
        var llm = LinearLayoutManager(this)
        llm.orientation = LinearLayoutManager.VERTICAL

        var rv1 = findViewById<RecyclerView>(R.id.rv1)
        rv1.layoutManager = llm

        // Starts with an empty list and is filled later through updateList. The activity serves as
        // both click listener and context.
        adaptor = SearchAdaptor(ArrayList(), this, this,connectedServer)
        rv1.adapter = adaptor
    }

    private fun doIntializers() {
        utils = Utils(this)
        adUtils = MyAdUtils(this)
        firebaseOps = FirebaseOps(this)

        listOfLocations = arrayListOf()
        recentList = arrayListOf()
        var header_action_icon = findViewById<ImageView>(R.id.reskin_iv_search)
        header_action_icon.visibility = View.GONE

        // The header's drawer icon acts as a back button here.
        var backBtn = findViewById<ImageView>(R.id.drawer_icon)
        backBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?)
            {
                onBackPressed()
            }
        })

        // The extra key is itself a string resource. A missing extra throws here, so callers must
        // always pass the connected server name.
        connectedServer = intent.getStringExtra(utils.getStringFromResource(R.string.selected_server))!!
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The same slide animation is used when leaving through onServerClick.
        overridePendingTransition(R.anim.slide_from_top, R.anim.slide_in_top)
    }

    private fun readServerDetailsFromFireBase() {
        // The progress dialog stays up until readResponse hides it.
        utils.showPd(utils.getStringFromResource(R.string.loading_servers))
        // Reads the node named after the VpnLocations class, and the reply comes back through
        // readResponse.
        firebaseOps.readFromDB(VpnLocations::class.java.simpleName)
    }

    /**
     * Each successful response replaces the loaded locations; the recent_screen flag then picks
     * recent or search mode. A failed read shows its error and keeps the list.
     */
    override fun readResponse(data: DataSnapshot?, databaseError: DatabaseError?, success: Boolean, childList: String) {
        // Hidden before the success check, so a failed read does not leave the dialog showing.
        utils.hidePd()
        if (!success) {
            utils.showToast(databaseError?.message)
            return
        }
        listOfLocations.clear()
        // A child that cannot map to VpnLocations throws here.
        for (i in data!!.children) {
            var vpnLocation = i.getValue(VpnLocations::class.java)
            // A child whose value is null throws here.
            listOfLocations.add(vpnLocation!!)
        }

        if (Utils.recent_screen)
            applyRecentData()
        else
            applySearchAlgo()
    }

    override fun writeResponse(childList: String, success: Boolean) {

    }

    override fun deleteResponse(success: Boolean) {
    }

    /**
     * Reorders the given list in place, so passing listOfLocations also reorders the loaded list.
     * For example, [A, B, C] with C connected becomes [C, A, B].
     */
    private fun updateSearchList(list: ArrayList<VpnLocations>) {
        //move connected server to top
        for (i in list.indices) {
            var serverDetails = list.get(i)
            var name = serverDetails.name
            if (name == connectedServer) {
                list.removeAt(i)
                list.add(0, serverDetails)
            }
        }
        adaptor.updateList(list)
    }

    override fun onServerClick(selectedServer: String) {
        var i = Intent()
        // The result key is a string resource, and the caller must read it with the same key.
        i.putExtra(utils.getStringFromResource(R.string.result_intent), selectedServer)
        setResult(Activity.RESULT_OK, i)
        finish()
        overridePendingTransition(R.anim.slide_from_top, R.anim.slide_in_top)
    }

    override fun onResume() {
        super.onResume()
        loadAds()
    }
}
