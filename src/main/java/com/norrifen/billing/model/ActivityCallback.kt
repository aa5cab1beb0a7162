/*
 * Tracks the foreground AppCompatActivity through the application's lifecycle callbacks and uses
 * it to show queued complaint dialogs one at a time. Callers queue a title, a message and a dialog
 * type with complainU, and it tries to show the oldest entry at once. If no activity is in the
 * foreground, entries wait until onActivityResumed supplies one. Closing a dialog clears the busy
 * flag and shows the next entry, so the queue drains in order. All state is touched from the UI
 * thread.
 */
package com.norrifen.billing.model

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.annotation.UiThread
import androidx.appcompat.app.AppCompatActivity
import com.norrifen.billing.R
import com.norrifen.smartalert.SmartAlertDialog
import com.norrifen.smartalert.SmartAlertDialogType

@UiThread
internal class ActivityCallback : Application.ActivityLifecycleCallbacks {

    /**
     * Set when an AppCompatActivity resumes and cleared only when that same activity is destroyed,
     * so a paused or stopped activity stays the dialog host.
     */
    @Volatile
    internal var foregroundActivityUv: AppCompatActivity? = null
        private set

    /**
     * Queue of pending complaints in arrival order; entries leave it only when shown.
     */
    private val complains = ArrayList<ComplainBean>(2)
    /**
     * True while a dialog is on screen, so at most one complaint dialog is shown at a time.
     */
    private var complainDisplayed = false

    @UiThread
    internal fun complainU(
        @StringRes title: Int,
        @StringRes message: Int,
        dialogType: SmartAlertDialogType
    ) {
        complains.add(ComplainBean(title, message, dialogType))
        displayComplainIfAnyU()
    }

    @UiThread
    private fun displayComplainIfAnyU() {
        if (complainDisplayed) return
        val activity = foregroundActivityUv ?: return

        if (complains.isNotEmpty()) {
            complainDisplayed = true
            // Takes the oldest entry first, so complaints appear in the order they were queued.
            val complain = complains.removeAt(0)
            SmartAlertDialog(
                context = activity,
                type = complain.type
            )
                .setTitleText(complain.titleId)
                .setMessageText(complain.messageId)
                .setPositiveButton(R.string.close, null)
                .setDismissListener {
                    // Dismissing the dialog frees the slot and immediately tries the next queued
                    // complaint.
                    complainDisplayed = false
                    displayComplainIfAnyU()
                }
                .show()
        }
    }

    @UiThread
    override fun onActivityResumed(activity: Activity) {
        if (activity is AppCompatActivity) {
            foregroundActivityUv = activity
            displayComplainIfAnyU()
        }
    }

    @UiThread
    override fun onActivityDestroyed(activity: Activity) {
        // Clears only if the destroyed activity is the current host, so destroying an older
        // activity after a newer one resumed keeps the newer host.
        if (activity == foregroundActivityUv) {
            foregroundActivityUv = null
        }
    }

    @UiThread
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    @UiThread
    override fun onActivityPaused(activity: Activity) {
    }

    @UiThread
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    @UiThread
    override fun onActivityStarted(activity: Activity) {
    }

    @UiThread
    override fun onActivityStopped(activity: Activity) {
    }

    private class ComplainBean(
        val titleId: Int,
        val messageId: Int,
        val type: SmartAlertDialogType
    )
}
