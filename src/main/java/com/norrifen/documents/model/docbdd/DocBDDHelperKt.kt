/*
 * Gives any Context the shared helper, built from the application context.
 */
package com.norrifen.documents.model.docbdd

import android.content.Context

val Context.docDatabase: DocBDDHelper
    get() = DocBDDHelper.getInstance(applicationContext)
