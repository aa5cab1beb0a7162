package com.norrifen.certificates

import android.app.Application
import android.os.Looper
import com.norrifen.certificates.model.certbdd.getCertDatabase
import com.norrifen.contextextension.getPreferences
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

internal val app: Application get() = RuntimeEnvironment.getApplication()

/** Runs the main looper (and its clock) until [done], giving the background threads time to post back. */
internal fun waitFor(seconds: Int = 30, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        Thread.sleep(20)
    }
    fail("timed out")
}

/**
 * Waits for AppApplication's start-up load (raw file, then the published list) to end. The published
 * list comes from the stand-in server (stubs/tslserver), which .ci/run starts before the tests: its
 * folder holds the hosts file named by -Djdk.net.hosts.file and its "ready" file.
 */
internal fun awaitStartupLoad() {
    val hosts = System.getProperty("jdk.net.hosts.file")
    assertTrue("-Djdk.net.hosts.file is not set", hosts != null)
    val ready = File(File(hosts!!).parentFile, "ready")
    assertTrue("the stand-in server (stubs/tslserver) is not running: no $ready", ready.exists())
    waitFor { app.getPreferences().getLong("nextCertLoad", 0) > 0 }
}

internal fun clearCertDb() = app.getCertDatabase().use {
    execSQL("DELETE FROM certificates")
    execSQL("DELETE FROM authorities")
}

// A point of P-256 (its generator), for certificates the tests add by hand.
internal const val GX = "6b17d1f2e12c4247f8bce6e563a440f277037d812deb33a0f4a13945d898c296"
internal const val GY = "4fe342e2fe1a7f9b8ee7eb4a7c0f9e162bce33576b315ececbb6406837bf51f5"
