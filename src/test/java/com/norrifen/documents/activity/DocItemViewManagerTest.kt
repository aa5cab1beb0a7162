/*
 * Opens the document screen on a C40 tax notice and checks the header fields, the rows with one
 * field each, and that the scan is stored in history under its Base64 text. It also checks that
 * the raw button passes the same bytes on to the raw screen. The views are filled after setup
 * returns, so the test waits for the country text before reading anything.
 */
package com.norrifen.documents.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.norrifen.cryptobase.base64.Base64
import com.norrifen.documents.R
import com.norrifen.documents.TAX_FIELDS
import com.norrifen.documents.activity.doc.DocShowActivity
import com.norrifen.documents.activity.raw.RawActivity
import com.norrifen.documents.c40Doc
import com.norrifen.documents.clearHistory
import com.norrifen.documents.layout
import com.norrifen.documents.model.docbdd.getDocBDDManager
import com.norrifen.documents.waitUntil
import com.norrifen.norme101.model.DataID
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DocItemViewManagerTest {
    /**
     * Saves the current default time zone while switching it to UTC, so formatted dates do not
     * depend on the machine. restoreZone puts the old zone back after each test.
     */
    private val zone = TimeZone.getDefault().also { TimeZone.setDefault(TimeZone.getTimeZone("UTC")) }

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    @Test
    fun showsAScannedDocumentAndSavesIt() {
        val ctx = RuntimeEnvironment.getApplication()
        clearHistory(ctx)
        val code = c40Doc("04", TAX_FIELDS)
        val activity = Robolectric.buildActivity(DocShowActivity::class.java,
            Intent(ctx, DocShowActivity::class.java).putExtra("CodedText", code)).setup().get()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        waitUntil { text(R.id.country).isNotEmpty() }

        assertEquals(ctx.getString(R.string.type_04), text(R.id.docLabel))
        assertEquals(ctx.getString(R.string.docConformUnverified), text(R.id.statusText))
        // Both the issue date and the signature date come from 1E3C. Perimeter 01 and country FR
        // are present because the document uses version 4.
        assertEquals(listOf("4", "11/03/2021", "11/03/2021", "04", "01", "France"),
            listOf(R.id.version, R.id.issueDate, R.id.signDate, R.id.docType, R.id.perimeter, R.id.country).map(::text))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.testDoc).visibility)

        val rows = activity.findViewById<RecyclerView>(R.id.viewData)
        layout(rows)
        // There are five rows, one for each field in TAX_FIELDS. The first row is field 07, whose
        // six characters 143015 are shown as 14:30:15.
        assertEquals(5, rows.adapter!!.itemCount)
        val first = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(DataID.getDescription(ctx, "07"), first.findViewById<TextView>(R.id.description).text.toString())
        assertEquals("14:30:15", first.findViewById<TextView>(R.id.value).text.toString())
        assertTrue(ctx.getDocBDDManager().exists(Base64.encodeToString(code)))

        // The button only starts RawActivity. The shadow records that start as the next started
        // activity, along with the bytes it passes in the CodedText extra.
        activity.findViewById<View>(R.id.rawMessageFab).performClick()
        val raw = shadowOf(activity).nextStartedActivity
        assertEquals(RawActivity::class.java.name, raw.component!!.className)
        assertArrayEquals(code, raw.getByteArrayExtra("CodedText"))
    }
}
