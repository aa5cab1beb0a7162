package com.norrifen.camera.camerax.useCase

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import java.util.concurrent.Executors

/**
 * Providing the Image Analysis of the Camera
 */
abstract class ImageAnalyser: ImageAnalysis.Analyzer {

    /**
     * Providing ImageAnalysis UseCase for LifeCycle
     * holding the Analyser
     */
    val useCase: ImageAnalysis by lazy {
        ImageAnalysis.Builder().build().apply {
            setAnalyzer(Executors.newCachedThreadPool(), this@ImageAnalyser)
        }
    }

    abstract fun onImage(image: ImageProxy)

    /**
     * Passes each frame to onImage and closes it afterwards
     */
    final override fun analyze(image: ImageProxy) {
        onImage(image)
        // The frame is closed as soon as onImage returns, so onImage must not keep it; unclosed
        // frames stop further frames from arriving.
        image.close()
    }
}
