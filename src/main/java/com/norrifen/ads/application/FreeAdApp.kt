package com.norrifen.ads.application

import android.app.Application
import android.content.Context

/**
 * The Application of an app with ads and the remove-ads purchase.
 */
open class FreeAdApp : Application() {

    companion object {
        /**
         * The ad account every banner unit id must start with (text before the first '/').
         * Google's published test account.
         */
        const val adModAccount = "ca-app-pub-3940256099942544"
    }

    override fun onCreate() {
        super.onCreate()
        // The managers start with the application: the billing manager then follows the
        // foreground activity and the free-ad flag is synchronised with the store at start.
        getFreeAdManager(this)
    }
}

/**
 * The FreeAdManager of the application.
 */
fun getFreeAdManager(context: Context): FreeAdManager =
    FreeAdManager.getInstance(context.applicationContext as Application, false)
