/*
 * Drives the history list screen from end to end. Documents are stored by showing them on the
 * document screen; then the list is opened, sorted, expanded, opened again on the document screen
 * and emptied by swiping. Every test starts from an empty history and cleared preferences, because
 * both outlive a single test. openList waits for the progress view to hide before returning. row
 * lays out the window on every call, so a view holder exists for any position that is read.
 */
package com.norrifen.documents.activity.list

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.norrifen.anko.db.update
import com.norrifen.contextextension.getPreferences
import com.norrifen.cryptobase.base64.Base64
import com.norrifen.documents.COVID_FIELDS
import com.norrifen.documents.R
import com.norrifen.documents.TAX_FIELDS
import com.norrifen.documents.activity.doc.DocShowActivity
import com.norrifen.documents.c40Doc
import com.norrifen.documents.clearHistory
import com.norrifen.documents.layout
import com.norrifen.documents.model.docbdd.DocBDDHelper
import com.norrifen.documents.model.docbdd.docDatabase
import com.norrifen.documents.model.docbdd.getDocBDDManager
import com.norrifen.documents.waitUntil
import com.valsara.swipetodelete.SwipeToDeleteAdapter
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DocListActivityTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Its signature date is 1E3D, one more than the covid document's default 1E3C. That makes tax
     * the newer signature, so it comes first in the default sort.
     */
    private val tax = c40Doc("04", TAX_FIELDS, signDate = "1E3D")
    private val covid = c40Doc("B2", COVID_FIELDS)

    @Before
    fun freshHistory() {
        clearHistory(ctx)
        // commit writes the cleared preferences synchronously, so the sort choice is gone before
        // the list reads it.
        ctx.getPreferences().edit().clear().commit()
    }

    /** Shows a scan on the document screen, which stores it. */
    private fun showScan(code: ByteArray) {
        Robolectric.buildActivity(DocShowActivity::class.java,
            Intent(ctx, DocShowActivity::class.java).putExtra("CodedText", code)).setup()
        // Waits until DocShowActivity has saved the scan under its Base64 text.
        waitUntil { ctx.getDocBDDManager().exists(Base64.encodeToString(code)) }
    }

    private fun openList(): Pair<DocListActivity, RecyclerView> {
        val list = Robolectric.buildActivity(DocListActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.viewData)
        waitUntil { list.findViewById<View>(R.id.progress).visibility != View.VISIBLE }
        return list to rows
    }

    private fun RecyclerView.row(i: Int): View {
        layout(this)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Reads the type label of each row in adapter order.
     */
    private fun RecyclerView.types() = (0 until adapter!!.itemCount).map { row(it).findViewById<TextView>(R.id.docType).text.toString() }

    @Test
    fun listsSortsOpensAndDeletesStoredDocuments() {
        showScan(tax)
        showScan(covid)
        // Sets every stored document to state 3 and revoked directly in the table. Later checks
        // can then see the list pass these values to the document screen, and see that screen
        // replace them.
        ctx.docDatabase.use { update(DocBDDHelper.TB_TITLES, DocBDDHelper.FIELD_STATE to 3, DocBDDHelper.FIELD_IS_REVOKED to 1).exec() }
        val (list, rows) = openList()
        val taxLabel = ctx.getString(R.string.type_04)
        val covidLabel = ctx.getString(R.string.type_b2)
        assertEquals(listOf(taxLabel, covidLabel), rows.types()) // newest signature first

        list.onOptionsItemSelected(RoboMenuItem(R.id.action_sort_type))
        assertEquals(listOf(covidLabel, taxLabel), rows.types()) // type labels, down
        // The sort by type is also saved as the sortType preference.
        assertTrue(ctx.getPreferences().getBoolean("sortType", false))

        val details = rows.row(1).findViewById<ViewGroup>(R.id.details)
        // After the type sort, row 1 is the tax document. Expanding it fills its details with five
        // views, one for each tax field, and they may appear after the click returns.
        rows.row(1).findViewById<View>(R.id.doc_open_close).performClick()
        waitUntil { details.childCount == 5 }

        // The document screen gets the stored state and revoke flag, and stores the checked ones.
        rows.row(1).findViewById<View>(R.id.docStateIcon).performClick()
        val show = shadowOf(list).nextStartedActivity
        assertArrayEquals(tax, show.getByteArrayExtra("CodedText"))
        // The extras carry the stored state 3 and revoke flag 1. The defaults, 0 and -1, differ
        // from both, so a missing extra would fail the check.
        assertEquals(3 to 1, show.getIntExtra("DocState", 0) to show.getIntExtra("DocRevoke", -1))
        Robolectric.buildActivity(DocShowActivity::class.java, show).setup()
        val key = Base64.encodeToString(tax)
        // Once the document screen has checked it, the record is stored with state 1 and no revoke
        // flag, replacing the values set above.
        waitUntil { ctx.getDocBDDManager().getRecord(key).run { state == 1 && !isRevoked } }

        // The adapter keeps its touch callback in a private field. It is read by reflection so
        // that swipes can be simulated without touch events.
        val swipe = SwipeToDeleteAdapter::class.java.getDeclaredField("itemTouchCallbackDelegate")
            .apply { isAccessible = true }.get(rows.adapter) as ItemTouchHelper.Callback
        val looper = shadowOf(Looper.getMainLooper())
        swipe.onSwiped(rows.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        rows.row(0).findViewById<View>(R.id.button_undo).performClick()
        // After an undo, letting four seconds of clock pass still leaves both documents stored.
        looper.idleFor(Duration.ofSeconds(4))
        assertEquals(2, ctx.getDocBDDManager().getList().size)

        // Under the type sort, row 0 is the covid document. Once the delay has passed, only the
        // tax document is left, both on screen and in the store.
        swipe.onSwiped(rows.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        looper.idleFor(Duration.ofSeconds(4)) // deleted after three seconds
        assertEquals(listOf(taxLabel), rows.types())
        assertEquals(listOf(key), ctx.getDocBDDManager().getList().map { it.contentBase64 })

        swipe.onSwiped(rows.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        list.onBackPressed() // pending deletions are done on back
        assertEquals(0, ctx.getDocBDDManager().getList().size)
        // With the last document gone, the empty text is shown.
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.empty).visibility)
    }

    @Test
    fun listRules() {
        // An empty history shows the empty text.
        assertEquals(View.VISIBLE, openList().first.findViewById<View>(R.id.empty).visibility)

        // The sort chosen from the menu is kept for the next list.
        showScan(tax)
        showScan(covid)
        openList().first.onOptionsItemSelected(RoboMenuItem(R.id.action_sort_up))
        // The new list shows B2 before 04 without any menu pick of its own.
        assertEquals(listOf(R.string.type_b2, R.string.type_04).map(ctx::getString), openList().second.types())

        // A cancelled export pick says so.
        val list = Robolectric.buildActivity(DocListActivity::class.java).setup()
        list.get().export.launch("x")
        // Launching export records the picker intent, which is then answered as cancelled.
        val pick = shadowOf(list.get()).nextStartedActivityForResult
        shadowOf(list.get()).receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        // The toast is read only after a pause and resume, the same cycle a real return from the
        // picker goes through.
        list.pause().resume()
        assertEquals(ctx.getString(R.string.ExportCancelled), ShadowToast.getTextOfLatestToast())
    }
}
