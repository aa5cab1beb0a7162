package com.norrifen.ads

import android.app.Application
import android.os.Looper
import com.norrifen.ads.application.FreeAdManager
import com.norrifen.ads.application.getFreeAdManager
import com.norrifen.billing.BillingManager
import com.norrifen.singleton.SingletonHolder1
import com.norrifen.singleton.SingletonHolder2
import com.norrifen.threads.applicationScope
import kotlinx.coroutines.Job
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric gives each test a new Application, but the managers are process singletons:
 * forget them, then start them again on this test's application as FreeAdApp.onCreate does.
 */
internal fun restartAdManagers(app: Application): FreeAdManager {
    fun reset(holder: Any, holderClass: Class<*>, managerClass: Class<*>) {
        val ctor = managerClass.declaredConstructors.first { !it.isSynthetic }.apply { isAccessible = true }
        holderClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(holder, null)
        holderClass.getDeclaredField("creator").apply { isAccessible = true }.set(holder,
            if (ctor.parameterCount == 1) { a: Any? -> ctor.newInstance(a) }
            else { a: Any?, b: Any? -> ctor.newInstance(a, b) })
    }
    reset(BillingManager, SingletonHolder1::class.java, BillingManager::class.java)
    reset(FreeAdManager, SingletonHolder2::class.java, FreeAdManager::class.java)
    return getFreeAdManager(app)
}

/** Runs the main looper until [done], giving the Default dispatcher time to post back. */
internal fun idleUntil(done: () -> Boolean) {
    repeat(3000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("timed out")
}

/** Waits for the work the managers launched at start (decode, billing connection and sync). */
internal fun settle() = idleUntil { applicationScope.coroutineContext[Job]!!.children.none() }
