/*
 * Extension giving any Context the shared AppPreferences, built from its application context.
 */
@file:JvmName("AppPreferencesKt")

package com.norrifen.common.application

import android.content.Context

fun Context.getAppPreferences() = AppPreferences.getInstance(applicationContext)
