package com.norrifen.documents.model

import java.util.Locale

/** Names of ISO 3166 alpha-2 country codes, in French; a code without a name gives itself. */
object Countries {
    fun getCountryName(code: String): String =
        Locale("", code).getDisplayCountry(Locale.FRENCH).let { if (it.isEmpty() || it == code) code else it }
}
