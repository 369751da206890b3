package com.velmevo.unblock.proxy.vpn.server.Dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import com.velmevo.unblock.proxy.vpn.server.R

/**
 * Covers the last activity while the app is in the background, until the app-open ad is shown or
 * skipped.
 */
class AppOpenLoading(activity: Activity) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.app_open_loading)
        window!!.decorView.setBackgroundColor(Color.TRANSPARENT)
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }
}
