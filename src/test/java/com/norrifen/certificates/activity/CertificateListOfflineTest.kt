package com.norrifen.certificates.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norrifen.certificates.GX
import com.norrifen.certificates.GY
import com.norrifen.certificates.R
import com.norrifen.certificates.app
import com.norrifen.certificates.model.certbdd.getCertBDDManager
import com.norrifen.certificates.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast

/**
 * Run by surefire's "offline" execution alone, where no host name resolves: the certificate servers are down.
 */
@RunWith(RobolectricTestRunner::class)
class CertificateListOfflineTest {
    @Test
    fun reloadWithTheServersDownShowsTheErrorAndKeepsTheList() {
        app.getCertBDDManager().addAuthority("FR41", "Autorité 41")
        app.getCertBDDManager().addCertificate("FR41-0001", "Alpha", "SHA-256", "ECDSA", 100, 500, false, "NISTP256", GX, GY)
        val activity = Robolectric.buildActivity(CertificateListActivity::class.java).setup().get()
        val adapter = { activity.findViewById<RecyclerView>(R.id.viewData).adapter as CertAdapter? }
        val listShown = { adapter() != null && activity.findViewById<View>(R.id.progress).visibility == View.INVISIBLE }
        waitFor(done = listShown)

        // Reload detaches the list at once; the new adapter fills it off the main thread, then hides the progress.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_reload))
        waitFor(done = listShown)
        assertEquals(activity.getString(R.string.errCertWeb), ShadowToast.getTextOfLatestToast())
        assertTrue("FR41" in adapter()!!.authorities)
    }
}
