/*
 * Binds a CustomAdView from the layout, if there is one, to the activity lifecycle: addBanner
 * loads it on a main-thread coroutine, resume and pause forward to overridable hooks, and destroy
 * cancels loading first.
 */
package com.norrifen.ads.activity

import androidx.appcompat.app.AppCompatActivity
import com.norrifen.ads.R
import com.norrifen.ads.add.CustomAdView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

abstract class AdActivity : AppCompatActivity() {

    private val adScope = MainScope()
    /**
     * The lazy value caches its first result, null included, so read it only after the layout has
     * been set.
     */
    protected val adView: CustomAdView? by lazy { findViewById(R.id.adLayout) }

    protected fun addBanner() {
        adScope.launch(context = Dispatchers.Main.immediate) {
            adView?.loadAd()
        }
    }

    override fun onResume() {
        super.onResume()
        resumeAd()
    }

    protected open fun resumeAd() {
        adView?.resume()
    }
    override fun onPause() {
        super.onPause()
        pauseAd()
    }

    protected open fun pauseAd() {
        adView?.pause()
    }

    override fun onDestroy() {
        adScope.cancel()
        adView?.destroy()
        super.onDestroy()
    }

}
