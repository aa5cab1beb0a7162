package com.valsara.decoder2ddoc.activity.main

import androidx.core.text.HtmlCompat
import com.valsara.decoder2ddoc.R
import com.valsara.decoder2ddoc.application.AppApplication
import com.norrifen.ads.gdpr.GDPRHelper
import com.norrifen.androidbase.dialog.AppRating
import com.norrifen.camera.hasCamera
import com.norrifen.common.activity.MenuActivity
import com.norrifen.contextextension.getPreferences
import com.norrifen.smartalert.SmartAlertDialog
import com.norrifen.smartalert.SmartAlertDialogType
import kotlinx.coroutines.launch
import kotlin.math.abs

abstract class MainStart: MenuActivity(R.menu.menu_main) {
    override fun onResume() {
        super.onResume()
        nextStep()
    }

    // Runs the start-up checks one after the other: the camera check first, then the GDPR
    // consent and the warning message. Nothing more is done once the user has been warned.
    private fun nextStep() {
        // Runs on every resume. The flags live on AppApplication, so once the user has been
        // warned, later resumes skip all checks.
        if (AppApplication.userWarned || isFinishing)
            return
        if (!AppApplication.cameraChecked) {
            scope.launch {
                verifyCamera()
            }
        } else
            checkGDPR()
    }

    // Display a message if there is no camera (the app can still be browsed)
    private fun verifyCamera() {
        // Set before any dialog so that the nextStep call from its dismiss listener moves on to
        // checkGDPR instead of checking the camera again.
        AppApplication.cameraChecked = true
        if (!hasCamera())
            // The key stores the inverse of the checkbox: ticking "don't ask again" saves false,
            // and this dialog is skipped from then on.
            if (getPreferences().getBoolean(PrefsNoCamWarning, true)) {
                if (isFinishing)
                    return
                SmartAlertDialog(
                    this,
                    SmartAlertDialogType.Warning,
                    true,
                    true
                )
                    .setTitleText(getString(R.string.Warning))
                    .setMessageText(R.string.noCamMsg)
                    .setPositiveButton(R.string.okContinue)
                    .showDontAskAgainCheckBox(true, false) { _, checked ->
                        getPreferences().edit().putBoolean(PrefsNoCamWarning, !checked).apply()
                    }
                    .setDismissListener {
                        nextStep()
                    }
                    .show()
            } else
                nextStep()
        else
            nextStep()
    }


    // Ask for the GDPR consent when it is required, then warn the user
    private fun checkGDPR() {

        // Within 5 minutes (300000 ms) of first use, on either side because of abs, the consent
        // request is skipped and only the warning is shown.
        if (abs(with(AppRating) { getFirstUse() } - System.currentTimeMillis()) < 5 * 60 * 1000) {
            warnUser()
            return
        }
        scope.launch {
            val gdprHelper = GDPRHelper(this@MainStart)
            if (!gdprHelper.isConsentRequiredU(false))
                warnUser()
            else {
                gdprHelper.getUserConsentU(this@MainStart)
                warnUser()
            }
        }
    }

    private fun warnUser() {
        AppApplication.userWarned = true
        // userWarned is already true here, so nextStep returns at once.
        if (isFinishing || !getPreferences().getBoolean(PrefsWarnGet2, true)) {
            nextStep()
            return
        }
        SmartAlertDialog(this, SmartAlertDialogType.Warning, true, true, true)
            .setTitleText(R.string.importantNote)
            .setMessageText(HtmlCompat.fromHtml(getString(R.string.warningMsg), HtmlCompat.FROM_HTML_MODE_LEGACY))
            .setPositiveButton(R.string.okContinue)
            .setNeutralButton(R.string.iGotIt) {
                // Only this button turns the warning off; okContinue leaves the preference
                // unchanged.
                getPreferences().edit().putBoolean(PrefsWarnGet2, false).apply()
                true
            }
            .setDismissListener {
                nextStep()
            }
            .show()
    }

    companion object {
        private const val PrefsNoCamWarning = "NoCamWarning"
        private const val PrefsWarnGet2 = "WarnGet2"
    }
}
