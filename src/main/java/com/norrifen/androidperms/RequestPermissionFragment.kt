package com.norrifen.androidperms

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.norrifen.smartalert.SmartAlertDialog
import com.norrifen.smartalert.SmartAlertDialogType

/**
 * Headless fragment asking for one permission. The texts are {title, message, button}: the ask
 * texts explain why before the system request, the denied texts follow a refusal. The activity
 * hears the outcome through [OnPermission], result 1 when granted and 0 when not.
 */
class RequestPermissionFragment : Fragment() {

    interface OnPermission {
        fun onPermission(requestCode: Int, result: Int)
    }

    private val permission get() = requireArguments().getString(PERMISSION)!!
    private val requestCode get() = requireArguments().getInt(REQUEST_CODE)

    private val launcher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (!granted) showTexts(requireArguments().getStringArray(DENIED_TEXTS)!!) { true }
        (activity as? OnPermission)?.onPermission(requestCode, if (granted) 1 else 0)
    }

    /** True once the fragment is attached to its activity. */
    val isReady: Boolean get() = isAdded

    fun hasAnyPermission() =
        ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED

    fun requestPermission() {
        if (shouldShowRequestPermissionRationale(permission))
            showTexts(requireArguments().getStringArray(ASK_TEXTS)!!) { launcher.launch(permission); true }
        else launcher.launch(permission)
    }

    private fun showTexts(texts: Array<String>, onButton: (SmartAlertDialog) -> Boolean) {
        SmartAlertDialog(requireActivity(), SmartAlertDialogType.Warning)
            .setTitleText(texts[0])
            .setMessageText(texts[1])
            .setPositiveButton(texts[2], onButton)
            .show()
    }

    companion object {
        private const val PERMISSION = "permission"
        private const val REQUEST_CODE = "requestCode"
        private const val ASK_TEXTS = "askTexts"
        private const val DENIED_TEXTS = "deniedTexts"

        /**
         * The fragment for the camera, added to the activity unless it is already there (after a
         * re-creation). It is ready once the transaction has run.
         */
        fun requestCameraInstance(activity: FragmentActivity, requestCode: Int,
                                  askTexts: Array<String>, deniedTexts: Array<String>): RequestPermissionFragment {
            val tag = "permission$requestCode"
            val fm = activity.supportFragmentManager
            return fm.findFragmentByTag(tag) as? RequestPermissionFragment
                ?: RequestPermissionFragment().apply {
                    arguments = bundleOf(PERMISSION to Manifest.permission.CAMERA, REQUEST_CODE to requestCode,
                        ASK_TEXTS to askTexts, DENIED_TEXTS to deniedTexts)
                    fm.beginTransaction().add(this, tag).commit()
                }
        }
    }
}
