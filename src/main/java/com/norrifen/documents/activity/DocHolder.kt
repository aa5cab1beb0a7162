/*
 * Row holder that looks up its two TextViews once, at construction, so each bind only sets text.
 */
package com.norrifen.documents.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrifen.documents.R

internal class DocHolder(docView: View) : RecyclerView.ViewHolder(docView) {
    private val descriptionField : TextView
    private val valueField : TextView
    init {
        // The inflated layout must supply both the description and the value ids.
        descriptionField = docView.findViewById(R.id.description)
        valueField = docView.findViewById(R.id.value)
    }
    fun setupU(description: String, value: String) {
        descriptionField.text = description
        valueField.text = value
    }


}
