/*
 * Wraps any value as a list entry with a single view type, 0. data is mutable, and item() simply
 * returns it.
 */
package com.rallavex.pawfit.mvp.ui.adapter.mulit

import com.chad.library.adapter.base.entity.MultiItemEntity

class NormalItemEntry<T>(var data: T): MultiItemEntity {

    /**
     * The wrapped value.
     */
    fun item(): T = data

    override fun getItemType(): Int {
        return TYPE_NORMAL
    }


    companion object{
        const val TYPE_NORMAL = 0
    }
}
