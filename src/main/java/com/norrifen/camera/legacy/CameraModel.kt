/*
 * Opens the first back-facing legacy camera, shows its preview on a SurfaceHolder and switches its
 * torch, publishing the open camera through LiveData. openCameraU is the entry point: it releases
 * any earlier camera, opens a new one inside applicationScope, then on the main thread registers
 * this model as the holder's callback and starts the preview. The SurfaceHolder callbacks restart
 * the preview when the surface changes and stop it when the surface is destroyed. stopCameraU is
 * shared by every teardown path and turns the flash off. hasFlash and isFlashOn are kept here so
 * that each preview restart reapplies the torch state.
 */
package com.norrifen.camera.legacy

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import android.view.WindowManager
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norrifen.camera.CameraBaseModel
import com.norrifen.threads.applicationScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CameraModel(application: Application): CameraBaseModel(application), SurfaceHolder.Callback {

    /**
     * Holds the open camera, or null when none is open; outside code reads it through camera and
     * cameraLiveData only.
     */
    private val cameraMutableLiveData = MutableLiveData<Camera>()
    val camera: Camera?
        get() = cameraMutableLiveData.value

    val cameraLiveData: LiveData<Camera> = cameraMutableLiveData

    /**
     * Read only for the display rotation in getOrientationForCameraT.
     */
    private var windowManager = application.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    @UiThread
    fun openCameraU(holder: SurfaceHolder) {
        // Ignores a call while an open is already running. The opening flag always holds a
        // value (initially false).
        if(cameraOpeningMutableLiveData.value) {
            return
        }

        // OnFinish the State of Opening is set to false
        cameraOpeningMutableLiveData.value = true

        // Close the current Camera if available
        this.releaseCameraAndPreviewU(holder)

        // Open Camera inside the Safe Scope
        var nCamera: Camera? = null
        var error: String? = null
        // Results travel to the main-thread block through nCamera and error, so the LiveData and
        // holder work below stays on the main thread.
        applicationScope.launch {
            try {
                // Falls back to id 0 when no back-facing camera is found.
                var cameraId = 0
                val numberOfCameras = Camera.getNumberOfCameras()
                val cameraInfo = Camera.CameraInfo()
                for (i in 0 until numberOfCameras) {
                    Camera.getCameraInfo(i, cameraInfo)
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        cameraId = i
                        break
                    }
                }
                nCamera = Camera.open(cameraId)
                nCamera?.setDisplayOrientation(getOrientationForCameraT(cameraId))
            }
            catch (e: Exception) {
                Log.e("CameraModel", "failed to open Camera", e)
                error = e.localizedMessage
                if(error == null || error?.trim() == "") {
                    error = e.message
                }
                // Normalizes to a non-null string, so a failure whose message is null or blank
                // still yields "" and takes the error branch below.
                error = error?.trim() ?: ""
            }
            withContext(Dispatchers.Main) {
                cameraOpeningMutableLiveData.value = false
                // If neither an error nor a camera was produced, only the opening flag is cleared.
                if(error == null && nCamera != null) {
                    holder.addCallback(this@CameraModel)

                    hasFlash = getApplication<Application>().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
                    // The torch counts as available only if the device reports a flash and the
                    // camera lists FLASH_MODE_TORCH.
                    hasFlash = hasFlash && nCamera!!.parameters.supportedFlashModes?.contains(Camera.Parameters.FLASH_MODE_TORCH) == true

                    cameraMutableLiveData.value = nCamera
                    this@CameraModel.prepareAndStartCameraPreviewU(holder)
                }
                else if(error != null){
                    // Clears any partial state before the error is published.
                    this@CameraModel.releaseCameraAndPreviewU(holder)
                    cameraErrorMutableLiveData.value = error
                }
            }
        }
    }

    @UiThread
    fun stopCameraU() {
        if(camera == null) {
            return
        }
        try {
            // TODO: Check - Should we stop the bluetooth scanner then?
            //  delay or wait until the Flashlight is off again
            camera?.stopPreview()
            camera?.setPreviewCallback(null)
            camera?.setPreviewDisplay(null)
            val nParameters = camera?.parameters
            // Switches only the hardware off; isFlashOn is left unchanged so
            // prepareAndStartCameraPreviewU can restore the torch later.
            nParameters?.flashMode = Camera.Parameters.FLASH_MODE_OFF
            camera?.parameters = nParameters
        }
        catch (e: Exception) {
            Log.e("CameraModel", "Failed to stop Camera preview", e)
        }
    }

    @UiThread
    fun lightOnOffU(){
        if(camera == null) {
            return
        } else if(hasFlash) {
            // Flipped before the parameters are applied, and flipped back in the catch, so
            // isFlashOn stays matched to the hardware when applying fails.
            isFlashOn = !isFlashOn
            try {
                val p = camera?.parameters
                p?.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                if(hasFlash) {
                    if(isFlashOn) {
                        p?.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                    } else {
                        p?.flashMode = Camera.Parameters.FLASH_MODE_OFF
                    }
                }
                camera?.parameters = p
            }
            catch (e: Exception) {
                isFlashOn = !isFlashOn
                Log.e("CameraModel", "Failed to switch flashlight", e)
            }
        }
    }

    @UiThread
    fun releaseCameraAndPreviewU(holder: SurfaceHolder) {
        if(camera == null) {
            return
        }

        this.stopCameraU()
        try {
            holder.removeCallback(this)
            camera!!.release()
        }
        catch (e: Exception) {
            Log.e("CameraModel", "Failed to release Camera preview", e)
        }
        finally {
            // Runs even if release throws, so the model never keeps a camera it tried to give up.
            cameraMutableLiveData.value = null
        }
    }

    private fun prepareAndStartCameraPreviewU(holder: SurfaceHolder) {
        if(camera == null) {
            return
        }

        try {
            // Reapplies focus and the remembered torch state each time, because stopCameraU forced
            // the flash off.
            val p = camera!!.parameters
            p.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            if(hasFlash) {
                if(isFlashOn) {
                    p.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                } else {
                    p.flashMode = Camera.Parameters.FLASH_MODE_OFF
                }
            }

            camera!!.parameters = p
            camera!!.setPreviewDisplay(holder)
            camera!!.startPreview()
        }
        catch (e: Exception) {
            Log.e("CameraModel", "Failed to start Camera preview", e)
        }
    }

    private fun getOrientationForCameraT(cameraId: Int): Int {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val rotation: Int = windowManager.defaultDisplay.rotation
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }
        var result = 0
        // Front camera with orientation 270 at rotation 0 gives (270+0)%360 = 270, then
        // (360-270)%360 = 90, which undoes the mirroring. A back camera with orientation 90 at
        // rotation 90 gives (90-90+360)%360 = 0.
        result = if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360
            (360 - result) % 360
        } else {
            (info.orientation - degrees + 360) % 360
        }
        return result
    }

    override fun onCleared() {
        super.onCleared()
        // Stopping first turns the flash off before the camera is released.
        this.stopCameraU()
        // No screen uses the camera any more, so it is given back to the system.
        camera?.release()
    }

    @WorkerThread
    override fun surfaceCreated(holder: SurfaceHolder) { }

    @UiThread
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // The preview is stopped and reattached so it uses the surface's new format and size.
        this.stopCameraU()
        this.prepareAndStartCameraPreviewU(holder)
    }

    @UiThread
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // The camera stays open; a new surface needs openCameraU or a new callback registration to
        // show the preview again.
        holder.removeCallback(this)
        stopCameraU()
    }

}
