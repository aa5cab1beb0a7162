/*
 * Reads a binary certificate bundle from a raw resource into a CertBDDManager. The stream holds a
 * version byte (1 or 2), then an authority section, then a certificate section. Strings carry a
 * one-byte length prefix and integers are big-endian. Each private step returns false on malformed
 * or truncated input and stops the load, and anything already added stays in the manager. Before
 * each section's records, a fixed test authority or test certificate is added.
 */
package com.norrifen.certificates.model

import android.content.Context
import android.util.Log
import com.norrifen.certificates.R
import com.norrifen.certificates.model.certbdd.CertBDDManager
import java.io.InputStream

/**
 * Import a collection of certificates in Raw resources (R.raw.cert2ddoc)
 */
class RawCertLoader {
	/**
	 * Raw file loader
	 * @param context Context to retrieve Raw data
	 * @param bdd Certificate BDDManager where certificates will be loaded
	 */
	fun loadRaw(context: Context, bdd: CertBDDManager): Unit {
		// use closes the stream even if loading throws; the Boolean result is discarded, so a
		// failed load shows only in the log.
		context.resources.openRawResource(R.raw.cert2ddoc).use {
			loadCertificates(it, bdd)
		}
	}

	private fun loadCertificates(stream: InputStream, bdd: CertBDDManager): Boolean {
		// read() gives -1 at end of stream, which fails this check; version 2 adds a
		// per-certificate test-CA byte.
		val version = stream.read()
		if(version != 1 && version != 2) {
			Log.e("CertLoader", "Illegal version: ${version}")
			return false
		}
		return loadCertificates(stream, version, bdd)
	}

	private fun loadCertificates(stream: InputStream, version: Int, bdd: CertBDDManager): Boolean {
		if(!loadAuthorities(stream, bdd))
			return false

		return loadCerts(stream, version, bdd)
	}

	private fun loadAuthorities(stream: InputStream, bdd: CertBDDManager): Boolean {
		// One unsigned byte, so 1 to 255 authorities; zero or -1 from an empty stream rejects the
		// section.
		val count = stream.read()
		if(count <= 0) {
			Log.e("CertLoader", "Illegal Authorities count: $count")
			return false
		}
		
		// This is fake test authority.
		bdd.addAuthority("FR00", "Test")

		(1..count).forEach { _ ->
			val issuerCn = readString(stream) ?: return false
			// forEach is inline, so return false leaves loadAuthorities itself, not just the
			// current iteration.
			val issuerName = readString(stream) ?: return false

			bdd.addAuthority(issuerCn, issuerName)
		}

		return true
	}

	private fun loadCerts(stream: InputStream, version: Int, bdd: CertBDDManager): Boolean {
		// Two-byte count, 1 to 65535; -1 from truncation also fails the check.
		val certCount = readInt16(stream)
		if(certCount <= 0) {
			Log.e("CertLoader", "Illegal Certificate count: ${certCount}")
			return false
		}

		// Flagged as signed by the test CA, like the file's own test-signed records.
		bdd.addCertificate("FR00-0001", "Certificat de test",
			"SHA-256", "ECDSA", 0, Integer.MAX_VALUE,
			true, "NISTP256",
			"a98f0d7ccd62808893bec4d436e79d1834a1d6e001d70f1c4cdccd9d9e2fe229",
			"f7240514e8ddc0ca98d0c7440c9cc492849a0fbda73fc392f4da0ae07f84c23c",
		)
		
		(1..certCount).forEach { _ ->
			val name = readString(stream) ?: return false
			val issuer = readString(stream) ?: return false
			// readInt returns -1 on truncation, and values at or above 0x80000000 also read as
			// negative, so both are rejected here.
			val startEpoch = readInt(stream)
			if(startEpoch < 0)
				return false
			val endEpoch = readInt(stream)
			if(endEpoch < 0)
				return false
			// For example, start 100 and end 50 ends the load.
			if(endEpoch < startEpoch)
				return false
			// Version 1 records have no flag byte, so they default to not test-signed.
			val signedByTestCA = if (version >= 2)
				(readBoolean(stream) ?: return false) else false
			val hashName = readString(stream) ?: return false
			val algName = readString(stream) ?: return false
			// Unlike the other checks, this throws, and the exception propagates out of loadRaw.
			if(algName != "ECDSA")
				throw IllegalArgumentException("BUG: Unknown algorithm ${algName}")
			val spkiParameter = readString(stream) ?: return false
			val spkiValue = readString(stream) ?: return false
			val signatureHex = readString(stream) ?: return false

			bdd.addCertificate(name, issuer, hashName, algName, startEpoch, endEpoch, signedByTestCA, spkiParameter, spkiValue, signatureHex)
		}

		return true
	}	

	companion object {
		fun readString(inputStream: InputStream): String? {
			val len = inputStream.read()
			// A zero length is rejected, so empty strings cannot be stored.
			if(len <= 0) {
				Log.e("CertLoader", "Illegal String length: $len")
				return null
			}

			val r = ByteArray(len)

			// A single read of fewer than len bytes, or -1 at end, is treated as truncation.
			val count = inputStream.read(r)
			if(count != len) {
				Log.e("CertLoader", "File truncated: Read only $count bytes on $len ")
				return null
			}

			return String(r, Charsets.UTF_8)
		}

		fun readInt16(inputStream: InputStream): Int {
			val msb = inputStream.read()
			if(msb < 0) {
				Log.e("CertLoader", "File truncated")
				return -1
			}
			val lsb = inputStream.read()
			if(lsb < 0) {
				Log.e("CertLoader", "File truncated")
				return -1
			}

			// For example, bytes 0x01 0x02 give 258.
			return (lsb and 0xFF) or ((msb and 0xFF) shl 8)
		}

		fun readInt(inputStream: InputStream): Int {
			val msb = inputStream.read()
			if(msb < 0) {
				Log.e("CertLoader", "File truncated")
				return -1
			}
			val byte2 = inputStream.read()
			if(byte2 < 0) {
				Log.e("CertLoader", "File truncated")
				return -1
			}
			val byte1 = inputStream.read()
			if(byte1 < 0) {
				Log.e("CertLoader", "File truncated")
				return -1
			}
			val lsb = inputStream.read()
			if(lsb < 0) {
				Log.e("CertLoader", "File truncated")
				return -1
			}

			// For example, bytes 00 00 01 00 give 256.
			return (lsb and 0xFF) or ((byte1 and 0xFF) shl 8) or ((byte2 and 0xFF) shl 16) or ((msb and 0xFF) shl 24)
		}

		fun readBoolean(inputStream: InputStream): Boolean? {
			val v = inputStream.read()
			if(v < 0) {
				Log.e("CertLoader", "File truncated")
				return null
			}
			// Any nonzero byte reads as true.
			return v > 0
		}

	}
}
