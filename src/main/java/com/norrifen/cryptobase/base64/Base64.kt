/*
 * Converts byte arrays, strings and streams by copying data through Base64OutputStream to encode
 * or through Base64InputStream to decode. The array and string forms wrap their input in in-memory
 * streams, call the stream forms, and rethrow any IOException as a RuntimeException. Strings are
 * turned into bytes, or built from bytes, as UTF-8. Encoding must call commit on the wrapper after
 * the copy has written all input.
 */
package com.norrifen.cryptobase.base64

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.UnsupportedEncodingException

object Base64 {

    fun encode(bytes: ByteArray): ByteArray {
        val inputStream = ByteArrayInputStream(bytes)
        val outputStream = ByteArrayOutputStream()
        try {
            encode(inputStream, outputStream)
        } catch (e: IOException) {
            throw RuntimeException("Unexpected I/O error", e) // Should not happen with byte streams
        } finally {
            // Ensure streams are closed, though ByteArrayInputStream/OutputStream don't need it.
            try { inputStream.close() } catch (e: Throwable) { /* ignore */ }
            try { outputStream.close() } catch (e: Throwable) { /* ignore */ }
        }
        // ByteArrayOutputStream keeps its contents after close, so its bytes can still be read
        // here.
        return outputStream.toByteArray()
    }

    fun encodeToString(data: ByteArray): String {
        try {
            return String(encode(data), Charsets.UTF_8)
        } catch (e: UnsupportedEncodingException) {
            throw RuntimeException("Unexpected error", e)
        }
    }

    fun decode(bytes: ByteArray): ByteArray {
        val inputStream = ByteArrayInputStream(bytes)
        val outputStream = ByteArrayOutputStream()
        try {
            decode(inputStream, outputStream)
        } catch (e: IOException) {
            throw RuntimeException("Unexpected I/O error", e) // Should not happen
        } finally {
            try { inputStream.close() } catch (e: Throwable) { /* ignore */ }
            try { outputStream.close() } catch (e: Throwable) { /* ignore */ }
        }
        return outputStream.toByteArray()
    }

    fun decode(text: String): ByteArray {
        try {
            return decode(text.toByteArray(Charsets.UTF_8))
        } catch (e: UnsupportedEncodingException) {
            throw RuntimeException("Unexpected error", e)
        }
    }

    @Throws(IOException::class)
    fun encode(inputStream: InputStream, outputStream: OutputStream) {
        val base64WrappedOutputStream = Base64OutputStream(outputStream)
        copy(inputStream, base64WrappedOutputStream)
        // This runs once, and only after copy has passed every input chunk to the wrapper.
        base64WrappedOutputStream.commit()
    }

    @Throws(IOException::class)
    fun decode(inputStream: InputStream, outputStream: OutputStream) {
        val base64WrappedInputStream = Base64InputStream(inputStream)
        copy(base64WrappedInputStream, outputStream)
    }

    @Throws(IOException::class)
    private fun copy(input: InputStream, output: OutputStream) {
        val buffer = ByteArray(1024)
        var bytesRead: Int
        // read returns -1 only at end of stream; any other call returns the count just read, which
        // may be less than 1024.
        while (input.read(buffer).also { bytesRead = it } != -1) {
            // Writing only bytesRead bytes keeps stale buffer contents out of the output; a
            // 2500-byte input is written as chunks of 1024, 1024, then 452.
            output.write(buffer, 0, bytesRead)
        }
    }
}
