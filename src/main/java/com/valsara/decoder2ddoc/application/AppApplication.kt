package com.valsara.decoder2ddoc.application

import com.norrifen.ads.application.FreeAdApp
import com.norrifen.androidbase.dialog.AppRating
import com.norrifen.certificates.model.RawCertLoader
import com.norrifen.certificates.model.TSLCertLoader
import com.norrifen.certificates.model.certbdd.getCertAppBDDManager
import com.norrifen.certificates.model.certbdd.getCertBDDManager
import com.norrifen.contextextension.getPreferences
import com.norrifen.singleton.ApplicationContextHolder
import com.norrifen.threads.getBackgroundScope
import kotlinx.coroutines.launch

/**
 * Five days in milliseconds: 432,000,000.
 */
const val DELAY_NEW_LOAD = 5 * 24 * 60 * 60 * 1000L

class AppApplication : FreeAdApp() {
    override fun onCreate() {
        super.onCreate()
        // Init the context
        ApplicationContextHolder.getInstance(this)
        // Check asks to rate
        AppRating.setFirstUse(this)
        // Check free ads
        checkFreeAds()
        // Generate Cert table if necessary
        getBackgroundScope().launch {
            // Generate Raw table if necessary
            if(!getCertBDDManager(this@AppApplication).authorityExists("FR00")) {
                // The presence of authority "FR00" marks the raw certificates as already loaded.
                RawCertLoader().loadRaw(this@AppApplication, getCertAppBDDManager(this@AppApplication))
            }
            // Reload TSL table when due
            if(getPreferences(this@AppApplication).getLong("nextCertLoad", 0) < System.currentTimeMillis()) {
                if(TSLCertLoader().loadTSL(getCertAppBDDManager(this@AppApplication))) {
                    // The next load time is advanced only on success, so a failed TSL load is
                    // retried on the next launch.
                    getPreferences(this@AppApplication).edit().putLong("nextCertLoad", System.currentTimeMillis() + DELAY_NEW_LOAD).apply()
                }
            }
        }
    }

    companion object {
        /**
         * These flags are process-wide and reset whenever the process restarts.
         */
        var cameraChecked = false
        var userWarned = false
    }
}
