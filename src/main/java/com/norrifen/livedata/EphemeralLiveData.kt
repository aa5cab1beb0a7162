package com.norrifen.livedata

import androidx.lifecycle.LiveData

/**
 * A [LiveData] subclass which is cleared to null once [value] has been set.
 */
open class EphemeralLiveData<T> : LiveData<T>() {
    /**
     * Sets the value and notifies observers, then clears it to null.
     */
    public override fun setValue(value: T?) {
        // Only observers active now receive the value; any that become active later see null.
        super.setValue(value)
        super.setValue(null)
    }

    override fun getValue(): T? =
        throw UnsupportedOperationException("getValue is not supported for EphemeralLiveData")
}
