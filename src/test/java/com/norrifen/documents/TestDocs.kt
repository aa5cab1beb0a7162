package com.norrifen.documents

import android.content.Context
import android.os.Looper
import android.view.View
import com.norrifen.anko.db.delete
import com.norrifen.documents.model.docbdd.DocBDDHelper
import com.norrifen.documents.model.docbdd.docDatabase
import com.norrifen.norme101.model.Doc101Bean
import java.time.Duration
import org.robolectric.Shadows.shadowOf

const val GS = "\u001D"

/** Fields of an income tax notice (type 04), field 07 (hour on six chars) included. */
const val TAX_FIELDS = "071430154012345678901234125000${GS}432${GS}4421AB345678901"

/** Fields of a test result (type B2). */
const val COVID_FIELDS = "F0JEAN${GS}F1DUPONT${GS}F201011980F3MF494309${GS}F5NF6110320211030"

/**
 * A C40 2D-Doc of the test authority ZZ00 (certificate 0001, known to no certificate list), issued
 * on 11/03/2021 (1E3C), perimeter 01 and country FR as the version has them, unsigned.
 */
fun c40Doc(type: String, fields: String, version: Int = 4, signDate: String = "1E3C"): ByteArray =
    ("DC0${version}ZZ0000011E3C$signDate$type" + (if (version >= 3) "01" else "") + (if (version >= 4) "FR" else "") +
            fields + "\u001F").toByteArray(Charsets.ISO_8859_1)

fun parsed(code: ByteArray) = Doc101Bean(code).apply { parseT(false) }

/** Data Matrix C40 of upper case letters, digits and spaces, padded with shift 1. */
fun c40(text: String): ByteArray {
    val v = text.map { if (it == ' ') 3 else if (it.isDigit()) it - '0' + 4 else it - 'A' + 14 }.toMutableList()
    while (v.size % 3 != 0) v += 0
    return v.chunked(3).flatMap { (a, b, c) ->
        val x = a * 1600 + b * 40 + c + 1
        listOf((x shr 8).toByte(), x.toByte())
    }.toByteArray()
}

/** Runs the main looper (10 ms of clock at a time) until [done]; background work gets real time. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "Timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(5)
    }
}

/** Lays out at once the window of [view], so list rows exist. */
fun layout(view: View) {
    val root = view.rootView
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    root.layout(0, 0, 1080, 4000)
}

/** Empties the history, which outlives one test in the shared database. */
fun clearHistory(ctx: Context) {
    ctx.docDatabase.use { delete(DocBDDHelper.TB_TITLES, "1") }
}
