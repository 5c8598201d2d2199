/*
 * Specialises the snapshot holder for walk records. The image file is named from the record, and
 * the record's pets supply the paths. Before drawing, each pet that still has no coordinates gets
 * a repository request for them, all running in parallel. Callers attach the map, then draw
 * records, and clear stops everything.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.content.ComponentCallbacks
import androidx.lifecycle.LifecycleOwner
import com.rallavex.imap.IMap
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.pathImageFileName
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.PawfitWalkRecord
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import org.koin.android.ext.android.inject
import java.io.File

/**
 * Draws the paths of a walk of the history on the map and stores the snapshot as the walk's path
 * image; the pets' coordinates are loaded first when the record has none yet.
 */
class WalkPathDrawHolder(component: ComponentCallbacks, lifecycleOwner: LifecycleOwner) :
    WalkPathSnapshotHolder<PawfitWalkRecord>(lifecycleOwner) {

    private val repository: PawfitWalkDataRepository by component.inject()

    var onRecordInitListener: ((PawfitWalkRecord) -> Unit)? = null

    override fun imageFile(item: PawfitWalkRecord): File = StoreConstant.walkPathFile(item.pathImageFileName())

    override fun petsOf(item: PawfitWalkRecord): List<IWalkPet> = item.pets

    override suspend fun prepare(item: PawfitWalkRecord) {
        val user = getCurrentUserRecord()
        coroutineScope {
            // Only pets with an empty coordinate list are requested, all at once. coroutineScope
            // returns after every request ends and rethrows a failure, which the base class logs.
            item.pets.filter { it.walkExtras.walkCoords.isEmpty() }
                .map { pet -> async { repository.listWalkCoor(user, pet) } }
                .awaitAll()
        }
    }

    override fun onImageReady(item: PawfitWalkRecord) {
        onRecordInitListener?.invoke(item)
    }

    fun setMap(map: IMap) {
        // Records sent before this wait in the channel until a map is attached.
        attach(map)
    }

    fun draw(record: PawfitWalkRecord) {
        submit(record)
    }

    fun redraw() {
        // Sends every record drawn so far through the queue again.
        resubmitAll()
    }

    fun clear() {
        onRecordInitListener = null
        // Empties the set of records a redraw would resend and stops the drawing job.
        releaseAll()
    }
}
