/*
 * Keeps the currently shown Doc101Bean across configuration changes; it is null until assigned.
 */
package com.norrifen.documents.activity

import androidx.lifecycle.ViewModel
import com.norrifen.norme101.model.Doc101Bean

class DocViewModel : ViewModel() {
    var currentDoc : Doc101Bean? = null
}
