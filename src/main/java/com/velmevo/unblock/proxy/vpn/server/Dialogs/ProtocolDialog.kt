/*
 * Lets the user pick one of three VPN protocol options (default, TCP or UDP) and applies the
 * choice. The dialog holds the pending choice in finalSelectedProtocol, which starts from the
 * stored protocol and changes with each row tap. Only the yes button saves it to utils.protocol
 * and asks UpdateSdkConfig for the VPN state. This dialog is UpdateSdkConfig's callback receiver,
 * so the state arrives in onVpnStateRequested. A connected VPN goes on to a configuration update
 * that ends in onConfigUpdated, and any other outcome closes the dialog straight away with a
 * toast.
 */
package com.velmevo.unblock.proxy.vpn.server.Dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import com.anchorfree.sdk.SessionInfo
import com.anchorfree.vpnsdk.exceptions.VpnException
import com.anchorfree.vpnsdk.vpnservice.VPNState
import com.velmevo.unblock.proxy.vpn.server.Model.VpnLocations
import com.velmevo.unblock.proxy.vpn.server.R
import com.velmevo.unblock.proxy.vpn.server.SdkOps.UpdateSdkConfig
import com.velmevo.unblock.proxy.vpn.server.Utilities.Utils

class ProtocolDialog(context: Context, private var listOfLocations: ArrayList<VpnLocations>) :
    Dialog(context), View.OnClickListener, UpdateSdkConfig.IupdateSdkConfig {

    private lateinit var utils: Utils
    /**
     * initDialog always sets this through applyProtocol, so it is initialized before any yes tap
     * reads it.
     */
    private lateinit var finalSelectedProtocol: String
    private lateinit var updateConfig: UpdateSdkConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initDialog()
        setClickListeners()
    }

    private fun setClickListeners() {
        findViewById<RelativeLayout>(R.id.default_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.tcp_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.udp_layout).setOnClickListener(this)
        findViewById<Button>(R.id.dialog_no).setOnClickListener(this)
        findViewById<Button>(R.id.dialog_yes).setOnClickListener(this)
    }

    private fun initDialog() {

        utils = Utils(context)
        // Passes this dialog as the callback, so UpdateSdkConfig results come back through the
        // interface methods overridden below.
        updateConfig = UpdateSdkConfig(this, context, listOfLocations)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.reskin_protocol_dialog)
        window!!.decorView.setBackgroundColor(Color.TRANSPARENT)
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        // Pre-select the checkbox of the currently stored protocol
        applyProtocol(
            utils.protocol,
            if (utils.protocol == utils.getStringFromResource(R.string.udp_protocol)) {
                findViewById(R.id.iv_udp_protocol)
            } else if (utils.protocol == utils.getStringFromResource(R.string.tcp_protocol)) {
                findViewById(R.id.iv_tcp_protocol)
            } else {
                // Any stored value that matches neither the UDP string nor the TCP string, the
                // default protocol string included, selects the default row.
                findViewById(R.id.iv_default_protocol)
            }
        )
    }

    override fun onClick(v: View?) {
        if (v != null) {
            if (v == findViewById<RelativeLayout>(R.id.default_layout)) {
                applyProtocol(
                    utils.getStringFromResource(R.string.default_protocol),
                    findViewById(R.id.iv_default_protocol)
                )
            } else if (v == findViewById<RelativeLayout>(R.id.tcp_layout)) {
                applyProtocol(
                    utils.getStringFromResource(R.string.tcp_protocol),
                    findViewById(R.id.iv_tcp_protocol)
                )
            } else if (v == findViewById<RelativeLayout>(R.id.udp_layout)) {
                applyProtocol(
                    utils.getStringFromResource(R.string.udp_protocol),
                    findViewById(R.id.iv_udp_protocol)
                )
            } else if (v == findViewById<Button>(R.id.dialog_no)) {
                dismiss()
            } else if (v == findViewById<Button>(R.id.dialog_yes)) {
                // The choice is saved before the state check. It is therefore kept even when the
                // VPN is not connected and no configuration update runs.
                utils.protocol = finalSelectedProtocol
                utils.showPd(utils.getStringFromResource(R.string.wait))
                updateConfig.getVpnState()
            }
        }
    }

    /**
     * Records the protocol name and resets all three checkboxes, so only the given image view
     * shows as selected. A null name throws at the non-null assertion.
     */
    private fun applyProtocol(dialogTappedProtocol: String?, iv: ImageView) {
        finalSelectedProtocol = dialogTappedProtocol!!
        findViewById<ImageView>(R.id.iv_default_protocol).setImageResource(R.drawable.ic_checkbox)
        findViewById<ImageView>(R.id.iv_tcp_protocol).setImageResource(R.drawable.ic_checkbox)
        findViewById<ImageView>(R.id.iv_udp_protocol).setImageResource(R.drawable.ic_checkbox)
        iv.setImageResource(R.drawable.ic_checkbox_select)
    }

    /**
     * Hides the wait indicator first. Only a successful request that reports CONNECTED goes on to
     * a live config update. A failed request or any other state finishes at once; for example,
     * DISCONNECTED leads to the toast and dismissal, with only the stored protocol changed.
     */
    override fun onVpnStateRequested(success: Boolean, exc: VpnException?, vpnState: VPNState?) {
        utils.hidePd()
        if (success) {
            if (vpnState == VPNState.CONNECTED) {
                updateProtocol()
            } else {
                onProtocolUpdated()
            }
        } else {
            onProtocolUpdated()
        }
    }

    override fun onStatusRequested(
        success: Boolean,
        exc: VpnException?,
        sessionInfo: SessionInfo?
    ) {
    }

    private fun updateProtocol() {
        // This progress indicator stays up until onConfigUpdated calls onProtocolUpdated, which
        // hides it.
        utils.showPd(utils.getStringFromResource(R.string.protocol_updating))
        updateConfig.updateVpnConfig()
    }

    private fun onProtocolUpdated() {
        utils.hidePd()
        utils.showToastFromResource(R.string.protocol_updated)
        dismiss()
    }

    /**
     * Finishes the same way whether or not the update succeeded.
     */
    override fun onConfigUpdated(success: Boolean, e: VpnException?) {
        onProtocolUpdated()
    }

}
