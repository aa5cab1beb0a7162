/*
 * Robolectric tests of the two barcode scanners, one on the legacy Camera API and one on CameraX,
 * checked by what each screen returns. Each test starts from fresh preferences with one
 * back-facing camera registered in ShadowCamera. The legacy tests feed NV21 frames through the
 * shadow camera's preview callback. The CameraX tests take the private "scanner" analyser by
 * reflection and call analyze on it directly. The tests check that a screen finishes with
 * RESULT_OK and the decoded text under "barCodeValue" only after a frame that holds a code, and
 * they also cover the torch, the shutter sound, releasing the camera across the lifecycle, and a
 * failed CameraX binding.
 */
package com.valsara.decoder2ddoc.activity.scan

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Looper
import android.view.View
import androidx.camera.core.ImageAnalysis
import androidx.lifecycle.ViewModelProvider
import org.robolectric.RuntimeEnvironment
import com.norrifen.camera.camerax.CameraModelX
import com.norrifen.camera.legacy.CameraModel
import com.norrifen.contextextension.getPreferences
import com.valsara.decoder2ddoc.R
import com.valsara.decoder2ddoc.TestCodes
import com.valsara.decoder2ddoc.freshAppPreferences
import com.valsara.decoder2ddoc.waitFor
import com.valsara.decoder2ddoc.activity.scan.camerax.ScanBarcodeActivityX
import com.valsara.decoder2ddoc.activity.scan.legacy.ScanBarcodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowMediaActionSound
import org.robolectric.shadows.ShadowToast
import android.media.MediaActionSound

@RunWith(RobolectricTestRunner::class)
class ScanBarcodeTest {

    /**
     * The Robolectric application, used here to reach the package manager and the app preferences.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The payload encoded into the test frames; every returned result is compared with it.
     */
    private val text = TestCodes.doc("SCANNED")

    @Before
    fun backCameraAndDefaultSettings() {
        freshAppPreferences()
        // Registers camera id 0 as back-facing, so the legacy scanner has a camera to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
    }

    /** The legacy scanner, resumed, with its camera opened and previewing. */
    private fun legacyScanner(): Pair<ScanBarcodeActivity, Camera> {
        // setup() drives the activity through create, start and resume before it is returned.
        val activity = Robolectric.buildActivity(ScanBarcodeActivity::class.java).setup().get()
        // Runs the work queued on the main looper, so the camera has been opened before the model
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The !! makes the test fail here if opening left no camera in the model.
        val camera = ViewModelProvider(activity)[CameraModel::class.java].camera!!
        assertTrue(shadowOf(camera).isPreviewing)
        return activity to camera
    }

    @Test
    fun legacyScannerReturnsTheTextOfTheFirstFrameHoldingACode() {
        val (activity, camera) = legacyScanner()
        // The flash button stays hidden, because this test declares no flash feature and
        // Robolectric's camera lists no flash modes.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.flashLight).visibility)
        // A frame without a code must leave the screen open.
        shadowOf(camera).invokePreviewCallback(TestCodes.nv21(null))
        assertFalse(activity.isFinishing)
        shadowOf(camera).invokePreviewCallback(TestCodes.nv21(text))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(text, shadowOf(activity).resultIntent.getStringExtra("barCodeValue"))
        // No shutter sound plays, because the fresh preferences leave playShutter off.
        assertEquals(0, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK))
    }

    /** A camera with a torch (Robolectric's lists no flash modes). */
    @Implements(Camera::class)
    class TorchCamera : ShadowCamera() {
        /**
         * Every parameters read gets the modes "off" and "torch", so the scanner sees a camera
         * that has a torch.
         */
        @Implementation
        override fun getParameters(): Camera.Parameters =
            super.getParameters().also { Shadow.extract<ShadowCamera.ShadowParameters>(it).setSupportedFlashModes("off", "torch") }
    }

    @Test
    @Config(shadows = [TorchCamera::class])
    fun flashTogglesTheTorchAndShutterPlaysWhenSet() {
        // Declares the flash feature, which this test sets together with TorchCamera's modes so
        // that the button shows.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
        // Turns the shutter preference on, using the key string from the common module's
        // resources.
        app.getPreferences().edit().putBoolean(app.getString(com.norrifen.common.R.string.keyPlayShutter), true).apply()
        val (activity, camera) = legacyScanner()
        val flash = activity.findViewById<View>(R.id.flashLight)
        assertEquals(View.VISIBLE, flash.visibility)
        // Each click flips the mode, first to torch and then back to off.
        flash.performClick()
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.parameters.flashMode)
        flash.performClick()
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.parameters.flashMode)
        shadowOf(camera).invokePreviewCallback(TestCodes.nv21(text))
        // The single decoded frame plays the shutter exactly once.
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK))
    }

    @Test
    fun pauseWhileTheCameraOpensReleasesItAndResumeOpensItAgain() {
        // The looper is not idled, so the camera is still opening when the next line reads the
        // flag.
        val controller = Robolectric.buildActivity(ScanBarcodeActivity::class.java).create().start().resume()
        val model = ViewModelProvider(controller.get())[CameraModel::class.java]
        assertTrue(model.cameraOpeningLiveData.value!!)
        // The pause comes before the opening ends; after idling, the flag is false and no camera
        // is kept.
        controller.pause()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(model.cameraOpeningLiveData.value!!)
        assertNull(model.camera)
        // Resuming opens the camera again, and it is previewing once the looper has run.
        controller.resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(model.camera!!).isPreviewing)

        // Stopped before the opening ends: leaving the screen gives the camera back.
        controller.pause().resume().pause().stop()
        shadowOf(Looper.getMainLooper()).idle()
        // The model still holds a camera after stop, and the check below is that destroying the
        // activity releases it.
        val camera = model.camera!!
        controller.destroy()
        assertTrue(shadowOf(camera).isReleased)
    }

    @Test
    fun backLeavesTheScannerWithoutResult() {
        val (activity, _) = legacyScanner()
        // Going back must finish the screen without setting a result.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertNull(shadowOf(activity).resultIntent)
    }

    /**
     * Reads the private field "scanner" by reflection, so renaming that field breaks these tests.
     */
    private fun analyser(activity: ScanBarcodeActivityX) = ScanBarcodeActivityX::class.java.getDeclaredField("scanner")
        .apply { isAccessible = true }.get(activity) as ImageAnalysis.Analyzer

    @Test
    fun cameraXAnalyserReturnsTheTextOfAnImageHoldingACode() {
        val activity = Robolectric.buildActivity(ScanBarcodeActivityX::class.java).setup().get()
        val analyser = analyser(activity)
        // An image with no code keeps the screen open.
        analyser.analyze(TestCodes.cameraImage(TestCodes.nv21(null)))
        assertFalse(activity.isFinishing)
        analyser.analyze(TestCodes.cameraImage(TestCodes.nv21(text)))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(text, shadowOf(activity).resultIntent.getStringExtra("barCodeValue"))
    }

    @Test
    fun cameraXAnalyserSkipsThePaddingAtTheEndOfEachRow() {
        val activity = Robolectric.buildActivity(ScanBarcodeActivityX::class.java).setup().get()
        val frame = TestCodes.nv21(text)
        // Each padded row is 672 bytes: 640 image bytes followed by 32 zeros, and only the first
        // 480 rows of the frame are copied. For example, index 673 is row 1, column 1, and takes
        // frame[641].
        val padded = ByteArray(672 * 480) { if (it % 672 < 640) frame[it / 672 * 640 + it % 672] else 0 }
        analyser(activity).analyze(TestCodes.cameraImage(padded, rowStride = 672))
        // The text decodes only if the analyser steps by the 672-byte row stride and reads just
        // 640 bytes from each row.
        assertEquals(text, shadowOf(activity).resultIntent.getStringExtra("barCodeValue"))
    }

    @Test
    fun cameraXOpeningEndsWhenBindingFails() {
        // Robolectric lists no camera here, so binding the use cases throws.
        val activity = Robolectric.buildActivity(ScanBarcodeActivityX::class.java).setup().get()
        // Polls until a toast appears, which is how the binding error reports itself.
        waitFor("the camera error") { ShadowToast.getTextOfLatestToast() != null }
        // The opening flag ends false and the progress view is hidden, even though the camera
        // never opened.
        assertFalse(ViewModelProvider(activity)[CameraModelX::class.java].cameraOpeningLiveData.value!!)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.progress).visibility)
    }
}
