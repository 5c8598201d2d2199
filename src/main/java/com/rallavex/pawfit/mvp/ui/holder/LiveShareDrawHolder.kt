package com.rallavex.pawfit.mvp.ui.holder

import androidx.lifecycle.LifecycleOwner
import com.rallavex.imap.IMap
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.buildLiveShareFileName
import com.rallavex.pawfit.mvp.model.jsonbean.LiveShareMessageContent
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import java.io.File

/**
 * Draws the shared pets' paths of a live share message on the map and stores the snapshot as the
 * message's live share image; a live share goes on, so each draw makes the image again.
 */
class LiveShareDrawHolder(lifecycleOwner: LifecycleOwner) :
    WalkPathSnapshotHolder<Pair<List<IWalkPet>, LiveShareMessageContent>>(lifecycleOwner) {

    var contentListener: ((LiveShareMessageContent) -> Unit)? = null

    override fun imageFile(item: Pair<List<IWalkPet>, LiveShareMessageContent>): File =
        StoreConstant.liveShareFile(item.second.buildLiveShareFileName())

    override fun petsOf(item: Pair<List<IWalkPet>, LiveShareMessageContent>): List<IWalkPet> = item.first

    override fun keepExistingImage(item: Pair<List<IWalkPet>, LiveShareMessageContent>): Boolean = false

    override fun onImageReady(item: Pair<List<IWalkPet>, LiveShareMessageContent>) {
        contentListener?.invoke(item.second)
    }

    fun bindMap(map: IMap) {
        attach(map)
    }

    fun draw(item: Pair<List<IWalkPet>, LiveShareMessageContent>) {
        submit(item)
    }

    fun refresh() {
        resubmitAll()
    }

    fun stop() {
        contentListener = null
        releaseAll()
    }
}
