/*
 * Runs one Robolectric test class from a plain main method: JUnitCore executes it, failures print
 * their traces and the exit code reports success. Which class runs depends only on the processor
 * architecture. LaunchWithPicture switches on native graphics and sets picture, so the same launch
 * test also draws the decor view into a PNG.
 */
package com.valsara.decoder2ddoc

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valsara.decoder2ddoc.activity.main.MainActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The start command: Robolectric plays Android's launcher (the application made from the manifest,
 * MainActivity launched), then this prints what the screen shows and saves a picture of it.
 */
object AppLauncher {
    @JvmStatic
    fun main(args: Array<String>) {
        // Robolectric's native graphics, which draw the picture, exist for Linux on x86-64 only.
        val x86 = System.getProperty("os.arch") in setOf("amd64", "x86_64")
        val result = JUnitCore.runClasses(if (x86) LaunchWithPicture::class.java else Launch::class.java)
        result.failures.forEach { println(it.trace) }
        // Exit code 0 only when the launched test passed, 1 otherwise.
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    class LaunchWithPicture : Launch() {
        override val picture = true
    }

    @RunWith(RobolectricTestRunner::class)
    open class Launch {
        /**
         * Read by launch to decide whether to draw and save the screen.
         */
        open val picture = false

        @Test
        fun launch() {
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            // Runs the work the activity posted during start-up, such as a dialog, before the
            // screen is read.
            ShadowLooper.idleMainLooper()
            val root = activity.window.decorView
            println("Screen: ${activity.title}")
            printTexts(root)
            // Only a dialog that is still showing is printed.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
                println("Dialog:")
                printTexts(it.window!!.decorView)
            }
            // runCatching keeps a drawing or file failure from failing the launch; the printed
            // texts stand either way.
            if (picture) runCatching {
                // Width and height are kept at 1 or more because createBitmap refuses zero, which
                // a view with no layout would report.
                val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                val file = File("target/main-screen.png")
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Picture: ${file.absolutePath}")
            }
        }

        private fun printTexts(view: View) {
            // isShown is false when this view or any ancestor is hidden, so hidden branches are
            // skipped whole.
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
            if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
        }
    }
}
