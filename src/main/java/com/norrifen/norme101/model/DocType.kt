/*
 * Maps each 2D-Doc type code to a DataDocType holding its label resource, two arrays of data codes
 * and, for some types, a validator function. The arrays are built once, when the object is first
 * used; anyData then copies the keys of DataID.dataIDs, so the data codes of DataID must be
 * complete by that time. getDescription reads the same table, and a code missing from it gives the
 * doc_unknown label.
 */
package com.norrifen.norme101.model

import android.content.Context
import com.norrifen.documents.R

/**
 * Document types of the 2D-Doc norm, keyed by their two-character code. Data 01 to 0C are common
 * to every type. Types whose data list is not given here accept any known data code.
 */
object DocType {
    /**
     * The twelve data codes 01 to 0C; every second array built by opt starts with them.
     */
    private val common = arrayOf("01", "02", "03", "04", "05", "06", "07", "08", "09", "0A", "0B", "0C")
    /**
     * Example: opt("42") gives the twelve common codes followed by "42", 13 entries; a code
     * already in common would appear twice.
     */
    private fun opt(vararg codes: String) = common + codes
    /**
     * A snapshot of DataID's keys in the map's own order, taken once at initialisation.
     */
    private val anyData = DataID.dataIDs.keys.toTypedArray()

    /**
     * Shared by the four address proof types 00 to 03, together with addressOptional.
     */
    private val address = arrayOf("22", "24", "25")
    private val addressOptional = opt(
        "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "1A", "1B", "1C", "1D", "1E", "1F",
        "1G", "1H", "1I", "1J", "1K", "1L", "1M", "1N", "1O", "1P",
        "20", "21", "23", "26", "27", "28", "29", "2A", "2B", "2C", "2D"
    )

    /**
     * The first array is empty and the second holds every known data code.
     */
    private fun any(labelId: Int) = DataDocType(labelId, emptyArray(), anyData)

    /**
     * Types 00 to 03 differ only by their label; all four use addressJustificatifValidator.
     */
    private fun addressProof(labelId: Int) =
        DataDocType(labelId, address, addressOptional, validator = DocValidators::addressJustificatifValidator)

    /**
     * mapOf keeps this order when the map is iterated. Type L1 takes common itself as its second
     * array, so it allows only 01 to 0C besides its own eleven first-array codes.
     */
    val docTypes: Map<String, DataDocType> = mapOf(
        "00" to addressProof(R.string.type_00),
        "01" to addressProof(R.string.type_01),
        "02" to addressProof(R.string.type_02),
        "03" to addressProof(R.string.type_03),
        "04" to DataDocType(R.string.type_04, arrayOf("40", "41", "43", "44"), opt("42")),
        "05" to any(R.string.type_05),
        "06" to any(R.string.type_06),
        "07" to any(R.string.type_07),
        "08" to any(R.string.type_08),
        "09" to any(R.string.type_09),
        "10" to any(R.string.type_10),
        "11" to any(R.string.type_11),
        "12" to any(R.string.type_12),
        "13" to any(R.string.type_13),
        "14" to DataDocType(R.string.type_14, emptyArray(),
            opt("AT", "AU", "AV", "AW", "AX", "AY", "AZ", "69", "6A", "5L", "5M"),
            validator = DocValidators::doc14Validator),
        "15" to DataDocType(R.string.type_15, emptyArray(),
            opt("50", "55", "56", "5K", "5L", "5M", "5N", "5O", "5P", "5Q", "5R", "5S", "5T", "5U"),
            validator = DocValidators::doc15Validator),
        "16" to any(R.string.type_16),
        "A0" to any(R.string.type_a0),
        "A1" to any(R.string.type_a1),
        "A2" to any(R.string.type_a2),
        "A3" to any(R.string.type_a3),
        "A4" to DataDocType(R.string.type_a4, emptyArray(),
            opt("70", "71", "72", "73", "74", "75", "76", "77", "78", "79", "7A", "7B", "7C", "7D", "7E",
                "7F", "7G", "7H", "7I", "7J", "7K", "7L", "7M", "7N", "7O"),
            validator = DocValidators::docA4Validator),
        "A5" to any(R.string.type_a5),
        "A6" to any(R.string.type_a6),
        "A7" to any(R.string.type_a7),
        "A8" to any(R.string.type_a8),
        "A9" to any(R.string.type_a9),
        "AA" to any(R.string.type_aa),
        "AB" to any(R.string.type_ab),
        "AC" to any(R.string.type_ac),
        "B0" to DataDocType(R.string.type_b0, emptyArray(),
            opt("B0", "B1", "B2", "B3", "B4", "B5", "B6", "B7", "B8", "B9", "BA", "BB", "BC", "BD", "BE",
                "BF", "BG", "BH", "BI", "BJ", "BK"),
            validator = DocValidators::docB0Validator),
        "B1" to any(R.string.type_b1),
        "B2" to DataDocType(R.string.type_b2, arrayOf("F0", "F1", "F2", "F4", "F5", "F6"), opt("F3")),
        "C1" to any(R.string.type_c1),
        "C2" to any(R.string.type_c2),
        "C3" to any(R.string.type_c3),
        "C4" to any(R.string.type_c4),
        "C5" to any(R.string.type_c5),
        "C6" to any(R.string.type_c6),
        "L1" to DataDocType(R.string.type_l1,
            arrayOf("L0", "L1", "L2", "L3", "L4", "L5", "L6", "L7", "L8", "L9", "LA"), common)
    )

    /** The label of a type code, or the unknown-type label. */
    fun getDescription(context: Context, code: String): String =
        context.getString(docTypes[code]?.descriptionId ?: R.string.doc_unknown)
}
