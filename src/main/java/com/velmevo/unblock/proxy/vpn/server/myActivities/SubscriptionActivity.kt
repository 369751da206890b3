/*
 * Shows the subscription offer, with a price read from PaymentSingleton's listing for
 * AppUtils.itemKey, and starts a purchase from the subscribe button. The price is split into a
 * currency label and a whole-number amount. The billing result comes back through
 * onActivityResult, where PaymentSingleton handles it, and a confirmed purchase leaves the screen
 * through onBackPressed. Leaving goes to MainScreen and clears the mark when Utils marks the
 * screen as opened from the splash; otherwise it returns normally.
 */
package com.velmevo.unblock.proxy.vpn.server.myActivities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.velmevo.unblock.proxy.vpn.server.Model.PurchaseDetailModel
import com.velmevo.unblock.proxy.vpn.server.R
import com.velmevo.unblock.proxy.vpn.server.Utilities.AppUtils
import com.velmevo.unblock.proxy.vpn.server.Utilities.isAlreadyPurchased
import com.velmevo.unblock.proxy.vpn.server.Utilities.purchaseItem
import com.velmevo.unblock.proxy.vpn.server.Utilities.PaymentSingleton
import com.velmevo.unblock.proxy.vpn.server.Utilities.Utils

class SubscriptionActivity : AppCompatActivity() {
    lateinit var utils: Utils;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.reskin_activity_subscription)
        doInitializer()
        setSubscriptionData()
        setOnClickListeners()
    }

    private fun setSubscriptionData() {
        val subscriptionDetail = getCurrentPurchaseDetails()
        // When there are no listing details, the currency and amount views keep their layout text.
        if(subscriptionDetail!=null){
            findViewById<TextView>(R.id.tv_currency).text = subscriptionDetail.currency
            // Keeps only the digits before the first dot, so "$4.99" gives "4" and "1,299.00"
            // gives "1299".
            val amount = subscriptionDetail.priceText.split(".", limit = 2)[0].filter { it.isDigit() }
            findViewById<TextView>(R.id.tv_amount).text = amount
        }
    }

    private fun doInitializer() {
        utils = Utils(this);
    }

    private fun setOnClickListeners() {
        findViewById<ImageView>(R.id.close_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed();
            }
        })
        findViewById<ImageView>(R.id.subs_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@SubscriptionActivity.purchaseItem()
            }
        })
    }

    override fun onBackPressed() {
        // The flag is cleared before switching, so a later visit to this screen returns normally.
        if (utils.fromSplash) {
            utils.setFromSplash(false);
            utils.SwitchActivity(MainScreen::class.java)

        } else {
            super.onBackPressed()
        }
    }

    private fun getCurrentPurchaseDetails(): PurchaseDetailModel? {
        val subscriptionDetails =
            PaymentSingleton.getInstance()
                .getSubscriptionListingDetails(AppUtils.itemKey)
        var listingData:PurchaseDetailModel? = null
        if (subscriptionDetails != null) {
            val currency = subscriptionDetails.currency
            val priceText = subscriptionDetails.priceText
            // Only currency and priceText are copied; when the listing is missing, the function
            // returns null.
            listingData = PurchaseDetailModel(currency, priceText)
        }
        return listingData
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?,) {
        super.onActivityResult(requestCode, resultCode, data)
        if (PaymentSingleton.getInstance()
                .handleActivityResult(requestCode, resultCode, data)) {
              if(isAlreadyPurchased()){
                  onBackPressed()
              }
        }
    }
}
