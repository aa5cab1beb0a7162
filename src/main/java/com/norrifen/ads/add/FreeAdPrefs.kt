package com.norrifen.ads.add

import android.content.Context
import com.norrifen.contextextension.getPreferences

/**
 * The stored free-ad flag (ads removed by the purchase) and the stored GDPR consent status.
 * The consent values equal the consent SDK's ConsentStatus names.
 */
object FreeAdPrefs {
    const val UNKNOWN = "UNKNOWN"
    const val PERSONALIZED = "PERSONALIZED"
    const val NON_PERSONALIZED = "NON_PERSONALIZED"

    private const val KEY_FREE_AD = "freeAd"
    private const val KEY_CONSENT = "adConsent"

    fun hasFreeAd(context: Context): Boolean = context.getPreferences().getBoolean(KEY_FREE_AD, false)

    fun setFreeAd(context: Context, freeAd: Boolean) {
        context.getPreferences().edit().putBoolean(KEY_FREE_AD, freeAd).apply()
    }

    fun getConsent(context: Context): String =
        context.getPreferences().getString(KEY_CONSENT, UNKNOWN) ?: UNKNOWN

    fun setConsent(context: Context, status: String) {
        context.getPreferences().edit().putString(KEY_CONSENT, status).apply()
    }
}
