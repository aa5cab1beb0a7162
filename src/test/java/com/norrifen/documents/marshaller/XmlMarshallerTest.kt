/*
 * Checks the XML export and import of the document history. Export starts from the list screen
 * with the doExport extra and a confirmation dialog, then writes to a content URI whose output
 * stream the test captures. Import reads a file written to the cache directory and reports its
 * outcome through one callback message. Each barCode element holds a document's Base64 text and
 * its scan date, and these are compared with what is stored.
 */
package com.norrifen.documents.marshaller

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.norrifen.cryptobase.base64.Base64
import com.norrifen.documents.COVID_FIELDS
import com.norrifen.documents.R
import com.norrifen.documents.TAX_FIELDS
import com.norrifen.documents.activity.list.DocListActivity
import com.norrifen.documents.c40Doc
import com.norrifen.documents.clearHistory
import com.norrifen.documents.model.docbdd.getDocBDDManager
import com.norrifen.documents.parsed
import com.norrifen.documents.waitUntil
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class XmlMarshallerTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val tax = Base64.encodeToString(c40Doc("04", TAX_FIELDS))
    private val covid = Base64.encodeToString(c40Doc("B2", COVID_FIELDS))

    @Before
    fun freshHistory() = clearHistory(ctx)

    private fun file(name: String, xml: String) = Uri.fromFile(File(ctx.cacheDir, name).apply { writeText(xml) })

    private fun barCode(value: String, scanDate: Long) = "<barCode><value>$value</value><scanDate>$scanDate</scanDate></barCode>"

    /**
     * The importer may finish after it returns. waitUntil drives the main looper until the
     * callback has delivered its message.
     */
    private fun import(uri: Uri): String {
        var message: String? = null
        XmlImporter.import(ctx, uri) { message = it }
        waitUntil { message != null }
        return message!!
    }

    /**
     * Maps each stored Base64 text to its scan date, so contents and dates are checked in one
     * comparison.
     */
    private fun stored() = ctx.getDocBDDManager().getList().associate { it.contentBase64 to it.scanDate }

    @Test
    fun exportWritesEveryStoredDocument() {
        // saveDoc takes a parsed document and a scan date, and export writes that date as
        // scanDate.
        ctx.getDocBDDManager().saveDoc(parsed(Base64.decode(tax)), 1000L)
        ctx.getDocBDDManager().saveDoc(parsed(Base64.decode(covid)), 2000L)
        val controller = Robolectric.buildActivity(DocListActivity::class.java,
            Intent(ctx, DocListActivity::class.java).putExtra("doExport", true)).setup()
        val list = controller.get()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Export first asks for confirmation; the positive button then launches the
        // create-document picker.
        ShadowDialog.getLatestDialog().findViewById<View>(com.norrifen.smartalert.R.id.positive_button).performClick()
        val pick = shadowOf(list).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.intent.action)

        val out = ByteArrayOutputStream()
        val uri = Uri.parse("content://documents/export.xml")
        // The shadow resolver sends anything written to this URI into out, so the exported XML can
        // be read back.
        shadowOf(ctx.contentResolver).registerOutputStream(uri, out)
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        controller.pause().resume()
        // Once the picker result has been delivered and the activity resumed, the writing may
        // still be running, so the test waits for the ExportOK toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == ctx.getString(R.string.ExportOK) }
        val xml = out.toString("UTF-8")
        assertTrue(xml, xml.startsWith("<?xml") && xml.contains("<TwoDDoc version=\"1\">") &&
                xml.contains(barCode(tax, 1000L)) && xml.contains(barCode(covid, 2000L)))
    }

    @Test
    fun importRestoresTheExportedDocuments() {
        // An extra builder element next to the barCode elements does not stop the import.
        val uri = file("import.xml", "<?xml version='1.0' encoding='UTF-8' ?><TwoDDoc version=\"1\"><builder>b</builder>" +
                barCode(tax, 1000L) + barCode(covid, 2000L) + "</TwoDDoc>")
        val message = import(uri)
        assertEquals(ctx.getString(R.string.ImportOK), message)
        assertEquals(mapOf(tax to 1000L, covid to 2000L), stored())

        // The list screen shows a message passed in the doImport extra as a toast.
        Robolectric.buildActivity(DocListActivity::class.java,
            Intent(ctx, DocListActivity::class.java).putExtra("doImport", message)).setup()
        assertEquals(message, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun importerRules() {
        // Documents already stored are skipped.
        ctx.getDocBDDManager().saveDoc(parsed(Base64.decode(tax)), 5L)
        import(file("known.xml", "<TwoDDoc>" + barCode(tax, 1000L) + barCode(covid, 2000L) + "</TwoDDoc>"))
        // tax keeps scan date 5 rather than 1000, which shows the stored copy was not replaced;
        // covid is added as usual.
        assertEquals(mapOf(tax to 5L, covid to 2000L), stored())

        // Another file version and broken XML end with the error and its reason.
        val error = ctx.getString(R.string.ImportError)
        // ImportError wraps the reason. Here the reason is IllegalVersion, filled with the file's
        // version 2.
        assertEquals(String.format(error, String.format(ctx.getString(R.string.IllegalVersion), "2")),
            import(file("v2.xml", "<TwoDDoc version=\"2\"></TwoDDoc>")))
        val broken = import(file("broken.xml", "<TwoDDoc><barCode></TwoDDoc>"))
        // Only the fixed text of ImportError before its format argument is compared. The reason
        // for broken XML must mention /barCode.
        assertTrue(broken, broken.startsWith(error.substringBefore("%")) && broken.contains("/barCode"))
    }
}
