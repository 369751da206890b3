/*
 * Holds the subscription product id and the license key that the billing processor is built with.
 */
package com.velmevo.unblock.proxy.vpn.server.Utilities

object AppUtils
{
    const val itemKey = "sku_vpn_itech_monthlysub"
    const val billingKey = "YOUR_BILLING_LICENSE_KEY"
}
