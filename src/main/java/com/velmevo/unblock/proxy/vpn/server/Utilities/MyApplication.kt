package com.velmevo.unblock.proxy.vpn.server.Utilities

import android.app.Application

/**
 * The application named in the manifest. It sets up billing, which every purchase check needs,
 * and the app-open ad manager, which follows the app's activities from here on.
 */
class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        PaymentSingleton.init(this)
        AppOpenManager(this)
    }
}
