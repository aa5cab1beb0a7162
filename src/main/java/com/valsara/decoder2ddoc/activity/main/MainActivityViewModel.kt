/*
 * Decodes a Data Matrix code from an image chosen by URI and returns its text, or null when the
 * image can't be read or holds no code.
 */
package com.valsara.decoder2ddoc.activity.main

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.lifecycle.AndroidViewModel

import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.datamatrix.DataMatrixReader

class MainActivityViewModel(app: Application) : AndroidViewModel(app) {

    internal var doScan = false

    suspend fun decodeImage(uri: Uri): String? {
        return try {
            val bitmap: Bitmap
            getApplication<Application>().contentResolver.openInputStream(uri).use {
                bitmap = BitmapFactory.decodeStream(it)
            }
            // The pixels are copied as packed ARGB ints with a row stride equal to the width; for
            // example, a 100×50 bitmap fills 5000 ints, row by row. ZXing then binarizes them and
            // searches for a code. Failures at any step land in the catch below.
            val intArray = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(intArray, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            val source = RGBLuminanceSource(bitmap.width, bitmap.height, intArray)
            val bitBmp = BinaryBitmap(HybridBinarizer(source))
            DataMatrixReader().decode(bitBmp)?.text
        }
        catch (e : Exception) {
            // unreadable image or no Data Matrix code found
            null
        }
    }
}
