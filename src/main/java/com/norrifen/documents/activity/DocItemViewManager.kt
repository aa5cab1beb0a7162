/*
 * Shows one Doc101Bean in a panel bound to Doc101LayoutBinding. It parses the document off the
 * calling thread, then shows its label, status icon and header fields and fills DocAdapter with
 * its rows. It also stores the document, or syncs its stored state, and draws its raw code bytes
 * as a Data Matrix image. The current document lives in an activity-scoped DocViewModel, so
 * showDoc must set it before the barcode path runs, and onResume can redraw it later. The info
 * panel and the barcode panel act as an accordion: opening one closes the other, and opening the
 * barcode panel starts rendering.
 */
package com.norrifen.documents.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.util.Log
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.google.zxing.BarcodeFormat
import com.google.zxing.datamatrix.DataMatrixWriter
import com.norrifen.certificates.model.certbdd.getCertBDDManager
import com.norrifen.common.activity.MenuActivity
import com.norrifen.common.application.getAppPreferences
import com.norrifen.documents.R
import com.norrifen.documents.activity.raw.RawActivity
import com.norrifen.documents.databinding.Doc101LayoutBinding
import com.norrifen.documents.model.Countries
import com.norrifen.documents.model.docbdd.getDocBDDManager
import com.norrifen.norme101.model.Doc101Bean
import com.norrifen.norme101.utils.DocTypeUtils
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DocItemViewManager(private val activity: MenuActivity,
                         private val docBinding: Doc101LayoutBinding
) {

    /**
     * Scoped to the hosting activity, so currentDoc outlives this manager when the activity is
     * recreated, which is what onResume relies on.
     */
    private val docViewModel : DocViewModel by activity.viewModels()

    private val docAdapter = DocAdapter()
    private val certBdd = activity.getCertBDDManager()

    /**
     * True once showDoc has stored a document in the view model.
     */
    val hasDoc: Boolean
        get() = docViewModel.currentDoc != null

    companion object {}


    init {
        // Opening the info panel also folds the barcode panel, so at most one of the two is open
        // at a time.
        docBinding.docOpenClose.setOnClickListener {
            if (docBinding.infoData.isVisible) {
                docBinding.infoData.isVisible = false
                docBinding.docOpenClose.setImageResource(R.drawable.ic_open)
            } else {
                docBinding.infoData.isVisible = true
                docBinding.docOpenClose.setImageResource(R.drawable.ic_close)
                if (docBinding.viewBarCode.isVisible) {
                    docBinding.viewBarCode.isVisible = false
                    docBinding.codeOpenClose.setImageResource(R.drawable.ic_open)
                }
            }
        }

        // Opening the barcode panel folds the info panel and renders the code at once, because the
        // image is only built on demand.
        docBinding.codeOpenClose.setOnClickListener {
            if (docBinding.viewBarCode.isVisible) {
                docBinding.viewBarCode.isVisible = false
                docBinding.codeOpenClose.setImageResource(R.drawable.ic_open)
            } else {
                docBinding.viewBarCode.isVisible = true
                docBinding.codeOpenClose.setImageResource(R.drawable.ic_close)
                if (docBinding.infoData.isVisible) {
                    docBinding.infoData.isVisible = false
                    docBinding.docOpenClose.setImageResource(R.drawable.ic_open)
                }

                displayBarCode()
            }
        }

        docBinding.rawMessageFab.setOnClickListener {
            // Does nothing until a document is shown; otherwise the raw code bytes go to
            // RawActivity under the "CodedText" extra.
            val rawBytes = docViewModel.currentDoc?.codeBytes ?: return@setOnClickListener

            val intent = Intent(activity, RawActivity::class.java)
            intent.putExtra("CodedText", rawBytes)
            activity.startActivity(intent)
        }

        docBinding.viewData.adapter = docAdapter
    }

    /**
     * Redraws the stored document, regenerating the barcode only when its panel is open.
     */
    fun onResume() {
        if (docViewModel.currentDoc != null) {
            showDoc(docViewModel.currentDoc!!)

            if (docBinding.viewBarCode.isVisible) {
                displayBarCode()
            }
        }
    }

    /**
     * bddDocState 0 and bddDocRevoke -1 mean no stored value was given, so no update runs. For
     * example, stored state 1 against a parsed state of 3 calls updateState, and stored revoke 0
     * against a revoked document calls updateRevoke.
     */
    fun showDoc(doc: Doc101Bean, bddDocState: Int = 0, bddDocRevoke: Int = -1) {
        // Set before the coroutine starts, so barcode rendering and onResume already see this
        // document while it is still parsing.
        docViewModel.currentDoc = doc
        activity.scope.launch {
            // Stale fields are cleared only when parsing is needed, so showing an already parsed
            // document again does not blank the panel first.
            if (!doc.isParsed) {
                // Remove previous doc
                docBinding.docLabel.text = ""
                docBinding.statusText.text = ""
                docBinding.docState.setImageDrawable(null)
                docBinding.errorText.text = ""
                docAdapter.clear()

                // Parsing runs on the Default pool; the code after withContext resumes in the
                // scope's own context, where the views are updated.
                withContext(Dispatchers.Default) {
                    doc.parseT(false)
                }
            }

            docBinding.root.isVisible = true
            docBinding.docLabel.text = doc.docLabel(activity)
            docBinding.testDoc.isInvisible = !doc.isTestDoc

            val docState = doc.docState
            // Documents in error state (8) are never stored
            if (docState != 8) {
                // A stored document only has its state and revoke flag synced; a new one is saved
                // only when the saveScans preference is on.
                if (activity.getDocBDDManager().exists(doc)) {
                    if (bddDocState != 0 && bddDocState != doc.docState) {
                        activity.getDocBDDManager().updateState(doc)
                    }
                    // The stored revoke value is compared as 0 or 1 against isRevoked.
                    if (bddDocRevoke >= 0 && bddDocRevoke != if (doc.isRevoked) 1 else 0) {
                        activity.getDocBDDManager().updateRevoke(doc)
                    }
                } else if (activity.getAppPreferences().saveScans) {
                    activity.getDocBDDManager().saveDoc(doc)
                }
            }

            // Codes 2 and 8 show doc.error; codes 2 and 3 switch to the revoked text and broken
            // icon when the document is revoked. Any other code throws inside the coroutine.
            when (docState) {
                1 -> {
                    docBinding.errorText.isVisible = false
                    docBinding.statusText.setTextColor(ContextCompat.getColor(activity, R.color.docUnknown))
                    docBinding.statusText.text = activity.getString(R.string.docConformUnverified)
                    docBinding.docState.setImageResource(R.drawable.icon_unknown)
                }
                2 -> {
                    docBinding.errorText.text = doc.error
                    docBinding.errorText.isVisible = true
                    if (doc.isRevoked) {
                        docBinding.statusText.setTextColor(ContextCompat.getColor(activity, R.color.docError))
                        docBinding.statusText.text = activity.getString(R.string.certIsRevoked)
                        docBinding.docState.setImageResource(R.drawable.icon_broken)
                    } else {
                        docBinding.statusText.setTextColor(ContextCompat.getColor(activity, R.color.docUnknown))
                        docBinding.statusText.text = activity.getString(R.string.docNotConformValid)
                        docBinding.docState.setImageResource(R.drawable.icon_unknown)
                    }
                }
                3 -> {
                    docBinding.errorText.isVisible = false
                    if (doc.isRevoked) {
                        docBinding.statusText.setTextColor(ContextCompat.getColor(activity, R.color.docError))
                        docBinding.statusText.text = activity.getString(R.string.certIsRevoked)
                        docBinding.docState.setImageResource(R.drawable.icon_broken)
                    } else {
                        docBinding.statusText.setTextColor(ContextCompat.getColor(activity, R.color.docOk))
                        docBinding.statusText.text = activity.getString(R.string.docConformValid)
                        docBinding.docState.setImageResource(R.drawable.icon_ok)
                    }
                }
                5 -> {
                    docBinding.errorText.isVisible = false
                    docBinding.statusText.setTextColor(ContextCompat.getColor(activity, R.color.docError))
                    docBinding.statusText.text = activity.getString(R.string.docConformFail)
                    docBinding.docState.setImageResource(R.drawable.icon_fail)
                }
                8 -> {
                    docBinding.errorText.text = doc.error
                    docBinding.errorText.isVisible = true
                    docBinding.statusText.setTextColor(ContextCompat.getColor(activity, R.color.docError))
                    docBinding.statusText.text = activity.getString(R.string.docNotConform)
                    docBinding.docState.setImageResource(R.drawable.icon_fail)
                }
                else -> throw IllegalArgumentException("Bug: Unknown state: ${doc.docState}")
            }

            // With an unusable version the header fields and the rows are emptied instead of
            // filled.
            if (!doc.isVersionValid()) {
                docBinding.certAuthority.text = ""
                docBinding.certID.text = ""
                docBinding.issueDate.text = ""
                docBinding.signDate.text = ""
                docBinding.docType.text = ""
                docBinding.perimeter.text = ""
                docBinding.country.text = ""
                docAdapter.clear()
            } else {
                docBinding.version.text = doc.version.toString()
                docBinding.certAuthority.text = String.format("%s - %s",
                    doc.certAuthority, certBdd.authorityDescription(doc.certAuthority))

                // Strike through the certificate ID when it is revoked
                docBinding.certID.paintFlags = if (doc.isRevoked)
                    // The or and and-inv masks toggle only the strike-through bit and leave the
                    // view's other paint flags as they are.
                    docBinding.certID.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                else
                    docBinding.certID.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()

                val certBean = doc.certBean
                // The safe call with != true also catches a missing certificate, so both a null
                // certBean and an expired one show in the error color.
                docBinding.certID.setTextColor(ContextCompat.getColor(activity,
                    if (certBean?.isValidNow != true) R.color.docError else R.color.primaryTextColor))
                // Without a matching certificate the fallback text "Certificat inconnu." is shown
                // after the ID.
                docBinding.certID.text = String.format("%s - %s",
                    doc.certID, certBean?.description ?: "Certificat inconnu.")

                docBinding.issueDate.text = DocTypeUtils.formatDate(doc.issueDate)
                docBinding.signDate.text = DocTypeUtils.formatDate(doc.signDate)
                docBinding.docType.text = doc.docType
                docBinding.perimeter.text = doc.perimeter
                // The country code is turned into a name only for version 4 or later and a
                // non-empty code; otherwise the raw code is shown.
                docBinding.country.text = if (doc.version >= 4 && doc.country != "") Countries.getCountryName(doc.country) else doc.country

                // Rebuilds the image for the newly shown document when the barcode panel is
                // already open.
                if (docBinding.viewBarCode.isVisible) {
                    displayBarCode()
                }

                docAdapter.setItems(doc)
            }
        }
    }


    /**
     * Encoding needs the target size. Before the first layout the view reports 0, so rendering
     * waits for a layout pass, and the listener removes itself so it runs once.
     */
    private fun displayBarCode() {
        val barCode = docBinding.docBarCode
        if (barCode.width > 0 && barCode.height > 0) {
            displayBarCode(barCode)
        } else {
            barCode.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    barCode.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    displayBarCode(barCode)
                }
            })
        }
    }

    /**
     * The size is read on the calling thread before switching to the Default pool. The bitmap is
     * applied on Main, and a failure is only logged, leaving the previous image in place.
     */
    private fun displayBarCode(view: ImageView) {
        val viewWidth = view.width
        val viewHeight = view.height

        activity.scope.launch(Dispatchers.Default) {
            val bmap = try {
                encodeAsBitmap(viewWidth, viewHeight)
            } catch (e: Exception) {
                Log.e("BarCodeUtils", "Cannot create bitmap for bar code", e)
                null
            }

            withContext(Dispatchers.Main) {
                if (bmap != null) {
                    view.setImageBitmap(bmap)
                }
            }
        }
    }

    private fun encodeAsBitmap(width: Int, height: Int): Bitmap? {
        // Without a current document nothing is encoded and the caller keeps the old image.
        val currentDoc = docViewModel.currentDoc ?: return null

        val dataMatrixWriter = DataMatrixWriter()
        val bitMatrix = try {
            // ISO_8859_1 maps each byte from 0 to 255 to exactly one char, so the binary code
            // survives the conversion to the String the writer needs. An IllegalArgumentException
            // from the writer returns null.
            dataMatrixWriter.encode(String(currentDoc.codeBytes, Charsets.ISO_8859_1),
                BarcodeFormat.DATA_MATRIX, width, height, null)
        } catch (e: IllegalArgumentException) {
            return null
        }
        val bitMatrixWidth = bitMatrix.width

        val bitMatrixHeight = bitMatrix.height

        // Pixels are stored row by row: in a 3-wide matrix the module at x=1, y=1 lands at index
        // 1*3+1 = 4.
        val pixels = IntArray(bitMatrixWidth * bitMatrixHeight)

        for (y in 0 until bitMatrixHeight) {
            val offset = y * bitMatrixWidth

            for (x in 0 until bitMatrixWidth) {
                pixels[offset + x] = if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }

        val bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888)
        // The stride equals the matrix width because the rows are packed with no padding between
        // them.
        bitmap.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight)
        return bitmap
    }

}
