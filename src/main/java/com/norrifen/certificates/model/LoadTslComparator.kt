package com.norrifen.certificates.model

class LoadTslComparator<T> : Comparator<T> {
	override fun compare(a: T, b: T): Int {
		val aCertId: Map<*, *> = a as Map<*, *>
		// Sorts on "authority-certid" as one string; an absent key prints as "null".
		val aStr = "${aCertId["authority"]}-${aCertId["certid"]}"
		val bCertId: Map<*, *> = b as Map<*, *>
		val bStr = "${bCertId["authority"]}-${bCertId["certid"]}"

		return aStr.compareTo(bStr)
	}
}
