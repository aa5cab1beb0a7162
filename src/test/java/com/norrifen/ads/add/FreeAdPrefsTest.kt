/*
 * Checks the free-ad flag and the consent value kept by FreeAdPrefs. With nothing stored,
 * hasFreeAd is false and getConsent gives UNKNOWN. Values set through the app are read back
 * through its application context. The last assertion ties UNKNOWN, PERSONALIZED and
 * NON_PERSONALIZED, in that order, to the names of the matching ConsentStatus values.
 */
package com.norrifen.ads.add

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.google.ads.consent.ConsentStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FreeAdPrefsTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun nothingStoredMeansAdsShownAndConsentUnknown_storedValuesAreKept() {
        assertFalse(FreeAdPrefs.hasFreeAd(app))
        assertEquals(FreeAdPrefs.UNKNOWN, FreeAdPrefs.getConsent(app))
        FreeAdPrefs.setFreeAd(app, true)
        // GDPRHelper stores ConsentStatus.name and compares it with these constants
        FreeAdPrefs.setConsent(app, ConsentStatus.NON_PERSONALIZED.name)
        // Reading through another Context object shows that the values are not tied to the one
        // they were written with.
        assertTrue(FreeAdPrefs.hasFreeAd(app.applicationContext))
        assertEquals(FreeAdPrefs.NON_PERSONALIZED, FreeAdPrefs.getConsent(app.applicationContext))
        assertEquals(listOf(FreeAdPrefs.UNKNOWN, FreeAdPrefs.PERSONALIZED, FreeAdPrefs.NON_PERSONALIZED),
            listOf(ConsentStatus.UNKNOWN.name, ConsentStatus.PERSONALIZED.name, ConsentStatus.NON_PERSONALIZED.name))
    }
}
