package com.valsara.swipetodelete

import android.view.View
import android.view.ViewTreeObserver

import androidx.recyclerview.widget.RecyclerView

/**
 * Base view holder for [SwipeToDeleteAdapter].
 */
abstract class SwipeToDeleteViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Returns view on which swipe UI will be perfromed
     */
    abstract val swipableView: View


    /**
     * Current data item key attached. Null means the view is not shown.
     */
    var key : Any? = null
        /**
         * Set by the adapter on bind and cleared when another holder takes over the same key.
         */
        internal set

    /**
     * Initial offset used by [ItemTouchUIUtil]
     */
    internal var swipingInitialOffset : Float = 0f

    /**
     * Sets translation X expression to the [swipableView]
     */
    internal fun setSwipableViewTranslationX(dx: Float) {
        if(swipableView.translationX != dx) {
            swipableView.translationX = dx
            onTranslationX(dx)
            // A width of 0 means the view is not laid out yet, so the callback repeats once layout
            // gives it a real size.
            if (swipableView.width == 0) {
                val vto = swipableView.viewTreeObserver
                vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Removed on first call so the callback runs only once per change.
                        swipableView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        onTranslationX(dx)
                    }

                })
            }
        }
    }

    /**
     * Called when the translation X of the [swipableView] changes, and once more
     * after layout if the view had no width yet.
     */
    open fun onTranslationX(dx: Float) {  }
}
