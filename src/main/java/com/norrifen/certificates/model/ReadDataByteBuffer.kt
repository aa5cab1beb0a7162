package com.norrifen.certificates.model

import java.io.ByteArrayOutputStream

/**
 * Buffer for data that can reduce it's size.
 */
internal class ReadDataByteBuffer: ByteArrayOutputStream() {
	/**
	 * Remove x bytes from the end.
	 * @param cutlen Bytes to remove.
	 */
	fun purgeEnd(cutlen: Int) {
		// This shrinks only the logical size; later writes overwrite the dropped bytes in buf.
		this.count -= cutlen
	}
}
