/*
 * Main-looper Handler that drives one AdManagerAdView found in a layout. start checks the unit id,
 * installs a failure and load listener, and posts adRunnable. That runnable requests an ad only
 * while the handler is started, ads are allowed and the id's account matches
 * FreeAdApp.adModAccount. On failure the handler either retries at once, retries after ten seconds
 * or stops ads for good. The noAds flag survives recreation through the saved-instance bundle, and
 * nothing else has effect until start has run.
 */
package com.norrifen.ads.add

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.norrifen.ads.R
import com.norrifen.ads.application.FreeAdApp
import com.norrifen.contextextension.isAppDebug

class AdHandler internal constructor(private val context: Context) : Handler(Looper.getMainLooper()) {
    private lateinit var adView: AdManagerAdView
    private var noAds = false
    private var started = false
    private var destroyed = false
    /**
     * This starts true, so an ad that loads before the first resume is paused at once by
     * onAdLoaded.
     */
    private var paused = true
    private var hacked = false

    /**
     * Every request goes through this runnable, so removing it from the queue is how pause,
     * destroy and setNoAd cancel a pending request.
     */
    private val adRunnable = Runnable {
        if (started && !noAds && !hacked) {
            adView.loadAd(getAdRequest(context))
        }
    }

    internal fun start(layout: ViewGroup) {
        if (started || destroyed) {
            return
        }
        adView = layout.findViewById(R.id.adView)
                ?: throw IllegalStateException("com.google.android.gms.ads.AdView with id adView not found")
        if (("ToBeDefine" == adView.adUnitId)) {
            throw AssertionError("BUG: Admob ID not set. May be you need AdCustomView?")
        }
        val id= adView.adUnitId
        // Only the text before the first slash is compared: for "a/b" that is "a", and an id with
        // no slash is compared whole. A mismatch still lets start finish, but adRunnable then
        // never loads.
        if (id.substringBefore('/') != FreeAdApp.adModAccount) {
            hacked = true
        }
        started = true
        if (noAds) {
            return
        }
        adView.setAdListener(object : AdListener() {
            override fun onAdFailedToLoad(value: LoadAdError) {
                // Error codes other than the four handled here are ignored, and no further request
                // is scheduled for them.
                when (value.code) {
                    AdRequest.ERROR_CODE_INTERNAL_ERROR -> {
                        run {
                            /*
                             * Something happened internally; for instance, an invalid response
                             * was received from the ad server.
                             */
                            showGoogleAds = false
                            // restartAds runs the runnable synchronously, so the retry is
                            // immediate, with no delay.
                            restartAds()
                        }
                    }

                    AdRequest.ERROR_CODE_INVALID_REQUEST -> {
                        run {
                            /*
                             * The ad request was invalid; for instance, the ad unit ID was
                             * incorrect.
                             */
                            Log.i("AdMob", "Ad Request Invalid request")
                            // An invalid request is treated as permanent: no request follows.
                            setNoAd()
                        }
                    }

                    AdRequest.ERROR_CODE_NETWORK_ERROR -> {
                        run {
                            /*
                              The ad request was unsuccessful due to network connectivity.
                              */
                            showGoogleAds = false
                            restartAds()
                        }
                    }

                    AdRequest.ERROR_CODE_NO_FILL -> {
                        run {
                            /*
                             * The ad request was successful, but no ad was returned due to lack
                             * of ad inventory.
                             */
                            Log.i("AdMob", "Ad Request Error no fill")
                            removeCallbacks(adRunnable)
                            // Only no-fill waits. Any queued run is dropped first, so at most one
                            // delayed retry is pending.
                            postDelayed(adRunnable, 10000)
                        }
                    }
                }
            }

            override fun onAdLoaded() {
                // showGoogleAds lives in the companion, so every handler in the process shares it.
                // It decides whether resume and pause forward to the view.
                showGoogleAds = true
                if (paused) {
                    pause()
                }
            }
        })
        // The request is posted rather than run inline, so it happens on the main looper after
        // start returns.
        postDelayed(adRunnable, 0)
    }

    internal fun setNoAd() {
        noAds = true
        // Before start nothing is queued. The flag alone then stops start from installing the
        // listener and posting.
        if (started && !destroyed) {
            removeCallbacks(adRunnable)
        }
    }

    internal fun resume() {
        paused = false
        if (!started || destroyed) {
            return
        }
        if (noAds) {
            return
        }
        if (showGoogleAds) {
            adView.resume()
        }
        // A fresh request is issued on every resume, not only after a failure.
        restartAds()
    }


    internal fun pause() {
        paused = true
        if (!started || destroyed) {
            return
        }
        if (showGoogleAds) {
            adView.pause()
        }
        removeCallbacks(adRunnable)
    }

    internal fun destroy() {
        if(destroyed) {
            return
        }
        destroyed = true
        if (started) {
            adView.destroy()
        }
        removeCallbacks(adRunnable)
    }

    fun onSaveInstanceState(bundle: Bundle) {
        bundle.putBoolean("NoAds", noAds)
    }

    fun onRestoreInstanceState(bundle: Bundle) {
        // The default is false, so a bundle without the key leaves ads enabled.
        if (bundle.getBoolean("NoAds", false)) {
            setNoAd()
        }
    }

    private fun restartAds() {
        removeCallbacks(adRunnable)
        adRunnable.run()
    }

    companion object {
        private var showGoogleAds = false

        internal fun getAdRequest(context: Context): AdManagerAdRequest {
            val builder: AdManagerAdRequest.Builder =  AdManagerAdRequest.Builder()
            // Non-personalized consent adds the npa=1 extra for the AdMob adapter. Any other
            // consent value builds a plain request.
            if (FreeAdPrefs.getConsent(context) == FreeAdPrefs.NON_PERSONALIZED) {

                val networkExtras = Bundle()
                networkExtras.putString("npa", "1")
                builder.addNetworkExtrasBundle(AdMobAdapter::class.java, networkExtras)
                if (context.isAppDebug()) {
                    Log.d("Valsara", "AdRequest is NON_PERSONALIZED")
                }
            }
            return builder.build()

        }
    }

}
