/*
 * Wraps the UnifiedSDK calls the app needs: SDK setup, anonymous login, starting, restarting and
 * stopping sessions, registering transports, and querying state, status and traffic. Every call is
 * asynchronous and forwards its outcome to the IUnifiedSdkOps given to the constructor, so callers
 * trigger an operation here and react in the listener. initSDK must run first, because it creates
 * the SDK instance that the later getInstance() calls use. It also registers this object as the
 * traffic listener, and the byte counts it receives are turned into DataVolume values before being
 * passed on.
 */
package com.velmevo.unblock.proxy.vpn.server.SdkOps

import com.anchorfree.partner.api.ClientInfo
import com.anchorfree.partner.api.auth.AuthMethod
import com.anchorfree.partner.api.response.User
import com.anchorfree.sdk.HydraTransportConfig
import com.anchorfree.sdk.SdkInfo
import com.anchorfree.sdk.SessionConfig
import com.anchorfree.sdk.SessionInfo
import com.anchorfree.sdk.TransportConfig
import com.anchorfree.sdk.UnifiedSDK
import com.anchorfree.sdk.rules.TrafficRule
import com.anchorfree.vpnsdk.callbacks.Callback
import com.anchorfree.vpnsdk.callbacks.CompletableCallback
import com.anchorfree.vpnsdk.callbacks.TrafficListener
import com.anchorfree.vpnsdk.exceptions.VpnException
import com.anchorfree.vpnsdk.vpnservice.VPNState
import com.anchorfree.vpnsdk.vpnservice.credentials.AppPolicy
import com.northghost.caketube.OpenVpnTransportConfig
import com.velmevo.unblock.proxy.vpn.server.Model.DataVolume
import com.velmevo.unblock.proxy.vpn.server.Model.VpnLocations

class UnifiedSdkOps(ops: IUnifiedSdkOps) : TrafficListener {
    /**
     * Set only by initSDK; the other methods go through UnifiedSDK.getInstance() rather than this
     * field.
     */
    var unifiedSDK: UnifiedSDK? = null
    var iUnifiedSdkOps = ops
    var isConnected = false
    var stateManaged = false
    var serversFromFbLoaded = false
    fun initSDK() {
        val builder = ClientInfo.newBuilder()
            .addUrl("https://backend.northghost.com/")
            .carrierId("YOUR_CARRIER_ID")
        val clientInfo = builder.build()
        // Drops any existing SDK instances, so that getInstance below builds one from this client
        // info.
        UnifiedSDK.clearInstances()
        this.unifiedSDK = UnifiedSDK.getInstance(clientInfo)
        // The info request doubles as the init result: onSdkInited reports success with the info,
        // or failure with the exception.
        this.unifiedSDK!!.getInfo(object : Callback<SdkInfo> {
            override fun success(info: SdkInfo) {
                iUnifiedSdkOps.onSdkInited(true, null, info)
            }

            override fun failure(e: VpnException) {
                iUnifiedSdkOps.onSdkInited(false, e, null)
            }
        })
        // Registers this object so that onTrafficUpdate receives transmitted and received byte
        // counts.
        UnifiedSDK.addTrafficListener(this)
    }

    /**
     * Reads the backend login flag synchronously from the current SDK instance, so initSDK must
     * have run first.
     */
    val isSdkLogin: Boolean
        get() = UnifiedSDK.getInstance().backend.isLoggedIn

    fun login() {
        val authMethod = AuthMethod.anonymous()
        UnifiedSDK.getInstance().backend.login(authMethod, object : Callback<User> {
            override fun success(result: User) {
                iUnifiedSdkOps.onLogin(true, null, result)
            }

            override fun failure(e: VpnException) {
                iUnifiedSdkOps.onLogin(false, e, null)
            }
        })
    }

    /**
     * perform_op is not used here; the callback captures it and hands it back with the state, so
     * the listener can tell which request the state answers.
     */
    fun getVpnState(perform_op: Int) {
        UnifiedSDK.getVpnState(object : Callback<VPNState> {
            override fun success(vpnState: VPNState) {
                iUnifiedSdkOps.onVpnStateRequested(true, null, vpnState, perform_op)
            }

            override fun failure(e: VpnException) {
                iUnifiedSdkOps.onVpnStateRequested(false, e, null, perform_op)
            }
        })
    }

    /**
     * Starts a session on the given location. protocol picks the transport and flag_code the
     * virtual location. A non-empty dns adds a bypass DNS rule for that address with prefix length
     * 24, and a non-empty myList adds an AppPolicy built from that list.
     */
    fun connectToVpn(
        vpnLocations: VpnLocations,
        protocol: String,
        dns: String,
        myList: ArrayList<String>
    ) {

        val builder = SessionConfig.Builder()
            .withReason("m_ui")
            .withTransport(protocol)
            .withVirtualLocation(vpnLocations.flag_code)
        if (dns.length > 0) {
            builder.addDnsRule(TrafficRule.Builder.bypass().fromIp(dns, 24))
        }

        if (myList.size > 0) {

            val bypassPolicy = AppPolicy.newBuilder()
            bypassPolicy.appList(myList)
            bypassPolicy.policy(2)
            builder.withPolicy(bypassPolicy.build())
        }
        val sessionConfig = builder.build()
        UnifiedSDK.getInstance().vpn.start(sessionConfig, object : CompletableCallback {
             override fun complete() {
                 iUnifiedSdkOps.onCustomServerVpnConnected(true, vpnLocations, null)
            }

            override fun error(e: VpnException) {
                iUnifiedSdkOps.onCustomServerVpnConnected(false, vpnLocations, e)
            }
        })
    }

    /**
     * Builds the same session config as connectToVpn but calls restart instead of start, and
     * reports through the same onCustomServerVpnConnected callback.
     */
    fun restartVpn(
        vpnLocations: VpnLocations,
        protocol: String,
        dns: String,
        myList: ArrayList<String>
    ) {

        val builder = SessionConfig.Builder()
        builder.withReason("m_ui")
            .withTransport(protocol)
            .withVirtualLocation(vpnLocations.flag_code)
        if (dns.length > 0) {
            builder.addDnsRule(TrafficRule.Builder.bypass().fromIp(dns, 24))
        }

        if (myList.size > 0) {

            val bypassPolicy = AppPolicy.newBuilder()
            bypassPolicy.appList(myList)
            bypassPolicy.policy(2)
            builder.withPolicy(bypassPolicy.build())
        }
        val sessionConfig = builder.build()
        UnifiedSDK.getInstance().vpn.restart(sessionConfig, object : CompletableCallback {
            override fun complete() {
                iUnifiedSdkOps.onCustomServerVpnConnected(true, vpnLocations, null)
            }

            override fun error(e: VpnException) {
                iUnifiedSdkOps.onCustomServerVpnConnected(false, vpnLocations, e)
            }
        })
    }

    /**
     * Registers three transport configs with the SDK: Hydra, OpenVPN over TCP and OpenVPN over
     * UDP. The outcome is reported through onSdkUpdated.
     */
    fun updateSdkWithOpenVpnProtocols() {
        val list: MutableList<TransportConfig> = ArrayList()
        val hydraConfig = HydraTransportConfig.create()
        list.add(hydraConfig)

        val openVpnTcpConfig = OpenVpnTransportConfig.tcp()
        list.add(openVpnTcpConfig)

        val openVpnUdpConfig = OpenVpnTransportConfig.udp()
        list.add(openVpnUdpConfig)

        UnifiedSDK.update(list, object : CompletableCallback {
            override fun complete() {
                iUnifiedSdkOps.onSdkUpdated(true,null)
            }

            override fun error(throwable: VpnException) {
                iUnifiedSdkOps.onSdkUpdated(false,throwable)

            }
        })
    }

    /**
     * Applies the same dns and myList rules as connectToVpn but takes no location; the result goes
     * to onOptimalServerVpnConnected, which carries no server.
     */
    fun startVpnOptimalServer( protocol: String,dns: String,myList: ArrayList<String>) {
        val builder = SessionConfig.Builder()
            .withVirtualLocation("")
            .withTransport(protocol)
            .withReason("m_ui")
        if (dns.length > 0) {
            builder.addDnsRule(TrafficRule.Builder.bypass().fromIp(dns, 24))
        }
        if (myList.size > 0) {

            val bypassPolicy = AppPolicy.newBuilder()
            bypassPolicy.appList(myList)
            bypassPolicy.policy(2)
            builder.withPolicy(bypassPolicy.build())
        }

        val sessionConfig = builder.build()
        UnifiedSDK.getInstance().vpn.start(sessionConfig, object : CompletableCallback {
            override fun complete() {
                iUnifiedSdkOps.onOptimalServerVpnConnected(true, null)
            }

            override fun error(e: VpnException) {
                iUnifiedSdkOps.onOptimalServerVpnConnected(false, e)
            }
        })
    }

    /**
     * Stops the session with the same reason string the start calls use, and reports through
     * onVpnDisconnected.
     */
    fun stopVpn() {
        UnifiedSDK.getInstance().vpn.stop("m_ui", object : CompletableCallback {
            override fun complete() {
                iUnifiedSdkOps.onVpnDisconnected(true, null)
            }

            override fun error(e: VpnException) {
                iUnifiedSdkOps.onVpnDisconnected(false, e)
            }
        })
    }

    /**
     * showToast and showAd are only carried through, so the listener gets them back along with the
     * session info.
     */
    fun getStatus(showToast:Boolean,showAd: Boolean) {
        UnifiedSDK.getStatus(object : Callback<SessionInfo> {
            override fun success(sessionInfo: SessionInfo) {
                iUnifiedSdkOps.onStatusRequested(true, null, sessionInfo,showToast,showAd)
            }

            override fun failure(e: VpnException) {
                iUnifiedSdkOps.onStatusRequested(false, e, null,showToast,showAd)
            }
        })
    }

    /**
     * tx becomes the upload volume and rx the download volume.
     */
    override fun onTrafficUpdate(txBytes: Long, rxBytes: Long) {
        val uploadVolume = convertBytesToHumanReadable(txBytes)
        val downloadVolume = convertBytesToHumanReadable(rxBytes)
        iUnifiedSdkOps.onTrafficGet(uploadVolume, downloadVolume)
    }

    /**
     * Each unit is the previous one divided by 1024 with integer truncation, and the largest unit
     * that reaches at least 1 wins. For example, 5,000,000 bytes gives kb 4882, mb 4 and gb 0, so
     * the result is 4 MB. Below 1024 bytes the raw count is returned with unit B.
     */
    private fun convertBytesToHumanReadable(bytes: Long): DataVolume {
        val kb = bytes / 1024
        val mb = kb / 1024
        val gb = mb / 1024
        val TB = gb / 1024
        return if (TB >= 1) {
             DataVolume(TB.toInt(), " TB")
        } else if (gb >= 1) {
            DataVolume(gb.toInt(), " GB")
        } else if (mb >= 1) {
            DataVolume(mb.toInt(), " MB")
        } else if (kb >= 1) {
            DataVolume(kb.toInt(), " KB")
        } else {
            DataVolume(bytes.toInt(), " B")
        }
    }
}
