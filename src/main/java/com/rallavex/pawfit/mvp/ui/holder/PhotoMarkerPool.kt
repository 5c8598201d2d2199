/*
 * Renders walk photo markers on a map through a fixed pool of reusable inflated views, so that at
 * most poolCount markers are being built at once. attachMap stores the map and starts the workers,
 * and submit must come after it because it launches into the scope that startWorkers creates. A
 * worker coroutine pairs each submitted entry with a free PhotoMarker from signalChannel. It adds
 * a marker with a grey placeholder, loads the photo with Glide, redraws the marker icon and then
 * returns the view to the pool. reset removes every added marker and restarts the workers,
 * dropping pending entries; release does the same and then cancels the scope.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.rallavex.base.ext.toBitmap
import com.rallavex.imap.IMap
import com.rallavex.imap.IMarker
import com.rallavex.imap.IMarkerOptions
import com.rallavex.pawfit.R
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.getAppContext
import com.rallavex.pawfit.ext.runSafely
import com.rallavex.pawfit.ext.setImageBitmapSafe
import com.rallavex.pawfit.mvp.model.jsonbean.WalkMarkerRecord
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PhotoMarkerPool(private val poolCount: Int) {

    /**
     * Becomes true after the first startWorkers; reset restarts the workers only when it is set.
     */
    private var started: Boolean = false
    private lateinit var scope: CoroutineScope
    /**
     * Holds the free PhotoMarker views; its capacity equals poolCount, so seeding the pool and
     * returning a view never suspend.
     */
    private lateinit var signalChannel: Channel<PhotoMarker>
    /**
     * Rendezvous channel: each submit coroutine waits until the worker loop takes its entry.
     */
    private lateinit var entryChannel: Channel<EntryWithZIndex>
    lateinit var map: IMap
    /**
     * Every marker added to the map since the last reset, so reset can remove them.
     */
    private val markers = arrayListOf<IMarker>()
    /**
     * Called once per entry after its photo step ends, whether the load succeeded, failed or was
     * skipped for a missing url.
     */
    var onMarkerAdded: ((Map.Entry<WalkMarkerRecord, HashSet<WalkMarkerRecord>>) -> Unit)? = null

    class PhotoMarker {

        /**
         * Inflated on first access with no parent, then reused for every entry this PhotoMarker
         * renders; marker icons are bitmap snapshots of it.
         */
        val walkPhoneView: View by lazy {
            val context = getAppContext()
            val inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            inflater.inflate(R.layout.view_walk_photo, null)
        }

    }

    private data class EntryWithZIndex(
        val entry: Map.Entry<WalkMarkerRecord, HashSet<WalkMarkerRecord>>,
        val zIndex: Float
    )

    /**
     * Creates a new scope and channels, fills the pool with reusable marker views and
     * hands each submitted entry to a free marker view.
     */
    private fun startWorkers() {
        /**
         * A fresh Job each time, so cancelling the previous scope does not affect this one.
         */
        scope = CoroutineScope(Job() + Dispatchers.Main)
        signalChannel = Channel(capacity = poolCount)
        entryChannel = Channel(0)

        scope.launch {
            repeat(poolCount) {
                signalChannel.send(PhotoMarker())
            }
            while (scope.isActive) {
                val entryWithZIndex = entryChannel.receive()
                // Suspends until a view is free; with poolCount 3 and a fourth entry taken, it
                // waits until one of the three child jobs sends its view back.
                val marker: PhotoMarker = signalChannel.receive()
                // A child job, so the loop can take the next entry while this one loads.
                launch {
                    val iMarker = setupMarker(entryWithZIndex, map, marker)
                    markers.add(iMarker)
                    refreshMarker(entryWithZIndex, iMarker, marker)
                    onMarkerAdded?.invoke(entryWithZIndex.entry)
                    // The view is returned only after its snapshot is taken, so no other entry
                    // overwrites it mid-render.
                    signalChannel.send(marker)
                }
            }
        }
        started = true
    }

    private suspend fun refreshMarker(
        entityWithZIndex: EntryWithZIndex,
        marker: IMarker,
        photoMarker: PhotoMarker,
    ): Boolean {
        val (entry, _) = entityWithZIndex
        var future: FutureTarget<Bitmap>? = null
        // The block runs before suspending, so future is already set when the coroutine resumes
        // and can be cleared below.
        val success = suspendCoroutine<Boolean> {
            @Suppress("LocalVariableName")
            val _marker = entry.key
            val records = entry.value
            @Suppress("LocalVariableName")
            val _it = it
            //为避免多次回调调用会多次返回同一continuation
            @Suppress("LocalVariableName")
            val _hasResume = Ref.BooleanRef()
            //构建view的render
            photoMarker.walkPhoneView.also { walkPhoneView ->
                val tvCount = walkPhoneView.findViewById<TextView>(R.id.tv_count)
                val size = records.size
                // For example, three grouped records give inflateCount 4 and the label "+4"; with
                // no records the label is hidden.
                val inflateCount = size + 1
                if (inflateCount < 2) {
                    tvCount.visibility = View.GONE
                } else {
                    tvCount.visibility = View.VISIBLE
                    tvCount.text = "+${inflateCount}"
                }

                val url = _marker.icon
                val ivImage = walkPhoneView.findViewById<ImageView>(R.id.iv_photo)
                // Without a url, the placeholder icon from setupMarker stays and the step counts
                // as success.
                if (url.isNullOrEmpty()){
                    resumeOnce(_hasResume, _it, true)
                }else{
                    future = Glide.with(ivImage)
                        .asBitmap().listener(object : RequestListener<Bitmap> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Bitmap>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Only the view changes; the marker keeps the placeholder icon set
                                // in setupMarker.
                                ivImage.setImageResource(R.drawable.bg_grey_round)
                                resumeOnce(_hasResume, _it, false)
                                // Returning true tells Glide the listener handled the result, so
                                // no target is notified.
                                return true
                            }

                            override fun onResourceReady(
                                resource: Bitmap?,
                                model: Any?,
                                target: Target<Bitmap>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                if (resource != null) {
                                    ivImage.setImageBitmapSafe(resource)
                                    // The icon is redrawn only here, from a snapshot taken after
                                    // the bitmap is set.
                                    applyMarkerIcon(marker, photoMarker)
                                    resumeOnce(_hasResume, _it, true)
                                } else {
                                    resumeOnce(_hasResume, _it, false)
                                }
                                return true
                            }

                        })
                        .load(StoreConstant.toAbsoluteUrl(url)).submit()
                }
            }

        }
        // Clears the Glide request once the coroutine has resumed, whichever callback ended it.
        future?.let { Glide.with(photoMarker.walkPhoneView).clear(it) }
        return success
    }

    private fun resumeOnce(
        hasResume: Ref.BooleanRef,
        it: Continuation<Boolean>,
        success: Boolean
    ) {
        runSafely {
            // Resuming a continuation twice throws, so only the first result reported is used.
            if (!hasResume.element) {
                it.resume(success)
                hasResume.element = true
            }
        }
    }

    private fun applyMarkerIcon(
        marker: IMarker,
        photoMarker: PhotoMarker,
    ) {
        marker.setIcon2(photoMarker.walkPhoneView.toBitmap())
    }

    fun reset() {
        markers.forEach { it.remove() }
        markers.clear()
        // Cancelling stops the worker loop, in-flight renders and waiting submits before a new
        // pool is built.
        if (started) {
            scope.cancel()
            startWorkers()
        }
    }

    fun submit(
        entry: Map.Entry<WalkMarkerRecord, HashSet<WalkMarkerRecord>>,
        zIndex: Float,
    ) {
        // Launched so the caller never suspends; fails if attachMap has not run, since scope is
        // lateinit.
        scope.launch {
            entryChannel.send(
                EntryWithZIndex(
                    entry,
                    zIndex
                )
            )
        }
    }

    fun attachMap(map: IMap) {
        this.map = map
        startWorkers()
    }

    fun release() {
        reset()
        // When workers were started, reset has just built a new scope, so this cancel stops that
        // one for good.
        if (::scope.isInitialized) {
            scope.cancel()
        }
    }

    private suspend fun setupMarker(
        entityWithZIndex: EntryWithZIndex,
        map: IMap,
        resource: PhotoMarker
    ): IMarker =
        suspendCoroutine {
            val (entry, zIndex) = entityWithZIndex
            val marker = entry.key
            val children = entry.value
            //构建view的render
            resource.walkPhoneView.also { walkPhoneView ->
                val tvCount = walkPhoneView.findViewById<TextView>(R.id.tv_count)
                val size = children.size
                val inflateCount = size + 1
                if (inflateCount < 2) {
                    tvCount.visibility = View.GONE
                } else {
                    tvCount.visibility = View.VISIBLE
                    tvCount.text = "+${inflateCount}"
                }
                val url = marker.icon

                val ivImage = walkPhoneView.findViewById<ImageView>(R.id.iv_photo)
                // Starts from the grey placeholder so a reused view never shows a previous entry's
                // photo.
                ivImage.setImageResource(R.drawable.bg_grey_round)


            }
            // The marker gets its first icon from this placeholder state; refreshMarker replaces
            // it when the photo arrives.
            addMarkerToMap(map, it, zIndex, resource, marker)
        }

    private fun addMarkerToMap(
        map: IMap,
        it: Continuation<IMarker>,
        zIndex: Float,
        photoMarker: PhotoMarker,
        marker: WalkMarkerRecord
    ) {
        val markerOption = IMarkerOptions()
        markerOption.setZIndex(zIndex)
        markerOption.setAnchor(0.5f, 0.9104478f)
        // The snapshot is taken after the count label and placeholder above are set.
        markerOption.setIconWithScale(photoMarker.walkPhoneView.toBitmap())
        markerOption.setPosition(marker.postion)
        val mkr = map.addMarker(markerOption)
        // Resumed inside the suspendCoroutine block, so setupMarker returns the marker without
        // actually suspending.
        it.resume(mkr)
    }
}
