/*
 * Top-level billing helpers for the app's single subscription id, all going through the shared
 * processor from PaymentSingleton.
 */
package com.velmevo.unblock.proxy.vpn.server.Utilities

import android.app.Activity

fun Activity.purchaseItem()
{
    if (!isAlreadyPurchased())
    {
        PaymentSingleton.getInstance().subscribe(this, AppUtils.itemKey)
    }
}

fun isAlreadyPurchased(): Boolean
{
    var result = false
    // Any exception here counts as not subscribed, including when PaymentSingleton.init has not
    // run yet.
    try
    {
        result = PaymentSingleton.getInstance().isSubscribed(AppUtils.itemKey)
    }
    catch (ignored: Exception)
    {

    }
    return result
}

fun cancelTestPurchase()
{
    PaymentSingleton.getInstance().consumePurchase(AppUtils.itemKey)
}
