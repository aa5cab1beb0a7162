/*
 * Banner view that, unless freeAd is set, decodes its ad unit id from four string resources with
 * CryptUtil.decode. It then replaces the layout's AdManagerAdView with a new one carrying that id
 * and hands loading to CustomAdView. The id is cached in the companion, so decoding runs once per
 * process and later loads go straight to startAd.
 */
package com.norrifen.ads.add

import android.content.Context
import android.util.AttributeSet
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.norrifen.ads.R
import com.norrifen.crypto.CryptUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class AdCustomView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,

    ) : CustomAdView(context, attrs, defStyleAttr) {

    companion object {
        /**
         * This value is shared by all instances. A failed verification stores "Error" here, and
         * startAd then uses that as the unit id.
         */
        private var adMobId: String? = null
    }
    private var viewReplaced = false

    /**
     * Decodes the AdMob unit id on first use, then loads the banner ad.
     */
    override suspend fun loadAd() {
        if (freeAd) {
            super.loadAd()
            return
        }
        if (null == adMobId) {
            val mAdmob = context.getString(R.string.MAdmob)
            val kAdmob = context.getString(R.string.KAdmob)
            val rAdmob = context.getString(R.string.RAdmob)
            val sAdmob = context.getString(R.string.SAdmob)
            // If any of the four resources equals "ToBeDefine", the method throws an
            // AssertionError instead of decoding.
            if (("ToBeDefine" == mAdmob) || ("ToBeDefine" == kAdmob) || ("ToBeDefine" == rAdmob) || ("ToBeDefine" == sAdmob)) {
                throw AssertionError("BUG: Admob encoded values not defined. May be you need CustomAdView?")
            }
            // coroutineScope suspends until the launched child finishes, so loadAd does not return
            // before CryptUtil.decode does.
            coroutineScope {
                launch(context = Dispatchers.Default ) {
                    CryptUtil.decode(
                            kAdmob,
                            rAdmob,
                            sAdmob,
                            mAdmob,
                            object : CryptUtil.OnMessageDecoded {
                                override suspend fun onMessageDecode(decoded: String, time: Long) {
                                    adMobId = decoded
                                    startAd()
                                }

                                override suspend fun onVerifyFail() {
                                    adMobId = "Error"
                                    startAd()
                                }
                            })
                }
            }
        } else {
            startAd()
        }
    }

    private suspend fun startAd() {
        val adView = findViewById<AdManagerAdView>(R.id.adView)
                ?: throw IllegalStateException("com.google.android.gms.ads.AdView with id adView not found")
        // The swap happens once per instance. The new view keeps the old id and layout params, so
        // the lookup above finds the replacement on later calls.
        if (!viewReplaced) {
            viewReplaced = true
            val ad = AdManagerAdView(getContext())
            ad.id = R.id.adView
            ad.adUnitId = adMobId!!
            ad.adSize = AdSize.BANNER
            ad.layoutParams = adView.layoutParams
            removeView(adView)
            addView(ad)
        }
        super.loadAd()
    }

}
