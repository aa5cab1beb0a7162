/*
 * Checks that RawActivity shows a 2D-Doc's bytes as a hex dump, each row being an offset, hex byte
 * pairs and then the text. TextBoundsPaint, installed through @Config, gives text a measurable
 * width so the activity can fit columns. The test passes the encoded bytes as the CodedText extra
 * and waits for the adapter to fill. It then reads the first row back to count the bytes per row,
 * and checks the row count and the next row's offset against that count.
 */
package com.norrifen.documents.activity.raw

import android.content.Intent
import android.graphics.Paint
import android.graphics.Rect
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.norrifen.documents.R
import com.norrifen.documents.TAX_FIELDS
import com.norrifen.documents.c40Doc
import com.norrifen.documents.layout
import com.norrifen.documents.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowPaint

/** Robolectric's legacy graphics measure no text bounds: here a text is as wide as measureText says. */
@Implements(Paint::class)
class TextBoundsPaint : ShadowPaint() {
    /**
     * Width is measureText cut to whole pixels, and the height is always 1.
     */
    @Implementation
    fun getTextBounds(text: String, start: Int, end: Int, bounds: Rect) = bounds.set(0, 0, measureText(text, start, end).toInt(), 1)
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TextBoundsPaint::class])
class RawActivityTest {
    @Test
    fun showsTheHexDumpWithOffsetsInColumnsThatFit() {
        val ctx = RuntimeEnvironment.getApplication()
        val code = c40Doc("04", TAX_FIELDS)
        val activity = Robolectric.buildActivity(RawActivity::class.java,
            Intent(ctx, RawActivity::class.java).putExtra("CodedText", code)).setup().get()
        val hex = activity.findViewById<RecyclerView>(R.id.hexView)
        waitUntil { hex.adapter!!.itemCount > 0 }
        // Without this layout no view holders exist, and line() would fail on null.
        layout(hex)
        fun line(i: Int) = (hex.findViewHolderForAdapterPosition(i)!!.itemView as TextView).text.toString()

        // c40Doc begins with DC04ZZ00, whose ISO-8859-1 bytes are 44 43 30 34 5a 5a 30 30, after a
        // four-digit hex offset and two spaces.
        assertTrue(line(0), line(0).startsWith("0000  44 43 30 34 5a 5a 30 30 "))
        assertTrue(line(0), line(0).contains(" DC04ZZ00"))
        val columns = columns(line(0))
        assertEquals(0, columns % 8)
        // A ceiling division: for example, 70 bytes at 16 a row give (70 + 15) / 16 = 5 rows.
        assertEquals((code.size + columns - 1) / columns, hex.adapter!!.itemCount)
        // The second row starts at the offset columns, so 16 shows as 0010.
        assertTrue(line(1).startsWith(String.format("%04x  ", columns)))
    }

    /** Bytes shown on a line: the two-digit hex groups between the offset and the text. */
    private fun columns(line: String) = Regex("^[0-9a-f]{4} ((?: ?[0-9a-f]{2} )+)").find(line)!!
        .groupValues[1].trim().split(Regex(" +")).size
}
