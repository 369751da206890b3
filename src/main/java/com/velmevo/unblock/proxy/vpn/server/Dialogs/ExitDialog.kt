/*
 * Shows a full-screen, borderless yes/no confirmation dialog and passes the choice to an
 * IExitDialog listener. onCreate builds the window and content view first, then wires both buttons
 * to this dialog's onClick. onClick matches the tapped view against each button and calls
 * noClicked or yesClicked before dismissing. A tap from any other view, or a null view, does
 * nothing.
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
import com.velmevo.unblock.proxy.vpn.server.R
import com.velmevo.unblock.proxy.vpn.server.Utilities.Utils

class ExitDialog(context: Context, private val iExit: IExitDialog) : Dialog(context),
    View.OnClickListener {

    private lateinit var utils: Utils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initDialog()
        setClickListeners()
    }

    private fun initDialog() {

        utils = Utils(context)
        // The no-title feature has to be requested before setContentView, because the window
        // rejects feature requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.exit_dialog)
        window!!.decorView.setBackgroundColor(Color.TRANSPARENT)
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

    }

    private fun setClickListeners() {
        findViewById<Button>(R.id.dialog_no).setOnClickListener(this)
        findViewById<Button>(R.id.dialog_yes).setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        if (v != null){
            if (v == findViewById<Button>(R.id.dialog_no)){
                iExit.noClicked()
                dismiss()
            }else if (v == findViewById<Button>(R.id.dialog_yes)){
                iExit.yesClicked()
                dismiss()
            }
        }

    }

    interface IExitDialog {
        fun noClicked()
        fun yesClicked()
    }
}
