package com.velmevo.unblock.proxy.vpn.server.Model

/**
 * A location's point, as the database stores it. The default values give the no-argument
 * constructor that mapping from the database needs.
 */
class MyLatLng(var latitude: Double = 0.0, var longitude: Double = 0.0)
