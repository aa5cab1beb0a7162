package com.norrifen.ads.add

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.view.isGone

/**
 * The banner area. It holds the ad view (id adView) that its AdHandler drives, or hides itself
 * once the ads are removed.
 */
open class CustomAdView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val adHandler = AdHandler(context)

    // True when the ads have been removed by the purchase
    val freeAd: Boolean
        get() = FreeAdPrefs.hasFreeAd(context)

    open suspend fun loadAd() {
        if (freeAd) {
            isGone = true
            adHandler.setNoAd()
        } else {
            adHandler.start(this)
        }
    }

    fun resume() = adHandler.resume()

    fun pause() = adHandler.pause()

    fun destroy() = adHandler.destroy()
}
