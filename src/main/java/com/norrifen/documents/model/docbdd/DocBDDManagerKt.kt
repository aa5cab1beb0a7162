/*
 * Gives any Context the shared manager, built from the application context.
 */
package com.norrifen.documents.model.docbdd

import android.content.Context

fun Context.getDocBDDManager(): DocBDDManager = DocBDDManager.getInstance(applicationContext)
