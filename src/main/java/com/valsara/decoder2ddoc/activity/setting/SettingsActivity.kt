/*
 * Shows two switches on the settings screen and keeps each one in step with a boolean preference.
 * onCreate inflates the layout, turns on the up arrow and binds each switch to a key taken from
 * the common string resources. bindSwitch sets the stored value, or the default when nothing is
 * stored, before it installs the listener, so showing the value writes nothing back.
 */
package com.valsara.decoder2ddoc.activity.setting

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.norrifen.contextextension.getPreferences
import com.valsara.decoder2ddoc.R
import com.norrifen.common.R as CommonR

/**
 * The settings AppPreferences reads: save scans (default on) and shutter sound (default off).
 */
class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setTitle(R.string.settings_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        bindSwitch(R.id.settingSaveScans, CommonR.string.keyPrefRecordScan, true)
        bindSwitch(R.id.settingShutter, CommonR.string.keyPlayShutter, false)
    }

    /** Shows the stored value and stores each change at once. */
    private fun bindSwitch(id: Int, keyRes: Int, default: Boolean) {
        val key = getString(keyRes)
        findViewById<SwitchCompat>(id).apply {
            isChecked = getPreferences().getBoolean(key, default)
            // apply() stores the change in memory at once and writes to disk in the background, so
            // the switch never waits on the write.
            setOnCheckedChangeListener { _, checked -> getPreferences().edit().putBoolean(key, checked).apply() }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up simply closes this screen.
        finish()
        return true
    }
}
