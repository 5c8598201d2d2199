/*
 * Each item pairs one walk pet with its report message. petsOf wraps that pet in a one-element
 * list for the base drawing, and imageFile names the snapshot after the report. onImageReady
 * passes the report to the single listener from setOnDrawn, and a later call replaces the earlier
 * listener. release drops the listener before the base releases its work.
 */
package com.rallavex.pawfit.mvp.ui.holder

import androidx.lifecycle.LifecycleOwner
import com.rallavex.imap.IMap
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.buildShareReportFileName
import com.rallavex.pawfit.mvp.model.jsonbean.ReportMessageContent
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import java.io.File

/**
 * Draws the path of each shared walk report on the map and stores the snapshot as the report's
 * image in the report message list.
 */
class ShareReportListDrawHolder(lifecycleOwner: LifecycleOwner) :
    WalkPathSnapshotHolder<Pair<IWalkPet, ReportMessageContent>>(lifecycleOwner) {

    private var onDrawn: ((ReportMessageContent) -> Unit)? = null

    fun setOnDrawn(listener: (ReportMessageContent) -> Unit) {
        onDrawn = listener
    }

    override fun imageFile(item: Pair<IWalkPet, ReportMessageContent>): File =
        StoreConstant.shareWalkPathFile(item.second.buildShareReportFileName())

    override fun petsOf(item: Pair<IWalkPet, ReportMessageContent>): List<IWalkPet> = listOf(item.first)

    override fun onImageReady(item: Pair<IWalkPet, ReportMessageContent>) {
        onDrawn?.invoke(item.second)
    }

    fun attachMap(map: IMap) {
        attach(map)
    }

    fun addWalk(item: Pair<IWalkPet, ReportMessageContent>) {
        submit(item)
    }

    fun redraw() {
        resubmitAll()
    }

    fun release() {
        onDrawn = null
        releaseAll()
    }
}
