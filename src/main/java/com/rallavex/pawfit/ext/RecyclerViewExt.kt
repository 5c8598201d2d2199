/*
 * Extension functions that set up RecyclerView display and behaviour: removing or softening item
 * animations, setting a four-column vertical grid, inflating item views or bindings with the list
 * as parent, and attaching scroll listeners. The page-change and scroll-to-top helpers check their
 * condition when scrolling goes idle. They read the layout manager inside each callback, so it
 * must be set before the user scrolls. stopGlideOnScroll pauses Glide while the list moves and
 * resumes it when the list is idle. It removes its scroll listener when the given LifecycleOwner
 * is destroyed.
 */
package com.rallavex.pawfit.ext

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.mvp.ui.viewpagerlayoutmanager.ViewPagerLayoutManager

/**
 * Clearing the animator turns off add, remove, move and change animations alike, while
 * disableChangeAnimations keeps the animator and mutes only change animations.
 */
fun RecyclerView.removeItemAnimator() {
    itemAnimator = null
}

/**
 * Lays a pet list out as the select-pet popup shows it: four to a row, top to bottom, without
 * item animations.
 */
fun RecyclerView.setupList() {
    removeItemAnimator()
    layoutManager = GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
}

fun RecyclerView.disableChangeAnimations() {
    (itemAnimator as? SimpleItemAnimator)?.apply {
        supportsChangeAnimations = false
    }
    // A zero changeDuration also covers animators that are not SimpleItemAnimator; when the
    // animator is null this line does nothing.
    itemAnimator?.changeDuration = 0L
}

/**
 * Calls the generated binding's static inflate(LayoutInflater, ViewGroup, boolean) by reflection,
 * so VB must be a generated binding class. Passing false gives the item the list's LayoutParams
 * but leaves attaching it to the RecyclerView.
 */
inline fun <reified VB : ViewBinding> RecyclerView.inflateBinding(): VB {
    @Suppress("UNCHECKED_CAST")
    return VB::class.java.getMethod(
        "inflate",
        LayoutInflater::class.java,
        ViewGroup::class.java,
        Boolean::class.java
    )
        .invoke(null, LayoutInflater.from(context), this, false) as VB
}

/**
 * True only when at least one child is laid out and item 0 is fully visible. An empty list has
 * childCount 0, so it returns false.
 */
fun RecyclerView.isTopWhenIfNotEmpty(): Boolean {
    val childCount: Int = layoutManager?.childCount ?: 0
    val position: Int =
        (layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
    return childCount != 0 && position == 0
}

fun RecyclerView.inflateItemView(layoutRes: Int) =
    LayoutInflater.from(context).inflate(layoutRes, this, false)

/**
 * Takes a generated binding's ::inflate reference and calls it with the list as the unattached
 * parent, so it needs no reflection, unlike inflateBinding.
 */
fun <T : ViewBinding> RecyclerView.inflateWith(bind: (LayoutInflater, ViewGroup, Boolean) -> T): T {
    return bind(LayoutInflater.from(context), this, false)
}

fun RecyclerView.addOnPageChangedListener(listener: (Int) -> Unit) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        // Seeded with the page shown at registration, so the first settle on that same page is not
        // reported.
        private var lastPosition: Int? = (layoutManager as? ViewPagerLayoutManager)?.getCurrentPosition()
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val position = (layoutManager as? ViewPagerLayoutManager)?.getCurrentPosition()
                // Fires only when the settled page differs. Starting on page 2, a swipe to 3 calls
                // listener(3), and a fling that settles back on 3 calls nothing.
                if (position != null && position != lastPosition) {
                    listener(position)
                }
                // Stored even when null, so the next non-null page counts as a change.
                lastPosition = position
            }
        }
    })
}

fun RecyclerView.addOnScrollToTopListener(listener: () -> Unit) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            val childCount: Int = layoutManager?.childCount ?: 0
            val position: Int =
                (layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
            // The listener fires only on the transition to idle, so a fling that ends at the top
            // calls it once, when it settles.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && childCount != 0 && position == 0) {
                listener()
            }
        }
    })
}

fun RecyclerView.stopGlideOnScroll(lifecycleOwner: LifecycleOwner) {
    class LifeCycleStopOwner(
        private val recyclerView: RecyclerView,
        private val scrollListener: RecyclerView.OnScrollListener
    ) :
        DefaultLifecycleObserver {
        /**
         * Removing the listener here ends pause and resume calls for a list whose owner has been
         * destroyed.
         */
        override fun onDestroy(owner: LifecycleOwner) {
            recyclerView.removeOnScrollListener(scrollListener)
            super.onDestroy(owner)
            AppLog.debug("stopLoadGlideOnScroll remove")
        }
    }

    val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> {
                    val finishOrDestroy = (context as? Activity)?.isFinishingOrDestroy
                    AppLog.debug("stopLoadGlideOnScroll resumeRequests isFinishingOrDestroy = $finishOrDestroy context = $context")
                    // Glide.with rejects a destroyed Activity, so requests are resumed only while
                    // the context is an Activity that is not finishing or destroyed; any other
                    // context is left alone.
                    if (context is Activity && !(context as Activity).isFinishingOrDestroy) {
                        Glide.with(context).resumeRequests() //重新启动我的请求
                    }
                }
                else -> {
                    val finishOrDestroy = (context as? Activity)?.isFinishingOrDestroy
                    AppLog.debug("stopLoadGlideOnScroll pauseRequests isFinishingOrDestroy = $finishOrDestroy  context = $context")
                    if (context is Activity && !(context as Activity).isFinishingOrDestroy) {
                        Glide.with(context).pauseRequests() //暂停
                    }
                }
            }
        }
    }
    AppLog.debug("stopLoadGlideOnScroll add")
    addOnScrollListener(scrollListener)
    // The observer holds this exact listener instance, so each call adds its own listener and
    // observer pair.
    lifecycleOwner.lifecycle.addObserver(LifeCycleStopOwner(this, scrollListener))
}
