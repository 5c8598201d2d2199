/*
 * Wraps list rows as a data value, an add-button placeholder or an empty view. getItemType returns
 * 0 for DataItem, 1 for AddItem and -1 for EmptyItem. Because the class is sealed, adding a
 * subclass forces a new branch.
 */
package com.rallavex.pawfit.mvp.ui.adapter.mulit

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 数据项、添加按钮或空视图item
 */
sealed class AppendableItemWithEmptyEntry<T>: MultiItemEntity {

    override fun getItemType(): Int {
        return when(this){
            is DataItem -> TYPE_DATA
            is AddItem -> TYPE_ADD
            is EmptyItem -> TYPE_EMPTY
        }
    }

    class DataItem<T>(var data: T): AppendableItemWithEmptyEntry<T>()

    class AddItem<T>: AppendableItemWithEmptyEntry<T>()

    class EmptyItem<T>: AppendableItemWithEmptyEntry<T>()



    companion object{
        const val TYPE_DATA = 0

        const val TYPE_CONTENT = TYPE_DATA

        const val TYPE_ADD = 1

        const val TYPE_EMPTY = -1
    }
}
