/*
 * Shows VPN server locations as map markers, lets the user pick one to connect or disconnect, and
 * mirrors the connection state in its views. onCreate builds the helpers, asks for the map
 * asynchronously, reads the location list from Firebase and starts SDK setup. Markers are placed
 * only once both the map (mapLoaded) and the list (locationsLoaded) exist, and whichever arrives
 * second places them. Buttons go through performMainVpnOperation, which asks the SDK wrapper for
 * the VPN state with an operation code, and onVpnStateRequested branches on that code to start,
 * restart or stop. Connect results request a status; onStatusRequested maps the server country to
 * a location for setConnectedUi, while onVpnDisconnected calls setDisconnectedUI, and both update
 * lastKnownLocation, boxLocation and markerList.
 */
package com.velmevo.unblock.proxy.vpn.server.myActivities

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.anchorfree.partner.api.response.AvailableCountries
import com.anchorfree.partner.api.response.User
import com.anchorfree.sdk.SdkInfo
import com.anchorfree.sdk.SessionInfo
import com.anchorfree.vpnsdk.compat.CredentialsCompat
import com.anchorfree.vpnsdk.exceptions.VpnException
import com.anchorfree.vpnsdk.vpnservice.ConnectionStatus
import com.anchorfree.vpnsdk.vpnservice.VPNState
import com.bumptech.glide.Glide
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.velmevo.unblock.proxy.vpn.server.FirebaseOps.FirebaseOps
import com.velmevo.unblock.proxy.vpn.server.FirebaseOps.IFirebaseOp
import com.velmevo.unblock.proxy.vpn.server.Model.DataVolume
import com.velmevo.unblock.proxy.vpn.server.Model.VpnLocations
import com.velmevo.unblock.proxy.vpn.server.R
import com.velmevo.unblock.proxy.vpn.server.SdkOps.IUnifiedSdkOps
import com.velmevo.unblock.proxy.vpn.server.SdkOps.UnifiedSdkOps
import com.velmevo.unblock.proxy.vpn.server.Utilities.isAlreadyPurchased
import com.velmevo.unblock.proxy.vpn.server.Utilities.MyAdUtils
import com.velmevo.unblock.proxy.vpn.server.Utilities.UIUpdater
import com.velmevo.unblock.proxy.vpn.server.Utilities.Utils

import de.hdodenhof.circleimageview.CircleImageView

class MainScreen : AppCompatActivity(), OnMapReadyCallback , IFirebaseOp, IUnifiedSdkOps,GoogleMap.OnMarkerClickListener {

    /**
     * Set in onMapReady; marker and camera code reaches it only after mapLoaded is true or after a
     * marker was found, which means markers, and so the map, exist.
     */
    private lateinit var mMap: GoogleMap
    /**
     * Rebuilt on each complete Firebase read; its order defines the indexes used by myMoveCamera
     * and getSelectedLocationPosition.
     */
    private lateinit var listOfLocations:ArrayList<VpnLocations>
    private lateinit var firebaseOps: FirebaseOps
    private lateinit var unifiedSdkOps: UnifiedSdkOps
    /**
     * Set in readResponse; together with mapLoaded it decides which of readResponse and onMapReady
     * adds the markers.
     */
    private var locationsLoaded:Boolean = false
    private var mapLoaded:Boolean = false
    /**
     * Location shown in the bottom box after a marker tap; the select_server_operation branch of
     * onVpnStateRequested connects to or compares against it.
     */
    private var boxLocation: VpnLocations? = null
    /**
     * Server the UI last showed, set by setConnectedUi and setDisconnectedUI; null when no stored
     * last server matched a location, which makes startLastServer take its optimal-server branch.
     */
    private var lastKnownLocation: VpnLocations? = null
    private lateinit var utils: Utils
    /**
     * Created on the first connection and reused afterwards; onPause and setDisconnectedUI only
     * stop it.
     */
    private var mUIUpdater: UIUpdater? = null
    /**
     * Replaced on each onResume by loadAds and again by the ad returned after it is shown in
     * onStatusRequested.
     */
    private lateinit var myAd: InterstitialAd
    private lateinit var adUtils: MyAdUtils
    /**
     * One marker per added location, titled with the location name; getSelectedMarker searches it
     * by that title.
     */
    private lateinit var markerList:ArrayList<Marker>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.reskin_main_activity)
        // Must run first, because every later step uses the lateinit helpers it creates.
        doIntializers()
        setupMap()
        readServerDetailsFromFireBase()
        initializeSdk()
        setOnClickListeners()
    }

    /**
     * Called from onResume, so the banner is shown and a fresh interstitial is requested each time
     * the screen comes to the front.
     */
    private fun loadAds(){
        val adholder = findViewById<RelativeLayout>(R.id.ad_layout)
        val banner_id = utils.getStringFromResource(R.string.banner_id)
        val ad_holder = findViewById<FrameLayout>(R.id.ad_holder)
        adUtils.showBannerAdmob(adholder,banner_id,ad_holder)
        val inter_id = utils.getStringFromResource(R.string.inter_id)
        myAd = adUtils.setAdmobInterstitialAdFront(inter_id)
    }

    /**
     * Most actions check connectivity first and show the no-internet toast instead of acting when
     * offline.
     */
    private fun setOnClickListeners(){


        findViewById<ImageView>(R.id.connect_btn).setOnClickListener {
            if (utils.isOnline()){
                performMainVpnOperation(utils.getIntegerFromResource(R.integer.start_btn_operation))
            }else{
                noInternetFound()
            }
        }

        findViewById<Button>(R.id.select_server_btn).setOnClickListener {
            if (utils.isOnline()){
                utils.collapse(findViewById(R.id.vpn_box),false)
                // The box is collapsed before the state request, but boxLocation stays set, so
                // onVpnStateRequested can still act on the chosen server.
                performMainVpnOperation(utils.getIntegerFromResource(R.integer.select_server_operation))
            }else{
                noInternetFound()
            }
        }

        findViewById<ImageView>(R.id.reskin_iv_search).setOnClickListener {
            if (utils.isOnline()){
                // Static flag set before opening the search screen: false from the search icon and
                // the server bar, true from the recent entry.
                Utils.recent_screen = false
                switchServerScreen(false)
            }else{
                noInternetFound()
            }

        }
        findViewById<ImageView>(R.id.reskin_iv_recent).setOnClickListener {
            closeDrawer()
            if (utils.isOnline()){
                Utils.recent_screen = true
                // Only the recent entry passes true, so only it may show an interstitial before
                // the search screen opens.
                switchServerScreen(true)
            }else{
                noInternetFound()
            }

        }
        findViewById<ImageView>(R.id.reskin_iv_settings).setOnClickListener {
            closeDrawer()
            if (utils.isOnline()){
                utils.SwitchActivity(SettingsActivity::class.java)
            }else{
                noInternetFound()
            }

        }

        findViewById<ImageView>(R.id.reskin_iv_subs).setOnClickListener {
            closeDrawer()
            if (utils.isOnline()){
                utils.SwitchActivity(SubscriptionActivity::class.java)
            }else{
                noInternetFound()
            }

        }

        findViewById<ImageView>(R.id.go_premium).setOnClickListener {
            // Does nothing for users who already purchased; doIntializers also swaps this icon for
            // them.
            if (!isAlreadyPurchased()){
                utils.SwitchActivity(SubscriptionActivity::class.java)
            }
        }


        // Returns false so the touch is not consumed; the layout touch only collapses an open box.
        findViewById<ConstraintLayout>(R.id.main_layout).setOnTouchListener{_,_->
            hideBoxOrList()
            false
        }

        findViewById<ImageView>(R.id.drawer_icon).setOnClickListener {
            openDrawer()
        }

        findViewById<ImageView>(R.id.server_bk).setOnClickListener {
            Utils.recent_screen = false
            if (utils.isOnline()){
                switchServerScreen(false)
                // Called right after the start so the slide animation applies to this transition.
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
            }else{
                noInternetFound()
            }

        }
    }

    private fun noInternetFound(){
        utils.showToastFromResource(R.string.no_internet)
    }


    /**
     * Passes the connected server name, or the not_connected text when there is no last location
     * or the SDK wrapper reports no connection. All three paths use the serverclickcode request
     * code, so onActivityResult handles the pick the same way whether or not an ad was shown
     * first.
     */
    private fun switchServerScreen(showAd:Boolean){

        var current_server = utils.getStringFromResource(R.string.not_connected)
        if (lastKnownLocation != null && unifiedSdkOps.isConnected){
            current_server = lastKnownLocation!!.name
        }
        val widgetIntent: Intent = Intent(this, SearchScreen::class.java).putExtra(utils.getStringFromResource(R.string.selected_server),
            current_server )
        if (showAd==true){
            // If the interstitial has not loaded, the search screen opens directly rather than
            // waiting for the ad.
            if (myAd.isLoaded){
                adUtils.showAdmobInterestialAdFrontForResult(widgetIntent,utils.getIntegerFromResource(R.integer.serverclickcode))
            }
            else{
                startActivityForResult(widgetIntent,utils.getIntegerFromResource(R.integer.serverclickcode))
            }

        }else{
            startActivityForResult(widgetIntent,utils.getIntegerFromResource(R.integer.serverclickcode))
        }
    }


    /**
     * Does nothing when the SDK is not created or not logged in. Otherwise the result comes back
     * in onVpnStateRequested with main_op returned as perform_op.
     */
    private fun performMainVpnOperation(main_op:Int){
        if (unifiedSdkOps.unifiedSDK != null){
            if (unifiedSdkOps.isSdkLogin){
                unifiedSdkOps.getVpnState(main_op)
            }
        }
    }


    /**
     * Same setup as startVpn, but first collapses the box and hands over to the wrapper's
     * restartVpn, which is used when already connected to a different server.
     */
    private fun restartVpn(vpn_location: VpnLocations){
        utils.collapse(findViewById(R.id.vpn_box),false)
        utils.showPd(utils.getStringFromResource(R.string.connecting_to) + ' ' + vpn_location.name)
        val protocol = getCurrentProtocol()
        val dns = getCurrentDns()
        val trusted_apps = utils.getTrustedApps()
        unifiedSdkOps.restartVpn(vpn_location,protocol,dns,trusted_apps)
    }

    /**
     * The default DNS label becomes an empty string; any other saved value is passed unchanged,
     * e.g. a saved DNS equal to R.string.default_dns gives "".
     */
    private fun getCurrentDns() :String{
        val dns:String
        if (utils.dns == utils.getStringFromResource(R.string.default_dns)){
            dns = ""
        }else{
            dns = utils.dns
        }
        return dns
    }

    /**
     * Maps the saved protocol label to the string given to the SDK: the TCP label gives
     * "openvpn_tcp", the UDP label gives "openvpn_udp", and any other value gives "hydra".
     */
    private fun getCurrentProtocol():String{
        val prot:String
        val get_saved_prortocol = utils.protocol
        if (get_saved_prortocol == utils.getStringFromResource(R.string.tcp_protocol)){
            prot = "openvpn_tcp"
        }else{
            if (get_saved_prortocol == utils.getStringFromResource(R.string.udp_protocol)){
                prot = "openvpn_udp"
            }else{
                prot = "hydra"
            }
        }
        return prot
    }

    /**
     * Creates the SDK if it is missing, else logs in if needed, else does nothing. Setup continues
     * through onSdkInited, then onLogin, then updateSdkWithOpenVpnProtocols.
     */
    private fun initializeSdk(){
        if (unifiedSdkOps.unifiedSDK == null){
            unifiedSdkOps.initSDK()
        }else{
            if (!unifiedSdkOps.isSdkLogin){
                unifiedSdkOps.login()
            }
        }
    }

    /**
     * Reads the child named after the class, "VpnLocations", and the result arrives in
     * readResponse. When offline only a toast appears, so locationsLoaded stays false and no
     * markers are added.
     */
    private fun readServerDetailsFromFireBase(){
        if (utils.isOnline()){
            utils.showPd(utils.getStringFromResource(R.string.loading_servers))
            firebaseOps.readFromDB((VpnLocations::class.java).simpleName)
        }else{
            utils.showToastFromResource(R.string.no_internet)
        }
    }


    private fun setupMap(){
        // Safe cast: if the fragment is not found, onMapReady is never called and mapLoaded stays
        // false.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment
        mapFragment?.getMapAsync(this)
    }

    private fun doIntializers(){
        firebaseOps = FirebaseOps(this)
        unifiedSdkOps = UnifiedSdkOps(this)
        markerList = ArrayList()
        utils = Utils(this)
        adUtils = MyAdUtils(this)
        // The box starts hidden; onMarkerClick expands it.
        utils.collapse(findViewById(R.id.vpn_box),false)
        findViewById<ImageView>(R.id.drawer_icon).setImageResource(R.drawable.drawer)
        if (isAlreadyPurchased()){
            findViewById<ImageView>(R.id.go_premium).setImageResource(R.drawable.ic_subscribed)
            findViewById<ImageView>(R.id.reskin_iv_subs).visibility = View.GONE
        }

    }


    /**
     * mapLoaded is set before the marker check so a later readResponse knows it can add markers
     * itself.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mapLoaded = true
        mMap = googleMap
        mMap.setOnMapClickListener {
            hideBoxOrList()
        }
        mMap.uiSettings.setCompassEnabled(false) // will remove compass
        utils.AlignGoogleLogo(findViewById(R.id.my_map1))

        mMap.setMapStyle(
            MapStyleOptions.loadRawResourceStyle(
                this,
                R.raw.style_json
            )
        )


        // Markers are added here only when the location list arrived first; otherwise readResponse
        // adds them.
        if (locationsLoaded) {
            addMarkersLocation()
        }

    }

    /**
     * utils.boxOpen tracks whether the box is expanded, so a box that is already collapsed is left
     * alone.
     */
    private fun hideBoxOrList() {
        if (utils.boxOpen) {
            utils.collapse(findViewById(R.id.vpn_box),false)
        }

    }

    /**
     * An empty list adds nothing and does not register the marker click listener. With 30
     * locations the camera goes to index 21, the 22nd entry; with 5 it goes to index 0.
     */
    private fun addMarkersLocation() {
        if (listOfLocations.size > 0) {
            for (vpnLocation in listOfLocations) {

                addMyMarker(vpnLocation)
            }
            if (listOfLocations.size >= 22) {
                myMoveCamera(21)
            } else if (listOfLocations.size > 0) {
                myMoveCamera(0)
            }
            mMap.setOnMarkerClickListener(this)
        }
    }


    /**
     * The marker title is the location name; getSelectedMarker and getSelectedLocation both match
     * on it.
     */
    private fun addMyMarker(vpnLocation:VpnLocations){
       val marker = mMap.addMarker((
                MarkerOptions().position(
                    LatLng(
                        vpnLocation.latLng.latitude, vpnLocation.latLng.longitude
                    )
                ).title(vpnLocation.name).icon(bitmapDescriptorFromVector(R.drawable.ic_marker)))
                )
            markerList.add(marker)
    }


    /**
     * position must be a valid index into listOfLocations; the camera animates there at zoom 2.5.
     */
    private fun myMoveCamera(position: Int) {
        val mLatitude = listOfLocations[position].latLng.latitude
        val mLongitude = listOfLocations[position].latLng.longitude
        mMap.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    mLatitude,
                    mLongitude
                ), 2.5f
            )
        )
    }


    /**
     * Only a complete read rebuilds the list, with each child deserialised into VpnLocations. It
     * adds markers if the map is ready and sets serversFromFbLoaded so doManageState can proceed.
     */
    override fun readResponse(snapshot: DataSnapshot?, databaseError: DatabaseError?, complete: Boolean, childlist: String) {
        if (complete) {
            utils.hidePd()
                listOfLocations = ArrayList()
                listOfLocations.clear()
                for (ds in snapshot!!.children) {
                    val vpnLocation: VpnLocations = ds.getValue(VpnLocations::class.java)!!
                    listOfLocations.add(vpnLocation)
                }
                locationsLoaded = true
                if (mapLoaded) {
                    addMarkersLocation()
                }

                unifiedSdkOps.serversFromFbLoaded = true
        }

        // Runs whether or not the read completed; doManageState itself waits for
        // serversFromFbLoaded.
        if (unifiedSdkOps.stateManaged == false){
            doManageState()
        }
    }

    /**
     * Requests the state with the do-nothing code, which restores the UI or auto-connects.
     * stateManaged stops readResponse from repeating this, but onResume calls it without checking
     * that flag, so each resume re-syncs.
     */
    private fun doManageState(){
        if (unifiedSdkOps.serversFromFbLoaded){
           unifiedSdkOps.getVpnState(utils.getIntegerFromResource(R.integer.do_nothing_operation))
            unifiedSdkOps.stateManaged = true
        }

    }

    /**
     * Returning false keeps the map's default marker behaviour, which moves the camera and opens
     * the info window. hideMarkerTitle then closes that window, and the box shows the location
     * instead.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        boxLocation = getSelectedLocation(marker.title)
        hideMarkerTitle(marker)
        if (boxLocation != null) {
            setBoxData()
            utils.collapse(findViewById(R.id.vpn_box),true)
        } else {
            utils.showToast(utils.getStringFromResource(R.string.server_not_available))
        }
        return false
    }

    private fun hideMarkerTitle(marker: Marker) {
        // The 10 ms delay lets the default info window open first, so the hide call runs after it.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                if(marker.isInfoWindowShown) {
                    marker.hideInfoWindow()
                }

            }, 10)

    }


    /**
     * First location whose name equals title exactly; a null title or no match returns null.
     */
    private fun getSelectedLocation(title: String?): VpnLocations?{
        for (vpnLocation in listOfLocations){
            if (vpnLocation.name == title){
                return vpnLocation
            }
        }
        return null
    }


    /**
     * Index of the first name match. No match returns 0, the same as the first entry, so the
     * camera falls back to the first location.
     */
    private fun getSelectedLocationPosition(title: String): Int{
        var pos = 0
        for (vpnLocation in listOfLocations){
            if (vpnLocation.name == title){
                return pos
            }
            pos++
        }
        return 0
    }

    /**
     * Compares flag_code case-insensitively, so a server country of "US" matches a flag code of
     * "us"; no match returns null.
     */
    private fun getSelectedLocationCode(flag_code: String?):VpnLocations?{
        for (vpnLocation in listOfLocations){
            if (vpnLocation.flag_code.equals(flag_code,true)){
                return vpnLocation
            }
        }
        return null
    }

    /**
     * Rasterises the drawable at its intrinsic size into an ARGB_8888 bitmap, creating a new
     * bitmap on every call.
     */
    private fun bitmapDescriptorFromVector(
        marker: Int
    ): BitmapDescriptor {
        val vectorDrawble = this.let { ContextCompat.getDrawable(it, marker) }

        vectorDrawble!!.setBounds(
            0,
            0,
            vectorDrawble.intrinsicWidth,
            vectorDrawble.intrinsicHeight
        )
        val bitmap = Bitmap.createBitmap(
            vectorDrawble.intrinsicWidth,
            vectorDrawble.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        vectorDrawble.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }


    /**
     * On success it records the connect time, then requests status with a toast and an ad;
     * onStatusRequested then builds the connected UI. On failure it only hides the progress dialog
     * and shows a toast.
     */
    override fun onCustomServerVpnConnected(complete:Boolean, vpn_location: VpnLocations,vpn_exc:VpnException?){
        if (complete){
            utils.hidePd()
            utils.setConnectedTime(utils.getTime())
            unifiedSdkOps.getStatus(true, true)
        }else{
            utils.hidePd()
            utils.showToastFromResource(R.string.could_not_connect)
        }
    }

    /**
     * Same handling as onCustomServerVpnConnected, for connections made through
     * startVpnOptimalServer.
     */
    override fun onOptimalServerVpnConnected(complete:Boolean, vpnException: VpnException?){
        if (complete){
            utils.hidePd()
            utils.setConnectedTime(utils.getTime())
            unifiedSdkOps.getStatus(true, true)
        }else{
            utils.hidePd()
            utils.showToastFromResource(R.string.could_not_connect)
        }
    }

    /**
     * Expects a stored last connected server name. The old marker is reset before that name is
     * overwritten, then the new one is highlighted. Reconnecting to the same server resets and
     * then re-highlights one marker.
     */
    private fun setConnectedUi(current_server: VpnLocations, showToast: Boolean){
        findViewById<TextView>(R.id.reskin_tv_title_server).text = current_server.name
        if (showToast == true){
            utils.showToast(current_server.name + ' ' + utils.getStringFromResource(R.string.is_connected))
        }


        findViewById<ImageView>(R.id.connect_btn).setImageResource(R.drawable.ic_connected_icon)
        findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_connect_with_text)
        // Shows the elapsed time at once; the UIUpdater started below keeps refreshing it.
        findViewById<TextView>(R.id.tv_time).text = utils.getDifference(utils.getConnectedTime())
        lastKnownLocation = current_server
        val last_connected_server = utils.getLastConnectedServer()
        val previousMarker = getSelectedMarker(last_connected_server!!)
        if (previousMarker != null) {
            previousMarker.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker))
        }
        utils.setLastConnectedServer(current_server.name)
        val image_link = current_server.description
        setFlagImage(image_link,findViewById<ImageView>(R.id.flag_main_img))
        startUpdates()
        utils.addToRecent(current_server.name)
        val selectedMarker = getSelectedMarker(current_server.name)
        if (selectedMarker != null) {
            selectedMarker.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_selected))
        }

        // switchServerScreen reads this flag to decide which server name to pass on.
        unifiedSdkOps.isConnected = true

    }

    private fun startUpdates() {
        if (mUIUpdater != null) {
            mUIUpdater!!.startUpdates()
        } else {
            startUpdateByInitializing()
        }
    }

    /**
     * The runnable recomputes the elapsed time since the stored connect time each time UIUpdater
     * runs it.
     */
    private fun startUpdateByInitializing() {
        mUIUpdater = UIUpdater(
            Runnable {
                findViewById<TextView>(R.id.tv_time).text = utils.getDifference(utils.getConnectedTime())
            }
        )
        mUIUpdater!!.startUpdates()
    }

    /**
     * If login already happened it skips straight to the protocol update; a failed init does
     * nothing here.
     */
    override fun onSdkInited(complete: Boolean, exc: VpnException?, info: SdkInfo?) {
        if (complete){
            if (!unifiedSdkOps.isSdkLogin){
                unifiedSdkOps.login()
            }else{
                unifiedSdkOps.updateSdkWithOpenVpnProtocols()
            }
        }

    }

    override fun onLogin(complete: Boolean, exc: VpnException?, user: User?) {
        if (complete){
            unifiedSdkOps.updateSdkWithOpenVpnProtocols()
        }
    }

    override fun onVpnServersLoaded(complete: Boolean, exc: VpnException?, availableCountries: AvailableCountries?) {
    }

    override fun onSdkUpdated(complete: Boolean, exc: VpnException?) {
    }

    /**
     * Branches on the operation code. Start button: CONNECTED stops, IDLE resumes the last server,
     * other states are ignored. Select server: the box server is stopped if it is the connected
     * one, otherwise it is restarted or started. Do-nothing: the UI is refreshed, or the last
     * server auto-connects.
     */
    override fun onVpnStateRequested(complete: Boolean, exc: VpnException?, vpnState: VPNState?, perform_op: Int) {
        if (complete){
            if (perform_op==utils.getIntegerFromResource(R.integer.start_btn_operation)){
                if (vpnState===VPNState.CONNECTED){
                    stopVpn()
                }else if (vpnState===VPNState.IDLE){
                    startLastServer(true)
                }

            }else if (perform_op==utils.getIntegerFromResource(R.integer.select_server_operation)){
                if (vpnState===VPNState.CONNECTED){
                    // This case expects both lastKnownLocation and boxLocation to be set; a match
                    // means the box button read "disconnect".
                    if (lastKnownLocation!!.name==boxLocation!!.name){
                        stopVpn()
                    }else{
                        // For non-purchasers a locked server opens the subscription screen and no
                        // connection starts.
                        if (!(isAlreadyPurchased())){
                            if (boxLocation!!.lock){
                                utils.SwitchActivity(SubscriptionActivity::class.java)
                                return
                            }
                        }
                        restartVpn(boxLocation!!)
                    }
                }else if(vpnState===VPNState.IDLE){
                    if (!(isAlreadyPurchased())){
                        if (boxLocation!!.lock){
                            utils.SwitchActivity(SubscriptionActivity::class.java)
                            return
                        }
                    }
                    startVpn(boxLocation!!)
                }
            }
            else if (perform_op==utils.getIntegerFromResource(R.integer.do_nothing_operation)){
                if (vpnState===VPNState.CONNECTED) {
                    // Already connected: refreshes the connected UI through onStatusRequested with
                    // no toast and no ad.
                    unifiedSdkOps.getStatus(false, false)
                }else if (vpnState===VPNState.IDLE){
                    if (utils.getAutoConnect()){
                        startLastServer(false)
                    }else{
                        setDisconnectedUI(getSelectedLocation(utils.getLastConnectedServer()))
                    }
                }
            }
        }


    }


    /**
     * startbtn is true for the start button and false for auto-connect. With no last location and
     * the title showing the optimal label, purchasers get the SDK's optimal server. Others connect
     * to the location named by R.string.india.
     */
    private fun startLastServer(startbtn:Boolean){
            if (lastKnownLocation == null && findViewById<TextView>(R.id.reskin_tv_title_server).text.toString()==utils.getStringFromResource(R.string.optimal_server)) {
                if (isAlreadyPurchased()) {

                    val protocol = getCurrentProtocol()
                    val dns = getCurrentDns()
                    val trusted_apps = utils.getTrustedApps()
                    unifiedSdkOps.startVpnOptimalServer(protocol, dns, trusted_apps)
                }
                else {
                    val vpnLocation = getSelectedLocation(utils.getStringFromResource(R.string.india))!!

                    val protocol = getCurrentProtocol()
                    val dns = getCurrentDns()
                    val trusted_apps = utils.getTrustedApps()
                    unifiedSdkOps.connectToVpn(vpnLocation, protocol, dns, trusted_apps)
                }
                // The progress text names the optimal server in both cases, even when a fixed
                // location is used.
                utils.showPd(
                    utils.getStringFromResource(R.string.connecting_to) + ' ' + utils.getStringFromResource(
                        R.string.optimal_server
                    )
                )
                return
            }
            if (lastKnownLocation!=null){
                // Connects only when the title still shows the last location's name.
                if (findViewById<TextView>(R.id.reskin_tv_title_server).text.toString()==lastKnownLocation!!.name){
                    if (!(isAlreadyPurchased())){
                        if (lastKnownLocation!!.lock){
                            // A locked server opens the subscription screen only on a button
                            // press; auto-connect returns silently.
                            if (startbtn){
                                utils.SwitchActivity(SubscriptionActivity::class.java)
                            }
                            return
                        }
                    }
                    startVpn(lastKnownLocation!!)
                }
            }
    }

    private fun startVpn(vpn_location: VpnLocations){
        utils.showPd(utils.getStringFromResource(R.string.connecting_to) + ' ' + vpn_location.name)
        val protocol = getCurrentProtocol()
        val dns = getCurrentDns()
        val trusted_apps = utils.getTrustedApps()
        unifiedSdkOps.connectToVpn(vpn_location,protocol,dns,trusted_apps)
    }

    /**
     * The progress dialog stays up until onVpnDisconnected hides it.
     */
    private fun stopVpn(){
        unifiedSdkOps.stopVpn()
        utils.showPd(utils.getStringFromResource(R.string.disconnecting))
    }

    override fun onVpnDisconnected(complete: Boolean, vpnException: VpnException?){
        if (complete){
            utils.hidePd()
            setDisconnectedUI(getSelectedLocation(utils.getLastConnectedServer()))
        }
    }

    /**
     * A null server shows the optimal label and the app icon. lastKnownLocation is set to the
     * argument, even null, which steers the next startLastServer. It also resets traffic and time,
     * un-highlights the marker, stops the timer and clears isConnected.
     */
    private fun setDisconnectedUI(last_server: VpnLocations?){
        if (last_server != null ){
            findViewById<TextView>(R.id.reskin_tv_title_server).text = last_server.name
            setFlagImage(last_server.description,findViewById<ImageView>(R.id.flag_main_img))
        }else{
            findViewById<TextView>(R.id.reskin_tv_title_server).text = utils.getStringFromResource(R.string.optimal_server)
            findViewById<ImageView>(R.id.flag_main_img).setImageResource(R.drawable.round_app_icon)
        }
        lastKnownLocation = last_server
        findViewById<ImageView>(R.id.connect_btn).setImageResource(R.drawable.ic_disconnected_icon)
        findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_dis_connect_with__text)
        findViewById<TextView>(R.id.upload_value).text = utils.getStringFromResource(R.string.sample_upload)
        findViewById<TextView>(R.id.upload_value2).text = utils.getStringFromResource(R.string.sample_upload)
        findViewById<TextView>(R.id.tv_time).text = utils.getStringFromResource(R.string.empty_time)
        val last_connected_server: String? = utils.getLastConnectedServer()
        // Expects a stored last connected server name, as setConnectedUi does.
        val selectedMarker = getSelectedMarker(last_connected_server!!)
        if (selectedMarker != null) {
            selectedMarker.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker))
        }
        stopUpdates()

        unifiedSdkOps.isConnected = false

    }

    private fun stopUpdates() {
        if (mUIUpdater != null) {
            mUIUpdater!!.stopUpdates()
        }
    }


    /**
     * The server country from the session credentials is matched to a location by flag code, and
     * this expects a match. The interstitial shows only when ad_after is set and the ad has
     * loaded.
     */
    override fun onStatusRequested(complete: Boolean, exc: VpnException?, sessionInfo: SessionInfo?, show_toast:Boolean, ad_after: Boolean){
        if (complete){
            val serverCountry: String? = CredentialsCompat.getServerCountry(sessionInfo!!.credentials)
            setConnectedUi(getSelectedLocationCode(serverCountry)!!,show_toast)
            if (ad_after){
                if (myAd.isLoaded){
                    myAd = adUtils.showAdmobInterestialAd()!!
                }
            }


        }
    }

    /**
     * Upload goes to upload_value and kb1, download to upload_value2 and kb2.
     */
    override fun onTrafficGet(uploadVolume:DataVolume, downloadVolume: DataVolume) {
        findViewById<TextView>(R.id.upload_value).text = uploadVolume.volume.toString()
        findViewById<TextView>(R.id.upload_value2).text = downloadVolume.volume.toString()
        findViewById<TextView>(R.id.kb1).text = uploadVolume.unit
        findViewById<TextView>(R.id.kb2).text = downloadVolume.unit
    }

    override fun onConnectionStatusRequested(success: Boolean, exc: VpnException?, connectionStatus: ConnectionStatus?) {
       //do_nothing
    }

    override fun writeResponse(childList: String, complete: Boolean) {
        //do_nothing
    }

    override fun deleteResponse(complete: Boolean) {
       //do_nothing
    }

    /**
     * On return, re-checking the state reaches setConnectedUi through onStatusRequested when
     * connected, and that restarts the timer stopped in onPause.
     */
    override fun onResume() {
        super.onResume()
        if (unifiedSdkOps.serversFromFbLoaded){
            doManageState()
        }
        loadAds()
    }

    /**
     * The elapsed-time updates stop while the screen is not visible.
     */
    override fun onPause() {
        super.onPause()
        if (mUIUpdater != null) {
            mUIUpdater!!.stopUpdates()
        }
        hideBoxOrList()
    }

    /**
     * Returns the first marker whose title exactly equals the given name, or null.
     */
    private fun getSelectedMarker(title: String ): Marker?{
        for (marker in markerList){
            if (marker.title == title ){
                return marker
            }
        }
        return null
    }

    /**
     * The description field is inserted as a path segment into a fixed flag image address; Glide
     * loads it asynchronously into the view.
     */
    private fun setFlagImage(image_link: String, iv: ImageView) {
        Glide.with(this)
            .load("https://cdn.countryflags.com/thumbs/$image_link/flag-400.png")
            .into(iv)

    }

    /**
     * The button defaults to "connect" and reads "disconnect" when the box shows the last known
     * server, which is the case onVpnStateRequested stops when connected.
     */
    private fun setBoxData(){
        setFlagImage(boxLocation!!.description,findViewById<CircleImageView>(R.id.flag_of_box))
        findViewById<TextView>(R.id.tv_title_server_box).text = boxLocation!!.name
        findViewById<Button>(R.id.select_server_btn).text = utils.getStringFromResource(R.string.connect)
        // The lock badge shows only for locked servers when the user has not purchased.
        if (!(isAlreadyPurchased())){
            if (boxLocation!!.lock){
                findViewById<CircleImageView>(R.id.iv_lock_box).visibility = View.VISIBLE
            }else{
                findViewById<CircleImageView>(R.id.iv_lock_box).visibility = View.GONE
            }
        }else{
            findViewById<CircleImageView>(R.id.iv_lock_box).visibility = View.GONE
        }

        if (lastKnownLocation != null){
            if (boxLocation!!.name==lastKnownLocation!!.name){
                findViewById<Button>(R.id.select_server_btn).text = utils.getStringFromResource(R.string.disconnect)
            }
        }
    }


    /**
     * Back closes the drawer first, then an open box, and only then shows the exit dialog.
     */
    override fun onBackPressed() {
        if (isDrawerOpen()){
            closeDrawer()
        }else{
            if (utils.boxOpen){
                utils.collapse(findViewById(R.id.vpn_box),false)
            }else{
                showExitDialogue()
            }
        }
    }

    /**
     * "Yes" opens the store page; "No" closes every activity in the task through finishAffinity.
     */
    private fun showExitDialogue(){
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Rate Us")
        dialog.setMessage("Do you like our app ? ")
        dialog.setPositiveButton("Yes"){_,_->
            launchMarket()
        }
        dialog.setNegativeButton("No"){_,_->
            finishAffinity()
        }
        dialog.show()

    }

    /**
     * Expects a string extra holding a location name. When a marker with that name exists, the
     * camera moves to it and the same path as a marker tap runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == utils.getIntegerFromResource(R.integer.serverclickcode) &&  resultCode == Activity.RESULT_OK){
            val returnvalue = data!!.getStringExtra(utils.getStringFromResource(R.string.result_intent))
            val marker = getSelectedMarker(returnvalue!!)
            if (marker != null){
                myMoveCamera(getSelectedLocationPosition(returnvalue))
                onMarkerClick(marker)
            }
        }
    }


    private fun launchMarket() {
        // Uses the market: scheme with this app's package name; if no app can open it, the
        // exception is caught and nothing happens.
        val uri: Uri = Uri.parse("market://details?id=$packageName")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {

        }
    }

    /**
     * All drawer helpers act on the drawer at the start edge.
     */
    private fun closeDrawer(){
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START);
    }

    private fun openDrawer(){
        findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START);
    }

    private fun isDrawerOpen():Boolean{
        return findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START);
    }

}
