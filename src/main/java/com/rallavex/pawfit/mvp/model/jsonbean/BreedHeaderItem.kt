/*
 * Multi-type list entry whose item type is its type field, with 0 and 1 defined in the companion,
 * plus text and a value that defaults to empty.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.rallavex.base.interfaces.Jsonable

class BreedHeaderItem(
    val type: Int,
    val content: String,
    val value: String = ""
) : MultiItemEntity, Jsonable {

    override fun getItemType(): Int {
        return type
    }

    companion object {
        const val ITEM_HEADER = 0
        const val ITEM_CONTENT = 1
    }
}
