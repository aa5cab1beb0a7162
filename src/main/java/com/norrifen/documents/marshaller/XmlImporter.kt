package com.norrifen.documents.marshaller

import android.content.Context
import android.net.Uri
import android.util.Log
import android.util.Xml
import com.norrifen.common.marshaller.readLong
import com.norrifen.common.marshaller.readText
import com.norrifen.common.marshaller.requireStart
import com.norrifen.common.marshaller.skip
import com.norrifen.cryptobase.base64.Base64
import com.norrifen.documents.R
import com.norrifen.documents.model.DocBean
import com.norrifen.documents.model.docbdd.getDocBDDManager
import com.norrifen.norme101.model.Doc101Bean
import com.norrifen.threads.backgroundScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParser.END_TAG
import org.xmlpull.v1.XmlPullParser.START_TAG

/**
 * Importe des documents à partir d'un fichier XML.
 *
 * Le fichier XML attendu a la structure suivante :
 *
 * ```xml
 * <?xml version="1.0" encoding="UTF-8"?>
 * <TwoDDoc version="1">
 *  <barCode>
 *      <value>XDB300PM00TK003142001JH201600000084201WA702022PMN2WA8-W2UM03WA9QGV4NB2WA0FTB2FG4WAAV2WA2G6FSI0N7SGWAB6P5JTOGKQZWAW56CAPG4VAEWACXPT2GQ34DWAD4LG627Y7FWAEYUWCSUOMSNQQHKWCC885PPFHUO28CWA4BH2ZNNYP54SWAJOSLIFCRAITAWENLELYNHZ3Q2GRXRWDSARCS4VEIXD3DETWQJ7LT5W3SBUUOYKRYQ4QH6YMSUKWBOIRUHODLKHHKQAA==</value>
 *      <scanDate>0</scanDate>
 *  </barCode>
 * </TwoDDoc>
 * ```
 */
object XmlImporter {
    /**
     * Importe les documents à partir du fichier XML spécifié par [uri].
     *
     * On fait appel à la fonction [onImportU] avec le libellé de l'import ("ImportOK") en cas de succès,
     * ou avec le libellé de l'erreur ("ImportError") ainsi que le message d'erreur en cas d'échec.
     *
     * Le chargement des documents se déroule dans un thread en tâche de fond ; une fois le chargement
     * terminé, on retourne dans le thread ui pour appeler [onImportU].
     *
     * @param appContext contexte de l'application permettant d'accéder à la ressource
     * @param uri le chemin du fichier XML
     * @param onImportU fonction à appeler avec le message de terminaison de l'import.
     */
    fun import(appContext: Context, uri:Uri, onImportU: (String) -> Unit) {
        backgroundScope.launch(context = Dispatchers.IO) {
            try {
                val parser = Xml.newPullParser()
                // The thrown message becomes e.message in the ImportError text below.
                val stream = appContext.contentResolver.openInputStream(uri)
                    ?: throw IllegalArgumentException(appContext.getString(R.string.FailOpenFile))
                stream.buffered().use { inp ->
                    parser.setInput(inp, null)
                    parser.nextTag()
                    parser.requireStart("TwoDDoc")
                    // A missing version attribute is read as version 1, so files without it still
                    // import.
                    val version = parser.getAttributeValue(null, "version") ?: "1"
                    if (version != "1")
                        throw IllegalArgumentException(String.format(appContext.getString(R.string.IllegalVersion),version))
                    parser.requireStart("TwoDDoc")
                    // The loop stops at the first end tag, which is the closing TwoDDoc: loadDocT
                    // and skip both consume a child up to its own end tag.
                    while (parser.next() != END_TAG) {
                        // Text and whitespace between elements are ignored.
                        if (parser.eventType != START_TAG) continue
                        when (parser.name) {
                            "barCode" -> loadDocT(appContext, parser)
                            else -> parser.skip()
                        }
                    }
                }
                // boucle de chargement terminée, on affiche la fin d'import dans le thread ui
                withContext(Dispatchers.Main) {
                    onImportU(appContext.getString(R.string.ImportOK))
                }
            } catch (e: Exception) {
                // remonte l'echec
                Log.e("===","Error Importer",e)
                withContext(Dispatchers.Main) {
                    // Any failure stops the whole import, including an unreadable file or a bad
                    // barcode. Nothing is rolled back here, so documents saved before the failure
                    // stay saved.
                    onImportU(String.format(appContext.getString(R.string.ImportError), e.message))
                }
            }
        }
    }

    private suspend fun loadDocT(context: Context, parser: XmlPullParser) {
        var value = ""
        // These defaults stay if the value or scanDate element is absent; -1 marks an unknown scan
        // date.
        var scanDate = -1L
        parser.requireStart("barCode")
        while (parser.next() != END_TAG) {
            if (parser.eventType != START_TAG) continue
            when (parser.name) {
                "value" -> value = parser.readText("value")
                "scanDate" -> scanDate = parser.readLong("scanDate")
                else -> parser.skip()
            }
        }
        // ne pas créer deux fois le même doc
        if(!context.getDocBDDManager().exists(value)) {
            val doc: DocBean = Doc101Bean(Base64.decode(value))
            doc.parseT(false)
            context.getDocBDDManager().saveDoc(doc,scanDate)
        }
    }
}
