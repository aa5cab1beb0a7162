/*
 * Gives one shared, read-only view of two boolean settings, built by SingletonHolder1 from a
 * Context. The keys come from string resources.
 */
package com.norrifen.common.application

import android.content.Context

import com.norrifen.common.R
import com.norrifen.contextextension.getPreferences
import com.norrifen.singleton.SingletonHolder1

class AppPreferences private constructor(context: Context) {

    private val keyPrefRecordScan = context.resources.getString(R.string.keyPrefRecordScan)
    private val keyPlayShutter = context.resources.getString(R.string.keyPlayShutter)
    private val preferences = context.getPreferences()

    /**
     * The getters read preferences on each access, so later changes show up. Missing values fall
     * back to true and false.
     */
    val saveScans get() = preferences.getBoolean(keyPrefRecordScan, true)

    val playShutter get() = preferences.getBoolean(keyPlayShutter, false)

    companion object : SingletonHolder1<AppPreferences, Context>({ AppPreferences(it) })
}
