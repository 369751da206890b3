/*
 * Callback contract through which UnifiedSdkOps hands back the outcome of each asynchronous SDK
 * call. Every method except onTrafficGet gets a success flag, with the VpnException filled on
 * failure and the result filled on success.
 */
package com.velmevo.unblock.proxy.vpn.server.SdkOps

import com.anchorfree.partner.api.response.AvailableCountries
import com.anchorfree.partner.api.response.User
import com.anchorfree.sdk.SdkInfo
import com.anchorfree.sdk.SessionInfo
import com.anchorfree.vpnsdk.exceptions.VpnException
import com.anchorfree.vpnsdk.vpnservice.ConnectionStatus
import com.anchorfree.vpnsdk.vpnservice.VPNState
import com.velmevo.unblock.proxy.vpn.server.Model.DataVolume
import com.velmevo.unblock.proxy.vpn.server.Model.VpnLocations

interface IUnifiedSdkOps {
    fun onSdkInited(success: Boolean, ex: VpnException?, inf: SdkInfo?)
    fun onLogin(success: Boolean, exc: VpnException?, user: User?)
    /**
     * Called after both a fresh start and a restart on a chosen location, so the implementation
     * cannot tell the two apart; server is passed back in either outcome.
     */
    fun onCustomServerVpnConnected(success: Boolean, server: VpnLocations, vpnException: VpnException?)
    fun onOptimalServerVpnConnected(success: Boolean, vpnException: VpnException?)
    fun onVpnDisconnected(success: Boolean, vpnException: VpnException?)
    fun onVpnServersLoaded(success: Boolean, exc: VpnException?, availableCountries: AvailableCountries?)
    /**
     * perform_op is echoed unchanged from UnifiedSdkOps.getVpnState, which lets the implementation
     * match the state to the request that asked for it.
     */
    fun onVpnStateRequested(success: Boolean, exc: VpnException?, vpnState: VPNState?, perform_op: Int)
    fun onTrafficGet(uploadVolume: DataVolume, downloadVolume: DataVolume)
    fun onStatusRequested(success: Boolean, exc: VpnException?, sessionInfo: SessionInfo?, showToast:Boolean,showAd: Boolean)
    fun onConnectionStatusRequested(success: Boolean, exc: VpnException?, conStatus: ConnectionStatus?)
    fun onSdkUpdated(success: Boolean, ex: VpnException?)
}
