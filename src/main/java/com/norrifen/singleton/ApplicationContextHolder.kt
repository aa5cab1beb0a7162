/*
 * Lazily creates one holder using double-checked locking. On that first creation only, it stores
 * the application context, from which APP_DATA_DIR is resolved once on first use.
 */
package com.norrifen.singleton

import android.content.Context
import java.io.File

class ApplicationContextHolder private constructor() {
    companion object {
        @Volatile
        private var INSTANCE: ApplicationContextHolder? = null

        fun getInstance(context: Context): ApplicationContextHolder {

            INSTANCE?.let {
                return it
            }

            return synchronized(this) {
                if (INSTANCE == null) { // Double-Checked Locking
                    INSTANCE = ApplicationContextHolder()
                    // Later calls ignore their context argument, so the first caller's application
                    // context is the one kept.
                    applicationContext = context.applicationContext
                }
                return INSTANCE!!
            }

        }
        /**
         * l'init est retardé jusqu'à l'appel de la méthode getInstance
         */
        lateinit var applicationContext: Context
            private set

        val APP_DATA_DIR: File by lazy {
            // Falls back to the root directory when no external files directory is available.
            applicationContext.getExternalFilesDir(null)?: File("/")
        }
    }
}

val globalApplicationContext = ApplicationContextHolder.applicationContext
