/*
 * Checks that the resources merged from the app and its library modules are complete and
 * consistent. The first test inflates each layout under the app theme and binds it with its
 * generated view binding; for layouts read with findViewById, it looks up the ids that are used.
 * The second test walks the R classes of chosen packages by reflection, checks that each int id
 * resolves to a resource with the same type and name, then loads one dialog animation.
 */
package com.valsara.decoder2ddoc

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.norrifen.ads.databinding.FreeAdPurchaseBinding
import com.norrifen.ads.databinding.GdprConsentBinding
import com.norrifen.certificates.databinding.ActivityCertificatesBinding
import com.norrifen.certificates.databinding.CertificateItemBinding
import com.norrifen.documents.databinding.ActivityDocListBinding
import com.norrifen.documents.databinding.ActivityDocShowBinding
import com.norrifen.documents.databinding.ActivityRawBinding
import com.norrifen.documents.databinding.ActivityRawLineBinding
import com.norrifen.documents.databinding.BddDocItemBinding
import com.norrifen.documents.databinding.Doc101LayoutBinding
import com.valsara.decoder2ddoc.databinding.ActivityMainAppBarBinding
import com.valsara.decoder2ddoc.databinding.ActivityMainContentBinding
import com.valsara.decoder2ddoc.databinding.ActivityMainDrawerBinding
import com.valsara.decoder2ddoc.databinding.ActivityScanBarcodeBinding
import com.valsara.decoder2ddoc.databinding.ActivityScanBarcodeXBinding
import com.valsara.decoder2ddoc.databinding.NavHeaderMainBinding

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    /**
     * The app theme is applied so that layouts referring to theme attributes can inflate.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    private val inflater = LayoutInflater.from(context)
    /**
     * With a null parent, the root element's layout parameters are not applied; only the view tree
     * is needed.
     */
    private fun inflate(layout: Int): View = inflater.inflate(layout, null)

    @Test
    fun everyLayoutInflatesAndBinds() {
        // bind() throws "Missing required view with ID" when a layout lacks a view its binding needs.
        FreeAdPurchaseBinding.bind(inflate(R.layout.free_ad_purchase))
        GdprConsentBinding.bind(inflate(R.layout.gdpr_consent))
        ActivityCertificatesBinding.bind(inflate(R.layout.activity_certificates))
        CertificateItemBinding.bind(inflate(R.layout.certificate_item))
        ActivityDocListBinding.bind(inflate(R.layout.activity_doc_list))
        ActivityDocShowBinding.bind(inflate(R.layout.activity_doc_show))
        ActivityRawBinding.bind(inflate(R.layout.activity_raw))
        ActivityRawLineBinding.bind(inflate(R.layout.activity_raw_line))
        BddDocItemBinding.bind(inflate(R.layout.bdd_doc_item))
        Doc101LayoutBinding.bind(inflate(R.layout.doc101_layout))
        ActivityMainDrawerBinding.bind(inflate(R.layout.activity_main_drawer))
        ActivityMainAppBarBinding.bind(inflate(R.layout.activity_main_app_bar))
        ActivityMainContentBinding.bind(inflate(R.layout.activity_main_content))
        NavHeaderMainBinding.bind(inflate(R.layout.nav_header_main))
        ActivityScanBarcodeBinding.bind(inflate(R.layout.activity_scan_barcode))
        ActivityScanBarcodeXBinding.bind(inflate(R.layout.activity_scan_barcode_x))
        // Layouts read with findViewById
        val lookups = mapOf(
            com.norrifen.androidbase.R.layout.dialog_about to listOf(com.norrifen.androidbase.R.id.copyright, com.norrifen.androidbase.R.id.credits),
            com.norrifen.certificates.R.layout.authority_item to listOf(com.norrifen.certificates.R.id.authorityCode, com.norrifen.certificates.R.id.certificates),
            com.norrifen.documents.R.layout.doc101_item to listOf(com.norrifen.documents.R.id.description, com.norrifen.documents.R.id.value),
            com.norrifen.smartalert.R.layout.alert_dialog to listOf(com.norrifen.smartalert.R.id.success_tick, com.norrifen.smartalert.R.id.progressStep, com.norrifen.smartalert.R.id.neutral_button),
        )
        // Inflates each layout once and asserts that every listed id is found somewhere in its
        // tree.
        lookups.forEach { (layout, ids) -> inflate(layout).let { root -> ids.forEach { assertNotNull(root.findViewById(it)) } } }
    }

    @Test
    fun keptResourceClassesMatchTheResourceTable() {
        val res = context.resources
        // Library and AndroidX packages whose R classes are checked; each id in them must still be
        // present in the app's resource table.
        val kept = listOf("com.norrifen.ads", "com.norrifen.androidbase", "com.norrifen.billing", "com.norrifen.certificates",
            "com.norrifen.common", "com.norrifen.documents", "com.norrifen.smartalert", "androidx.drawerlayout", "androidx.lifecycle.runtime")
        var count = 0
        // Each nested class of R is one resource type, such as layout, id or string.
        for (pkg in kept) for (type in Class.forName("$pkg.R").declaredClasses) {
            // styleable is skipped because its int fields are attribute indexes, not resource ids.
            if (type.simpleName == "styleable") continue
            for (field in type.declaredFields) {
                // Only int fields are ids; int arrays are left out.
                if (field.type != Int::class.javaPrimitiveType) continue
                val id = field.getInt(null)
                // The message names the failing field; the table must give back the same type and
                // entry name, for example layout/gdpr_consent.
                assertEquals("$pkg.R.${type.simpleName}.${field.name}", "${type.simpleName}/${field.name}",
                    "${res.getResourceTypeName(id)}/${res.getResourceEntryName(id)}")
                count++
            }
        }
        // Guards against the loops passing without checking anything when reflection finds few or
        // no fields.
        assertEquals(true, count > 500)
        // The kept animations load as the dialog reads them.
        AnimationUtils.loadAnimation(context, com.norrifen.smartalert.R.anim.success_bow_rotate)
    }
}
