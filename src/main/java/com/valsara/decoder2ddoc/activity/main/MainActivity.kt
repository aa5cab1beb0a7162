/*
 * Main screen where the user scans a barcode with the camera or picks an image, and the decoded
 * text is then shown as a document. The scan and image-picker launchers only store their results
 * in fields. onResume later uses them in this order: a pending scan request, then scanned text,
 * then an image URI decoded off the main thread. A granted camera permission sets a view-model
 * flag so the next onResume starts the scan. showDoc counts scans in preferences and passes the
 * text's bytes to the document view manager.
 */
package com.valsara.decoder2ddoc.activity.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import com.valsara.decoder2ddoc.R
import com.valsara.decoder2ddoc.activity.scan.camerax.ScanBarcodeActivityX
import com.valsara.decoder2ddoc.activity.scan.legacy.ScanBarcodeActivity
import com.valsara.decoder2ddoc.databinding.ActivityMainContentBinding
import com.norrifen.androidbase.dialog.AppRating
import com.norrifen.androidbase.dialog.getStoreUri
import com.norrifen.androidbase.dialog.showRatingDialogU
import com.norrifen.androidperms.RequestPermissionFragment
import com.norrifen.camera.hasCamera
import com.norrifen.camera.isCameraX
import com.norrifen.contextextension.getPreferences
import com.norrifen.documents.activity.DocItemViewManager
import com.norrifen.documents.activity.DocViewModel
import com.norrifen.norme101.model.Doc101Bean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

class MainActivity : MainDrawerActivity(), RequestPermissionFragment.OnPermission {

    private var scannedText: String? = null
    internal val cameraPermission: RequestPermissionFragment by lazy {
        // Request code 314 is the one onPermission checks for.
        RequestPermissionFragment.requestCameraInstance(this, 314,
                arrayOf(getString(R.string.camPermTitle), getString(R.string.camPermHint), getString(R.string.giveRight)),
                arrayOf( getString(R.string.camPermTitle), getString(R.string.camPermSorry), getString(R.string.close))
        )
    }

    private val docViewModel by viewModels<DocViewModel>()
    private var imageUri: Uri? = null
    /**
     * Chooses the CameraX or the legacy scanner screen and returns its "barCodeValue" extra, or
     * null when the result is not RESULT_OK.
     */
    internal val scanCode = registerForActivityResult(object : ActivityResultContract<Unit?, String?>() {
        override fun createIntent(context: Context, input: Unit?) = Intent(this@MainActivity, when (isCameraX) {
            true -> ScanBarcodeActivityX::class.java
            else -> ScanBarcodeActivity::class.java
        })

        override fun parseResult(resultCode: Int, intent: Intent?) =
                if (resultCode == Activity.RESULT_OK) intent?.getStringExtra("barCodeValue") else null

    }) {
        // Only stores the text; onResume, which runs when this activity comes back to the front,
        // displays it.
        if (it != null) scannedText = it
    }

    private val openImage = registerForActivityResult(ActivityResultContracts.GetContent()) {
        if (it != null) imageUri = it
    }

    private val contentBinding: ActivityMainContentBinding by lazy { binding.appBar.mainContent }
    private val docItemViewManager by lazy {
        val docLayout = contentBinding.docLayout
        DocItemViewManager(this, docLayout)
    }
    private val mainViewModel by viewModels<MainActivityViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (hasCamera()) {
            contentBinding.fabScan.setOnClickListener {
                scope.launch {
                    // Yields in a loop until the permission fragment is ready, so hasAnyPermission
                    // is not asked too early.
                    while (!cameraPermission.isReady) yield()
                    when (cameraPermission.hasAnyPermission()) {
                        true -> scanCode.launch(null)
                        else -> cameraPermission.requestPermission()
                    }
                }
            }
        } else contentBinding.fabScan.isEnabled = false
        contentBinding.fabImage.setOnClickListener { openImage.launch("image/*") }
    }

    override fun onResume() {
        super.onResume()
        if (docItemViewManager.hasDoc) {
            contentBinding.hintEmpty.visibility = View.GONE
            contentBinding.specVersion.visibility = View.GONE
        }
        // Set by onPermission after a grant; it is cleared first so a later resume does not launch
        // the scanner again, and the return skips the other results on this pass.
        if (mainViewModel.doScan) {
            mainViewModel.doScan = false
            scope.launch {
                while (!cameraPermission.isReady) yield()
                if (cameraPermission.hasAnyPermission())
                    scanCode.launch(null)
            }
            return
        }
        // Read and cleared together so the same text is shown only once, even if the activity
        // resumes again.
        val text = scannedText
        scannedText = null
        if (text != null) {
            docViewModel.currentDoc = null
            showDoc(text)
            return
        }
        docItemViewManager.onResume()
        val img = imageUri
        imageUri = null
        // Decoding runs on the Default dispatcher; the result or the toast is handled back on Main
        // because both touch views.
        if (img != null) scope.launch(Dispatchers.Default) {
            val code = mainViewModel.decodeImage(img)
            withContext(Dispatchers.Main) {
                if (code != null) showDoc(code)
                else Toast.makeText(this@MainActivity, R.string.noCodeFound, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onBackPressed() {
        // The rating dialog is offered only when the activity was not started with a "CodedText"
        // extra and AppRating says the timing fits; back navigation continues from the dialog's
        // callback.
        if (intent.getByteArrayExtra("CodedText") == null &&
                with(AppRating) { isGoodTimeForRating() })
            showRatingDialogU(getStoreUri { R.string.store_uri_g }!!) {
                super.onBackPressed()
            }
        else
            super.onBackPressed()
    }

    override fun onPermission(requestCode: Int, result: Int) {
        // Only request 314 with result 1 marks a scan, and onResume starts it later.
        if (requestCode == 314 && result == 1) mainViewModel.doScan = true
    }

    fun showDoc(text: String) {
        // Read-then-write counter: with no stored value it starts at 0, so the first document
        // stores 1.
        val scanCount = getPreferences().getInt("ScanCount", 0)
        getPreferences().edit().putInt("ScanCount", scanCount + 1).apply()
        // ISO_8859_1 maps each character from U+0000 to U+00FF to one byte of the same value, for
        // example 'é' (U+00E9) becomes 0xE9.
        docItemViewManager.showDoc(Doc101Bean(text.toByteArray(Charsets.ISO_8859_1)))
        contentBinding.hintEmpty.visibility = View.GONE
        contentBinding.specVersion.visibility = View.GONE
    }

}
