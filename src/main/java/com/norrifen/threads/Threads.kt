package com.norrifen.threads

import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob

/**
 * Scope of the whole process, on the main thread.
 */
val applicationScope: CoroutineScope = MainScope()

/**
 * Scope of the whole process, off the main thread.
 */
val backgroundScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

fun checkIsMainThread() {
    check(Looper.myLooper() == Looper.getMainLooper()) { "Not on the main thread" }
}
