/*
 * Mutable pair of an integer data amount and its unit.
 */
package com.velmevo.unblock.proxy.vpn.server.Model

class DataVolume(var volume: Int, var unit: String)
