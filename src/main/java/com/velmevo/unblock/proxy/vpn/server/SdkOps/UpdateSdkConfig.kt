/*
 * Rebuilds a VPN session config from the settings stored in Utils and restarts the VPN with it; it
 * also wraps the SDK's state and status queries. All results go to the IupdateSdkConfig listener
 * given to the constructor. The location is looked up by name in the listOfLocations passed at
 * construction, so that list must contain the last connected server.
 */
package com.velmevo.unblock.proxy.vpn.server.SdkOps

import android.content.Context

import com.anchorfree.sdk.SessionConfig
import com.anchorfree.sdk.SessionInfo
import com.anchorfree.sdk.UnifiedSDK
import com.anchorfree.sdk.rules.TrafficRule
import com.anchorfree.vpnsdk.callbacks.Callback
import com.anchorfree.vpnsdk.callbacks.CompletableCallback
import com.anchorfree.vpnsdk.exceptions.VpnException
import com.anchorfree.vpnsdk.vpnservice.VPNState
import com.anchorfree.vpnsdk.vpnservice.credentials.AppPolicy
import com.velmevo.unblock.proxy.vpn.server.Model.VpnLocations
import com.velmevo.unblock.proxy.vpn.server.R
import com.velmevo.unblock.proxy.vpn.server.Utilities.Utils

class UpdateSdkConfig(listener : IupdateSdkConfig,context: Context, private val listOfLocations: ArrayList<VpnLocations>) {

    var iupdate : IupdateSdkConfig  = listener
    private val utils:Utils=Utils(context)

    /**
     * Listener for the three asynchronous calls below; each call gets a success flag plus either
     * the exception or the result.
     */
    interface IupdateSdkConfig{

        fun onVpnStateRequested(success: Boolean, exc: VpnException?, vpnState: VPNState?)

        fun onConfigUpdated(success: Boolean, exc: VpnException?)

        fun onStatusRequested(success: Boolean, exc: VpnException?, sessionInfo: SessionInfo?)

    }

    fun getVpnState(){

        UnifiedSDK.getVpnState(object : Callback<VPNState> {
            override fun success(vpnState: VPNState) {
                iupdate.onVpnStateRequested(true,null,vpnState)
            }

            override fun failure(e: VpnException) {
                iupdate.onVpnStateRequested(false,e,null)

            }
        })
    }

    fun updateVpnConfig(){
        val protocol=utils.protocol

        // Maps the saved protocol to a transport name: the TCP resource string gives openvpn_tcp,
        // the UDP one gives openvpn_udp, and any other value falls back to hydra.
        val transport = if (protocol==utils.getStringFromResource(R.string.tcp_protocol)) {
            "openvpn_tcp"
        } else if (protocol==utils.getStringFromResource(R.string.udp_protocol)) {
            "openvpn_udp"
        }else{
            "hydra"
        }
        val builder = SessionConfig.Builder()
        builder.withReason("m_ui")
            .withTransport(transport)
            .withVirtualLocation(getSelectedLocation(utils.lastConnectedServer)!!.flag_code)

        val dns=utils.dns
        // A bypass DNS rule with prefix length 24 is added only when the saved DNS differs from
        // the default DNS resource string.
        if (dns != utils.getStringFromResource(R.string.default_dns)) {
            builder.addDnsRule(TrafficRule.Builder.bypass().fromIp(dns, 24))

        }

        val trustedApps:ArrayList<String>

        trustedApps=utils.trustedApps

        if (trustedApps.size > 0) {

            val bypassPolicy = AppPolicy.newBuilder()
            bypassPolicy.appList(trustedApps)
            bypassPolicy.policy(2)
            builder.withPolicy(bypassPolicy.build())
        }

        val sessionConfig = builder.build()

        // The config is applied with restart, and the outcome goes to onConfigUpdated.
        UnifiedSDK.getInstance().vpn.restart(sessionConfig, object : CompletableCallback {
            override fun complete() {
                iupdate.onConfigUpdated(true,null)

            }

            override fun error(e: VpnException) {
                iupdate.onConfigUpdated(false,e)
            }
        })

    }
    /**
     * Linear scan that returns the first location whose name equals title, or null if none does.
     */
    private fun getSelectedLocation(title: String): VpnLocations? {
        for (location in listOfLocations) {
            if (location.name == title) {
                return location
            }
        }
        return null
    }

    fun getStatus() {
        UnifiedSDK.getStatus(object : Callback<SessionInfo> {
            override fun success(sessionInfo: SessionInfo) {
                iupdate.onStatusRequested(true, null, sessionInfo)

            }

            override fun failure(e: VpnException) {
                iupdate.onStatusRequested(false, e, null)

            }
        })
    }
}
