/*
 * Opens the device's back camera with CameraX for API 28 and up, and toggles its torch.
 * openCameraU resets any earlier binding and then gets the camera provider asynchronously. On the
 * main thread, it binds a preview and the caller's use case to the activity lifecycle, detects
 * flash support and starts one centred autofocus. The bound Camera is published through
 * cameraLiveData, and binding errors go to cameraErrorLiveData. lightOnOffU works only after an
 * open has succeeded and a flash unit was found.
 */
package com.norrifen.camera.camerax

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.annotation.UiThread
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norrifen.camera.CameraBaseModel
import java.util.concurrent.TimeUnit

@RequiresApi(28)
class CameraModelX constructor(application: Application) : CameraBaseModel(application) {

    private val cameraMutableLiveData = MutableLiveData<Camera?>()
    val cameraLiveData: LiveData<Camera?> = cameraMutableLiveData
    /**
     * Reads the currently published camera, which is null before a successful open and while a
     * reopen is in progress.
     */
    val camera: Camera?
        get() = cameraLiveData.value
    private var cameraProvider: ProcessCameraProvider? = null

    @UiThread
    fun openCameraU(
        activity: FragmentActivity,
        cameraPreview: PreviewView,
        useCase: UseCase
    ) {
        // Ignores the call while an earlier open is still pending; the flag is cleared in the
        // listener on success or failure.
        if (cameraOpeningMutableLiveData.value) return

        cameraOpeningMutableLiveData.value = true

        // Unbinds the previous session and publishes null, so observers stop using the old camera
        // during the reopen.
        if (cameraProvider != null) {
            cameraProvider!!.unbindAll()
            cameraProvider = null
            cameraMutableLiveData.value = null
        }

        val cameraProviderFuture = ProcessCameraProvider.getInstance(activity)
        // The listener runs on the main executor, so the LiveData value assignments below happen
        // on the main thread as they must.
        cameraProviderFuture.addListener({

            cameraProvider = cameraProviderFuture.get()

            val preview =
                Preview.Builder()
                    .build()
            preview.setSurfaceProvider(cameraPreview.surfaceProvider)

            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

            try {
                // Unbinds again right before binding, so only this preview and this use case stay
                // bound.
                cameraProvider!!.unbindAll()
                val camera =
                    cameraProvider!!.bindToLifecycle(activity, cameraSelector, preview, useCase)

                // Flash counts as available only when the device reports the feature and the bound
                // camera also has a flash unit.
                hasFlash =
                    getApplication<Application>().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
                if (hasFlash) {
                    hasFlash = camera.cameraInfo.hasFlashUnit()
                }

                val cameraControl = camera.cameraControl

                // With a surface size of 1 by 1, the point (0.5, 0.5) is the centre of the
                // preview.
                val focusFactory = SurfaceOrientedMeteringPointFactory(1F, 1F)
                val point = focusFactory.createPoint(0.5f, 0.5f)
                val action = FocusMeteringAction.Builder(
                    point, FocusMeteringAction.FLAG_AF
                )
                // Autofocus on the centre point is cancelled after one second.
                action.setAutoCancelDuration(1, TimeUnit.SECONDS)
                cameraControl.startFocusAndMetering(action.build())

                // The opening flag is cleared before the camera is published, so observers of the
                // camera can call openCameraU again.
                cameraOpeningMutableLiveData.value = false
                cameraMutableLiveData.value = camera

            } catch (exc: Exception) {
                Log.e("CameraModelX", "Use case binding failed", exc)

                val message = exc.localizedMessage
                // The open has ended, so a later call may try again.
                cameraOpeningMutableLiveData.value = false
                // Falls back to a fixed text when the exception carries no localized message.
                cameraErrorMutableLiveData.value = message ?: "Unknown error!"
            }

        }, ContextCompat.getMainExecutor(activity))
    }

    @UiThread
    fun lightOnOffU(context: Context) {
        // Does nothing until an open has succeeded on a camera with a flash unit.
        if (!hasFlash) return
        val camera = camera ?: return

        try {
            // The flag is flipped before calling enableTorch, so the new state is what gets
            // requested; failures reported later by the future are only logged.
            isFlashOn = !isFlashOn

            val cameraControl = camera.cameraControl
            val future = cameraControl.enableTorch(isFlashOn)
            future.addListener({
                try {
                    future.get()
                } catch (e: Exception) {
                    Log.e("CameraModelX", "Failed to enable torch", e)
                }
            }, ContextCompat.getMainExecutor(context))

        } catch (e: Exception) {
            // Restores the previous state when enableTorch throws synchronously.
            isFlashOn = !isFlashOn
            Log.e("CameraModelX", "Failed to switch flashlight", e)
        }
    }

}
