/*
 * Callback interface through which a caller receives a list of installed apps.
 */
package com.velmevo.unblock.proxy.vpn.server.backgroundTasks

import com.velmevo.unblock.proxy.vpn.server.Model.InstalledApp

interface InstalledAppProvider {

    fun provideInstalledApps(installedAppsList: ArrayList<InstalledApp>)
}
