/*
 * Shows a DocBean's messages as a list of rows: setItems copies each key and value into two
 * parallel lists, and each bind turns the key into a readable description through DataID before
 * filling a DocHolder.
 */
package com.norrifen.documents.activity

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norrifen.documents.R
import com.norrifen.documents.model.DocBean
import com.norrifen.norme101.model.DataID

internal class DocAdapter : RecyclerView.Adapter<DocHolder>() {

    /**
     * codes and values are always filled and cleared together, so index i in one matches index i
     * in the other.
     */
    private val codes: MutableList<String> = ArrayList()
    private val values: MutableList<String> = ArrayList()

    @SuppressLint("NotifyDataSetChanged")
    fun clear() {
        this.codes.clear()
        this.values.clear()
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(bean: DocBean) {
        this.codes.clear()
        this.values.clear()

        // Rows appear in the order that getMessages() yields its entries.
        for ((key, value) in bean.getMessages())
        {
            codes.add(key)
            values.add(value)
        }

        // Redraws every row at once; the lint warning about this broad refresh is suppressed
        // above.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocHolder {
        val context = parent.context
        val doc = LayoutInflater.from(context).inflate(R.layout.doc101_item, parent, false)
        return DocHolder(doc)
    }

    override fun onBindViewHolder(holder: DocHolder, position: Int) {
        val code = codes[position]
        val description = DataID.getDescription(holder.itemView.context, code)
        val value = values[position]
        holder.setupU(description, value)
    }

    override fun getItemCount(): Int {
        return codes.size
    }
}
