/*
 * Checks that CryptUtil.decode reports a failed check through the onVerifyFail callback and never
 * calls onMessageDecode. It also checks that the overload without a callback throws instead.
 */
package com.norrifen.crypto

import android.os.Looper
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CryptUtilTest {
    /** The hidden values ship empty: the check fails and the caller's failure path runs. */
    @Test
    fun emptyValuesFailTheCheck() {
        var result: String? = null
        // decode is called from a coroutine on the main thread. Idling the main looper below runs
        // that coroutine to the end before result is read.
        MainScope().launch {
            CryptUtil.decode("", "", "", "", object : CryptUtil.OnMessageDecoded {
                override suspend fun onMessageDecode(msg: String, duration: Long) { result = "decoded" }
                override suspend fun onVerifyFail() { result = "failed" }
            })
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("failed", result)
        // Without a callback, the failure comes back as an IllegalArgumentException thrown to the
        // caller.
        assertTrue(runCatching { CryptUtil.decode("", "", "", "") }.exceptionOrNull() is IllegalArgumentException)
    }
}
