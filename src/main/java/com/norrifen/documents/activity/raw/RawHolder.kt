/*
 * Formats one row as a hex dump line: a 4-digit hex offset, two-digit hex bytes with an extra
 * space every 8, padding for missing bytes, then the printable characters.
 */
package com.norrifen.documents.activity.raw

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norrifen.documents.activity.raw.RawActivity.Companion.HEX_COLUMNS
import com.norrifen.documents.databinding.ActivityRawLineBinding

internal class RawHolder(rawView: View) : RecyclerView.ViewHolder(rawView) {
	private val binding: ActivityRawLineBinding = ActivityRawLineBinding.bind(rawView)
	/**
	 * This builder is reused across binds; setupU clears it before each row.
	 */
	val sb = StringBuilder()

	fun setupU(bytes: ByteArray, row: Int) {
		val sb = sb.apply {
			clear()
			append(String.format("%04x  ", row * HEX_COLUMNS))
		}

		bytes.forEachIndexed { index, byte ->
			if (0 != index && 0 == index % 8) {
				sb.append(' ')
			}
			sb.append(String.format("%02x ", byte))
		}
		// A short last row is padded with the same spacing, so its character column lines up with
		// full rows.
		for (index in bytes.size until HEX_COLUMNS) {
			if (0 != index && 0 == index % 8) {
				sb.append(' ')
			}
			sb.append("   ") // 3 spaces for placeholder pad
		}
		sb.append(" ")
		bytes.forEach { byte ->
			val ch = if (0x20 <= byte && byte < 0x7F) (0xFF and byte.toInt()).toChar() else '.'
			sb.append(ch)
		}
		for (index in bytes.size until HEX_COLUMNS) {
			sb.append(" ")
		}

		binding.row.text = sb.toString()
	}
}
