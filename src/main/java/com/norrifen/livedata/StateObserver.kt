package com.norrifen.livedata

import androidx.lifecycle.Observer

/**
 * An [Observer] of Boolean values which gets invoked only on non-null values.
 */
class StateObserver(private val observer: (Boolean) -> Unit) : Observer<Boolean> {
    override fun onChanged(t: Boolean?) {
        // Nulls are dropped so the callback takes a plain Boolean.
        t?.let(observer)
    }
}
