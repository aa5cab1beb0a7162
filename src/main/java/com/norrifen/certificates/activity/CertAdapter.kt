/*
 * Groups certificate ids from the certificate store by the text before their first hyphen, and
 * shows one RecyclerView row per group. The init block builds the groups on a background
 * dispatcher. It then switches to the main dispatcher to sort each group, swap the lists in,
 * notify the view and call parent.loaded(). sort() re-sorts on demand, choosing a comparator from
 * parent.sortBy and parent.sortOrder. authorities and certificates are parallel lists: entry i of
 * authorities is the prefix shared by every id in group i of certificates.
 */
package com.norrifen.certificates.activity

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norrifen.certificates.R
import com.norrifen.certificates.model.certbdd.getCertBDDManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("NotifyDataSetChanged")
class CertAdapter(val parent: CertificateListActivity) : RecyclerView.Adapter<CertHolder>() {
    /**
     * Used by the name and date comparators to look up each id's certificate.
     */
    private val certBdd = parent.getCertBDDManager()
    /**
     * Same length as certificates, with matching indexes.
     */
    var authorities = ArrayList<String>()
    var certificates = ArrayList<ArrayList<String>>()

    init {
        parent.scope.launch(Dispatchers.Default) {
            val tmpAuthorities = ArrayList<String>()
            val tmpCertificates = ArrayList<ArrayList<String>>()

            // Splits each id on "-". It is kept only if the first part does not end in "00" and
            // the second part is not "0000". For example, "X1-0005" is kept, while "X100-0005" and
            // "X1-0000" are dropped.
            parent.getCertBDDManager().getCertificateList().forEach {
                val splitCertId = it.split("-")
                if (!splitCertId[0].endsWith("00") && splitCertId[1] != "0000") {
                    // A linear search keeps the prefixes in the order they first appear.
                    val index = tmpAuthorities.indexOf(splitCertId[0])

                    if (index >= 0) {
                        tmpCertificates[index].add(it)
                    } else {
                        tmpAuthorities.add(splitCertId[0])
                        tmpCertificates.add(ArrayList())
                        tmpCertificates.last().add(it)
                    }
                }
            }

            // The new lists are assigned on the main dispatcher, so the adapter never reads lists
            // that are still being filled.
            withContext(Dispatchers.Main) {
                // Sorts only within each group; the order of the authorities stays as it was
                // found.
                sort(tmpCertificates)
                authorities = tmpAuthorities
                certificates = tmpCertificates
                notifyDataSetChanged()
                parent.loaded()
            }
        }
    }

    /**
     * Create visual element for all columns
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : CertHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.authority_item, parent, false)

        return CertHolder(itemView)
    }

    /**
     * Initialize a column based on certificates' data
     */
    override fun onBindViewHolder(holder: CertHolder, position: Int) {
        // Relies on the index match between authorities and certificates.
        holder.setupU(certificates[position])
    }

    override fun getItemCount() = authorities.size

    /**
     * Sort authorities and their certificates list according their current user preferences
     */
    suspend fun sort() {
        // Clears both lists and notifies, so the view briefly shows no rows. It suspends 10 ms,
        // then sorts the old lists and puts them back.
        val tmpAuthorities = authorities
        val tmpCertificates = certificates
        authorities = ArrayList()
        certificates = ArrayList()
        notifyDataSetChanged()
        delay(10)
        sort(tmpCertificates)
        authorities = tmpAuthorities
        certificates = tmpCertificates
        notifyDataSetChanged()
        parent.loaded()
    }

    private fun sort(certificates: ArrayList<ArrayList<String>>) {
        // sortBy 1 compares descriptions, sortBy 2 compares validity dates, and any other value
        // compares the id strings. sortOrder 1 gives descending order; any other value gives
        // ascending.
        val sortBy = when (parent.sortBy) {
            1 -> if (parent.sortOrder == 1) comparatorNameDescend else comparatorNameAscend
            2 -> if (parent.sortOrder == 1) comparatorDateDescend else comparatorDateAscend
            else -> if (parent.sortOrder == 1) comparatorCodeDescend else comparatorCodeAscend
        }
        certificates.forEach { it.sortWith(sortBy) }
    }

    /**
     * Within one group every id has the same prefix, so this effectively orders by the part after
     * the hyphen.
     */
    private val comparatorCodeAscend = Comparator<String> { val1, val2 ->
        val1.compareTo(val2)
    }

    private val comparatorCodeDescend = Comparator<String> { val1, val2 ->
        val2.compareTo(val1)
    }

    /**
     * Looks up both certificates again on every comparison.
     */
    private val comparatorNameAscend = Comparator<String> { val1, val2 ->
        certBdd.getCertificate(val1)!!.description.compareTo(certBdd.getCertificate(val2)!!.description)
    }

    private val comparatorNameDescend = Comparator<String> { val1, val2 ->
        certBdd.getCertificate(val2)!!.description.compareTo(certBdd.getCertificate(val1)!!.description)
    }

    /**
     * Orders by validFrom, and breaks ties with validTo.
     */
    private val comparatorDateAscend = Comparator<String> { val1, val2 ->
        val cert1 = certBdd.getCertificate(val1)!!
        val cert2 = certBdd.getCertificate(val2)!!
        val byValidFrom = cert1.validFrom.compareTo(cert2.validFrom)
        if (byValidFrom == 0) cert1.validTo.compareTo(cert2.validTo) else byValidFrom
    }

    /**
     * Same as the ascending date comparator with the operands swapped.
     */
    private val comparatorDateDescend = Comparator<String> { val1, val2 ->
        val cert1 = certBdd.getCertificate(val1)!!
        val cert2 = certBdd.getCertificate(val2)!!
        val byValidFrom = cert2.validFrom.compareTo(cert1.validFrom)
        if (byValidFrom == 0) cert2.validTo.compareTo(cert1.validTo) else byValidFrom
    }
}
