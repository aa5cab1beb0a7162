/*
 * Keeps rating-prompt state in the private "rating" preferences: the first-use time, a rated flag,
 * the last ask time and an opt-out flag. Callers reach these extension functions through
 * with(AppRating). isGoodTimeForRating combines them. It first clears everything except firstRun
 * once 180 days have passed since the last ask. It then refuses if the user opted out or has
 * already rated, and allows at once in debug builds. Otherwise it requires 30 days since the last
 * ask and 7 days since first use.
 */
package com.norrifen.androidbase.dialog

import android.content.Context
import android.content.SharedPreferences
import android.text.format.DateUtils

import com.norrifen.contextextension.isAppDebug

object AppRating {
    fun Context.getRatePrefs(): SharedPreferences =
        getSharedPreferences("rating", Context.MODE_PRIVATE)

    fun Context.setFirstUse() {
        // Writes only while unset, so repeated calls keep the earliest timestamp.
        if (getRatePrefs().getLong("firstRun", 0) == 0L) {
            getRatePrefs().edit().putLong("firstRun", System.currentTimeMillis()).apply()
        }
    }

    fun Context.getFirstUse(): Long {
        // If setFirstUse was never called, this returns the current time, so dayUsage is 0 and the
        // 7-day check fails.
        return getRatePrefs().getLong("firstRun", System.currentTimeMillis())
    }

    fun Context.getRatingDone() : Boolean =
        getRatePrefs().getBoolean("isRated", false)

    fun Context.setRatingDone(done: Boolean){
        getRatePrefs().edit().putBoolean("isRated", done).apply()
    }

    fun Context.setLastAskTimeForRate() {
        getRatePrefs().edit().putLong("lastAsk", System.currentTimeMillis()).apply()
    }

    private fun Context.getLastAskTimeForRate(): Long =
        getRatePrefs().getLong("lastAsk", 0)

    fun Context.setDontAskForRating() {
        getRatePrefs().edit().putBoolean("dontRate", true).apply()
    }

    private fun Context.getDontAskForRating() =
        getRatePrefs().getBoolean("dontRate", false)

    /**
     * Only the rated flag is checked here; the opt-out flag is not.
     */
    fun Context.getCanProposeRating() =
        getRatingDone() == false

    fun Context.isGoodTimeForRating(): Boolean{
        // Whole days; division truncates. Never asked means lastAsk 0, so days is
        // huge.
        val days = ((System.currentTimeMillis() - getLastAskTimeForRate()) / DateUtils.DAY_IN_MILLIS).toInt()
        // For example, with the last ask 200 days ago, all three keys are cleared. The reads below
        // then see their defaults, and days stays 200, so the 30-day check passes.
        if (days > 180) getRatePrefs().edit().remove("isRated").remove("dontRate").remove("lastAsk").apply()

        if (getDontAskForRating() == true) return false
        if (getRatingDone() == true) return false

        // When isAppDebug() is true, both time checks are skipped.
        if (isAppDebug()) return true
        
        if (days < 30) return false // at least 30 days since the last request

        // For example, a first use 10 days ago gives 10, which passes. A first use 6.9 days ago
        // truncates to 6, which fails.
        val dayUsage = ((System.currentTimeMillis() - getFirstUse()) / DateUtils.DAY_IN_MILLIS).toInt()
        if (dayUsage < 7) return false // at least 7 days of use before asking for a rate

        return true
    }
}
