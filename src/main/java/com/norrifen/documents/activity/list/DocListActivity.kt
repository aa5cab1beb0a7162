/*
 * Shows the stored documents from the document database as a sortable list with swipe-to-delete,
 * undo, expandable detail rows and an XML export flow. onCreate loads the records on
 * Dispatchers.Default unless the view model already holds them, then hands them to DocListAdapter,
 * which sorts them by the saved preferences and binds each one to a DocHolder. Deleting a row
 * removes it from the adapter's list first and then from the database through itemDeleted. Export
 * is split into steps: doExport opens a dialog, the dialog launches the file picker, the picker
 * result is stored in exportUri, and the next onResume runs XmlExporter on it.
 */
package com.norrifen.documents.activity.list

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout

import com.valsara.swipetodelete.SwipeToDeleteAdapter
import com.valsara.swipetodelete.SwipeToDeleteAnimatorListener
import com.valsara.swipetodelete.SwipeToDeleteViewHolder
import com.norrifen.common.activity.MenuActivity
import com.norrifen.contextextension.getPreferences
import com.norrifen.cryptobase.base64.Base64
import com.norrifen.documents.R
import com.norrifen.documents.activity.doc.DocShowActivity
import com.norrifen.documents.databinding.ActivityDocListBinding
import com.norrifen.documents.databinding.BddDocItemBinding
import com.norrifen.documents.marshaller.XmlExporter
import com.norrifen.documents.model.docbdd.BddDocBean
import com.norrifen.documents.model.docbdd.getDocBDDManager
import com.norrifen.norme101.model.DataID
import com.norrifen.norme101.model.Doc101Bean
import com.norrifen.norme101.model.DocType
import com.norrifen.smartalert.SmartAlertDialog
import com.norrifen.smartalert.SmartAlertDialogType

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DocListActivity: MenuActivity(R.menu.menu_list) {

    /**
     * Formats the date part of the suggested export file name, which becomes that date followed by
     * " - 2DDoc".
     */
    companion object {
        @SuppressLint("SimpleDateFormat")
        val BCKP_FORMAT = SimpleDateFormat("yyyy-MM-dd")
    }

    /**
     * The view model keeps the loaded list across configuration changes, so a recreated activity
     * reuses it instead of querying the database again.
     */
    private val docListModel: DocListViewModel by viewModels()
    private val binding by lazy { ActivityDocListBinding.inflate(layoutInflater) }
    /**
     * Set by the picker callback and consumed once by onResume, which clears it before exporting.
     */
    private var exportUri: Uri? = null
    /**
     * Status text from the launching intent, shown once as a toast by onResume.
     */
    private var importStatus: String? = null
    /**
     * A pending message from the picker; when present, onResume shows only this message and skips
     * export and import handling for that resume.
     */
    private var onActivityResultMsg: String? = null
    /**
     * The contract is widened to the text/xml type and openable documents; a null uri means the
     * user cancelled, which queues a message instead of an export.
     */
    val export: ActivityResultLauncher<String> = registerForActivityResult(object : ActivityResultContracts.CreateDocument() {
        override fun createIntent(context: Context, input: String): Intent {
            return super.createIntent(context, input).apply {
                type = "text/xml"
                addCategory(Intent.CATEGORY_OPENABLE)
            }
        }
    }) { uri ->
        if (uri != null) exportUri = uri
        else onActivityResultMsg = getString(R.string.ExportCancelled)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        addBanner()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.viewData.adapter = DocListAdapter()
        // A null list means no earlier instance loaded it. The query runs off the main thread, and
        // the views are updated only after switching back to Dispatchers.Main.
        if (docListModel.docList == null) {
            scope.launch(Dispatchers.Default) {
                val bckgndList = getDocBDDManager().getList()
                withContext(Dispatchers.Main) {
                    binding.progress.visibility = View.INVISIBLE
                    docListModel.docList = bckgndList
                    if (bckgndList.size == 0) {
                        binding.empty.visibility = View.VISIBLE
                    } else {
                        (binding.viewData.adapter as DocListAdapter).setList(bckgndList)
                        // The "doExport" extra starts the export dialog only when at least one
                        // record was loaded; an empty list shows the empty view instead.
                        if (intent.getBooleanExtra("doExport", false))
                            doExport(bckgndList.size)
                    }
                }
            }
        } else {
            // The list is already cached, so the spinner is hidden at once and the rows are
            // rebuilt from the view model.
            binding.progress.visibility = View.INVISIBLE
            (binding.viewData.adapter as DocListAdapter).setList(docListModel.docList!!)
        }
        // Read only on a fresh start, so a recreated activity does not show the same import status
        // again.
        if (savedInstanceState == null)
            importStatus = intent.getStringExtra("doImport")
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        // A full rebind lets updateIfNeeded reread any record flagged toReload while
        // DocShowActivity was open.
        binding.viewData.adapter!!.notifyDataSetChanged()
        var msg = onActivityResultMsg
        onActivityResultMsg = null
        if (msg != null) {
            Toast.makeText(applicationContext, msg, Toast.LENGTH_LONG).show()
            return
        }
        exportUri?.let { uri ->
            exportUri = null
            // A progress dialog stays open until XmlExporter calls back; the callback closes it
            // and shows the text it receives as a long toast.
            val dlg = SmartAlertDialog(this, SmartAlertDialogType.Progress, false, false, true).setTitleText(R.string.WaitPlease).showDialog()
            XmlExporter.export(applicationContext, uri) {
                dlg.cancel()
                Toast.makeText(this, it, Toast.LENGTH_LONG).show()
            }
            return
        }
        // Reached only when there was neither a pending message nor an export to run; the status
        // is cleared after it is shown, so it appears once.
        msg = importStatus
        if (msg != null) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
            importStatus = null
        }
    }

    override fun onBackPressed() {
        (binding.viewData.adapter as DocListAdapter).deleteAllPending()
        super.onBackPressed()
    }

    /**
     * Called by the adapter after the record is already removed from its list, so itemCount
     * already reflects the deletion when the empty view is updated.
     */
    fun itemDeleted(record: BddDocBean) {
        getDocBDDManager().deleteRec(record)
        binding.empty.visibility = if (binding.viewData.adapter!!.itemCount==0) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Stored preference: true sorts by document type, false (the default) by signing date.
     */
    internal fun isSortType() = getPreferences().getBoolean("sortType", false)

    /**
     * Stored preference: true sorts ascending, false (the default) descending.
     */
    internal fun isSortUp() = getPreferences().getBoolean("sortUp", false)

    /**
     * Mirrors the two stored preferences into the checked state of the sort menu items each time
     * the menu is prepared.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)
        if (menu == null) return true
        if (isSortType())
            menu.findItem(R.id.action_sort_type).isChecked = true
        else
            menu.findItem(R.id.action_sort_date).isChecked = true
        if (isSortUp())
            menu.findItem(R.id.action_sort_up).isChecked = true
        else
            menu.findItem(R.id.action_sort_down).isChecked = true
        return true
    }

    /**
     * Each sort action writes its preference and resorts only when the value actually changes;
     * choosing the option already in effect does nothing but still reports the item as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_sort_type -> {
                if (!isSortType()) {
                    getPreferences().edit().putBoolean("sortType", true).apply()
                    (binding.viewData.adapter as DocListAdapter).doSort(true, isSortUp())
                }
            }
            R.id.action_sort_date -> {
                if (isSortType()) {
                    getPreferences().edit().putBoolean("sortType", false).apply()
                    (binding.viewData.adapter as DocListAdapter).doSort(false, isSortUp())
                }
            }
            R.id.action_sort_up -> {
                if (!isSortUp()) {
                    getPreferences().edit().putBoolean("sortUp", true).apply()
                    (binding.viewData.adapter as DocListAdapter).doSort(isSortType(), true)
                }
            }
            R.id.action_sort_down -> {
                if (isSortUp()) {
                    getPreferences().edit().putBoolean("sortUp", false).apply()
                    (binding.viewData.adapter as DocListAdapter).doSort(isSortType(), false)
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * With itemCount 0 the dialog shows the nothing-to-export text, and its positive button closes
     * it without opening the picker.
     */
    internal fun doExport(itemCount: Int) {
        SmartAlertDialog(this, SmartAlertDialogType.CustomImage, true, true, false)
            .setCustomImage(R.drawable.export_icon)
            .setTitleText(R.string.Export)
            .setMessageText(if (itemCount == 0) R.string.nothingToExport else R.string.SelExportHint)
            .setPositiveButton(R.string.okContinue) {
                if (itemCount != 0)
                    export.launch("${BCKP_FORMAT.format(Date())} - 2DDoc")
                true
            }.showDialog()
    }

    /**
     * One list row; it acts as both the swipe-to-delete holder and the listener for the delete
     * animation.
     */
    inner class DocHolder(docView: View): SwipeToDeleteViewHolder(docView), SwipeToDeleteAnimatorListener {

        val binding  = BddDocItemBinding.bind(docView)
        override val swipableView: ConstraintLayout = binding.swipableContainer
        private var record: BddDocBean? = null
        private var docBean: Doc101Bean? = null
        private var detailsJob: Job? = null
        val inflater: LayoutInflater

        init {
            inflater = LayoutInflater.from(docView.context)
            // The open state is kept on the record, so a row rebound to the same record shows it
            // open or closed as before.
            binding.docOpenClose.setOnClickListener {
                record?.let {
                    it.viewOpen = !it.viewOpen
                    showDetails(it)
                }
            }
            // Flags the record for reloading before DocShowActivity opens, so the next bind
            // rereads it. The activity receives the decoded content, the state, and the revoked
            // flag as 1 or 0.
            binding.docStateIcon.setOnClickListener {
                val rec = record ?: return@setOnClickListener
                rec.toReload = true
                val ctx = itemView.context
                ctx.startActivity(Intent(itemView.context, DocShowActivity::class.java).apply {
                    putExtra("CodedText", Base64.decode(rec.contentBase64))
                    putExtra("DocState", rec.state)
                    putExtra("DocRevoke", if (rec.isRevoked) 1 else 0)
                })
            }
        }

        fun setupNormalU(rec: BddDocBean) {
            setupDataU(rec)
            binding.progressIndicator.visibility = View.GONE
            binding.buttonUndo.setOnClickListener(null)
        }

        /**
         * A pending row shows the progress bar and offers undo keyed by contentBase64, the same
         * key that getItemKey returns.
         */
        fun setupPendingU(rec: BddDocBean, adapter: DocListAdapter) {
            setupDataU(rec)
            binding.progressIndicator.visibility = View.VISIBLE
            binding.buttonUndo.setOnClickListener {
                adapter.onUndo(rec.contentBase64)
            }
        }

        private fun setupDataU(record: BddDocBean) {
            this.record = record
            this.docBean = null
            binding.docType.text = DocType.getDescription(itemView.context, record.type)
            // Maps the stored state to an icon; for states 2 and 3 a revoked record overrides it
            // with the broken icon. For example, state 3 not revoked gives icon_ok. Any state not
            // listed throws.
            binding.docStateIcon.setImageResource(
                when (record.state) {
                    1 -> R.drawable.icon_unknown
                    2 -> if (record.isRevoked) R.drawable.icon_broken else R.drawable.icon_unknown
                    3 -> if (record.isRevoked) R.drawable.icon_broken else R.drawable.icon_ok
                    5 -> R.drawable.icon_fail
                    8 -> R.drawable.icon_fail
                    else -> throw IllegalArgumentException("Bug: Unknown state: ${record.state}")
                }
            )
            // The scan date uses the device's default time zone, while the signing date on the
            // next line is formatted in UTC.
            binding.docScanDate.text = String.format(itemView.context.getString(R.string.scannedOnFormat), DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(record.scanDate)))
            binding.docSignDate.text = String.format(itemView.context.getString(R.string.signOnFormat), DateFormat.getDateInstance(DateFormat.MEDIUM).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(record.signDate)))
            binding.testDoc.visibility = if (record.isTest) View.VISIBLE else View.INVISIBLE
            showDetails(record)
        }

        /**
         * Fades the row out and the undo area in as the row is swiped. For example, with a width
         * of 400 and a translation of -100, the offset is 0.25, so the row gets alpha 0.75 and the
         * undo area 0.25; the offset is clamped to the range 0 to 1.
         */
        override fun onTranslationX(translationX: Float) {
            val alphaOffset =
                    // Avoid division by zero
                if (swipableView.width > 0) max(0f, min(1f, abs(translationX) / swipableView.width))
                else 0f
            swipableView.alpha = 1 - alphaOffset
            binding.undoContainer.alpha = alphaOffset
        }

        private fun showDetails(bean: BddDocBean) {
            // The fields still coming for an earlier record or opening of this row are dropped.
            detailsJob?.cancel()
            // A closed row only hides the detail container; its child views stay until the row is
            // next opened.
            if (!bean.viewOpen) {
                binding.details.visibility = View.GONE
                binding.docOpenClose.setImageResource(R.drawable.ic_open)
            } else {
                // Old rows are cleared first, so reopening the row or binding another record never
                // stacks duplicate fields.
                binding.details.removeAllViews()
                binding.details.visibility = View.VISIBLE
                binding.docOpenClose.setImageResource(R.drawable.ic_close)
                // Decodes and builds a new bean from the Base64 content when docBean is null,
                // which setupDataU always leaves it as.
                val doc = docBean ?: Doc101Bean(Base64.decode(bean.contentBase64))
                detailsJob = scope.launch {
                    // Parsing runs on Dispatchers.Default only when needed; the field rows are
                    // then added in the context of the launching scope, one inflated row for each
                    // message key and value.
                    if (!doc.isParsed) withContext(Dispatchers.Default) {
                        doc.parseT(true)
                    }
                    for (data in doc.getMessages()) {
                        val key = data.key
                        val value = data.value
                        val description = DataID.getDescription(itemView.context, key)
                        val  dataItem = inflater.inflate(R.layout.doc101_item, binding.details, false)
                        (dataItem.findViewById<TextView>(R.id.description)).text = description
                        (dataItem.findViewById<TextView>(R.id.value)).text = value
                        binding.details.addView(dataItem)
                    }
                }
            }
        }

        /**
         * The progress bar slides from x = 0 in step with the delete animation; for example, a bar
         * 300 wide at fraction 0.5 sits at x = 150. It is reset to 0 at the start and end.
         */
        override fun onAnimationStart(animation: Animator) {
            binding.progressIndicator.visibility = View.VISIBLE
            binding.progressIndicator.x = 0f
        }

        override fun onAnimationEnd(animation: Animator) {
            binding.progressIndicator.visibility = View.INVISIBLE
            binding.progressIndicator.x = 0f
        }

        override fun onAnimationUpdated(fraction: Float) {
            binding.progressIndicator.x = (binding.progressIndicator.width * fraction)
        }
    }


    inner class DocListAdapter: SwipeToDeleteAdapter<DocHolder>(3000) {
        private val records = ArrayList<BddDocBean>()
        /**
         * Adds to whatever records already holds, without clearing it, then sorts by the stored
         * preferences.
         */
        fun setList(list: Array<BddDocBean>) {
            records.addAll(list)
            doSort(isSortType(), isSortUp())
        }

        @SuppressLint("NotifyDataSetChanged")
        fun doSort(typeSort: Boolean, sortUp: Boolean) {
            val comparator: Comparator<BddDocBean> = if (typeSort)
                if (sortUp) comparatorTypeUp
                else comparatorTypeDown
            else if (sortUp)
                comparatorDateUp
            else comparatorDateDown
            records.sortWith(comparator)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.bdd_doc_item, parent, false)
            return DocHolder(itemView)
        }

        override fun getItemCount(): Int {
            return records.size
        }

        /**
         * Replaces a flagged record with a fresh copy from the database and passes that copy to
         * the view model, so the cached list also holds the new data.
         */
        private fun updateIfNeeded(position: Int) {
            val record = records[position]
            if (record.toReload) {
                records[position] = getDocBDDManager().getRecord(record.contentBase64)
                docListModel.update(records[position])
            }
        }

        override fun onBindNormalItem(holder: DocHolder, position: Int) {
            updateIfNeeded(position)
            holder.setupNormalU(records[position])
        }

        override fun onBindPendingItem(holder: DocHolder, position: Int) {
            updateIfNeeded(position)
            holder.setupPendingU(records[position], this)
        }

        /**
         * Type order compares the localized type descriptions as strings. Ties fall back to
         * ascending signing date, in the descending type order too.
         */
        private val comparatorTypeUp = Comparator<BddDocBean> { o1: BddDocBean, o2: BddDocBean ->
            val cmp = DocType.getDescription(this@DocListActivity, o1.type)
                .compareTo(DocType.getDescription(this@DocListActivity, o2.type))
            if (cmp == 0) o1.signDate.compareTo(o2.signDate)
            else cmp
        }

        private val comparatorTypeDown = Comparator<BddDocBean> { o1: BddDocBean, o2: BddDocBean ->
            val cmp = DocType.getDescription(this@DocListActivity, o2.type)
                .compareTo(DocType.getDescription(this@DocListActivity, o1.type))
            if (cmp == 0) o1.signDate.compareTo(o2.signDate)
            else cmp
        }

        /**
         * Date order uses signDate; ties fall back to ascending description in both date
         * directions.
         */
        private val comparatorDateUp = Comparator<BddDocBean> { o1: BddDocBean, o2: BddDocBean ->
            val cmp = o1.signDate.compareTo(o2.signDate)
            if (cmp == 0) DocType.getDescription(this@DocListActivity, o1.type)
                .compareTo(DocType.getDescription(this@DocListActivity, o2.type))
            else cmp
        }

        private val comparatorDateDown = Comparator<BddDocBean> { o1: BddDocBean, o2: BddDocBean ->
            val cmp = o2.signDate.compareTo(o1.signDate)
            if (cmp == 0) DocType.getDescription(this@DocListActivity, o1.type)
                .compareTo(DocType.getDescription(this@DocListActivity, o2.type))
            else cmp
        }

        /**
         * The record is removed from the list before itemDeleted runs, so the item count already
         * excludes it when the empty view is updated.
         */
        override fun onItemDeleted(position: Int) {
            val record = records[position]
            records.removeAt(position)
            this@DocListActivity.itemDeleted(record)
        }

        /**
         * Returns -1 when no record carries the key, for example after that record was deleted.
         */
        override fun findItemPositionByKey(key: Any): Int {
            val contentKey = key as String
            for (i in records.indices)
                // This compares by content, so a record reread from the database still matches
                // the key that getItemKey handed out before.
                if (contentKey == records[i].contentBase64) return i
            return -1
        }

        override fun getItemKey(position: Int): Any {
            return records[position].contentBase64
        }

    }
}
