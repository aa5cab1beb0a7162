package com.norrifen.contextextension

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.net.Uri

/**
 * The application's shared preferences (the default preference file of the package).
 */
fun Context.getPreferences(): SharedPreferences =
    getSharedPreferences("${packageName}_preferences", Context.MODE_PRIVATE)

/**
 * True when the application is built debuggable.
 */
fun Context.isAppDebug(): Boolean = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

private fun browserIntent(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

/**
 * True when an activity can show a web page.
 */
val Context.hasBrowser: Boolean
    get() = browserIntent("http://").resolveActivity(packageManager) != null

fun Context.openBrowser(url: String) {
    startActivity(browserIntent(url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
