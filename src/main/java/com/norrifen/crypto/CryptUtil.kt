/*
 * Verifies and decodes a Base64 message signed with ECDSA. The signature values r and s also serve
 * as an XOR keystream that unmasks the message bytes. The SHA-256 digest of the unmasked bytes is
 * then checked against the public key, and the bytes are returned as UTF-8 text. The suspend
 * overload runs the same steps, times them, and reports either the result or any exception to a
 * listener on the Main dispatcher.
 */
package com.norrifen.crypto

import com.norrifen.cryptobase.base64.Base64
import com.norrifen.cryptobase.ec.ECDSASignature
import com.norrifen.cryptobase.ec.ECDSASigner
import com.norrifen.cryptobase.ec.ECPoint
import com.norrifen.cryptobase.sha.Sha256Digest
import java.math.BigInteger
import kotlin.experimental.xor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CryptUtil {

    interface OnMessageDecoded {
        suspend fun onMessageDecode(msg : String,duration:Long)
        suspend fun onVerifyFail()
    }

    companion object{

        suspend fun decode(
            keyPub: String,
            sigR: String,
            sigS: String,
            message: String,
            decoded: OnMessageDecoded
        ) {
            // Any exception ends up in onVerifyFail, including a failed signature check and
            // malformed Base64. The duration covers only the decoding, not the dispatch to Main.
            try {
                val t1 = System.currentTimeMillis()
                val decodedMessage:String
                decodedMessage=decode(keyPub, sigR, sigS, message)
                val duration=System.currentTimeMillis()-t1
                withContext(Dispatchers.Main) {
                    decoded.onMessageDecode(decodedMessage, duration)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    decoded.onVerifyFail()
                }
            }
        }

        fun decode(
            keyPub: String,
            sigR: String,
            sigS: String,
            message: String
        ): String {
            val publicKey = ECPoint(keyPub.toByteArray().let { Base64.decode(it) })
            val r = sigR.toByteArray().let { Base64.decode(it) }
            val s = sigS.toByteArray().let { Base64.decode(it) }
            val signature = ECDSASignature(BigInteger(1, r), BigInteger(1, s))
            val crypImage =
                message.toByteArray().let { Base64.decode(it) }
            // The unmasking changes crypImage in place, so the digest below is taken over the
            // unmasked bytes, not the bytes as received.
            xorAppKey(crypImage, r, s)
            // A failed check throws instead of returning, so the suspend overload reports it
            // through onVerifyFail.
            if (!ECDSASigner.verifySignature(Sha256Digest.digest(crypImage), signature, publicKey))
                throw IllegalArgumentException("Key non valid".toString())
            return crypImage.toString(Charsets.UTF_8)
        }

        /**
         * Builds a keystream that repeats all of r followed by all of s until it matches the data
         * length, then XORs it into data in place. With r = [1,2], s = [3] and 5 data bytes, the
         * keystream is 1,2,3,1,2.
         */
        private fun xorAppKey(data: ByteArray, rBytes: ByteArray, sBytes: ByteArray) {
            val length = data.size
            val rL = rBytes.size
            val sL = sBytes.size
            val xorBytes = ByteArray(length)
            var i = 0
            while (i < length) {
                var r = 0
                while (i < length && r < rL) {
                    xorBytes[i] = rBytes[r]
                    i++
                    r++
                }
                var s = 0
                while (i < length && s < sL) {
                    xorBytes[i] = sBytes[s]
                    i++
                    s++
                }
            }

            for (j in 0 until length)
                data[j] = (data[j] xor xorBytes[j])
        }


    }


}
