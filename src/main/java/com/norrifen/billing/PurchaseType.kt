/*
 * Maps each purchase kind to the SKU type string that the Play Billing BillingClient expects for
 * it.
 */
package com.norrifen.billing

import com.android.billingclient.api.BillingClient

enum class PurchaseType(skuType: String) {
    PRODUCT("inapp") {
        override val skuType: String
            get() = BillingClient.SkuType.INAPP
    },
    SUBSCRIPTION("subs") {
        override val skuType: String
            get() = BillingClient.SkuType.SUBS
    };

    abstract val skuType: String

    companion object
}
