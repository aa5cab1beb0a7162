/*
 * Decodes Data Matrix codes from raw camera frames and returns the first decoded text to the
 * calling activity as its result. Subclasses pass frames to tryScan, which wraps each one as a
 * luminance source, binarizes it and hands it to one shared DataMatrixReader. A main-scope
 * coroutine redraws drawView every 100 ms until onDestroy cancels the scope.
 */
package com.valsara.decoder2ddoc.activity.scan

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.datamatrix.DataMatrixReader
import com.valsara.decoder2ddoc.R
import com.valsara.decoder2ddoc.activity.widget.BarCodeSurfaceView
import com.norrifen.camera.Shutter
import com.norrifen.common.application.getAppPreferences
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class ScanBarcodeBaseActivity : AppCompatActivity() {
    private var done = false
    private var timerJobU: Job? = null
    private val scope = MainScope()

    private val reader = DataMatrixReader()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // Start a timer to redraw the view each 100 mSec
        timerJobU = scope.launch {
            // The launched block is dispatched to the main thread after onCreate returns, so a
            // layout that a subclass sets after calling super.onCreate is already in place here.
            val view = findViewById<BarCodeSurfaceView>(R.id.drawView)
            while (true) {
                view.postInvalidate()
                delay(100)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (isFinishing) return
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onDestroy() {
        // Cancelling the scope stops the endless redraw loop; without it the loop would keep
        // invalidating a destroyed view.
        scope.cancel()
        super.onDestroy()
    }

    /**
     * The first width*height bytes of data are read as the luminance plane, for example 307200
     * bytes for a 640x480 frame; a buffer too short for that size makes the source constructor
     * throw, and that frame is skipped.
     */
    protected fun tryScan(data: ByteArray, width: Int, height: Int) {
        if (done) return
        val bitmap = try {
            BinaryBitmap(
                HybridBinarizer(
                    PlanarYUVLuminanceSource(
                        data,
                        width,
                        height,
                        0,
                        0,
                        width,
                        height,
                        false
                    )
                )
            )
        } catch (@Suppress("SwallowedException") e: Exception) {
            return
        }
        try {
            val result = reader.decode(bitmap)
            if (result != null) {
                // Set before the result is delivered so that frames still arriving return at the
                // done check and no second result is sent.
                done = true
                if (getAppPreferences().playShutter)
                    Shutter.playShutterClick()
                foundBarcode(result.text)
            }
        } catch (@Suppress("SwallowedException") e: ReaderException) {
            // we can get this when trying to get the barcode from the image, and we can ignore it because
            // we get this almost every time a frame does not have a barcode in it.
        }
    }

    private fun foundBarcode(value: String) {
        // The activity's intent is replaced with a new one whose only extra is the decoded text
        // under barCodeValue.
        intent = Intent()
        intent.putExtra(BAR_CODE_VALUE_EXTRA, value)
        setResult(Activity.RESULT_OK, intent)
        finishAfterTransition()
    }

    companion object {
        private const val BAR_CODE_VALUE_EXTRA = "barCodeValue"
    }
}
