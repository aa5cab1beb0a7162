package com.valsara.decoder2ddoc

import com.google.zxing.BarcodeFormat
import com.google.zxing.common.BitMatrix
import com.google.zxing.datamatrix.DataMatrixWriter
import android.content.Context
import android.graphics.ImageFormat
import com.norrifen.common.application.AppPreferences
import com.norrifen.singleton.SingletonHolder1
import androidx.camera.core.ImageProxy
import java.awt.image.BufferedImage
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.io.File
import javax.imageio.ImageIO

/** 2D-Doc texts and the pictures of their Data Matrix that the scan tests feed the app. */
object TestCodes {
    private const val GS = "\u001D"

    /**
     * A C40 2D-Doc, version 2, of an authority the app doesn't know (so the signature isn't
     * checked): header, the fields of its type, then the US mark and a Base32 signature.
     */
    fun doc(name: String = "JEAN DUPONT") =
        "DC02FR99ZZZZ1B8F1B8F00" + "10$name$GS" + "2212 RUE DES LILAS$GS" + "2475001" + "25PARIS$GS" + "26FR" +
            "\u001F" + "A".repeat(103)

    private fun matrix(text: String, size: Int): BitMatrix =
        DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, size, size)

    /** A camera frame in NV21: the Data Matrix of [text] (or nothing) drawn on its luminance plane. */
    fun nv21(text: String?, width: Int = 640, height: Int = 480): ByteArray {
        val frame = ByteArray(width * height * 3 / 2) { if (it < width * height) 0xE0.toByte() else 0x80.toByte() }
        if (text == null) return frame
        val m = matrix(text, 300)
        val left = (width - m.width) / 2
        val top = (height - m.height) / 2
        for (y in 0 until m.height) for (x in 0 until m.width)
            if (m[x, y]) frame[(top + y) * width + left + x] = 0x10
        return frame
    }

    /** A PNG picture of the Data Matrix of [text] (or a blank one). */
    fun png(text: String?, file: File): File {
        val img = BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB)
        val m = text?.let { matrix(it, 300) }
        for (y in 0 until 400) for (x in 0 until 400)
            img.setRGB(x, y, if (m != null && x in 50 until 350 && y in 50 until 350 && m[x - 50, y - 50]) 0 else 0xFFFFFF)
        ImageIO.write(img, "png", file)
        return file
    }

    /** A CameraX frame holding [frame], whose first plane is the luminance, [rowStride] bytes a row. */
    fun cameraImage(frame: ByteArray, width: Int = 640, height: Int = 480, rowStride: Int = width): ImageProxy {
        val plane = object : ImageProxy.PlaneProxy {
            override fun getRowStride() = rowStride
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(frame)
        }
        return Proxy.newProxyInstance(ImageProxy::class.java.classLoader, arrayOf(ImageProxy::class.java)) { _, m, _ ->
            when (m.name) {
                "getPlanes" -> arrayOf(plane)
                "getWidth" -> width
                "getHeight" -> height
                "getFormat" -> ImageFormat.YUV_420_888
                else -> null
            }
        } as ImageProxy
    }
}

/**
 * Robolectric gives each test a new application (and new preference files), while AppPreferences
 * is a process singleton: forget the one an earlier test made.
 */
fun freshAppPreferences() {
    val make = AppPreferences::class.java.getDeclaredConstructor(Context::class.java).apply { isAccessible = true }
    SingletonHolder1::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(AppPreferences, null)
    SingletonHolder1::class.java.getDeclaredField("creator").apply { isAccessible = true }
        .set(AppPreferences, { context: Context -> make.newInstance(context) })
}

/** Runs the main looper until [done] holds (work off the main thread included), or fails. */
fun waitFor(what: String, done: () -> Boolean) {
    repeat(1000) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out waiting for $what")
}
