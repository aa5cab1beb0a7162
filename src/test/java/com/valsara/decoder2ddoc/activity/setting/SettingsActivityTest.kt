/*
 * Robolectric tests of the settings screen, starting from fresh preferences before each test. The
 * first test checks the defaults (save scans on, shutter off) and that a switch writes to the
 * preferences, so that a newly built screen shows the saved state. The second test goes from the
 * main screen's drawer to the settings screen, then shows documents while toggling the save-scans
 * switch. It checks whether each document ends up in the document database.
 */
package com.valsara.decoder2ddoc.activity.setting

import android.app.Application
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import org.robolectric.RuntimeEnvironment
import com.norrifen.common.application.getAppPreferences
import com.norrifen.documents.model.docbdd.getDocBDDManager
import com.norrifen.norme101.model.Doc101Bean
import com.valsara.decoder2ddoc.R
import com.valsara.decoder2ddoc.TestCodes
import com.valsara.decoder2ddoc.activity.main.MainActivity
import com.valsara.decoder2ddoc.application.AppApplication
import com.valsara.decoder2ddoc.freshAppPreferences
import com.valsara.decoder2ddoc.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun newPreferences() = freshAppPreferences()

    /**
     * Each call builds a new activity, so its switches show whatever is in the preferences at that
     * moment.
     */
    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    private fun SettingsActivity.switch(id: Int) = findViewById<SwitchCompat>(id)

    @Test
    fun defaultsAreSaveScansOnAndShutterOff() {
        assertTrue(app.getAppPreferences().saveScans)
        assertFalse(app.getAppPreferences().playShutter)
        val screen = settings()
        assertTrue(screen.switch(R.id.settingSaveScans).isChecked)
        assertFalse(screen.switch(R.id.settingShutter).isChecked)
        screen.switch(R.id.settingShutter).performClick()
        assertTrue(app.getAppPreferences().playShutter)
        // A new screen shows the shutter switch on, which proves the click was stored.
        assertTrue(settings().switch(R.id.settingShutter).isChecked)
    }

    /**
     * Shows the text as a document and waits until the status line is filled in. It then reports
     * whether the database holds a bean built from the text's ISO-8859-1 bytes.
     */
    private fun MainActivity.show(text: String): Boolean {
        showDoc(text)
        waitFor("the document") { findViewById<TextView>(com.norrifen.documents.R.id.statusText).text.isNotEmpty() }
        return app.getDocBDDManager().exists(Doc101Bean(text.toByteArray(Charsets.ISO_8859_1)))
    }

    @Test
    fun drawerOpensSettingsWhereSaveScansDecidesIfANewDocumentIsStored() {
        AppApplication.cameraChecked = true
        AppApplication.userWarned = true
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.onNavigationItemSelected(RoboMenuItem(R.id.nav_setting))
        // Only the class of the started intent is checked; the settings screen used below is built
        // separately.
        assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        val screen = settings()
        // One click turns save scans off from its default on, so the document shown next is not
        // stored.
        screen.switch(R.id.settingSaveScans).performClick()
        assertFalse(app.getAppPreferences().saveScans)
        assertFalse(main.show(TestCodes.doc("NOT KEPT")))

        // A second click turns saving back on, so the new document is stored.
        screen.switch(R.id.settingSaveScans).performClick()
        assertTrue(main.show(TestCodes.doc("KEPT")))

        // The up button leaves the screen.
        assertTrue(screen.onSupportNavigateUp())
        assertTrue(screen.isFinishing)
    }
}
