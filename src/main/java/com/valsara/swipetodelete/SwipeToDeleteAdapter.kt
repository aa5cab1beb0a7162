package com.valsara.swipetodelete

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Canvas

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.ItemTouchUIUtil
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * [RecyclerView.Adapter] implementation that can do the swipe-to-delete effect.
 * Derive your own adapter from this class instead of [RecyclerView.Adapter].
 * You will need to implement additional methods.
 *
 * @param deletingDuration duration time (ms) between first swipe and actual removal.
 * If 0 - event is dispatched immediatelly
 * @param swipeDirections natural arguments (eg: [ItemTouchHelper.LEFT]) passed to [ItemTouchHelper.Callback.makeMovementFlags].
 * Supported values: [ItemTouchHelper.LEFT], [ItemTouchHelper.RIGHT], [ItemTouchHelper.START] and [ItemTouchHelper.END].
 * If several values specified - all of these directions are permitted.
 * @param singleDeletion if this value is set to true (default) - when deleting other item every scheduled but not yet deleted.
 * will be done immediatelly
 *
 */
abstract class SwipeToDeleteAdapter<H: SwipeToDeleteViewHolder>(
    val deletingDuration : Long,
    swipeDirections : Int = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.START or ItemTouchHelper.END,
    val singleDeletion : Boolean = true ) : RecyclerView.Adapter<H>() {

    /**
     * [ItemTouchHelper.Callback.makeMovementFlags] argument(flags)
     */
    private val movementFlags = ItemTouchHelper.Callback.makeMovementFlags(0, swipeDirections
            and ( ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.START or ItemTouchHelper.END))

    /**
     * If true - item will be removed from RecyclerView instantly, without any delay
     */
    var immediateDelete : Boolean = (deletingDuration == 0L)
        private set

    init {
        // A negative duration throws IllegalArgumentException; zero selects immediate deletion.
        require(deletingDuration >= 0) { "Deleting duration should be >=0" }
    }

    /**
     * Callback for swipe actions delegation to ItemAdapter
     */
    private inner class ItemTouchCallbackDelegate : ItemTouchHelper.Callback() {
        private val uiUtil: ItemTouchUIUtil = ItemTouchHelper.Callback.getDefaultUIUtil()

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            return movementFlags
        }

        override fun onChildDraw(
            c: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float, dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
        ) {
            // ItemTouchHelper reports dX from where the swipe started, so the resting offset of a
            // pending item is added back and the drag continues from it.
            val holder = viewHolder as SwipeToDeleteViewHolder
            uiUtil.onDraw(c, recyclerView, holder.swipableView,
                dX + holder.swipingInitialOffset, dY, actionState, isCurrentlyActive)
            pendingStateDataMap[holder.key]?.run {
                // The summed offset, as drawn, is kept so a rebind restores the position at which
                // the swipe ended.
                this.offset = dX + holder.swipingInitialOffset
            }
            holder.onTranslationX(dX + holder.swipingInitialOffset)
        }

        override fun onChildDrawOver(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
            dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
            // NOP
        }

        override fun onSelectedChanged(holder: RecyclerView.ViewHolder?, actionState: Int) {
            uiUtil.onSelected((holder as SwipeToDeleteViewHolder?)?.swipableView)
            if(holder != null) {
                val h = holder as SwipeToDeleteViewHolder
                // A pending item starts its next swipe from its stored offset; a normal item
                // starts from 0.
                h.swipingInitialOffset = pendingStateDataMap[h.key]?.offset ?: 0f
                uiUtil.onSelected(h.swipableView)
            } else {
                uiUtil.onSelected(null)
            }

        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            // NOP
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            val holder = viewHolder as SwipeToDeleteViewHolder
            val key = holder.key!!
            // A swipe on an already pending item undoes it instead of scheduling it again.
            when {
                immediateDelete -> {
                    removeItem(key)
                }
                pendingStateDataMap[key] != null -> {
                    /* reset the item's position to normal */
                    onUndo(key)
                }
                else -> {
                    // Flushing others before adding this entry keeps at most one deletion pending.
                    if(singleDeletion) { deleteAllPending() }
                    pendingStateDataMap[key] = PendingStateData(key).apply {
                        this.direction = direction
                        this.offset = holder.swipableView.translationX
                        // Runs on the main thread so removeItem and the notify calls stay on the
                        // UI thread; cleanUp cancels the job if the item is undone or flushed
                        // first.
                        pendingJob = GlobalScope.launch(Dispatchers.Main) {
                            (viewHolder as? SwipeToDeleteAnimatorListener)?.let {
                                // The animator runs only for holders implementing
                                // SwipeToDeleteAnimatorListener and lasts as long as the delay.
                                require(animator == null)
                                animator = SwipeToDeleteAnimator(this@apply)
                                animator?.start()
                            }
                            delay(deletingDuration)
                            removeItem(key)
                        }
                    }
                    // Rebinds the row so onBindViewHolder routes it to onBindPendingItem; a key
                    // not found (-1) is skipped.
                    findItemPositionByKey(key).takeIf { it >= 0 }?.let(::notifyItemChanged)
                }
            }
        }

        fun removeItem(key : Any) {
            // Cancelling the job here keeps a flushed item's delayed removal from running a second
            // time.
            pendingStateDataMap.remove(key)?.cleanUp()
            val position = findItemPositionByKey(key)
            if (position >= 0) {
                // The data source is changed before notifyItemRemoved, as RecyclerView expects the
                // adapter to reflect the removal when notified.
                onItemDeleted(position)
                notifyItemRemoved(position)
            }
        }

        /**
         * Usually we shoukldn't be asked to move items
         */
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder) : Boolean = false

    }

    private val itemTouchCallbackDelegate = ItemTouchCallbackDelegate()
    private val itemTouchHelper = ItemTouchHelper(itemTouchCallbackDelegate)

    private class PendingStateData(val key : Any) {
        var direction : Int = 0
            internal set(value) {
                field = when(value) {
                    // The swipe direction becomes the animator's end sign: LEFT animates 0 to -1,
                    // RIGHT 0 to 1.
                    ItemTouchHelper.LEFT, ItemTouchHelper.START -> -1
                    ItemTouchHelper.RIGHT, ItemTouchHelper.END ->  1
                    else -> 1 // just a stub because we need some reasonable value
                }
            }

        var offset : Float = 0f
        // Assigned inside the apply block before the entry is put in the map, so every mapped
        // entry has a job.
        lateinit var pendingJob: Job
        var animator : ValueAnimator? = null

        fun cleanUp() {
            pendingJob.cancel()
            // Cancel first so onAnimationCancel still reaches the holder, then drop listeners so
            // nothing fires afterwards.
            animator?.run {
                this.cancel()
                removeAllUpdateListeners()
                removeAllListeners()
            }
        }

        companion object
    }

    private inner class SwipeToDeleteAnimator(pendingState : PendingStateData) : ValueAnimator() {
        val key = pendingState.key
        init {
            setFloatValues(0f, 1f * pendingState.direction)
            // The holder is looked up by key on each callback because recycling can rebind the key
            // to another holder; unbound keys get no callbacks.
            addUpdateListener { animator ->
                holdersMap[key]?.let {
                    (it as SwipeToDeleteAnimatorListener).onAnimationUpdated(animator.animatedValue as Float)
                }
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                    // not supported
                }
                override fun onAnimationStart(animation: Animator) {
                    holdersMap[key]?.let {
                        (it as SwipeToDeleteAnimatorListener).onAnimationStart(animation)
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    holdersMap[key]?.let {
                        (it as SwipeToDeleteAnimatorListener).onAnimationEnd(animation)
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                    holdersMap[key]?.let {
                        (it as SwipeToDeleteAnimatorListener).onAnimationCancel(animation)
                    }
                }
            })
            duration = deletingDuration
        }
    }

    private val pendingStateDataMap = HashMap<Any, PendingStateData>()
    /**
     * Iterate through items that are posted to delete and delete them immediatelly.
     */
    fun deleteAllPending() {
        // removeItem mutates the map, so keys are copied before iterating; the outer loop repeats
        // until no entry remains, even if one was added during a pass.
        while(pendingStateDataMap.isNotEmpty()) {
            for(key in pendingStateDataMap.keys.toTypedArray()) {
                itemTouchCallbackDelegate.removeItem(key)
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        itemTouchHelper.attachToRecyclerView(null)
        // Detaching deletes every pending item at once rather than leaving jobs running against a
        // detached list.
        deleteAllPending()
    }

    /**
     * Mapping data item -> holder.
     * Some rare we might need to look up a holder from item's key.
     * Necessary for animation.
     */
    private val holdersMap = HashMap<Any, H>()

    /**
     * Overriding this method from [RecyclerView.Adapter].
     * Now we pass everything to [onBindPendingItem] and [onBindNormalItem].
     */
    final override fun onBindViewHolder(holder: H, position: Int) {
        val key = getItemKey(position)
        // Keeps the key-holder mapping one-to-one: the holder that showed this key loses it, and
        // this holder's old key is dropped.
        holdersMap[key]?.key = null
        holdersMap.remove(holder.key)
        holder.key = key
        holdersMap[key] = holder

        pendingStateDataMap[key]?.also {
            // Pending entries are only created when immediateDelete is false.
            check(!immediateDelete)
            // Restores the shifted position of a pending item after recycling.
            holder.setSwipableViewTranslationX(it.offset)
            onBindPendingItem(holder, position)
        } ?: run {
            holder.setSwipableViewTranslationX(0f)
            onBindNormalItem(holder, position)
        }
    }

    fun onUndo(key : Any) {
        // Throws IllegalStateException in immediate mode; an unknown key does nothing.
        check(!immediateDelete)
        pendingStateDataMap.remove(key)?.also {
            it.cleanUp()
            val position = findItemPositionByKey(key)
            if (position >= 0) {
                notifyItemChanged(position)
            }
        }
    }

    /**
     * Returns position of an item, corresponding to [key].
     * Should perform linear search through the whole dataset if no optimal method is available.
     */
    abstract fun findItemPositionByKey(key : Any): Int

    /**
     * Returns non-null key of an item at [position].
     */
    abstract fun getItemKey(position: Int) : Any

    /**
     * Binds normal item (not in deletion mode)
     * @param holder - item holder (view style we inflated here in [RecyclerView.Adapter.onCreateViewHolder])
     * @param position - adapter position
     */
    abstract fun onBindNormalItem(holder: H, position: Int)

    /**
     * Binds item that is in deletion mode
     * @param holder - item holder (view style we inflated here in [RecyclerView.Adapter.onCreateViewHolder])
     * @param position - adapter position
     */
    abstract fun onBindPendingItem(holder: H, position: Int)

    /**
     * Called before the item is actually removed from the adapter on which we should do something (e.g. apply deletion to Realm or other data source)
     */
    abstract fun onItemDeleted(position: Int)

}
