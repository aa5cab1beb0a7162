/*
 * Runs app-wide setup once per process. It registers the context holder, records first use for the
 * rating prompt and calls checkFreeAds. It then starts a background coroutine that fills the
 * certificate database from a raw resource when the "FR00" authority is absent. That coroutine
 * also reloads the TSL certificates once the stored next-load time has passed.
 */
package com.valsara.decoder2ddoc.application

import com.norrifen.ads.application.FreeAdApp
import com.norrifen.androidbase.dialog.AppRating
import com.norrifen.certificates.model.RawCertLoader
import com.norrifen.certificates.model.TSLCertLoader
import com.norrifen.certificates.model.certbdd.getCertAppBDDManager
import com.norrifen.certificates.model.certbdd.getCertBDDManager
import com.norrifen.contextextension.getPreferences
import com.norrifen.singleton.ApplicationContextHolder
import com.norrifen.threads.backgroundScope
import kotlinx.coroutines.launch

/**
 * Five days in milliseconds: 5*24*60*60*1000 = 432,000,000.
 */
const val DELAY_NEW_LOAD = 5 * 24 * 60 * 60 * 1000L

class AppApplication : FreeAdApp() {
    override fun onCreate() {
        super.onCreate()
        // Init the context
        ApplicationContextHolder.getInstance(this)
        // Check asks to rate
        with(AppRating) { setFirstUse() }
        // Check free ads
        checkFreeAds()
        // Generate Cert table if necessary
        backgroundScope.launch {
            // Generate Raw table if necessary
            if(!getCertBDDManager().authorityExists("FR00")) {
                RawCertLoader().loadRaw(this@AppApplication, getCertAppBDDManager())
            }
            // Reload TSL table when due
            if(getPreferences().getLong("nextCertLoad", 0) < System.currentTimeMillis()) {
                // The default of 0 makes the first launch always load. The next-load time moves
                // forward only when loadTSL returns true, so a failed load is retried on the next
                // start.
                if(TSLCertLoader().loadTSL(getCertAppBDDManager())) {
                    getPreferences().edit().putLong("nextCertLoad", System.currentTimeMillis() + DELAY_NEW_LOAD).apply()
                }
            }
        }
    }

    companion object {
        /**
         * These flags live only in memory, so each new process starts with both false.
         */
        var cameraChecked = false
        var userWarned = false
    }
}
