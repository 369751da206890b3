/*
 * Keeps one process-wide BillingProcessor, created by init and returned by getInstance, so init
 * must run before any other billing call.
 */
package com.velmevo.unblock.proxy.vpn.server.Utilities

import android.content.Context

import com.anjlab.android.iab.v3.BillingProcessor

class PaymentSingleton
{
    companion object
    {
        private var paymentInstance: BillingProcessor? = null

        fun init(context: Context)
        {
            if (paymentInstance == null)
            {
                // A later init call with another context keeps the first processor.
                paymentInstance = BillingProcessor(context, AppUtils.billingKey, null)
            }
        }

        fun getInstance(): BillingProcessor
        {
            // Throws NullPointerException if init has not been called yet.
            return paymentInstance!!
        }
    }

}
