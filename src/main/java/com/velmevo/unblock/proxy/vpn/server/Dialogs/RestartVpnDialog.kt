/*
 * Shows a full-screen yes/no dialog with a title set by the caller and reports the answer through
 * IAppListRestart. The title also selects the mode. When it equals the warning string resource, no
 * calls goWithoutRestart and yes passes true to restartVpn. With any other title, no only closes
 * the dialog and yes passes false. Both buttons dismiss the dialog after their callback runs.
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
import android.widget.TextView
import com.velmevo.unblock.proxy.vpn.server.R
import com.velmevo.unblock.proxy.vpn.server.Utilities.Utils

class RestartVpnDialog(
    context: Context, private val iAppListRestart: IAppListRestart,
    private val dialogTitle: String
) :
    Dialog(context), View.OnClickListener {

    private lateinit var utils: Utils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initDialog()
        setClickListeners()
    }

    private fun initDialog() {

        utils = Utils(context)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.restart_vpn_dialog)
        window!!.decorView.setBackgroundColor(Color.TRANSPARENT)
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        // Must come after setContentView, because the title view exists only once the layout is
        // inflated.
        findViewById<TextView>(R.id.tv_title_dialog).text = dialogTitle

    }

    private fun setClickListeners() {
        findViewById<Button>(R.id.dialog_no).setOnClickListener(this)
        findViewById<Button>(R.id.dialog_yes).setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        if (v != null) {
            if (v == findViewById<Button>(R.id.dialog_no)) {
                // The title is compared with the resource string at click time, so a caller must
                // pass exactly that localized text to get the warning behaviour.
                if (dialogTitle == utils.getStringFromResource(R.string.warning)) {
                    iAppListRestart.goWithoutRestart()
                }
                dismiss()
            } else if (v == findViewById<Button>(R.id.dialog_yes)) {
                iAppListRestart.restartVpn(dialogTitle == utils.getStringFromResource(R.string.warning))
                dismiss()
            }
        }

    }

    interface IAppListRestart {
        fun restartVpn(switchActivity: Boolean)
        fun goWithoutRestart()
    }
}
