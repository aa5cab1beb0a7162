/*
 * Checks a parsed document's data codes against its document type and records each problem on the
 * bean through addDocError rather than throwing. defaultValidator compares the present codes with
 * the type's mandatory and optional lists. The other validators run it first, then add rules about
 * codes that exclude or require each other, or that depend on the suffix of a value. Messages come
 * from string resources through globalApplicationContext, except for a few fixed French texts.
 */
package com.norrifen.norme101.model

import com.norrifen.documents.R
import com.norrifen.singleton.globalApplicationContext

object DocValidators {

    /**
     * Starts with every mandatory code marked missing and crosses each off when the bean holds it;
     * a code that is neither still pending nor optional is reported as prohibited. A mandatory
     * code seen twice is therefore crossed off the first time and, unless it is also optional,
     * reported as prohibited the second time.
     */
    fun defaultValidator(bean: Doc101Bean, docMeta: DataDocType) {
        val missingFormats = ArrayList<String>().apply {
            addAll(docMeta.mandatory)
        }
        val optionalFormats = docMeta.optional

        val iterator = bean.messageDataKeyIterator
        while (iterator.hasNext()) {
            val format = iterator.next()
            if (missingFormats.contains(format)) {
                missingFormats.remove(format)
            } else if (!optionalFormats.contains(format)) {
                bean.addDocError(
                    String.format(
                        globalApplicationContext.getString(R.string.prohibitedDataFormat),
                        format
                    )
                )
            }
        }

        // Each mandatory code that was never seen gets its own missing-data error.
        if (missingFormats.isNotEmpty()) {
            missingFormats.forEach { format ->
                bean.addDocError(
                    String.format(
                        globalApplicationContext.getString(R.string.missingDataFormat),
                        format
                    )
                )
            }
        }
    }

    /**
     * Accepts either '10' alone or the full set '11', '12', '13'. When '10' comes with any of the
     * set, each extra code is reported as prohibited; when none of the four is present, '10' is
     * reported as missing.
     */
    fun addressJustificatifValidator(bean: Doc101Bean, docMeta: DataDocType) {
        defaultValidator(bean, docMeta)

        val _10 = bean.messageDataOf("10") != null
        val _11 = bean.messageDataOf("11") != null
        val _12 = bean.messageDataOf("12") != null
        val _13 = bean.messageDataOf("13") != null

        if (_10) {
            if (_11) {
                bean.addDocError(
                    String.format(
                        globalApplicationContext.getString(R.string.prohibitedDataFormat),
                        "11"
                    )
                )
            }
            if (_12) {
                bean.addDocError(
                    String.format(
                        globalApplicationContext.getString(R.string.prohibitedDataFormat),
                        "12"
                    )
                )
            }
            if (_13) {
                bean.addDocError(
                    String.format(
                        globalApplicationContext.getString(R.string.prohibitedDataFormat),
                        "13"
                    )
                )
            }
        } else if (!_11 && !_12 && !_13) {
            missingError(bean, "10")
        } else {
            // A partial set, such as '11' alone, reports '12' and '13' as missing.
            if (!_11) missingError(bean, "11")
            if (!_12) missingError(bean, "12")
            if (!_13) missingError(bean, "13")
        }
    }

    /**
     * After the default checks, the suffix of the 'AT' value decides which extra codes are
     * required: '(1)' needs '69' and '6A', '(2)' needs '5L' and '5M', and any other suffix is an
     * invalid value. Without 'AT', nothing more is checked.
     */
    fun doc14Validator(bean: Doc101Bean, docMeta: DataDocType) {
        defaultValidator(bean, docMeta)

        val at = bean.messageDataOf("AT") ?: return
        when {
            at.endsWith("(1)") -> {
                mustExist(bean, "69")
                mustExist(bean, "6A")
            }
            at.endsWith("(2)") -> {
                mustExist(bean, "5L")
                mustExist(bean, "5M")
            }
            else -> {
                bean.addDocError(
                    String.format(
                        globalApplicationContext.getString(R.string.invalidValueFormat),
                        "AT"
                    )
                )
            }
        }
    }

    fun doc15Validator(bean: Doc101Bean, docMeta: DataDocType) {
        defaultValidator(bean, docMeta)

        val _50 = bean.messageDataOf("50") != null
        val _5M = bean.messageDataOf("5M") != null
        val _50_5M = _50 || _5M
        val _5O = bean.messageDataOf("5O") != null
        val _5P = bean.messageDataOf("5P") != null
        val _5O_5P = _5O || _5P

        // Exactly one of the pairs '50/5M' and '5O/5P' must be present and complete. One member of
        // each pair, such as '50' with '5P', counts as both pairs and gives the single
        // only-one-pair error.
        if (_50_5M && _5O_5P) bean.addDocError("Seulement un couple '50/5M' ou '5O/5P' autorisé.")
        else if (_50_5M) {
            if (!_50) missingError(bean, "50")
            if (!_5M) missingError(bean, "5M")
        } else if (_5O_5P) {
            if (!_5O) missingError(bean, "5O")
            if (!_5P) missingError(bean, "5P")
        } else {
            bean.addDocError("Il manque un couple '50/5M' ou '5O/5P'.")
        }

        // A '5T' value ending in '(0)', '(2)' or '(3)' makes '5U' mandatory; an absent '5T' or any
        // other suffix adds nothing.
        val _5T = bean.messageDataOf("5T").let {
            it != null && (it.endsWith("(0)") || it.endsWith("(2)") || it.endsWith("(3)"))
        }

        if (_5T) mustExist(bean, "5U")
    }

    fun docA4Validator(bean: Doc101Bean, docMeta: DataDocType) {
        defaultValidator(bean, docMeta)

        val _70 = bean.messageDataOf("70") != null
        val _71 = bean.messageDataOf("71") != null

        // Exactly one of '70' and '71' must be present; both or neither each add one error.
        if (_70 && _71) bean.addDocError("Seulement un des données '70' ou '71' espérée.")
        else if (!_70 && !_71) bean.addDocError("Il manque la donnée '70' ou '71'.")
    }

    fun docB0Validator(bean: Doc101Bean, docMeta: DataDocType) {
        defaultValidator(bean, docMeta)

        val _b0 = bean.messageDataOf("B0") != null
        val _b1 = bean.messageDataOf("B1") != null

        // The same one-of-two rule applies to 'B0' and 'B1'.
        if (_b0 && _b1) bean.addDocError("Seulement un des données 'B0' ou 'B1' espérée.")
        else if (!_b0 && !_b1) bean.addDocError("Il manque la donnée 'B0' ou 'B1'.")
    }

    /**
     * Adds the missing-data message for code, formatted from the shared resource string.
     */
    private fun missingError(bean: Doc101Bean, code: String) {
        bean.addDocError(
            String.format(
                globalApplicationContext.getString(R.string.missingDataFormat),
                code
            )
        )
    }

    /**
     * Reports code as missing only when the bean holds no data for it.
     */
    private fun mustExist(bean: Doc101Bean, code: String) {
        if (bean.messageDataOf(code) == null) missingError(bean, code)
    }
}
