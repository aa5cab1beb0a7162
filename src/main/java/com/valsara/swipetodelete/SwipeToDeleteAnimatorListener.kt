package com.valsara.swipetodelete

import android.animation.Animator

/**
 * Basic animator callback for animating the element being swiped
 */
interface SwipeToDeleteAnimatorListener {
    /**
     * Receives values from 0 toward -1 or 1, depending on swipe direction.
     */
    fun onAnimationUpdated(valueFloat: Float)
    fun onAnimationStart(animation: Animator)
    fun onAnimationEnd(animation: Animator)
    /**
     * Default no-op, so implementers need not handle cancellation.
     */
    fun onAnimationCancel(animation: Animator) {}
}
