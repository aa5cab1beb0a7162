/*
 * Base activity that inflates the menu resource given to its constructor and handles the shared
 * menu items. Before each display, the rate and ads items are shown or hidden from the rating
 * helper and the ad manager. Choosing the ads item starts a purchase in a main-thread coroutine
 * and then invalidates the menu. That makes onPrepareOptionsMenu recompute visibility. The
 * coroutine scope is cancelled in onDestroy, so a purchase still running then is abandoned.
 */
package com.norrifen.common.activity

import android.view.Menu
import android.view.MenuItem

import com.norrifen.ads.activity.AdActivity
import com.norrifen.ads.application.getFreeAdManager
import com.norrifen.androidbase.dialog.AppRating
import com.norrifen.common.R

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

abstract class MenuActivity(private val menuId: Int) : AdActivity() {

    val scope = MainScope()

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(menuId, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)
        if (menu == null) return true
        // The safe-call lets subclass menus omit either item.
        menu.findItem(R.id.action_rate)?.isVisible = with(AppRating) { getCanProposeRating() }
        menu.findItem(R.id.action_ads)?.isVisible = getFreeAdManager(this).canProposePurchase
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> run { finish(); true }
        R.id.action_share -> run { doShare(); true }
        R.id.action_rate -> run { doRate(); true }
        R.id.action_ads -> run {
            // invalidateOptionsMenu runs only after purchaseFreeAdU returns, on the main thread.
            scope.launch {
                getFreeAdManager(this@MenuActivity).purchaseFreeAdU()
                invalidateOptionsMenu()
            }
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
