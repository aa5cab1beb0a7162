/*
 * Checks when MainActivity asks for ad consent and what each answer stores. setUp restarts the ad
 * managers on this test's application and marks the camera as checked. startMain sets the
 * first-use time in the "rating" preferences and clears userWarned and the recorded dialogs. It
 * then starts the activity and returns the dialog holding btnConsentNo, or null. With a first use
 * ten minutes ago the dialog appears: No stores NON_PERSONALIZED, sent as npa "1", and Yes stores
 * PERSONALIZED with no npa. With a first use one minute ago no dialog appears, consent stays
 * UNKNOWN and userWarned is set.
 */
package com.norrifen.ads.gdpr

import android.app.Application
import android.app.Dialog
import android.content.Context
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.google.ads.mediation.admob.AdMobAdapter
import com.norrifen.ads.R
import com.norrifen.ads.add.AdHandler
import com.norrifen.ads.add.FreeAdPrefs
import com.norrifen.ads.restartAdManagers
import com.norrifen.ads.settle
import com.valsara.decoder2ddoc.activity.main.MainActivity
import com.valsara.decoder2ddoc.application.AppApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The consent job: MainStart asks through GDPRHelper and the consent stand-in. */
@RunWith(RobolectricTestRunner::class)
class GDPRHelperTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        restartAdManagers(app)
        settle()
        AppApplication.cameraChecked = true
    }

    /** Starts the main screen with the first use that long ago; returns the consent dialog if shown. */
    private fun startMain(firstUseAgo: Long): Dialog? {
        app.getSharedPreferences("rating", Context.MODE_PRIVATE).edit()
            .putLong("firstRun", System.currentTimeMillis() - firstUseAgo).commit()
        AppApplication.userWarned = false
        // Clearing the recorded dialogs keeps a dialog from an earlier start in the same test from
        // being returned.
        ShadowDialog.reset()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        return ShadowDialog.getShownDialogs().firstOrNull { it.findViewById<View>(R.id.btnConsentNo) != null }
    }

    /**
     * Reads the npa extra from the AdMob network extras; the result is null when the request has
     * no such bundle or key.
     */
    private fun npa() = AdHandler.getAdRequest(app).getNetworkExtrasBundle(AdMobAdapter::class.java)?.getString("npa")

    @Test
    fun noStoredChoiceAndOldFirstUseAsksConsent_NoIsStoredReadByRequestsAndKeptAtNextStart() {
        val dialog = startMain(10 * 60_000L)
        dialog!!.findViewById<View>(R.id.btnConsentNo).performClick()
        settle()
        assertFalse(dialog.isShowing)
        assertEquals(FreeAdPrefs.NON_PERSONALIZED, FreeAdPrefs.getConsent(app))
        assertEquals("1", npa())
        // A second start with the same first-use time shows no dialog once a choice is stored.
        assertNull(startMain(10 * 60_000L))
    }

    @Test
    fun yesStoresPersonalizedAndRequestsCarryNoExtras() {
        startMain(10 * 60_000L)!!.findViewById<View>(R.id.btnConsentYes).performClick()
        settle()
        assertEquals(FreeAdPrefs.PERSONALIZED, FreeAdPrefs.getConsent(app))
        assertNull(npa())
    }

    @Test
    fun noConsentDialogWithinFiveMinutesOfFirstUse() {
        assertNull(startMain(60_000L))
        assertEquals(FreeAdPrefs.UNKNOWN, FreeAdPrefs.getConsent(app))
        assertTrue(AppApplication.userWarned)
    }
}
