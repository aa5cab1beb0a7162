package com.norrifen.common.activity

import android.app.Activity
import android.content.Intent
import com.norrifen.androidbase.dialog.redirectToStore
import com.norrifen.common.R

/**
 * Offers the share text to the apps that can send plain text.
 */
fun Activity.doShare() {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, getString(R.string.shareText))
    startActivity(Intent.createChooser(send, null))
}

/**
 * Opens the application's store page, as the rating dialog does.
 */
fun Activity.doRate() {
    redirectToStore { R.string.store_uri_g }
}
