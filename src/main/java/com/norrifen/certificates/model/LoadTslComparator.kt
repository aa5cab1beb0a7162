/*
 * Casts both items to maps and compares their "authority-certid" strings lexicographically; a
 * missing key renders as "null", and a non-map item throws ClassCastException.
 */
package com.norrifen.certificates.model

class LoadTslComparator<T> : Comparator<T> {
	override fun compare(a: T, b: T): Int {
		val aCert: Map<*, *> = a as Map<*, *>
		val aStr = "${aCert["authority"]}-${aCert["certid"]}"
		val bCert: Map<*, *> = b as Map<*, *>
		val bStr = "${bCert["authority"]}-${bCert["certid"]}"

		return aStr.compareTo(bStr)
	}
}
