/*
 * Gives any Context the manager, built from either its application context or the context itself.
 */
@file:JvmName("CertBDDManagerKt")

package com.norrifen.certificates.model.certbdd

import android.content.Context

fun Context.getCertBDDManager() = CertBDDManager.getInstance(this.applicationContext)
fun Context.getCertAppBDDManager() = CertBDDManager.getInstance(this)
