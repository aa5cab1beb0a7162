/*
 * Drives MainActivity under Robolectric through its user flows: start-up without a camera,
 * scanning with the permission granted or denied, and reading a code from a picked image.
 * Activities are only recorded as intents, so each test answers them itself. The scanner is built
 * from its intent and fed a synthetic camera frame, and its result is handed back with
 * receiveResult; a picked image comes back as a file URI. Before each test the camera is marked
 * present and AppApplication's start-up flags are set; the no-camera test resets them. Work off
 * the main thread is awaited with waitFor.
 */
package com.valsara.decoder2ddoc.activity.main

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.camera.core.ImageAnalysis
import androidx.lifecycle.Lifecycle
import org.robolectric.RuntimeEnvironment
import com.norrifen.smartalert.SmartAlertDialog
import com.valsara.decoder2ddoc.R
import com.valsara.decoder2ddoc.TestCodes
import com.valsara.decoder2ddoc.activity.scan.camerax.ScanBarcodeActivityX
import com.valsara.decoder2ddoc.application.AppApplication
import com.valsara.decoder2ddoc.waitFor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowApplicationPackageManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * The application Robolectric builds from the manifest, which the first test checks is
     * AppApplication.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun deviceWithCamera() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        // The start-up checks (camera warning, consent, note) are done: these tests go to work.
        AppApplication.cameraChecked = true
        AppApplication.userWarned = true
    }

    private fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * A document counts as shown when the empty hint is gone and the status text is not empty.
     */
    private fun MainActivity.docShown() =
        findViewById<View>(R.id.hint_empty).visibility == View.GONE &&
            findViewById<TextView>(com.norrifen.documents.R.id.statusText).text.isNotEmpty()

    /** The scanner started since the last call, if any (permission requests are skipped). */
    private fun MainActivity.startedScanner(): Intent? =
        generateSequence { shadowOf(this).nextStartedActivity }.lastOrNull { it.component != null }

    private fun MainActivity.clickScan() {
        findViewById<View>(R.id.fabScan).performClick()
        // The click may start an activity only after work off the main thread, so the wait polls
        // the recorded intents.
        waitFor("a started activity") { shadowOf(this).peekNextStartedActivity() != null }
    }

    @Test
    fun appStartShowsTheMainScreenAndWarnsWhenThereIsNoCamera() {
        // Undoes the defaults of deviceWithCamera, so that start-up runs its camera check and
        // warning.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false)
        AppApplication.cameraChecked = false
        AppApplication.userWarned = false
        val activity = launch().get()
        assertTrue(app is AppApplication)
        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.hint_empty).visibility)
        assertTrue(activity.findViewById<View>(R.id.toolbar).isShown)
        assertTrue(activity.findViewById<View>(R.id.fabImage).isEnabled)
        // Without a camera the scan button is disabled while the image button stays usable.
        assertFalse(activity.findViewById<View>(R.id.fabScan).isEnabled)
        waitFor("the no-camera warning") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The warning is read back as a SmartAlertDialog so that its message view can be checked.
        val warning = ShadowDialog.getLatestDialog() as SmartAlertDialog
        assertEquals(activity.getString(R.string.noCamMsg),
            warning.findViewById<TextView>(com.norrifen.smartalert.R.id.content_text)!!.text.toString())
    }

    @Test
    fun grantedPermissionScanReturnsTheTextAndTheDocumentIsShown() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val main = launch()
        main.get().clickScan()
        // startedScanner skips the permission-request intents recorded along the way; with the
        // permission granted, the scanner's intent is the one left.
        val scanIntent = main.get().startedScanner()!!
        assertEquals(ScanBarcodeActivityX::class.java.name, scanIntent.component!!.className)

        val scanner = Robolectric.buildActivity(ScanBarcodeActivityX::class.java, scanIntent).setup().get()
        val text = TestCodes.doc("SCAN")
        // The analyser is read from the private scanner field, so frames can be fed in without a
        // running camera.
        val analyser = ScanBarcodeActivityX::class.java.getDeclaredField("scanner")
            .apply { isAccessible = true }.get(scanner) as ImageAnalysis.Analyzer
        // A 640 by 480 NV21 frame with the code drawn on its luminance plane; one analysis is
        // enough for the scanner to finish with a result.
        analyser.analyze(TestCodes.cameraImage(TestCodes.nv21(text)))
        assertTrue(scanner.isFinishing)
        val result = shadowOf(scanner)

        // The scanner's result is handed to the main activity directly, then pause and resume let
        // it act on that result.
        shadowOf(main.get()).receiveResult(scanIntent, result.resultCode, result.resultIntent)
        main.pause().resume()
        waitFor("the scanned document") { main.get().docShown() }
    }

    private fun dialogTexts(): List<String> {
        val dialog = ShadowDialog.getLatestDialog() as SmartAlertDialog
        assertTrue(dialog.isShowing)
        return listOf(com.norrifen.smartalert.R.id.title_text, com.norrifen.smartalert.R.id.content_text,
            com.norrifen.smartalert.R.id.positive_button).map { dialog.findViewById<TextView>(it)!!.text.toString() }
    }

    @Test
    fun deniedPermissionShowsTheDeniedDialogAndRationaleLeadsToTheScanner() {
        val main = launch()
        val activity = main.get()
        activity.clickScan()
        // No permission has been granted, so the click asks for the camera.
        var request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        waitFor("the denied dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(listOf(R.string.camPermTitle, R.string.camPermSorry, R.string.close).map(activity::getString), dialogTexts())
        ShadowDialog.getLatestDialog().dismiss()
        // Closing the denied dialog starts no scanner.
        assertEquals(null, activity.startedScanner())

        // Asked again after a refusal: the rationale first, its button makes the system request.
        Shadow.extract<ShadowApplicationPackageManager>(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        activity.findViewById<View>(R.id.fabScan).performClick()
        waitFor("the rationale dialog") { (ShadowDialog.getLatestDialog() as SmartAlertDialog).isShowing }
        assertEquals(listOf(R.string.camPermTitle, R.string.camPermHint, R.string.giveRight).map(activity::getString), dialogTexts())
        // The rationale's positive button makes a new permission request, which is read just
        // below.
        ShadowDialog.getLatestDialog().findViewById<View>(com.norrifen.smartalert.R.id.positive_button).performClick()
        request = shadowOf(activity).lastRequestedPermission
        // The grant is recorded before the result is passed in, so later permission checks agree
        // with it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        main.pause().resume()
        var scanner: Intent? = null
        // Retries until the scanner's intent appears and keeps it for the check below.
        waitFor("the scanner") { activity.startedScanner()?.also { scanner = it } != null }
        assertEquals(ScanBarcodeActivityX::class.java.name, scanner!!.component!!.className)
    }

    private fun pickImage(main: ActivityController<MainActivity>, text: String?) {
        val activity = main.get()
        activity.findViewById<View>(R.id.fabImage).performClick()
        // The image button starts a content picker and waits for a result.
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        // Each text gets its own file name from its hash code; a null text hashes to 0.
        val file = TestCodes.png(text, File(app.cacheDir, "pick${text.hashCode()}.png"))
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Pause and resume let the activity handle the result delivered by receiveResult.
        main.pause().resume()
    }

    @Test
    fun imageWithACodeShowsTheDocumentAndOneWithoutShowsTheToast() {
        val main = launch()
        pickImage(main, null)
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.noCodeFound), ShadowToast.getTextOfLatestToast())
        // A picture with no code leaves the empty hint in place.
        assertFalse(main.get().docShown())

        pickImage(main, TestCodes.doc("IMAGE"))
        waitFor("the document of the image") { main.get().docShown() }
    }
}
