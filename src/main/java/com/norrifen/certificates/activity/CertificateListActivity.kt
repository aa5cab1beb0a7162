/*
 * Shows certificates in a list whose adapter is a CertAdapter, with a progress view tied to the
 * updating flag. setUpdating shows or hides that view, and loaded() is the only method here that
 * clears the flag. Sort choices live in the preferences keys CertSortBy and CertSortOrder. Menu
 * clicks write those keys and re-sort, and onPrepareOptionsMenu checks the matching menu items.
 * reload() runs the TSL load on Dispatchers.Default, then swaps in a fresh adapter on the main
 * thread.
 */
package com.norrifen.certificates.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import com.norrifen.certificates.R
import com.norrifen.certificates.databinding.ActivityCertificatesBinding
import com.norrifen.certificates.model.TSLCertLoader
import com.norrifen.certificates.model.certbdd.getCertAppBDDManager
import com.norrifen.common.activity.MenuActivity
import com.norrifen.contextextension.getPreferences

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CertificateListActivity : MenuActivity(R.menu.menu_cert) {
    private val binding by lazy {
        ActivityCertificatesBinding.inflate(layoutInflater)
    }

    /**
     * While true, reload() and sortCert() return at once, so only one load or sort runs at a time.
     */
    private var updating = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        addBanner()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The progress view starts visible and stays that way until loaded() is called.
        setUpdating(true)
        binding.viewData.adapter = CertAdapter(this)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)
        if (menu == null) return true
        // Values are read fresh from preferences on each call. A stored sortBy outside 0..2 or a
        // sortOrder outside 0..1 throws here.
        when (sortBy) {
            0 -> menu.findItem(R.id.action_sortCode).isChecked = true
            1 -> menu.findItem(R.id.action_sortName).isChecked = true
            2 -> menu.findItem(R.id.action_sortDate).isChecked = true
            else -> throw IllegalArgumentException("Bad sort by")
        }
        when (sortOrder) {
            0 -> menu.findItem(R.id.action_sortAscend).isChecked = true
            1 -> menu.findItem(R.id.action_sortDescend).isChecked = true
            else -> throw IllegalArgumentException("Bad sort order")
        }
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_reload -> {
                reload()
                true
            }

            R.id.action_sortCode -> {
                // The key is written before sortCert(), so sortBy already returns the new value by
                // the time the sort starts.
                getPreferences().edit().putInt("CertSortBy", 0).apply()
                sortCert()
                true
            }

            R.id.action_sortName -> {
                getPreferences().edit().putInt("CertSortBy", 1).apply()
                sortCert()
                true
            }

            R.id.action_sortDate -> {
                getPreferences().edit().putInt("CertSortBy", 2).apply()
                sortCert()
                true
            }

            R.id.action_sortAscend -> {
                getPreferences().edit().putInt("CertSortOrder", 0).apply()
                sortCert()
                true
            }

            R.id.action_sortDescend -> {
                getPreferences().edit().putInt("CertSortOrder", 1).apply()
                sortCert()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    internal fun loaded() {
        setUpdating(false)
    }

    private fun setUpdating(isUpdating: Boolean) {
        // Repeated calls with the same value do nothing.
        if (updating == isUpdating) return
        updating = isUpdating
        if (updating) {
            binding.progress.visibility = View.VISIBLE
        } else {
            // INVISIBLE hides the view but keeps its layout space.
            binding.progress.visibility = View.INVISIBLE
        }
    }

    private fun reload() {
        if (updating) return
        setUpdating(true)
        // The old adapter is dropped while loading. updating stays true until loaded() is called.
        binding.viewData.adapter = null

        scope.launch(Dispatchers.Default) {
            val loader = TSLCertLoader()
            val bddManager = this@CertificateListActivity.getCertAppBDDManager()
            val result = loader.loadTSL(bddManager)

            withContext(Dispatchers.Main) {
                // If the activity is closing, no toast is shown and no adapter is attached.
                if (isFinishing) {
                    return@withContext
                }

                if (!result) {
                    Toast.makeText(
                        this@CertificateListActivity,
                        getString(R.string.errCertWeb),
                        Toast.LENGTH_LONG
                    )
                        .show()
                }

                // A new adapter is attached even when the load failed, just after the error toast.
                binding.viewData.adapter = CertAdapter(this@CertificateListActivity)
            }
        }
    }

    private fun sortCert() {
        if (updating) return
        setUpdating(true)
        val adapter = binding.viewData.adapter as CertAdapter
        scope.launch {
            // Sorting waits 10 ms. updating is not cleared in this block.
            delay(10L)
            adapter.sort()
        }
    }

    /**
     * When the key is unset, the default is 0, which checks action_sortCode. sortOrder below also
     * defaults to 0, which checks action_sortAscend.
     */
    internal val sortBy: Int get() = getPreferences().getInt("CertSortBy", 0)

    internal val sortOrder: Int get() = getPreferences().getInt("CertSortOrder", 0)

}
