/*
 * Keeps the document list across configuration changes. update replaces in place the first entry
 * with equal Base64 content, and does nothing when the list is null or has no match.
 */
package com.norrifen.documents.activity.list

import androidx.lifecycle.ViewModel
import com.norrifen.documents.model.docbdd.BddDocBean

class DocListViewModel : ViewModel() {
	var docList: Array<BddDocBean>? = null

	fun update(bddDocBean: BddDocBean) {
		val list = docList ?: return
		val cBase64 = bddDocBean.contentBase64
		val index = list.indexOfFirst { cBase64 == it.contentBase64 }
		if (0 <= index) {
			list[index] = bddDocBean
		}
	}
}
