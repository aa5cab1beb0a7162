package com.norrifen.livedata

import androidx.lifecycle.LiveData

/**
 * A [LiveData] subclass which always holds a Boolean state, initially false.
 */
open class StateLiveData : LiveData<Boolean>() {
    init {
        // An initial false keeps getValue's !! from failing before any value is set.
        super.setValue(false)
    }

    /**
     * Set the value to the specified value.
     */
    public override fun setValue(value: Boolean) {
        super.setValue(value)
    }

    override fun getValue() = super.getValue()!!
}
