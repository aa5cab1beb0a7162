/*
 * Camera helpers: an API 28+ CameraX flag, a camera-feature check, and ByteBuffer copying.
 */
package com.norrifen.camera

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.nio.ByteBuffer

internal val isCameraX: Boolean = Build.VERSION.SDK_INT >= 28

fun Context.hasCamera(): Boolean {
    return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
}

fun ByteBuffer.toByteArray(): ByteArray {
    // Rewinds the buffer, so the copy covers everything from position 0 to the limit.
    rewind()
    val data = ByteArray(remaining())
    get(data)
    return data
}
