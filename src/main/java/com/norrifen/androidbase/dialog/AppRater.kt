package com.norrifen.androidbase.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.appcompat.app.AppCompatActivity

import com.norrifen.androidbase.R
import com.norrifen.contextextension.hasBrowser
import com.norrifen.smartalert.SmartAlertDialog
import com.norrifen.smartalert.SmartAlertDialogType

// The store is identified by the last two characters of the version name
fun Context.getStoreUri(storeUri: ((storeName: String) -> Int)): Uri? {
    // The version name ends in a two-letter store tag, e.g. "2.1gp" gives "gp"; a null or
    // one-character name throws and yields null.
    val store: String
    try {
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        store = version.substring(version.length-2)
    } catch (e: Exception) {
        return null
    }
    // storeUri maps that tag to the string resource holding the store link.
    val storeUrl = resources.getString(storeUri(store))
    return Uri.parse(storeUrl)
}

fun Context.redirectToStore(storeUri: ((storeName: String) -> Int)) : Boolean {
    val uri = getStoreUri(storeUri)
    if (uri == null) return false

    if (!hasBrowser) return false

    var result = false
    try {
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // Rating is marked done before the launch, so it stays set even when startActivity throws
        // and false is returned. The ask time is stored with it, as the rating dialog does, so the
        // next check does not forget it at once.
        with(AppRating) { setRatingDone(true); setLastAskTimeForRate() }
        startActivity(goToMarket)
        result = true
    } catch (ignored: Exception) { }
    return result
}

fun AppCompatActivity.showRatingDialogU(uri: Uri, onDialogClosed: ()-> Unit) {
    // Without a browser no dialog is shown, but the callback still runs so the caller can go on.
    if (!hasBrowser) {
        onDialogClosed()
        return
    }

    // Stored before showing, so the 30-day wait starts from this ask whichever button is pressed.
    with(AppRating) { setLastAskTimeForRate() }

    SmartAlertDialog(this, SmartAlertDialogType.CustomImage)
        .setCustomImage(R.drawable.rate_me)
        .setTitleText(R.string.appRater_Title)
        .setMessageText(R.string.appRater_Text)
        .setPositiveButton(R.string.appRater_Positive) {
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            startActivity(goToMarket)
            with(AppRating) { setRatingDone(true) }
            return@setPositiveButton true
        }
        .setNegativeButton(R.string.appRater_Negative) {
            with(AppRating) { setDontAskForRating() }
            return@setNegativeButton true
        }
        .setNeutralButton(R.string.appRater_Neutral)
        .setDismissListener { onDialogClosed() }
        .show()
}
