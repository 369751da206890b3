/*
 * Describes a VPN location with coordinates, text and a flag code; after the no-argument
 * constructor, reading an unassigned lateinit field throws.
 */
package com.velmevo.unblock.proxy.vpn.server.Model

class VpnLocations {

    lateinit var name: String

    lateinit var latLng: MyLatLng
    lateinit var description: String
    /**
     * Locked unless the full constructor passes false.
     */
    var lock: Boolean = true
    lateinit var address: String
    lateinit var flag_code: String

    constructor() {
        lock = true
    }

    constructor(name: String, latLng: MyLatLng, description: String, address: String, flag_code: String, lock: Boolean) {
        this.name=name
        this.latLng=latLng
        this.description=description
        this.address=address
        this.flag_code=flag_code
        this.lock=lock
    }
}
