/*
 * A configurable AlertDialog that inflates its own layout and shows a title, a message or custom
 * content view, an optional "don't ask again" checkbox and up to three buttons. It also shows one
 * icon area chosen by type: error, success, warning, custom image or progress. Each setter stores
 * its value in a field, and once onCreate has inflated the layout (dialogView non-null) it also
 * pushes the value to the child views. onCreate replays every stored value, so the setters work
 * before or after the dialog is shown. Every close goes through dismissWithAnimation, and the real
 * superclass cancel or dismiss runs only when the modal-out animation ends. onStart replays the
 * entry animations, arms a stored timeout and can lock orientation; onDetachedFromWindow undoes
 * the lock, drops pending timeouts and calls the dismiss listener.
 */
package com.norrifen.smartalert

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import java.util.Locale

/**
 * The init block passes cancelable and canceledOnTouchOutside to the platform setters.
 * preventOrientationChange makes onStart lock the activity's orientation and onDetachedFromWindow
 * restore it.
 */
class SmartAlertDialog(
    context: Context,
    type: SmartAlertDialogType = SmartAlertDialogType.Normal,
    cancelable: Boolean = true,
    canceledOnTouchOutside: Boolean = false,
    private val preventOrientationChange: Boolean = false
) : AlertDialog(context, R.style.ThemeAlertDialog), View.OnClickListener {

    companion object

    /**
     * Stays null until onCreate inflates the layout; every setter checks it to decide whether the
     * lateinit child views may be touched yet.
     */
    private var dialogView: View? = null
    private var titleText: CharSequence? = null
    /**
     * msgText and messageView exclude each other: setting either one to a non-null value clears
     * the other.
     */
    private var msgText: CharSequence? = null
    private var messageView: View? = null
    private var customImgDrawable: Drawable? = null
    /**
     * Kept so that the values can be reapplied when setProgressIndeterminate swaps to the other
     * progress bar.
     */
    private var progressValue = 0
    private var progressStep: String? = null
    private var isDontAskAgainCheckBox = false
    private var showDontAskHelp = false
    /**
     * Button listeners return true to let the click close the dialog and false to keep it open;
     * with no listener set, the click always closes it.
     */
    private var positiveClickListener: ((dialog: SmartAlertDialog) -> Boolean)? =
        null
    private var negativeClickListener: ((dialog: SmartAlertDialog) -> Boolean)? =
        null
    private var neutralClickListener: ((dialog: SmartAlertDialog) -> Boolean)? =
        null
    /**
     * Called on each checkbox click with the state the box has after that click.
     */
    private var dontAskClickListener: ((dialog: SmartAlertDialog, isChecked: Boolean) -> Unit)? =
        null
    private var dismissListener: ((dialog: SmartAlertDialog) -> Unit)? = null
    private var negativeText: CharSequence? = null
    private var positiveText: CharSequence? = null
    private var neutralText: CharSequence? = null

    /**
     * Assigned only in onCreate; reading any of them earlier throws, which is why the setters
     * check dialogView first.
     */
    private lateinit var smartCustomImage: ImageView
    private lateinit var smartErrorFrame: FrameLayout
    private lateinit var smartErrorX: ImageView
    private lateinit var smartSuccessFrame: FrameLayout
    private lateinit var smartSuccessTick: SuccessTickView
    private lateinit var smartSuccessLeftMask: View
    private lateinit var smartSuccessRightMask: View
    private lateinit var smartWarningFrame: FrameLayout
    private lateinit var smartTitleView: TextView
    private lateinit var smartMsgView: TextView
    private lateinit var smartContentView: FrameLayout
    private lateinit var smartProgressBar: ProgressBar
    private lateinit var smartProgressPerCent: TextView
    private lateinit var smartProgressFrame: FrameLayout
    private lateinit var smartDontAskLayout: LinearLayout
    private lateinit var smartDontAskChk: CheckBox
    private lateinit var smartButtonLayout: LinearLayout
    private lateinit var smartPositiveButton: Button
    private lateinit var smartNegativeButton: Button
    private lateinit var smartNeutralButton: Button

    /**
     * Resolves the context itself or one ContextWrapper level below it; when neither is an
     * Activity this is null and the orientation calls change nothing.
     */
    private val activity by lazy(LazyThreadSafetyMode.NONE) {
        context as? Activity ?: (context as? ContextWrapper)?.baseContext as? Activity
    }
    private val modalInAnim by lazy {
        AnimationUtils.loadAnimation(context, R.anim.modal_in) as AnimationSet
    }
    /**
     * The end listener attached here is the only place the dialog really closes, so a close waits
     * for this animation to finish.
     */
    private val modalOutAnim by lazy {
        (AnimationUtils.loadAnimation(context, R.anim.modal_out) as AnimationSet).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}

                override fun onAnimationRepeat(animation: Animation?) {}

                // The super@ calls skip this class's cancel override, which would otherwise start
                // the out animation again instead of closing.
                override fun onAnimationEnd(animation: Animation?) {
                    // a cancel request closes through cancel(), everything else through dismiss()
                    if (closeFromCancel) super@SmartAlertDialog.cancel()
                    else super@SmartAlertDialog.dismiss()
                }
            })
        }
    }
    /**
     * Fades dialogView from alpha 1 to 0 over 120 ms: at interpolatedTime 0.25 the alpha is 0.75.
     * It is started on the button layout but writes the alpha of the whole dialog view.
     */
    private val overlayOutAnim by lazy {
        object :
            Animation() {
            override fun applyTransformation(
                interpolatedTime: Float,
                t: Transformation
            ) {
                dialogView?.alpha = 1 - interpolatedTime
            }
        }.apply {
            duration = 120
        }
    }
    private val errorInAnim by lazy {
        AnimationUtils.loadAnimation(context, R.anim.error_frame_in)
    }
    private val errorXInAnim by lazy {
        // The casts to AnimationSet fail at load time if the animation resource's root is not a
        // set.
        AnimationUtils.loadAnimation(context, R.anim.error_x_in) as AnimationSet
    }
    private val successLayoutAnimSet by lazy {
        // changeAlertType runs the first two child animations of this set separately on the left
        // and right masks, so the resource needs at least two children.
        AnimationUtils.loadAnimation(context, R.anim.success_mask_layout) as AnimationSet
    }
    private val successBowAnim by lazy {
        AnimationUtils.loadAnimation(context, R.anim.success_bow_rotate)
    }

    /**
     * -1 means no timeout is pending. A positive value is held here until the view exists, then
     * posted once and reset to -1.
     */
    private var dismissTimeout = -1L
    /**
     * Bound to the main looper, so the timed close runs on the UI thread.
     */
    private val dismissHandler = Handler(Looper.getMainLooper())
    private var progressIndeterminate = true
    /**
     * Divisor for the percentage text; see setProgressMax.
     */
    private var progressMax = 100
    private var alertType: SmartAlertDialogType
    /**
     * The requested orientation saved by lockOrientation and written back on detach; it stays
     * UNSPECIFIED if no lock was taken.
     */
    private var orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    init {
        setCancelable(cancelable)
        setCanceledOnTouchOutside(canceledOnTouchOutside)
        alertType = type
    }

    fun setCustomImage(resId: Int): SmartAlertDialog {
        setCustomImage(ContextCompat.getDrawable(context, resId))
        return this
    }

    /**
     * A null drawable is stored but leaves the image view's visibility unchanged. changeAlertType
     * calls this again for the CustomImage type.
     */
    fun setCustomImage(image: Drawable?): SmartAlertDialog {
        customImgDrawable = image
        if (dialogView != null && customImgDrawable != null) {
            smartCustomImage.visibility = View.VISIBLE
            smartCustomImage.setImageDrawable(customImgDrawable)
        }
        return this
    }

    fun setTitleText(@StringRes resId: Int): SmartAlertDialog {
        return setTitleText(context.getString(resId))
    }

    /**
     * Routes the platform title API into this layout's title view rather than the AlertDialog
     * title area.
     */
    override fun setTitle(title: CharSequence?) {
        setTitleText(title)
    }

    /**
     * Null or empty text hides the title view instead of showing a blank line.
     */
    fun setTitleText(text: CharSequence?): SmartAlertDialog {
        titleText = text
        if (dialogView != null) {
            if (TextUtils.isEmpty(titleText)) {
                smartTitleView.visibility = View.GONE
            } else {
                smartTitleView.visibility = View.VISIBLE
                smartTitleView.text = titleText
            }
        }
        return this
    }

    fun setMessageText(@StringRes resId: Int): SmartAlertDialog {
        return setMessageText(context.getString(resId))
    }

    /**
     * Null text leaves any custom view in place: after setMessageView(v), setMessageText(null)
     * still shows v.
     */
    fun setMessageText(text: CharSequence?): SmartAlertDialog {
        msgText = text
        if (msgText != null) {
            messageView = null
        }
        setContent()
        return this
    }

    /**
     * Redirects callers' views into the content frame so they do not replace the dialog layout;
     * onCreate therefore calls super.setContentView directly.
     */
    override fun setContentView(view: View) {
        setMessageView(view)
    }

    fun setMessageView(view: View?): SmartAlertDialog {
        messageView = view
        if (messageView != null) {
            msgText = null
        }
        setContent()
        return this
    }

    /**
     * A custom view wins over text. removeAllViews runs first, so at most one custom view is in
     * the frame, and passing the same view again detaches it before it is re-added.
     */
    private fun setContent() {
        if (dialogView != null) {
            messageView?.let {
                smartMsgView.visibility = View.GONE
                smartContentView.visibility = View.VISIBLE
                smartContentView.removeAllViews()
                smartContentView.addView(
                    messageView,
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                )
            } ?: run {
                smartContentView.visibility = View.GONE
                if (TextUtils.isEmpty(msgText)) {
                    smartMsgView.visibility = View.GONE
                } else {
                    smartMsgView.visibility = View.VISIBLE
                    smartMsgView.text = msgText
                }
            }
        }
    }

    /**
     * Picks one of the two progress bars in the layout and points smartProgressBar at it. onCreate
     * never assigns smartProgressBar elsewhere, so this call has to come before anything else
     * touches the bar. It then reapplies the max, value and step to the chosen bar.
     */
    fun setProgressIndeterminate(isIndeterminate: Boolean): SmartAlertDialog {
        progressIndeterminate = isIndeterminate
        dialogView?.let {
            val progressIndeterminate = it.findViewById<ProgressBar>(R.id.progressIndeterminate)
            val progressDeterminateFrame =
                it.findViewById<View>(R.id.progressDeterminateFrame)
            if (isIndeterminate) {
                smartProgressBar = progressIndeterminate
                smartProgressBar.visibility = View.VISIBLE
                progressDeterminateFrame.visibility = View.GONE
            } else {
                smartProgressBar = it.findViewById(R.id.progressDeterminate)
                progressIndeterminate.visibility = View.GONE
                progressDeterminateFrame.visibility = View.VISIBLE
            }
            setProgressMax(progressMax)
            setProgressValue(progressValue)
            setProgressStep(progressStep)
        }
        return this
    }

    /**
     * Percent text is 100 × value / max with no decimals: value 37 and max 80 give 46.25, shown as
     * "46 %". With max 0 the double division gives Infinity, or NaN when value is also 0, and
     * these print as text rather than throwing.
     */
    fun setProgressMax(max: Int): SmartAlertDialog {
        progressMax = max
        if (dialogView != null) {
            smartProgressBar.max = progressMax
            smartProgressPerCent.text = String.format(
                Locale.getDefault(),
                "%1$.0f %%",
                100 * progressValue.toDouble() / progressMax
            )
        }
        return this
    }

    /**
     * Same percentage formula as setProgressMax, so the text follows whichever of the two values
     * changed last.
     */
    fun setProgressValue(value: Int): SmartAlertDialog {
        progressValue = value
        if (dialogView != null) {
            smartProgressBar.progress = progressValue
            smartProgressPerCent.text = String.format(
                Locale.getDefault(),
                "%1$.0f %%",
                100 * progressValue.toDouble() / progressMax
            )
        }
        return this
    }

    /**
     * The step view is looked up on each call rather than cached; null or empty text hides it.
     */
    fun setProgressStep(step: String?): SmartAlertDialog {
        progressStep = step
        dialogView?.let {
            val progressStep = it.findViewById<TextView>(R.id.progressStep)
            if (TextUtils.isEmpty(this.progressStep)) {
                progressStep.visibility = View.GONE
            } else {
                progressStep.visibility = View.VISIBLE
                progressStep.text = this.progressStep
            }
        }
        return this
    }

    /**
     * The checkbox row and its help text are shown independently, so the help text only appears
     * when the row itself is visible.
     */
    fun showDontAskAgainCheckBox(
        isDontAskAgainCheckBox: Boolean,
        showDontAskHelp: Boolean,
        listener: ((dialog: SmartAlertDialog, isChecked: Boolean) -> Unit)?
    ): SmartAlertDialog {
        this.isDontAskAgainCheckBox = isDontAskAgainCheckBox
        this.showDontAskHelp = showDontAskHelp
        this.dontAskClickListener = listener
        dialogView?.let {
            smartDontAskLayout.visibility =
                if (this.isDontAskAgainCheckBox) View.VISIBLE else View.GONE
            smartDontAskLayout
                .findViewById<View>(R.id.dont_ask_reset_text)
                .visibility = if (this.showDontAskHelp) View.VISIBLE else View.GONE
        }
        return this
    }

    /**
     * Only the resource-id overloads of the positive and neutral buttons default the listener to
     * null; the text overloads take it explicitly.
     */
    fun setPositiveButton(
        @StringRes resId: Int,
        listener: ((dialog: SmartAlertDialog) -> Boolean)? = null
    ): SmartAlertDialog {
        return setPositiveButton(context.getString(resId), listener)
    }

    /**
     * Empty text hides the button, but the listener is stored either way and is used once text is
     * set.
     */
    fun setPositiveButton(
        text: CharSequence?,
        listener: ((dialog: SmartAlertDialog) -> Boolean)?
    ): SmartAlertDialog {
        positiveText = text
        positiveClickListener = listener
        dialogView?.let {
            if (TextUtils.isEmpty(positiveText)) {
                smartPositiveButton.visibility = View.GONE
            } else {
                smartPositiveButton.visibility = View.VISIBLE
                smartPositiveButton.text = positiveText
            }
        }
        return this
    }

    fun setNegativeButton(
        @StringRes resId: Int,
        listener: ((dialog: SmartAlertDialog) -> Boolean)?
    ): SmartAlertDialog {
        return setNegativeButton(context.getString(resId), listener)
    }

    fun setNegativeButton(
        text: CharSequence?,
        listener: ((dialog: SmartAlertDialog) -> Boolean)?
    ): SmartAlertDialog {
        negativeText = text
        negativeClickListener = listener
        dialogView?.let {
            if (TextUtils.isEmpty(negativeText)) {
                smartNegativeButton.visibility = View.GONE
            } else {
                smartNegativeButton.visibility = View.VISIBLE
                smartNegativeButton.text = negativeText
            }
        }
        return this
    }

    fun setNeutralButton(@StringRes resId: Int, listener: ((dialog: SmartAlertDialog) -> Boolean)? = null): SmartAlertDialog {
        return setNeutralButton(context.getString(resId), listener)
    }

    fun setNeutralButton(
        text: CharSequence?,
        listener: ((dialog: SmartAlertDialog) -> Boolean)?
    ): SmartAlertDialog {
        neutralText = text
        neutralClickListener = listener
        dialogView?.let {
            if (TextUtils.isEmpty(neutralText)) {
                smartNeutralButton.visibility = View.GONE
            } else {
                smartNeutralButton.visibility = View.VISIBLE
                smartNeutralButton.text = neutralText
            }
        }
        return this
    }

    /**
     * Before onCreate the value is only stored; onStart calls this again with it, and then it is
     * posted. Resetting to -1 after posting makes a later onStart post nothing. Zero or negative
     * values arm nothing, and each positive call after creation posts one more close.
     */
    fun setDismissTimeout(timeout: Long): SmartAlertDialog {
        dismissTimeout = timeout
        if (dismissTimeout > 0L && dialogView != null) {
            dismissHandler.postDelayed({
                dismissWithAnimation(0)
            }, dismissTimeout)
            dismissTimeout = -1L
        }
        return this
    }

    /**
     * Invoked from onDetachedFromWindow, so it fires for both dismiss and cancel.
     */
    fun setDismissListener(listener: (dialog: SmartAlertDialog) -> Unit) : SmartAlertDialog {
        dismissListener = listener
        return this
    }

    /**
     * Chainable form of show().
     */
    fun showDialog(): SmartAlertDialog {
        super.show()
        return this
    }


    /**
     * Runs once per dialog before the first onStart. It binds all child views, then replays the
     * stored setter values so that calls made before show take effect.
     */
    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val inflater = LayoutInflater.from(context)
        dialogView = inflater.inflate(R.layout.alert_dialog, null)
        // Goes to super because this class's setContentView override would treat the layout as a
        // message view.
        super.setContentView(dialogView!!)
        smartCustomImage = findViewById(R.id.custom_image)!!
        smartErrorFrame = findViewById(R.id.error_frame)!!
        smartErrorX = smartErrorFrame.findViewById(R.id.error_x)
        smartSuccessFrame = findViewById(R.id.success_frame)!!
        smartSuccessTick = smartSuccessFrame.findViewById(R.id.success_tick)
        smartSuccessLeftMask = smartSuccessFrame.findViewById(R.id.mask_left)
        smartSuccessRightMask = smartSuccessFrame.findViewById(R.id.mask_right)
        smartWarningFrame = findViewById(R.id.warning_frame)!!

        smartTitleView = findViewById(R.id.title_text)!!
        smartMsgView = findViewById(R.id.content_text)!!
        smartContentView = findViewById(R.id.content_view)!!
        smartProgressFrame = findViewById(R.id.progress_dialog)!!
        smartProgressPerCent = findViewById(R.id.progressPerCent)!!

        smartDontAskLayout = findViewById(R.id.dont_ask_again)!!
        smartDontAskChk = findViewById(R.id.dont_ask_again_chk)!!

        smartButtonLayout = findViewById(R.id.buttons)!!
        smartPositiveButton = findViewById(R.id.positive_button)!!
        smartNegativeButton = findViewById(R.id.negative_button)!!
        smartNeutralButton = findViewById(R.id.neutral_button)!!

        // One listener for all four views; onClick dispatches on the view id.
        smartDontAskChk.setOnClickListener(this)
        smartPositiveButton.setOnClickListener(this)
        smartNegativeButton.setOnClickListener(this)
        smartNeutralButton.setOnClickListener(this)

        // set values to children
        setCustomImage(customImgDrawable)
        setTitleText(titleText)
        // Replays both the text and a custom view, since setContent checks messageView first.
        setMessageText(msgText)
        // Must come before other code reads smartProgressBar; see setProgressIndeterminate.
        setProgressIndeterminate(progressIndeterminate)
        showDontAskAgainCheckBox(
            isDontAskAgainCheckBox,
            showDontAskHelp,
            dontAskClickListener
        )
        setPositiveButton(positiveText, positiveClickListener)
        setNegativeButton(negativeText, negativeClickListener)
        setNeutralButton(neutralText, neutralClickListener)
        // skipAnimation is true here: only the frame for the type is made visible, the other
        // frames keep their layout visibility, and onStart plays the animation.
        changeAlertType(alertType, true)

        // Clearing these flags lets the window take focus and bring up the soft keyboard, for
        // example for an input field given through setMessageView.
        window?.clearFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
    }

    /**
     * Runs on every show, so the entry animation, the type animation and a stored timeout all
     * replay each time.
     */
    override fun onStart() {
        super.onStart()
        // The fade-out of an earlier close left the view transparent.
        dialogView!!.alpha = 1f
        dialogView!!.startAnimation(modalInAnim)
        playAnimation()
        setDismissTimeout(dismissTimeout)
        if (preventOrientationChange) lockOrientation()
    }

    /**
     * Back presses and outside touches reach the dialog through cancel(), so they close with the
     * same animation and end in super.cancel().
     */
    override fun cancel() = dismissWithAnimation(-1, true)

    /**
     * A listener returning false or null keeps the dialog open; only true, or a missing listener,
     * closes it.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.negative_button -> {
                if (negativeClickListener != null) {
                    if (negativeClickListener?.invoke(this) == true)
                        dismissWithAnimation(2)
                }
                else dismissWithAnimation(2)
            }

            R.id.positive_button -> {
                if (positiveClickListener != null) {
                    if (positiveClickListener?.invoke(this) == true)
                        dismissWithAnimation(1)
                } else dismissWithAnimation(1)
            }

            R.id.neutral_button -> {
                if (neutralClickListener != null) {
                    if (neutralClickListener?.invoke(this) == true)
                        dismissWithAnimation(3)
                }
                else dismissWithAnimation(3)
            }

            R.id.dont_ask_again_chk -> {
                // Only reports the state to the listener; nothing in this class stores it.
                dontAskClickListener?.invoke(this, smartDontAskChk.isChecked)
            }
        }
    }

    /**
     * The dismiss listener runs after the superclass call, once the window is already detached.
     */
    override fun onDetachedFromWindow() {
        // Restored before the superclass call; orientation is UNSPECIFIED when lockOrientation found no
        // activity.
        if (preventOrientationChange) activity?.requestedOrientation = orientation
        // A close still posted by a timeout must not close a later showing.
        dismissHandler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
        dismissListener?.invoke(this)
    }

    /**
     * Only Error and Success have an entry animation; the other types show a static frame.
     */
    private fun playAnimation() {
        when (alertType) {
            SmartAlertDialogType.Error -> {
                smartErrorFrame.startAnimation(errorInAnim)
                smartErrorX.startAnimation(errorXInAnim)
            }
            SmartAlertDialogType.Success -> {
                // The tick view receives the circle view to animate alongside it.
                smartSuccessTick.startTickAnim(findViewById(R.id.success_circle))
                smartSuccessRightMask.startAnimation(successBowAnim)
            }
            else -> {}
        }
    }

    /**
     * Read by the modalOutAnim end listener to choose between super.cancel() and super.dismiss().
     */
    private var closeFromCancel = false
    /**
     * The fade and the modal-out animation start together; the dialog stays open until
     * modalOutAnim ends.
     */
    private fun dismissWithAnimation(alertDialogButton: Int, closeFromCancel : Boolean = false) {
        this.closeFromCancel = closeFromCancel
        smartButtonLayout.startAnimation(overlayOutAnim)
        dialogView!!.startAnimation(modalOutAnim)
    }

    /**
     * With skipAnimation false, it hides every icon frame and clears their running animations
     * before showing the frame for the new type and replaying its animation.
     */
    private fun changeAlertType(
        alertType: SmartAlertDialogType,
        skipAnimation: Boolean
    ) {
        this.alertType = alertType
        dialogView?.let {
            if (!skipAnimation) {
                // first, hide all views
                smartCustomImage.visibility = View.GONE
                smartErrorFrame.visibility = View.GONE
                smartSuccessFrame.visibility = View.GONE
                smartWarningFrame.visibility = View.GONE
                smartProgressFrame.visibility = View.GONE

                smartErrorFrame.clearAnimation()
                smartErrorX.clearAnimation()
                smartSuccessTick.clearAnimation()
                smartSuccessLeftMask.clearAnimation()
                smartSuccessRightMask.clearAnimation()
            }

            when (this.alertType) {
                SmartAlertDialogType.Error -> {
                    smartErrorFrame.visibility = View.VISIBLE
                }
                SmartAlertDialogType.Success -> {
                    smartSuccessFrame.visibility = View.VISIBLE
                    // Starts the first two child animations of the mask set separately on the left
                    // and right masks.
                    smartSuccessLeftMask.startAnimation(successLayoutAnimSet.animations[0])
                    smartSuccessRightMask.startAnimation(successLayoutAnimSet.animations[1])
                }
                SmartAlertDialogType.Warning -> {
                    smartWarningFrame.visibility = View.VISIBLE
                }
                SmartAlertDialogType.CustomImage -> {
                    // Reuses setCustomImage so that a null drawable shows no image.
                    setCustomImage(customImgDrawable)
                }
                SmartAlertDialogType.Progress -> smartProgressFrame.visibility = View.VISIBLE
                else -> {}
            }

            if (!skipAnimation) {
                playAnimation()
            }
        }
    }

    /**
     * Saves the activity's current requested orientation and then locks it. The saved value is
     * restored only in onDetachedFromWindow and only when preventOrientationChange is set. A
     * second call while locked saves LOCKED itself as the value to restore.
     */
    fun lockOrientation() {
        orientation = activity?.requestedOrientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
    }

}
