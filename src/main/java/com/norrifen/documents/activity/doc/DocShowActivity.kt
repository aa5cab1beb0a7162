/*
 * Shows one document passed by intent. On first creation it reads the coded bytes, state and
 * revoke values from extras, wraps the bytes in Doc101Bean and hands them to DocItemViewManager,
 * which also receives each onResume.
 */
package com.norrifen.documents.activity.doc

import android.os.Bundle
import com.norrifen.common.activity.MenuActivity
import com.norrifen.documents.R
import com.norrifen.documents.activity.DocItemViewManager
import com.norrifen.documents.databinding.ActivityDocShowBinding
import com.norrifen.norme101.model.Doc101Bean

class DocShowActivity : MenuActivity(R.menu.menu_doc) {

	private val binding: ActivityDocShowBinding by lazy {
		ActivityDocShowBinding.inflate(layoutInflater)
	}
	private val docItemViewManager: DocItemViewManager by lazy {
		DocItemViewManager(this, binding.docLayout)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(binding.root)
		addBanner()

		supportActionBar?.setDisplayHomeAsUpEnabled(true)

		// This is skipped when state is being restored, so showDoc runs only on a fresh launch. A
		// missing CodedText extra throws at once, while DocState defaults to 0 and DocRevoke to
		// -1.
		if (savedInstanceState == null) {
			val codedText = intent.getByteArrayExtra("CodedText") ?: throw IllegalArgumentException("BUG: No coded text")
			val docState  = intent.getIntExtra("DocState", 0)
			val docRevoke = intent.getIntExtra("DocRevoke", -1)
			docItemViewManager.showDoc(Doc101Bean(codedText),docState,docRevoke)
		}
	}

	override fun onResume() {
		super.onResume()
		docItemViewManager.onResume()
	}
}
