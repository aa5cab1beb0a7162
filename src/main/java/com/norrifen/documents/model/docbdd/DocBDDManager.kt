/*
 * Reads and writes scanned documents in the table defined by DocBDDHelper, each row keyed by the
 * Base64 encoding of the document's code bytes. Every method reaches the shared helper through
 * docDatabase and runs one statement inside use. Methods taking a DocBean re-encode its bytes to
 * find the row, so saving and later lookups must use the same bytes. Booleans are written as 1 or
 * 0 and read back with getInt(...) != 0.
 */
package com.norrifen.documents.model.docbdd

import android.content.Context
import com.norrifen.anko.db.SqlOrderDirection
import com.norrifen.anko.db.delete
import com.norrifen.anko.db.insert
import com.norrifen.anko.db.select
import com.norrifen.anko.db.update
import com.norrifen.cryptobase.base64.Base64
import com.norrifen.documents.model.DocBean
import com.norrifen.singleton.SingletonHolder1
import java.util.Date

class DocBDDManager private constructor(private val context: Context) {

    companion object : SingletonHolder1<DocBDDManager, Context>(::DocBDDManager)

    fun exists(docBean: DocBean):Boolean{
        val contentBase64 = Base64.encodeToString(docBean.codeBytes)
        return exists(contentBase64)
    }

    fun exists(contentBase64:String):Boolean{
        return context.docDatabase.use {
            select(DocBDDHelper.TB_TITLES, "count(*)")
                .whereArgs("${DocBDDHelper.FIELD_CONTENT} = {docId}" ,
                    "docId" to contentBase64)
                .exec{
                    // A count(*) query always returns one row, so moveToFirst succeeds, and the
                    // value is 0 or 1 because content is the primary key.
                    moveToFirst()
                    getInt(0) != 0
                }
        }
    }

    fun updateState(docBean: DocBean){
        context.docDatabase.use {
            update(DocBDDHelper.TB_TITLES, DocBDDHelper.FIELD_STATE to docBean.docState)
                .whereArgs(
                    "${DocBDDHelper.FIELD_CONTENT} = {docId}",
                    "docId" to Base64.encodeToString(docBean.codeBytes)
                )
                .exec()
        }
    }

    fun updateRevoke(docBean: DocBean){
        context.docDatabase.use {
            update(DocBDDHelper.TB_TITLES, DocBDDHelper.FIELD_IS_REVOKED to if(docBean.isRevoked) 1 else 0)
                .whereArgs(
                    "${DocBDDHelper.FIELD_CONTENT} = {docId}",
                    "docId" to Base64.encodeToString(docBean.codeBytes)
                )
                .exec()
        }
    }

    fun getRecord(contentBase64: String): BddDocBean = context.docDatabase.use {
        select(
            DocBDDHelper.TB_TITLES,
            DocBDDHelper.FIELD_CONTENT,
            DocBDDHelper.FIELD_TYPE,
            DocBDDHelper.FIELD_SCAN_DATE,
            DocBDDHelper.FIELD_EMIT_DATE,
            DocBDDHelper.FIELD_STATE,
            DocBDDHelper.FIELD_IS_TEST,
            DocBDDHelper.FIELD_IS_REVOKED
        )
            .whereArgs(
                "${DocBDDHelper.FIELD_CONTENT} = {docId}",
                "docId" to contentBase64
            )
            .exec {
                // Reads at most one row, since content is the primary key; column indexes follow
                // the select order above.
                moveToNext()
                BddDocBean(getString(0), getString(1), getLong(2), getLong(3),getInt(4),getInt(5) != 0,getInt(6) != 0 )
            }
    }

    /**
     * A scanDate of -1 means now: the current time in milliseconds is stored instead.
     */
    fun saveDoc(docBean: DocBean, scanDate: Long = -1) {
        // Any exception thrown by the insert is caught and discarded, so the caller gets no signal
        // of failure.
        try {
            context.docDatabase.use {
                insert(
                    DocBDDHelper.TB_TITLES,
                    DocBDDHelper.FIELD_CONTENT to Base64.encodeToString(docBean.codeBytes),
                    DocBDDHelper.FIELD_TYPE to docBean.docType,
                    DocBDDHelper.FIELD_SCAN_DATE to if(scanDate == -1L) Date().time else scanDate,
                    DocBDDHelper.FIELD_EMIT_DATE to docBean.signDate,
                    DocBDDHelper.FIELD_STATE to docBean.docState,
                    DocBDDHelper.FIELD_IS_TEST to if(docBean.isTestDoc) 1 else 0,
                    DocBDDHelper.FIELD_IS_REVOKED to if(docBean.isRevoked) 1 else 0
                )
            }
        } catch (e: Exception) {}
    }

    /**
     * Returns every row, sorted by emit date (the document's sign date) descending.
     */
    fun getList(): Array<BddDocBean> = context.docDatabase.use {
        select(
            DocBDDHelper.TB_TITLES,
            DocBDDHelper.FIELD_CONTENT,
            DocBDDHelper.FIELD_TYPE,
            DocBDDHelper.FIELD_SCAN_DATE,
            DocBDDHelper.FIELD_EMIT_DATE,
            DocBDDHelper.FIELD_STATE,
            DocBDDHelper.FIELD_IS_TEST,
            DocBDDHelper.FIELD_IS_REVOKED
        )
            .orderBy(DocBDDHelper.FIELD_EMIT_DATE, SqlOrderDirection.DESC)
            .exec {
                // The array is sized by the cursor count and each element advances the cursor
                // once, so element i is row i of the sorted result; an empty table yields an empty
                // array.
                Array(count) { _ ->
                    moveToNext()
                    BddDocBean(getString(0), getString(1), getLong(2), getLong(3),getInt(4),getInt(5) != 0, getInt(6) != 0 )
                }
            }
    }

    /**
     * Deletes by the stored Base64 string directly, with no re-encoding.
     */
    fun deleteRec(docBean: BddDocBean) {
        context.docDatabase.use {
            delete(DocBDDHelper.TB_TITLES, "${DocBDDHelper.FIELD_CONTENT} = {docId}", "docId" to docBean.contentBase64)
        }
    }
}
