/*
 * Drives CertificateListActivity through its menu and checks the grouped list that its CertAdapter
 * shows. start builds the activity and settle waits until the adapter is set and the progress view
 * is invisible, so every check reads a finished list; select runs one menu item and waits in the
 * same way. The first test fills the database by hand and checks the filtering, each sort and that
 * the chosen sort is stored and used at the next start. The second waits for the start-up load,
 * empties the tables and reloads the published list.
 */
package com.norrifen.certificates.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norrifen.certificates.GX
import com.norrifen.certificates.GY
import com.norrifen.certificates.R
import com.norrifen.certificates.app
import com.norrifen.certificates.awaitStartupLoad
import com.norrifen.certificates.clearCertDb
import com.norrifen.certificates.model.certbdd.getCertBDDManager
import com.norrifen.certificates.waitFor
import com.norrifen.contextextension.getPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CertificateListActivityTest {
    private lateinit var activity: CertificateListActivity
    private val adapter get() = activity.findViewById<RecyclerView>(R.id.viewData).adapter as CertAdapter?

    private fun start() {
        activity = Robolectric.buildActivity(CertificateListActivity::class.java).setup().get()
        settle()
    }

    /** Until the list is shown and the progress hidden. */
    private fun settle() = waitFor { adapter != null && activity.findViewById<View>(R.id.progress).visibility == View.INVISIBLE }

    private fun select(id: Int) {
        activity.onOptionsItemSelected(RoboMenuItem(id))
        settle()
    }

    /**
     * authorities and certificates are parallel lists, so the authority's index picks its group;
     * each code keeps only the part after '-', so FR41-0003 becomes 0003.
     */
    private fun group(authority: String) = adapter!!.certificates[adapter!!.authorities.indexOf(authority)].map { it.substringAfter('-') }

    @Test
    fun listsAndSortsByCodeNameAndDate() {
        val bdd = app.getCertBDDManager()
        bdd.addAuthority("FR41", "Autorité 41")
        // Each row is code, description, start and end of validity, destructured from a List<Any>,
        // which is why the description and dates need casts.
        for ((code, description, from, to) in listOf(
            listOf("0001", "Charlie", 300, 900), listOf("0002", "Alpha", 100, 500),
            listOf("0003", "Bravo", 200, 400), listOf("0004", "Delta", 100, 300), listOf("0000", "Test", 1, 2)))
            bdd.addCertificate("FR41-$code", description as String, "SHA-256", "ECDSA", from as Int, to as Int, false, "NISTP256", GX, GY)
        bdd.addCertificate("XY00-0001", "Autorité de test", "SHA-256", "ECDSA", 1, 2, false, "NISTP256", GX, GY)
        start()

        // Test authorities ("..00") and test certificates ("-0000") are hidden.
        assertTrue(adapter!!.authorities.none { it.endsWith("00") })
        assertTrue(adapter!!.certificates.flatten().none { it.endsWith("-0000") })
        assertEquals(listOf("0001", "0002", "0003", "0004"), group("FR41"))

        // Each item changes either the sort key or the direction. After sortName, Alpha, Bravo,
        // Charlie and Delta give 0002 0003 0001 0004, and sortDescend then reverses that order.
        // sortDate while descending puts the latest start first: 300, then 200, then the two
        // starts of 100.
        for ((item, order) in listOf(
            R.id.action_sortName to "0002 0003 0001 0004",
            R.id.action_sortDescend to "0004 0001 0003 0002",
            R.id.action_sortDate to "0001 0003 0002 0004",
            R.id.action_sortAscend to "0004 0002 0003 0001",
            R.id.action_sortCode to "0001 0002 0003 0004",
            R.id.action_sortDescend to "0004 0003 0002 0001")) {
            select(item)
            assertEquals(order, group("FR41").joinToString(" "))
        }
        // The choice is kept and used by the next screen.
        assertEquals(0, app.getPreferences().getInt("CertSortBy", -1))
        assertEquals(1, app.getPreferences().getInt("CertSortOrder", -1))
        activity.finish()
        start()
        assertEquals("0004 0003 0002 0001", group("FR41").joinToString(" "))
    }

    @Test
    fun reloadRefetchesThePublishedList() {
        awaitStartupLoad()
        start()
        // The tables are emptied after the screen is shown, so the groups checked below can only
        // come from the reload.
        clearCertDb()
        // A time-out (a busy machine) only skips that file: then Reload again, as a user would.
        var tries = 0
        do select(R.id.action_reload)
        // ++tries < 3 allows at most three reloads in all before the checks run.
        while (!adapter!!.authorities.containsAll(listOf("FR01", "FR04", "FR05")) && ++tries < 3)

        assertTrue(group("FR01").containsAll(listOf("0003", "0004", "0005")))
        assertEquals(listOf("0001"), group("FR04"))
        // With no toast shown, the reload reported no error.
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
