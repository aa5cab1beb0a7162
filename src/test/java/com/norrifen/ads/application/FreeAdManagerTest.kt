/*
 * Runs FreeAdManager's start-up sync against BillingClient.testOwnedPurchases, then checks what
 * MainActivity shows. Each test first calls restartAdManagers, which restarts the process
 * singletons on this test's application. It then waits with settle until the launched work is
 * done, so the stored flag reflects only this test's purchases. With nothing owned, the flag stays
 * off, no purchase is offered and the banner stays visible, while the ads action, the drawer
 * header's removeAd text and the GDPR entry are hidden. With the product owned, the flag is stored
 * at start and the banner ends up gone.
 */
package com.norrifen.ads.application

import android.app.Application
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.view.isGone
import androidx.drawerlayout.widget.DrawerLayout
import org.robolectric.RuntimeEnvironment
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.material.navigation.NavigationView
import com.norrifen.ads.add.CustomAdView
import com.norrifen.ads.add.FreeAdPrefs
import com.norrifen.ads.idleUntil
import com.norrifen.ads.restartAdManagers
import com.norrifen.ads.settle
import com.valsara.decoder2ddoc.R
import com.valsara.decoder2ddoc.activity.main.MainActivity
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.norrifen.ads.R as AdsR
import com.norrifen.common.R as CommonR

/** The start-up sync of the free-ad flag with the billing stand-in, and what the screens show. */
@RunWith(RobolectricTestRunner::class)
class FreeAdManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * The owned-purchase list outlives a test, so without this a purchase added by one test would
     * still be owned in the next.
     */
    @After
    fun tearDown() = BillingClient.testOwnedPurchases.clear()

    private fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun notOwned_flagStaysOff_bannerGetsNoUnit_removeAdsEntriesHidden() {
        val manager = restartAdManagers(app)
        settle()
        assertFalse(FreeAdPrefs.hasFreeAd(app))
        // CryptUtil's check fails on the empty hidden values: no purchase offer
        assertFalse(manager.canProposePurchase)

        val activity = startMain()
        val banner = activity.findViewById<CustomAdView>(AdsR.id.adLayout)
        // The unit can't be unmasked (onVerifyFail): it is not of the app's account, so no request
        idleUntil { banner.findViewById<AdManagerAdView>(AdsR.id.adView).adUnitId == "Error" }
        assertFalse(banner.isGone)

        val menu = PopupMenu(activity, banner).menu
        // Both menu callbacks are called by hand on a plain PopupMenu's menu, and the item is
        // checked only after both have run.
        activity.onCreateOptionsMenu(menu)
        activity.onPrepareOptionsMenu(menu)
        assertFalse(menu.findItem(CommonR.id.action_ads).isVisible)
        // The drawer header and navigation menu are read only after the activity has been told
        // that the drawer is settling.
        activity.onDrawerStateChanged(DrawerLayout.STATE_SETTLING)
        val nav = activity.findViewById<NavigationView>(R.id.nav_view)
        assertTrue(nav.getHeaderView(0).findViewById<TextView>(R.id.removeAd).visibility == View.GONE)
        assertFalse(nav.menu.findItem(R.id.nav_gdpr).isVisible)
    }

    @Test
    fun ownedProduct_flagStoredAtStart_bannerHidden() {
        // The JSON names FREEAPP_PRODUCT_ID and marks the purchase acknowledged. It must be added
        // before restartAdManagers, because the sync runs when the managers start.
        BillingClient.testOwnedPurchases.add(Purchase(
            """{"productId":"${FreeAdManager.FREEAPP_PRODUCT_ID}","purchaseToken":"token","acknowledged":true}""", ""))
        restartAdManagers(app)
        settle()
        assertTrue(FreeAdPrefs.hasFreeAd(app))

        val banner = startMain().findViewById<CustomAdView>(AdsR.id.adLayout)
        idleUntil { banner.isGone }
    }
}
