package com.rallavex.pawfit.mvp.ui.holder

import android.graphics.Bitmap
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.rallavex.base.utils.AppLog
import com.rallavex.imap.BaseLatLngBounds
import com.rallavex.imap.CameraUpdateFactory
import com.rallavex.imap.IMap
import com.rallavex.pawfit.common.util.ImageSaveUtils
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.cancelQuietly
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.File
import kotlin.coroutines.resume

/**
 * Draws the walk paths of one item at a time on the screen's map, takes a snapshot of the map and
 * stores it as the item's path image, which the list rows show. Items sent before the map is
 * attached wait in the channel until it is.
 */
abstract class WalkPathSnapshotHolder<T>(private val lifecycleOwner: LifecycleOwner) {

    companion object {
        const val PATH_ZOOM = 16f
    }

    private val channel: Channel<T> = Channel(Channel.UNLIMITED)

    private var map: IMap? = null

    private var job: Job? = null

    /**
     * Every item sent so far, in the order sent, so that a redraw can make their images again.
     */
    private val items = LinkedHashSet<T>()

    /**
     * The file the item's path image is written to.
     */
    protected abstract fun imageFile(item: T): File

    /**
     * The pets whose paths make up the item's image.
     */
    protected abstract fun petsOf(item: T): List<IWalkPet>

    /**
     * Told once the item's image is written (or already there).
     */
    protected abstract fun onImageReady(item: T)

    /**
     * An image already written is kept unless this says the item must be drawn again.
     */
    protected open fun keepExistingImage(item: T): Boolean = true

    /**
     * Loads what the item needs before it is drawn, e.g. the pets' coordinates.
     */
    protected open suspend fun prepare(item: T) {
    }

    protected fun attach(map: IMap) {
        this.map = map
        if (job != null) {
            return
        }
        job = lifecycleOwner.lifecycleScope.launch {
            for (item in channel) {
                val currentMap = this@WalkPathSnapshotHolder.map ?: continue
                try {
                    handle(currentMap, item)
                } catch (e: Exception) {
                    AppLog.debug("draw walk path failed $e")
                }
            }
        }
    }

    protected fun submit(item: T) {
        items.add(item)
        channel.trySend(item)
    }

    protected fun resubmitAll() {
        items.forEach { channel.trySend(it) }
    }

    protected fun releaseAll() {
        items.clear()
        channel.cancelQuietly()
        job?.cancel()
        job = null
        map?.clear()
        map = null
    }

    private suspend fun handle(map: IMap, item: T) {
        val file = imageFile(item)
        if (keepExistingImage(item) && file.exists() && file.length() > 0) {
            onImageReady(item)
            return
        }
        prepare(item)
        map.clear()
        val bounds = BaseLatLngBounds.Builder()
        var count = 0
        for (pet in petsOf(item)) {
            val coords = pet.walkExtras.walkCoords.toList()
            if (coords.isEmpty()) {
                continue
            }
            WalkPolyLineDrawHolder(pet).attachWithLocations(map, coords)
            coords.forEach {
                bounds.include(it.latLng)
                count++
            }
        }
        if (count == 1) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(bounds.build().getPoints()[0], PATH_ZOOM))
        } else if (count > 1) {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), appDpToPx(30f)))
        }
        val bitmap = snapshot(map) ?: return
        ImageSaveUtils.saveShareBitmapToCache(file, bitmap)
        onImageReady(item)
    }

    private suspend fun snapshot(map: IMap): Bitmap? = suspendCancellableCoroutine { continuation ->
        map.snapshot { bitmap ->
            if (continuation.isActive) {
                continuation.resume(bitmap)
            }
        }
    }
}
