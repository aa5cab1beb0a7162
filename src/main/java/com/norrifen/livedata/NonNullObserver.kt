package com.norrifen.livedata

import androidx.lifecycle.Observer

/**
 * A version of [Observer] which gets invoked only on non-null values.
 */
class NonNullObserver<T>(private val observer: (T) -> Unit) : Observer<T> {
    override fun onChanged(t: T?) {
        // Nulls, such as EphemeralLiveData's clearing value, never reach the callback.
        t?.let(observer)
    }
}
