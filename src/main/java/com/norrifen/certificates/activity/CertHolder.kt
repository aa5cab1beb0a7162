/*
 * Fills one authority row: a header with the authority code and name, then one inflated
 * certificate item per id in the group. The holder caches its views and the certificate store when
 * it is created. setupU rebuilds the item list on every bind. A single date-time formatter in the
 * companion is shared by all holders.
 */
package com.norrifen.certificates.activity

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.norrifen.certificates.R
import com.norrifen.certificates.databinding.CertificateItemBinding
import com.norrifen.certificates.model.certbdd.getCertBDDManager
import java.text.DateFormat
import java.util.Date

class CertHolder(infoView: View) : RecyclerView.ViewHolder(infoView) {
    companion object {
        /**
         * Uses the default locale's date-time style.
         */
        private val formatter = DateFormat.getDateTimeInstance()
    }
    private val certBdd = infoView.context.getCertBDDManager()
    private val authorityCode = infoView.findViewById<TextView>(R.id.authorityCode)
    private val authorityName = infoView.findViewById<TextView>(R.id.authorityName)
    private val certificatesLayout = infoView.findViewById<LinearLayout>(R.id.certificates)
    private val inflater = LayoutInflater.from(infoView.context)

    fun setupU(certificates: List<String>) {
        // The header comes from the first id's prefix, so the list must be non-empty and all its
        // ids must share that prefix, as CertAdapter's grouping provides.
        val splitCertId = certificates[0].split("-")
        authorityCode.text = splitCertId[0]
        authorityName.text =  certBdd.authorityDescription(splitCertId[0])

        // Holders are recycled, so items from a previous bind must be removed or they would pile
        // up.
        certificatesLayout.removeAllViews()
        certificates.forEach {
            val cert = certBdd.getCertificate(it)
            // Ids with no stored certificate are skipped without a placeholder.
            if (cert != null) {
                val certItem = CertificateItemBinding.inflate(inflater, certificatesLayout, false)
                val certSplitId = it.split("-")

                certItem.certId.text = certSplitId[1]

                certItem.certificateDescription.apply {
                    text = cert.description
                    setTextColor(ContextCompat.getColor(inflater.context, if (cert.isValidNow) R.color.primaryDarkColor else R.color.secondaryDarkColor))
                }

                // Only ECDSA certificates show the digest and curve name; every other algorithm
                // shows fixed text.
                certItem.algorithm.text = if (cert.algorithm == "ECDSA") {
                    itemView.context.getString(R.string.digestCurveFormat).format(cert.digest, cert.ecdsaPublicKey!!.curve.name)
                } else {
                    "Not supported!"
                }

                // validFrom and validTo are in seconds; multiplying by 1000L gives the Long
                // milliseconds that Date expects, so 1 becomes 1000.
                certItem.validity.text = itemView.context.getString(R.string.validityFormat).format(formatter.format(Date(cert.validFrom * 1000L)), formatter.format(Date(cert.validTo * 1000L)))

                // INVISIBLE keeps the label's space, so the layout does not shift when a
                // certificate is not revoked.
                certItem.revoked.visibility = if (cert.revoked) View.VISIBLE else View.INVISIBLE

                certificatesLayout.addView(certItem.root)
            }
        }
    }
}
