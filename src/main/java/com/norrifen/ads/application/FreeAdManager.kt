/*
 * Sells and tracks a one-time in-app product that hides ads, keeping the owned flag in
 * FreeAdPrefs. The companion hands out the single instance, built from an Application and a test
 * flag. The constructor checks four string resources and decodes a key on a background dispatcher.
 * It then re-reads ownership from the billing manager on the main thread. purchaseFreeAdU waits
 * for initDone, checks canProposePurchase, fetches the product's SkuDetails and shows a dialog
 * whose buy button runs the purchase with the decoded key. isPurchasing stops a second purchase
 * from starting while one is running.
 */
package com.norrifen.ads.application

import android.annotation.SuppressLint
import android.app.Application
import android.util.Log
import androidx.annotation.UiThread
import androidx.core.view.isGone
import com.android.billingclient.api.SkuDetails
import com.norrifen.ads.R
import com.norrifen.ads.add.FreeAdPrefs
import com.norrifen.ads.databinding.FreeAdPurchaseBinding
import com.norrifen.billing.BillingManager
import com.norrifen.billing.PurchaseType
import com.norrifen.contextextension.hasBrowser
import com.norrifen.contextextension.isAppDebug
import com.norrifen.contextextension.openBrowser
import com.norrifen.crypto.CryptUtil
import com.norrifen.singleton.SingletonHolder2
import com.norrifen.smartalert.SmartAlertDialog
import com.norrifen.smartalert.SmartAlertDialogType
import com.norrifen.threads.applicationScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

/**
 * The constructor is private, so callers get an instance through the companion, which is given the
 * constructor reference and the same two arguments.
 */
class FreeAdManager private constructor(
        internal val application: Application,
        isTest : Boolean) {


        companion object : SingletonHolder2<FreeAdManager, Application, Boolean>(::FreeAdManager) {

                //Replaced by the test product id when testing in a debug build
                internal var FREEAPP_PRODUCT_ID = "com.valsara.premium.ad"
                        /**
                         * Only onSingletonCreated changes this, and only before purchases read it
                         * as the product id.
                         */
                        private set

                /**
                 * The test id is used only when both conditions hold: for example, isTest true in
                 * a release build keeps the real product id.
                 */
                override fun onSingletonCreated(arg1: Application, arg2: Boolean) {
                        if (arg2 && arg1.isAppDebug()) {
                                FREEAPP_PRODUCT_ID = "android.test.purchased"
                        }
                }

        }


        /**
         * Shared by the init ownership check, the SKU lookup and the purchase itself, all keyed by
         * FREEAPP_PRODUCT_ID.
         */
        internal val billingManager: BillingManager = BillingManager.getInstance(application)


        /**
         * True after init. De init is not used.
         */
        var initDone = false
                /**
                 * Set at the end of the constructor, which can be before the launched key decode
                 * and ownership check have completed.
                 */
                private set

        /**
         * Set when the buy button is tapped and cleared after purchaseItemU returns; while true,
         * purchaseFreeAdU does nothing.
         */
        var isPurchasing = false
                private set
        private var inError = false
        /**
         * Set when the key cannot be decoded; it makes canProposePurchase false for the life of
         * the instance.
         */
        private var isHacked =false

        // Returns true if the ad have been hidden, false otherwise
        val hasFreeAd: Boolean
                get() = FreeAdPrefs.hasFreeAd(application)

        // True when the user can purchase the ad free option
        val canProposePurchase: Boolean
                get() = (!initDone || hasFreeAd || isHacked || !billingManager.isProductBillingSupportedUv || inError).not()


        //Encoded key
        internal lateinit var appKeyBase64: String

        /**
         * Work here runs once per instance, since instances come only from the companion.
         */
        init {
                // The test flag only adds this log here; its effect on the product id is in
                // onSingletonCreated.
                if (isTest) {
                        Log.d("Valsara", "Instance is for testing purpose")
                }

                // Resources are checked and the key decoded only while ads are not yet hidden;
                // otherwise the key stays empty, as no purchase will be proposed.
                if (!hasFreeAd) {
                        val kAdmob = application.resources.getString(R.string.KAdmob)
                        // A resource still holding ToBeDefine aborts construction with
                        // IllegalArgumentException, so a missing setting fails at startup rather
                        // than at purchase time.
                        if (kAdmob == "ToBeDefine") throw IllegalArgumentException("Illegal KAdmob value")
                        val rfree = application.resources.getString(R.string.RFree)
                        if (rfree == "ToBeDefine") throw IllegalArgumentException("Illegal RFree value")
                        val sfree = application.resources.getString(R.string.SFree)
                        if (sfree == "ToBeDefine") throw IllegalArgumentException("Illegal SFree value")
                        val mFree = application.resources.getString(R.string.MFree)
                        if (mFree == "ToBeDefine") throw IllegalArgumentException("Illegal MFree value")

                        // Decode global em key

                        applicationScope.launch(Dispatchers.Default) {

                                // Decoding runs on Dispatchers.Default; any exception gives an
                                // empty key and marks the instance as hacked.
                                appKeyBase64 = try {
                                        CryptUtil.decode(kAdmob, rfree, sfree, mFree)
                                } catch (e: Exception){
                                        // Security issue, can't decrypt key
                                        isHacked = true
                                        ""
                                }


                                // Billing queries are made on the main thread, after the key has
                                // been assigned.
                                withContext(Dispatchers.Main){
                                        if (billingManager.isBillingSupportedForU(PurchaseType.PRODUCT)) {
                                                // The stored flag is overwritten with what billing
                                                // reports, true or false, so it follows the current
                                                // ownership whenever billing is supported.
                                                FreeAdPrefs.setFreeAd(application, billingManager.isProductOwnedU(FREEAPP_PRODUCT_ID, PurchaseType.PRODUCT))
                                        }
                                }
                        }
                } else appKeyBase64 = ""

                initDone = true

        }

        /**
         * Does nothing if a purchase is running or canProposePurchase is false; otherwise shows
         * the purchase dialog for the product.
         */
        @UiThread
        suspend fun purchaseFreeAdU() {
                // Makes sure initDone is true before canProposePurchase is read, since it is false
                // before init.
                waitForInit()
                if (isPurchasing.not()) {
                        // If user can purchase
                        if (canProposePurchase) {

                                // Find the product price
                                if (billingManager.isBillingSupportedForU(PurchaseType.PRODUCT)) {
                                        billingManager
                                                .getSkuDetailsU(
                                                        listOf(FREEAPP_PRODUCT_ID),
                                                        PurchaseType.PRODUCT, true
                                                )
                                                .run {
                                                        // The dialog is shown only when exactly one
                                                        // SkuDetails comes back; an empty or larger list
                                                        // ends the call quietly.
                                                        if (size == 1) {
                                                                showPurchaseDialogU(firstOrNull())
                                                        }
                                                }
                                }
                        }
                }


        }

        //Show dialog to allow purchase
        @SuppressLint("InflateParams")
        @UiThread
        private fun showPurchaseDialogU(skuDetails: SkuDetails?) {
                // No details means nothing to price or buy, so no dialog.
                skuDetails ?: return

                // Without a foreground activity there is nowhere to show the dialog, so the
                // request is dropped.
                val currentActivity = billingManager.foregroundActivity ?: return

                //Set dialog interface
                val binding = FreeAdPurchaseBinding.inflate(currentActivity.layoutInflater)

                //Synchronise the value with the content
                binding.price.text = skuDetails.price

                // The privacy link is hidden on devices with no browser rather than left as a
                // button that cannot open.
                if (currentActivity.hasBrowser) {
                        binding.privacy.setOnClickListener {
                                val privacyURL = currentActivity.getString(R.string.PrivacyURL)
                                currentActivity.openBrowser(privacyURL)
                        }
                } else {
                        binding.privacy.isGone = true
                }

                //Create dialog
                val dialog = SmartAlertDialog(currentActivity, SmartAlertDialogType.CustomImage, false, false).
                setCustomImage(R.drawable.ad_free).
                setTitleText(R.string.purchaseDialogTitle)
                        .setMessageView(binding.root)

                // Cancel keeps the dialog open and turns it into a later message with a close
                // button instead of dismissing it.
                binding.cancel.setOnClickListener {
                        dialog.setTitleText(R.string.later)
                                .setMessageView(null)
                                .setMessageText(R.string.freeAdCancelMsg)
                                .setPositiveButton(R.string.close)
                }
                // Tapping buy closes the dialog and hands the purchase to a coroutine.
                binding.buy.setOnClickListener {

                        // Set before the dialog closes, so a purchaseFreeAdU call made during the
                        // purchase returns without showing a second dialog.
                        isPurchasing = true
                        dialog.cancel()

                        // Launched in applicationScope so the purchase keeps running after the
                        // dialog is gone.
                        applicationScope.launch  {
                                //purchase item
                                val purchaseStatus = billingManager.purchaseItemU(
                                                skuDetails,
                                                appKeyBase64)


                                // -1 leaves the state unchanged, 1 and 2 mean the item is owned
                                when (purchaseStatus){
                                        -1 -> {}
                                        // 1 and 2 both store the ad-free flag; -1 leaves it alone;
                                        // any other value throws.
                                        1, 2 -> FreeAdPrefs.setFreeAd(application, true)
                                        else -> throw IllegalArgumentException("Illegal Purchase status")
                                }

                                if(purchaseStatus == 1 || purchaseStatus == 2){
                                        // The foreground activity is looked up again, as the one
                                        // that showed the dialog may have changed during the
                                        // billing flow.
                                        val activity = billingManager.foregroundActivity
                                        if (activity != null){
                                                SmartAlertDialog(activity, SmartAlertDialogType.Success, true, true)
                                                        .setTitleText(R.string.purchaseTitle)
                                                        .setMessageText(R.string.congratulationMessage)
                                                        .setPositiveButton(R.string.close)
                                                        .setDismissTimeout(2000)
                                                        .show()
                                        }

                                }

                                // Cleared only after the status is handled, so a new purchase can
                                // start once this one has finished.
                                isPurchasing =false
                                dialog.cancel()
                        }

                }


                // Shown last, after every button listener has been attached.
                dialog.show()

        }

        //Function used for other initialization task wanting to
        // synchronize after this manager has finished his init
        suspend fun waitForInit() {
                // Polls cooperatively: each yield lets other coroutines on the same dispatcher run
                // until initDone becomes true.
                while (initDone.not()) {
                        yield()
                }
        }


}
