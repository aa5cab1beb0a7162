/*
 * Singleton that loads the shutter-click sound once and plays it on demand.
 */
package com.norrifen.camera

import android.media.MediaActionSound

object Shutter {
    private val instance = MediaActionSound()

    init {
        instance.load(MediaActionSound.SHUTTER_CLICK)
    }

    fun playShutterClick() {
        instance.play(MediaActionSound.SHUTTER_CLICK)
    }
}
