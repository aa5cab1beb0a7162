/*
 * Checks that country codes turn into their French names and that a code with no name comes back
 * unchanged.
 */
package com.norrifen.documents.model

import org.junit.Assert.assertEquals
import org.junit.Test

class CountriesTest {
    @Test
    fun namesACodeOrGivesItBack() {
        assertEquals("France", Countries.getCountryName("FR"))
        assertEquals("Allemagne", Countries.getCountryName("DE"))
        assertEquals("Q1", Countries.getCountryName("Q1"))
    }
}
