/*
 * Data class pairing a currency with price text; equality compares both.
 */
package com.velmevo.unblock.proxy.vpn.server.Model

data class PurchaseDetailModel(var currency: String, var priceText: String)
