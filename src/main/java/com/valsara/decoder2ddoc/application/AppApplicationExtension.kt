/*
 * Top-level checkFreeAds, which AppApplication.onCreate calls during startup.
 */
package com.valsara.decoder2ddoc.application

fun checkFreeAds() {}
