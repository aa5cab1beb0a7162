package com.norrifen.documents.model.docbdd

import android.content.Context

/**
 * Hands the application context, not the caller's, to the shared manager.
 */
val Context.docBDDManager: DocBDDManager
    get() = DocBDDManager.getInstance(applicationContext)
