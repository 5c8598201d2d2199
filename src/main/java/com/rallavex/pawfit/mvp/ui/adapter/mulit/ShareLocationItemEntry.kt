/*
 * Defines share-location list items. Data rows carry a friend with accepted and visible flags, and
 * the single Append object stands for the add entry.
 */
package com.rallavex.pawfit.mvp.ui.adapter.mulit

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord

sealed class ShareLocationItemEntry : MultiItemEntity {

    companion object {
        /**
         * Neither Data nor Append returns this value.
         */
        const val TYPE_PLACEHOLDER = 0

        const val TYPE_DATA = 1

        /**
         * 当前是添加项
         */
        const val TYPE_APPEND = 2
    }

    /**
     * Both flags are read-only values, so a changed state needs a new Data instance.
     */
    data class Data(
        val friend: WalkFriendRecord,
        val isAccepted: Boolean,
        val isVisible: Boolean,
    ) : ShareLocationItemEntry() {

        override fun getItemType(): Int = TYPE_DATA

    }

    /**
     * Being an object, Append is one shared instance, so every list holds the same add entry.
     */
    object Append : ShareLocationItemEntry() {
        override fun getItemType(): Int = TYPE_APPEND

    }
}
