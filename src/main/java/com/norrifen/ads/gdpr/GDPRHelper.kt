/*
 * Decides whether to ask the user for ad personalisation consent, and shows the dialog that
 * records the answer. Suspending initU runs once per instance on the main thread. It asks
 * ConsentInformation for an update and settles on whichever comes first: the update callback, the
 * failure callback, a one-second timeout or an exception. setConsentStatus stores the result and
 * mirrors it into FreeAdPrefs. isConsentRequiredU waits for initU and combines the status with the
 * EEA check and the free-ad state. getUserConsentU relies on it, may fetch the purchase product,
 * and suspends until the dialog is dismissed.
 */
package com.norrifen.ads.gdpr

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.norrifen.ads.R
import com.norrifen.ads.add.FreeAdPrefs
import com.norrifen.ads.application.FreeAdManager
import com.norrifen.ads.application.getFreeAdManager
import com.norrifen.ads.databinding.GdprConsentBinding
import com.norrifen.billing.PurchaseType
import com.norrifen.contextextension.hasBrowser
import com.norrifen.contextextension.isAppDebug
import com.norrifen.contextextension.openBrowser
import com.norrifen.smartalert.SmartAlertDialog
import com.norrifen.smartalert.SmartAlertDialogType
import com.norrifen.threads.checkIsMainThread
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class GDPRHelper(context: Context) {

    private val appContext = context.applicationContext

    /**
     * Set when the first outcome of the consent request arrives. It guards the single resume of
     * the continuation and makes later initU calls return at once. It is never reset, so the
     * request runs at most once per instance.
     */
    private var statusRetrievedU = false

    /**
     * True while a request is in flight, so a second caller loops on yield until statusRetrievedU
     * flips instead of issuing another request.
     */
    private var isInitialisingU = false

    private val freeAdManager = getFreeAdManager(context)

    private val consentInformation = ConsentInformation.getInstance(context)

    /**
     * Starts from the saved preference, so a stored answer is kept when the service replies
     * UNKNOWN or fails.
     */
    private var consentStatus = FreeAdPrefs.getConsent(context)

    private fun setConsentStatus(status: String) {
        // Returning early on an equal value avoids a redundant preference write and log line.
        if (consentStatus == status) return
        consentStatus = status
        FreeAdPrefs.setConsent(appContext, status)
        if (appContext.isAppDebug())
            Log.d("AdConsent", "The GDPR consent status is set to $status")
    }

    /**
     * Set after a failure, timeout or exception in initU, and never cleared afterwards; while it
     * is non-null isConsentRequiredU answers false, so no dialog is shown.
     */
    var errorMessage: String? = null
        private set

    private suspend fun initU() {
        // The flags are plain fields with no locking, so every caller has to be on the main
        // thread.
        checkIsMainThread()

        if (statusRetrievedU) return
        if (isInitialisingU) {
            // yield lets the first caller's coroutine on the same thread make progress; a loop
            // without it would never see the flag change.
            while (!statusRetrievedU) yield()
        } else {
            if (appContext.isAppDebug())
                Log.d("AdConsent", "The actual GDPR consent status is $consentStatus")
            val publisherIds = arrayOf("pub-0000000000000000")
            isInitialisingU = true
            suspendCoroutine { continuation ->
                try {
                    consentInformation.requestConsentInfoUpdate(
                        publisherIds,
                        object : ConsentInfoUpdateListener {
                            override fun onConsentInfoUpdated(consent: ConsentStatus) {
                                if (appContext.isAppDebug())
                                    Log.d("AdConsent", "GDPR consent updated to $consent")
                                // Outside the EEA the status is forced to non-personalized.
                                // Inside, an UNKNOWN reply keeps the previous value, e.g. stored
                                // PERSONALIZED plus reply UNKNOWN leaves PERSONALIZED.
                                if (ConsentInformation.getInstance(appContext).isRequestLocationInEeaOrUnknown) {
                                    setConsentStatus(
                                        if (consent == ConsentStatus.UNKNOWN) consentStatus
                                        else consent.name
                                    )
                                } else {
                                    setConsentStatus(FreeAdPrefs.NON_PERSONALIZED)
                                }
                                if (appContext.isAppDebug())
                                    Log.d("AdConsent", "GDPR consent updated to $consentStatus")
                                // Whichever of this callback, the failure callback or the timer
                                // runs first resumes the continuation; any later one only updates
                                // the status or logs.
                                if (!statusRetrievedU) {
                                    statusRetrievedU = true
                                    continuation.resume(Unit)
                                }
                            }

                            override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                                if (appContext.isAppDebug())
                                    Log.d("AdConsent", "Fail to update GDPR consent error is: $errorDescription")
                                if (!statusRetrievedU) {
                                    statusRetrievedU = true
                                    errorMessage = errorDescription
                                    continuation.resume(Unit)
                                }
                            }

                        })

                    // Stop waiting for the consent service after one second
                    MainScope().launch {
                        // After one second without a result, the request is treated as failed so
                        // the caller is not held waiting.
                        delay(1000)
                        if (!statusRetrievedU) {
                            if (appContext.isAppDebug())
                                Log.d("AdConsent", "GDPR Time out")
                            statusRetrievedU = true
                            errorMessage = "Connection timeout to adservice.google.com"
                            continuation.resume(Unit)
                        }
                    }

                } catch (e: Exception) {
                    if (appContext.isAppDebug())
                        Log.d("AdConsent", "GDPR Exception")
                    statusRetrievedU = true
                    errorMessage = "Exception from adservice.google.com: ${e.message}"
                    continuation.resume(Unit)
                }
            }
            // Reached only after the continuation has resumed, so statusRetrievedU is already true
            // here.
            isInitialisingU = false
        }
    }

    suspend fun isConsentRequiredU(forceRequest: Boolean): Boolean {
        initU()
        if (errorMessage != null) return false
        // Consent is required only when the ad-free purchase is not owned, the location is in the
        // EEA or unknown, and either forceRequest is true or no answer is stored yet. An exception
        // counts as not required.
        return try {
            (!freeAdManager.hasFreeAd && consentInformation.isRequestLocationInEeaOrUnknown
                    && (forceRequest || consentStatus == FreeAdPrefs.UNKNOWN))
        } catch (e: Exception) {
            false
        }
    }

    @SuppressLint("InflateParams")
    suspend fun getUserConsentU(activity: FragmentActivity) {
        // forceRequest is true whenever an answer is already stored, so the dialog reopens as an
        // update as long as the other conditions hold.
        if (!isConsentRequiredU(consentStatus != FreeAdPrefs.UNKNOWN)) return

        val binding = GdprConsentBinding.inflate(activity.layoutInflater)
        val isUpdate = consentStatus != FreeAdPrefs.UNKNOWN
        // Product details are fetched only for an update dialog when a purchase may be offered;
        // otherwise skuDetailsList is null and manageBuy is skipped.
        val skuDetailsList = if (isUpdate && freeAdManager.canProposePurchase)
            freeAdManager.billingManager.getSkuDetailsU(
                listOf(FreeAdManager.FREEAPP_PRODUCT_ID), PurchaseType.PRODUCT, false
            ) else null
        // Suspends until the dismiss listener fires; the yes, no and buy buttons all lead there
        // through cancel.
        suspendCoroutine { continuation ->
            val consentDialog =
                SmartAlertDialog(activity, SmartAlertDialogType.CustomImage, isUpdate, isUpdate, true)
                    .setCustomImage(R.drawable.dart)
                    .setTitleText(activity.getString(R.string.consentDialogTitle))
                    .setMessageView(binding.root)
                    .setDismissListener { continuation.resume(Unit) }
            if (activity.hasBrowser)
                consentDialog
                    .setNeutralButton(R.string.Privacy) {
                        activity.openBrowser(
                            activity.resources.getString(R.string.PrivacyURL)
                        )
                        isUpdate
                    }
            skuDetailsList?.let {
                manageBuy(binding, consentDialog, it.size == 1) }
            binding.btnConsentYes.setOnClickListener {
                // Both the consent library and the stored preference receive the user's answer
                // before the dialog closes.
                consentInformation.consentStatus = ConsentStatus.PERSONALIZED
                setConsentStatus(FreeAdPrefs.PERSONALIZED)
                consentDialog.cancel()
            }
            binding.btnConsentNo.setOnClickListener {
                consentInformation.consentStatus = ConsentStatus.NON_PERSONALIZED
                setConsentStatus(FreeAdPrefs.NON_PERSONALIZED)
                consentDialog.cancel()
            }
            consentDialog.show()
        }
    }

    /**
     * Shows the buy button only when exactly one product detail came back, and hides the
     * later-option view. The purchase starts in its own MainScope coroutine, so closing the dialog
     * does not wait for it to finish.
     */
    private fun manageBuy(
        binding: GdprConsentBinding,
        consentDialog: SmartAlertDialog,
        hasOneSku: Boolean
    ) {
        if (hasOneSku) {
            binding.btnBuy.visibility = View.VISIBLE
            binding.btnBuy.setOnClickListener {
                MainScope().launch { freeAdManager.purchaseFreeAdU() }
                consentDialog.cancel()
            }
            binding.buyLatter.visibility = View.GONE
        }
    }

    companion object {}
}
