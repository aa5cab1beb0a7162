package com.valsara.decoder2ddoc.activity.scan.camerax

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.camera.core.ImageProxy
import com.valsara.decoder2ddoc.activity.scan.ScanBarcodeBaseActivity
import com.valsara.decoder2ddoc.databinding.ActivityScanBarcodeXBinding
import com.norrifen.camera.camerax.CameraModelX
import com.norrifen.camera.camerax.useCase.ImageAnalyser
import com.norrifen.camera.toByteArray
import com.norrifen.livedata.NonNullObserver
import com.norrifen.livedata.StateObserver

/**
 * Scanner screen using CameraX; frames from the analysis use case go to tryScan.
 */
class ScanBarcodeActivityX : ScanBarcodeBaseActivity() {

    private val cameraModel: CameraModelX by viewModels()
    private val binding: ActivityScanBarcodeXBinding by lazy { ActivityScanBarcodeXBinding.inflate(layoutInflater) }

    private val scanner = object : ImageAnalyser() {
        override fun onImage(image: ImageProxy) {
            // Only the first plane is read; its bytes go to tryScan with the full image width and
            // height, without the padding that ends each row when the row stride is wider.
            val plane = image.planes.first()
            val buffer = plane.buffer
            val byteArray = buffer.toByteArray().let { bytes ->
                if (plane.rowStride == image.width) bytes
                else ByteArray(image.width * image.height) { bytes[it / image.width * plane.rowStride + it % image.width] }
            }
            tryScan(byteArray, image.width, image.height)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)
        binding.flashLight.setOnClickListener {
            cameraModel.lightOnOffU(this)
        }

        // INVISIBLE rather than GONE keeps the layout from shifting when the spinner toggles.
        cameraModel.cameraOpeningLiveData.observe(this, StateObserver { opening ->
            if (opening) {
                binding.progress.visibility = View.VISIBLE
            } else {
                binding.progress.visibility = View.INVISIBLE
            }
        })

        // The flash button shows only when a camera is present and reports a flash; a null camera
        // hides it.
        cameraModel.cameraLiveData.observe(this) { camera ->
            if (camera != null && cameraModel.hasFlash) {
                binding.flashLight.visibility = View.VISIBLE
            } else {
                binding.flashLight.visibility = View.INVISIBLE
            }
        }

        cameraModel.cameraErrorLiveData.observe(this, NonNullObserver {
            // Message d'erreur à afficher
            Toast.makeText(this, it, Toast.LENGTH_LONG).show()
        })

        // La preview qui va push sur le Surface View ou autre
        val preview = binding.preview
        // Je lance la demande d'ouverture dans le model
        cameraModel.openCameraU(this, preview, scanner.useCase)
    }

}
