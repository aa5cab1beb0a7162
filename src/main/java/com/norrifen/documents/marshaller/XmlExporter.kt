/*
 * Writes every stored document record to an XML file at a caller-chosen Uri on a background IO
 * coroutine, then reports a success or failure string to the callback on the main thread. export
 * opens the stream and writes the root element with its version attribute and builder entry. It
 * then calls exportDocs for the per-record elements, which must run between the root's start and
 * end tags.
 */
package com.norrifen.documents.marshaller

import android.content.Context
import android.net.Uri
import android.util.Xml
import com.norrifen.common.marshaller.writeSimpleTagValue
import com.norrifen.documents.R
import com.norrifen.documents.model.docbdd.getDocBDDManager
import com.norrifen.threads.backgroundScope
import java.io.BufferedWriter
import java.io.OutputStreamWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlSerializer

object XmlExporter {
    fun export(appContext: Context, uri: Uri, onExportU:(text: String) -> Unit){
        // The work runs on Dispatchers.IO, and the callback receives either the ExportOK or the
        // ExportKO string after switching to Dispatchers.Main.
        backgroundScope.launch (Dispatchers.IO) {
            try {
                // Get OutputStream to handle Scoped Storage if necessary
                val outputStream = appContext.contentResolver.openOutputStream(uri)
                    ?: throw IllegalArgumentException(appContext.getString(R.string.FailCreateExport))
                //export doc
                //export to xml, with a simple format, but good enough
                BufferedWriter(OutputStreamWriter(outputStream, "UTF-8"),8192).use { writer ->
                    val serializer: XmlSerializer = Xml.newSerializer()
                    serializer.setOutput(writer)
                    serializer.startDocument("UTF-8", true)
                    serializer.startTag(null, "TwoDDoc")
                    serializer.attribute(null, "version", "1")
                    serializer.writeSimpleTagValue("builder", "2D-Doc Scanner by Paul Sample: https://play.google.com/store/apps/details?id=com.example.decoder2ddoc"
                    )
                    exportDocs(appContext, serializer)
                    serializer.endTag(null, "TwoDDoc")
                    serializer.endDocument()
                }
                // Success is reported only after use has closed the writer, so an error while
                // flushing or closing is reported as a failure instead.
                withContext(Dispatchers.Main) {
                    onExportU(appContext.getString(R.string.ExportOK))
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    onExportU(appContext.getString(R.string.ExportKO))
                }
            }
        }
    }

    /**
     * Emits one barCode element per stored document, in the order getList returns them, holding
     * the base64 content and the scanDate's toString form; an empty list leaves only the builder
     * element under the root.
     */
    private fun exportDocs(context: Context, serializer: XmlSerializer){
        val list = context.getDocBDDManager().getList()
        list.forEach { docBean ->
            serializer.startTag(null, "barCode")
            serializer.writeSimpleTagValue("value", docBean.contentBase64)
            serializer.writeSimpleTagValue("scanDate", docBean.scanDate.toString())
            serializer.endTag(null, "barCode")
        }
    }
}
