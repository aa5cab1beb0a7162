/*
 * Scans barcodes from the legacy android.hardware.Camera preview by passing each preview frame's
 * bytes and preview size to tryScan. The camera is opened in onResume and released in onPause. The
 * camera observer attaches the frame callback, shows the flash button only when the model reports
 * a flash, and releases a camera that arrives after pause. The opening state drives the progress
 * indicator, and errors show as a long toast.
 */
package com.valsara.decoder2ddoc.activity.scan.legacy

import android.hardware.Camera
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import com.valsara.decoder2ddoc.activity.scan.ScanBarcodeBaseActivity
import com.valsara.decoder2ddoc.databinding.ActivityScanBarcodeBinding
import com.norrifen.camera.legacy.CameraModel
import com.norrifen.livedata.NonNullObserver
import com.norrifen.livedata.StateObserver

class ScanBarcodeActivity : ScanBarcodeBaseActivity() {

    private val cameraModel: CameraModel by viewModels()
    private val binding: ActivityScanBarcodeBinding by lazy { ActivityScanBarcodeBinding.inflate(layoutInflater) }

    /**
     * Reads camera.parameters on every frame, so the size passed to tryScan follows the current
     * preview size; the frame bytes are passed unchanged.
     */
    private inner class Scanner : Camera.PreviewCallback {
        override fun onPreviewFrame(data: ByteArray, camera: Camera) {
            val params = camera.parameters
            tryScan(data, params.previewSize.width, params.previewSize.height)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)
        binding.flashLight.setOnClickListener {
            cameraModel.lightOnOffU()
        }

        cameraModel.cameraOpeningLiveData.observe(this, StateObserver { opening ->
            if (opening) {
                binding.progress.visibility = View.VISIBLE
            } else {
                binding.progress.visibility = View.INVISIBLE
            }
        })
        cameraModel.cameraLiveData.observe(this) { camera ->
            // A camera whose opening ended after onPause is released at once; onResume opens it
            // again.
            if (camera != null && !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                cameraModel.releaseCameraAndPreviewU(binding.preview.holder)
                return@observe
            }
            // A null camera hides the flash button and attaches no callback.
            if (camera != null && cameraModel.hasFlash) {
                binding.flashLight.visibility = View.VISIBLE
            } else {
                binding.flashLight.visibility = View.INVISIBLE
            }
            // Each camera delivered while resumed gets a fresh Scanner, so a camera reopened after
            // onResume scans again.
            camera?.setPreviewCallback(Scanner())
        }
        cameraModel.cameraErrorLiveData.observe(this, NonNullObserver {
            // Message d'erreur à afficher
            Toast.makeText(this, it, Toast.LENGTH_LONG).show()
        })

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume to pair with the release in onPause.
        cameraModel.openCameraU(binding.preview.holder)
    }

    override fun onPause() {
        super.onPause()

        // An opening still running ends on this (main) thread after onPause returns, so it is not
        // waited for here: the camera observer releases that camera.
        cameraModel.releaseCameraAndPreviewU(binding.preview.holder)
    }

}
