/*
 * Shows the intent's coded bytes as a hex dump in a RecyclerView. Once the root view has a size,
 * setupAdapter measures how many byte columns fit and stores the count in the shared HEX_COLUMNS,
 * which RawAdapter and RawHolder read. Only then does it pass the bytes on, so the count must be
 * set before setCodedText splits rows.
 */
package com.norrifen.documents.activity.raw

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.ViewTreeObserver
import com.norrifen.common.activity.MenuActivity
import com.norrifen.documents.R
import com.norrifen.documents.databinding.ActivityRawBinding

class RawActivity : MenuActivity(R.menu.menu_raw) {
	private val binding: ActivityRawBinding by lazy {
		ActivityRawBinding.inflate(layoutInflater)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(binding.root)
		addBanner()

		supportActionBar?.setDisplayHomeAsUpEnabled(true)

		binding.hexView.adapter = RawAdapter()
	}

	override fun onResume() {
		super.onResume()

		// If layout has already happened, set up now. Otherwise a one-shot layout listener removes
		// itself and runs setup once sizes are known.
		if (0 < binding.root.width && 0 < binding.root.height) {
			setupAdapter()
		} else {
			binding.root.viewTreeObserver.addOnGlobalLayoutListener(object :
				ViewTreeObserver.OnGlobalLayoutListener {
				override fun onGlobalLayout() {
					binding.root.viewTreeObserver.removeOnGlobalLayoutListener(this)
					setupAdapter()
				}
			})
		}
	}

	private fun setupAdapter() {
		val widthAvail = binding.root.width - binding.root.paddingLeft - binding.root.paddingRight
		HEX_COLUMNS = computeColumns(this, widthAvail)
		val codedText = intent.getByteArrayExtra("CodedText")
			?: throw IllegalArgumentException("No text in intent")
		(binding.hexView.adapter as RawAdapter).setCodedText(codedText)
	}

	companion object {
		internal var HEX_COLUMNS = 16
			private set

		/**
		 * Measures a monospace 13sp sample: 6 characters for the offset, then one 32-character
		 * block per loop, each block being 8 bytes at 3 hex characters and 1 ASCII character
		 * apiece. The loop stops when the text is wider than the space, so i - 1 blocks fit, with
		 * a floor of 1. shl 3 turns blocks into bytes. For example, if 2 blocks fit but 3 do not,
		 * i is 3 and the result is 16.
		 */
		internal fun computeColumns(context: Context, availableWidth: Int): Int {
			val paint = Paint()
			paint.typeface = Typeface.MONOSPACE
			paint.textSize = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP,
				13f,
				context.resources.displayMetrics
			)
			val bounds = Rect()
			val repeat = StringBuilder("123456")

			var i = 0
			do {
				i++
				repeat.append("000000001111111122222222333333334")
				paint.getTextBounds(repeat.toString(), 0, repeat.length, bounds)
			} while (availableWidth >= bounds.width())

			return (i - 1).let { if (it == 0) 1 else it } shl 3
		}
	}
}
