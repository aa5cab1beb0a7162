/*
 * Tests the custom alert dialog through its chained setters and showDialog, on a real
 * SettingsActivity under Robolectric. Each test moves the main looper forward with settle, so that
 * work queued on it runs before views are checked. It covers the frame, text and buttons of each
 * type, a custom content view, button listeners whose Boolean result decides whether the dialog
 * closes, the dismiss listener, reopening after a closing fade, an automatic timeout and the
 * don't-ask-again check box.
 */
package com.norrifen.smartalert

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.valsara.decoder2ddoc.activity.setting.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SmartAlertDialogTest {

    private val activity: AppCompatActivity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /**
     * Moves the main looper's clock forward two seconds and runs every task due in that span.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /**
     * The !! fails the test at once when the layout lacks the id.
     */
    private fun SmartAlertDialog.view(id: Int): View = findViewById(id)!!

    private fun SmartAlertDialog.click(id: Int) {
        view(id).performClick()
        settle()
    }

    @Test
    fun eachTypeOpensWithItsFrameTitleMessageAndButtons() {
        // Normal has no frame of its own; every other type should show exactly its own frame and
        // hide all the rest.
        val frames = mapOf(
            SmartAlertDialogType.Normal to null,
            SmartAlertDialogType.Error to R.id.error_frame,
            SmartAlertDialogType.Success to R.id.success_frame,
            SmartAlertDialogType.Warning to R.id.warning_frame,
            SmartAlertDialogType.CustomImage to R.id.custom_image,
            SmartAlertDialogType.Progress to R.id.progress_dialog
        )
        val allFrames = frames.values.filterNotNull()
        for ((type, frame) in frames) {
            val dialog = SmartAlertDialog(activity, type)
                .apply { if (type == SmartAlertDialogType.CustomImage) setCustomImage(android.R.drawable.ic_dialog_info) }
                .setTitleText("Title $type")
                .setMessageText("Message $type")
                .setPositiveButton("Yes", null)
                .setNegativeButton("No", null)
                .showDialog()
            settle()
            assertTrue(dialog.isShowing)
            assertEquals("Title $type", (dialog.view(R.id.title_text) as TextView).text.toString())
            assertEquals("Message $type", (dialog.view(R.id.content_text) as TextView).text.toString())
            assertEquals("Yes", (dialog.view(R.id.positive_button) as Button).text.toString())
            assertEquals("No", (dialog.view(R.id.negative_button) as Button).text.toString())
            assertEquals(View.GONE, dialog.view(R.id.neutral_button).visibility)
            // Every frame is checked for every type, so a frame left visible by the wrong type is
            // caught too.
            for (f in allFrames) assertEquals("$type frame $f", f == frame, dialog.view(f).visibility == View.VISIBLE)
            dialog.dismiss()
        }
        // A custom view takes the place of the message text.
        val custom = TextView(activity).apply { text = "custom" }
        // The message text is set before the custom view, and the view still takes its place.
        val dialog = SmartAlertDialog(activity).setMessageText("gone").setMessageView(custom).showDialog()
        assertEquals(View.GONE, dialog.view(R.id.content_text).visibility)
        assertEquals(View.VISIBLE, dialog.view(R.id.content_view).visibility)
        // The custom view is placed directly inside the content_view container.
        assertEquals(custom.parent, dialog.view(R.id.content_view))
    }

    @Test
    fun buttonListenerDecidesClosingAndDismissListenerRunsOnce() {
        var keepAsked = 0
        var dismissed = 0
        // The negative listener returns false, so its click leaves the dialog open; the positive
        // one returns true and closes it.
        val dialog = SmartAlertDialog(activity)
            .setTitleText("t")
            .setNegativeButton("keep") { keepAsked++; false }
            .setPositiveButton("close") { true }
            .setDismissListener { dismissed++ }
            .showDialog()
        settle()
        dialog.click(R.id.negative_button)
        assertEquals(1, keepAsked)
        assertTrue(dialog.isShowing)
        assertEquals(0, dismissed)
        dialog.click(R.id.positive_button)
        assertFalse(dialog.isShowing)
        // The dismiss listener is counted only after another settle, and it has run exactly once.
        settle()
        assertEquals(1, dismissed)
    }

    @Test
    fun aDialogClosedWithItsFadeIsOpaqueWhenShownAgain() {
        // No buttons were set, yet the positive button exists and closes the dialog when clicked.
        val dialog = SmartAlertDialog(activity).setTitleText("t").showDialog()
        settle()
        dialog.click(R.id.positive_button)
        assertFalse(dialog.isShowing)
        dialog.showDialog()
        settle()
        // After the closing fade, the view holding custom_image must be fully opaque again when
        // the dialog is shown a second time.
        assertEquals(1f, (dialog.view(R.id.custom_image).parent as View).alpha)
    }

    @Test
    fun dismissTimeoutClosesTheDialogByItself() {
        var dismissed = 0
        val dialog = SmartAlertDialog(activity).setTitleText("t").setDismissTimeout(500)
            .setDismissListener { dismissed++ }.showDialog()
        // At 100 ms the 500 ms timeout hasn't passed yet; the two-second settle that follows goes
        // beyond it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(dialog.isShowing)
        settle()
        assertFalse(dialog.isShowing)
        assertEquals(1, dismissed)
    }

    @Test
    fun dontAskAgainBoxReportsItsState() {
        val states = mutableListOf<Boolean>()
        // The box starts unchecked, so two clicks report true and then false.
        val dialog = SmartAlertDialog(activity)
            .setTitleText("t")
            .showDontAskAgainCheckBox(true, false) { _, checked -> states += checked }
            .showDialog()
        settle()
        assertEquals(View.VISIBLE, dialog.view(R.id.dont_ask_again).visibility)
        val box = dialog.view(R.id.dont_ask_again_chk) as CheckBox
        box.performClick()
        box.performClick()
        assertEquals(listOf(true, false), states)
    }
}
