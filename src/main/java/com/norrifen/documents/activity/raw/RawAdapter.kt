/*
 * Splits the byte array into rows of HEX_COLUMNS bytes and binds each row, with its index, to a
 * RawHolder.
 */
package com.norrifen.documents.activity.raw

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norrifen.documents.R
import com.norrifen.documents.activity.raw.RawActivity.Companion.HEX_COLUMNS
import kotlin.math.min

internal class RawAdapter : RecyclerView.Adapter<RawHolder>() {
	private var lines: Array<ByteArray> = emptyArray()

	@SuppressLint("NotifyDataSetChanged")
	fun setCodedText(codedText: ByteArray) {
		val length = codedText.size
		// This is ceiling division. For example, 40 bytes with 16 columns gives 2 full rows plus a
		// last row of 8 bytes. An empty array gives no rows.
		val lineCount =
			(length / HEX_COLUMNS) + (if (0 == codedText.size % HEX_COLUMNS) 0 else 1)

		lines = Array(lineCount) {
			val start = it * HEX_COLUMNS
			codedText.copyOfRange(start, min(start + HEX_COLUMNS, codedText.size))
		}
		// The whole row set is replaced, so a full refresh is signalled rather than per-item
		// changes.
		notifyDataSetChanged()
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RawHolder {
		return RawHolder(
			LayoutInflater.from(parent.context)
				.inflate(R.layout.activity_raw_line, parent, false)
		)
	}

	override fun onBindViewHolder(holder: RawHolder, position: Int) {
		holder.setupU(lines[position], position)
	}

	override fun getItemCount(): Int =  lines.size
}
