/*
 * Describes an installed app by name and package, with a trusted flag that callers can read but
 * change only through addTrusted and removeTrusted.
 */
package com.velmevo.unblock.proxy.vpn.server.Model

class InstalledApp(private val name: String, private val appPackage: String, private var trusted: Boolean) {
    val packageName: String
        get() = appPackage

    val appName: String
        get() = name

    val isTrusted: Boolean
        get() = trusted

    fun addTrusted() {
        trusted = true
    }

    fun removeTrusted() {
        trusted = false
    }

}
