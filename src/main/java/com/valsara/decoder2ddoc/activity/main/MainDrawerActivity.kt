/*
 * Runs the main screen's navigation drawer: menu actions, an XML import flow, an ad-removal button
 * in the header and a GDPR menu item. An import goes through a confirm dialog, then a document
 * picker. The picker's result is parked in importUri or onActivityResultMsg, and onResume consumes
 * it once, either as a toast or by running XmlImporter and opening DocListActivity. The drawer
 * listener is added in onStart and removed in onStop. Each time the drawer settles, the header and
 * GDPR item are refreshed from the ad manager and gdprApply, which a coroutine sets at creation.
 */
package com.valsara.decoder2ddoc.activity.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView
import com.valsara.decoder2ddoc.R
import com.valsara.decoder2ddoc.activity.setting.SettingsActivity
import com.valsara.decoder2ddoc.databinding.ActivityMainDrawerBinding
import com.valsara.decoder2ddoc.databinding.NavHeaderMainBinding
import com.norrifen.ads.application.getFreeAdManager
import com.norrifen.ads.gdpr.GDPRHelper
import com.norrifen.androidbase.dialog.showAboutVersion
import com.norrifen.certificates.activity.CertificateListActivity
import com.norrifen.common.activity.doRate
import com.norrifen.common.activity.doShare
import com.norrifen.documents.activity.list.DocListActivity
import com.norrifen.documents.marshaller.XmlImporter
import com.norrifen.smartalert.SmartAlertDialog
import com.norrifen.smartalert.SmartAlertDialogType

import kotlinx.coroutines.launch

abstract class MainDrawerActivity : MainStart(), DrawerLayout.DrawerListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Lazy, so the layout is inflated on first use in onCreate and subclasses share this single
     * instance.
     */
    protected val binding by lazy {
        ActivityMainDrawerBinding.inflate(layoutInflater)
    }

    /**
     * Binds the drawer's first header view, so it must only be reached after binding.root is in
     * place.
     */
    private val headerBinding by lazy {
        NavHeaderMainBinding.bind(binding.navView.getHeaderView(0))
    }

    private fun import() {
        SmartAlertDialog(this, SmartAlertDialogType.CustomImage, true, true, false)
            .setCustomImage(R.drawable.import_icon)
            .setTitleText(R.string.Import)
            .setMessageText(R.string.SelImportHint)
            .setPositiveButton(R.string.okContinue){
                import.launch(
                    arrayOf("text/xml")
                )
                true
            }
            .showDialog()
    }

    /**
     * Registered as a property initializer because result launchers must be registered before the
     * activity starts. The intent is narrowed to openable text/xml documents.
     */
    val import = registerForActivityResult(object : ActivityResultContracts.OpenDocument() {
        override fun createIntent(context:Context, input:Array<String>) =
            super.createIntent(context, input).apply {
                type = "text/xml"
                addCategory(Intent.CATEGORY_OPENABLE)
            }
    }) {uri->
        if (uri != null) {
            // Only stores the outcome here; the import itself runs in onResume, which follows
            // result delivery.
            importUri = uri
        } else {
            onActivityResultMsg = this.getString(R.string.ImportCanceled)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen is installed only on API 27 and above, before super.onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            installSplashScreen()
        }
        super.onCreate(savedInstanceState)

        setContentView(binding.root)
        addBanner()
        setSupportActionBar(binding.appBar.toolbar)

        // Ties the toolbar's drawer icon to the drawer. syncState aligns the icon with the
        // drawer's current open or closed state.
        val toggle: ActionBarDrawerToggle = ActionBarDrawerToggle(
            this,
            binding.drawerLayout, binding.appBar.toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        binding.drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        binding.navView.setNavigationItemSelectedListener(this)

        // Asynchronous, so gdprApply stays false and the GDPR item stays hidden until this
        // completes and the drawer next settles.
        scope.launch {
            val gdpr = GDPRHelper(this@MainDrawerActivity)
            gdprApply = gdpr.isConsentRequiredU(true)
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with removal in onStop. The toggle added in onCreate stays attached for the
        // activity's whole life.
        binding.drawerLayout.addDrawerListener(this)
    }

    override fun onResume() {
        super.onResume()
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        invalidateOptionsMenu()

        // Each value is read and cleared so it acts only once. A pending message takes precedence,
        // and the URI is then left for a later resume.
        val failedImport = onActivityResultMsg
        onActivityResultMsg = null
        if (failedImport != null) {
            Toast.makeText(
                applicationContext, failedImport, Toast.LENGTH_LONG
            ).show()
        } else {
            val uri = importUri
            importUri = null
            if (uri != null) {
                // The wait dialog stays up until XmlImporter calls back. That callback's value is
                // passed to DocListActivity as the doImport extra.
                val waitDialog =
                    SmartAlertDialog(this, SmartAlertDialogType.Progress, false, false, true)
                        .setTitleText(R.string.WaitPlease)
                        .showDialog()
                XmlImporter.import(this, uri) {
                    waitDialog.cancel()
                    val intent = Intent(this, DocListActivity::class.java)
                    intent.putExtra("doImport", it)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Set by the consent check in onCreate. It only gates the GDPR menu item's visibility.
     */
    private var gdprApply = false

    private var onActivityResultMsg: String? = null
    private var importUri: Uri? = null

    override fun onBackPressed() {
        // Back closes an open drawer before leaving the activity.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onStop() {
        super.onStop()
        binding.drawerLayout.removeDrawerListener(this)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_list -> {
                startActivity(Intent(this, DocListActivity::class.java))
            }

            R.id.nav_import -> {
                import()
            }

            R.id.nav_export -> {
                val intent = Intent(this, DocListActivity::class.java)
                // Export is carried out by DocListActivity when it sees this extra.
                intent.putExtra("doExport", true)
                startActivity(intent)
            }

            R.id.nav_cert -> {
                startActivity(Intent(this, CertificateListActivity::class.java))
            }

            R.id.nav_share -> {
                this.doShare()
            }

            R.id.nav_rate -> {
                this.doRate()
            }

            R.id.nav_about -> {
                this.showAboutVersion(getString(R.string.app_version), 2020, R.string.PrivacyURL)
            }

            R.id.nav_gdpr -> {
                scope.launch {
                    val gdpr = GDPRHelper(this@MainDrawerActivity)
                    gdpr.getUserConsentU(this@MainDrawerActivity)
                }
            }

            R.id.nav_setting -> {
                startActivity(Intent(this, SettingsActivity::class.java))
            }

            else -> { }
        }
        // Every id, including unknown ones, closes the drawer and returns true, which marks the
        // item as handled.
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
    }

    override fun onDrawerOpened(drawerView: View) {
    }

    override fun onDrawerClosed(drawerView: View) {
    }

    override fun onDrawerStateChanged(newState: Int) {
        // STATE_SETTLING occurs whenever the drawer animates open or closed. The header therefore
        // reflects the current purchase state each time the drawer is shown.
        if (newState == DrawerLayout.STATE_SETTLING) {
            if (getFreeAdManager(this).canProposePurchase) {
                headerBinding.removeAd.visibility = View.VISIBLE
                // Reassigning the listener replaces the old one, so repeated settling does not
                // stack click handlers.
                headerBinding.removeAd.setOnClickListener {
                    binding.drawerLayout.closeDrawer(GravityCompat.START)
                    scope.launch {
                        getFreeAdManager(this@MainDrawerActivity).purchaseFreeAdU()
                        // Rebuilds the options menu after the purchase flow returns, so it
                        // reflects the new ad state.
                        invalidateOptionsMenu()
                    }
                }
            } else {
                headerBinding.removeAd.visibility = View.GONE
            }
            val menu = binding.navView.menu
            // Shown only when consent is required and a purchase can still be proposed.
            menu.findItem(R.id.nav_gdpr).isVisible =
                (gdprApply && getFreeAdManager(this).canProposePurchase)
        }
    }
}
