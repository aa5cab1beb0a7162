package com.norrifen.androidbase.dialog

import android.annotation.SuppressLint
import android.text.method.LinkMovementMethod
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.norrifen.androidbase.R
import com.norrifen.contextextension.hasBrowser
import com.norrifen.contextextension.openBrowser
import com.norrifen.smartalert.SmartAlertDialog
import com.norrifen.smartalert.SmartAlertDialogType

import java.util.Calendar
import java.util.Locale

fun AppCompatActivity.showAboutVersion(version: String,
                                       firstYear: Int,
                                       privacyUrl: Int,
                                       creditsRes: Int = 0) {
    // The current year comes from the device clock.
    val year = Calendar.getInstance().get(Calendar.YEAR)
    // The format resource receives three arguments in this order: the version string, then
    // firstYear, then the current year.
    val copyright = String.format(Locale.getDefault(),
        getString(R.string.Copyright),
        version,
        firstYear, year)

    showAboutCopyright(copyright, privacyUrl, creditsRes)
}

/**
 * The layout is inflated with a null parent, which is why this lint warning is suppressed.
 */
@SuppressLint("InflateParams")
fun AppCompatActivity.showAboutCopyright(copyright: String,
                                         privacyUrl: Int,
                                         creditsRes: Int) {

    val dialog = SmartAlertDialog(this, SmartAlertDialogType.CustomImage, true, true)
        .setCustomImage(R.drawable.about)
        .setTitleText(R.string.AboutTitle)
        .setPositiveButton(R.string.Close, null)

    // A creditsRes of 0, the default in showAboutVersion, means there are no credits, so no custom
    // layout is needed.
    if (creditsRes == 0) {
        dialog.setMessageText(copyright)
    }
    else {
        val view = layoutInflater.inflate(R.layout.dialog_about, null, false)
        view.findViewById<TextView>(R.id.copyright).text = copyright
        val creditsView = view.findViewById<TextView>(R.id.credits)
        creditsView.text = getString(creditsRes)
        // Makes links in the credits text clickable. Marking the view focusable lets it take
        // focus.
        creditsView.movementMethod = LinkMovementMethod.getInstance()
        creditsView.isFocusable = true
        dialog.setMessageView(view)
    }

    // Without a browser the Privacy link could not be opened, so the button is left out.
    if (hasBrowser) {
        dialog.setNeutralButton(R.string.Privacy) {
            // privacyUrl is a string resource id and is resolved only when the button is tapped.
            val url = resources.getString(privacyUrl)
            openBrowser(url)
            return@setNeutralButton true
        }
    }
    dialog.show()
}
