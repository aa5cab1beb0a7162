/*
 * Exercises the document store from start to end: saving, duplicate detection, list order, record
 * fields, state and revocation refresh, and deletion. Clearing the history first lets the list
 * assertions count only what this test saves.
 */
package com.norrifen.documents.model.docbdd

import org.robolectric.RuntimeEnvironment
import com.norrifen.anko.db.update
import com.norrifen.cryptobase.base64.Base64
import com.norrifen.documents.TAX_FIELDS
import com.norrifen.documents.c40Doc
import com.norrifen.documents.clearHistory
import com.norrifen.documents.parsed
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DocBDDManagerTest {
    @Test
    fun savesListsUpdatesAndDeletesDocuments() {
        val ctx = RuntimeEnvironment.getApplication()
        clearHistory(ctx)
        val manager = ctx.getDocBDDManager()
        // The two documents differ only by signDate, and the one built with 1E3D is expected first
        // in the list.
        val older = parsed(c40Doc("04", TAX_FIELDS, signDate = "1E3C"))
        val newer = parsed(c40Doc("04", TAX_FIELDS, signDate = "1E3D"))
        manager.saveDoc(older, 1000L)
        manager.saveDoc(newer)
        // Saving it again with 2000 keeps the first scan date: the record read below still shows
        // 1000.
        manager.saveDoc(older, 2000L) // stored once only
        assertTrue(manager.exists(newer))

        val list = manager.getList() // newest signature date first
        assertEquals(listOf(newer, older).map { Base64.encodeToString(it.codeBytes) }, list.map { it.contentBase64 })
        val record = manager.getRecord(list[1].contentBase64)
        // The record holds the parsed type, state 1 and test flag, is not revoked, and keeps the
        // scan date of the first save.
        assertEquals(listOf("04", 1000L, older.signDate, 1, true, false),
            listOf(record.type, record.scanDate, record.signDate, record.state, record.isTest, record.isRevoked))

        // Overwrites every stored row directly with state 3 and the revoked flag, so the two
        // update calls below have something to put right.
        ctx.docDatabase.use { update(DocBDDHelper.TB_TITLES, DocBDDHelper.FIELD_STATE to 3, DocBDDHelper.FIELD_IS_REVOKED to 1).exec() }
        manager.updateState(older)
        manager.updateRevoke(older)
        // After the updates the record shows state 1 and not revoked again, so both calls write
        // the document's own values over the table.
        manager.getRecord(record.contentBase64).let { assertEquals(1 to false, it.state to it.isRevoked) }

        manager.deleteRec(record)
        assertFalse(manager.exists(older))
        assertEquals(1, manager.getList().size)
    }
}
