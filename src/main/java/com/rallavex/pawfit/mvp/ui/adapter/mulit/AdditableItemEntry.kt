/*
 * Wraps list rows as either a data value or an add-button placeholder. getItemType maps DataItem
 * to 0 and AddItem to 1 through an exhaustive when over the sealed subclasses.
 */
package com.rallavex.pawfit.mvp.ui.adapter.mulit

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 数据项或添加按钮item
 */
sealed class AdditableItemEntry<T>:MultiItemEntity{

    override fun getItemType(): Int {
        return when(this){
            is DataItem -> TYPE_DATA
            is AddItem -> TYPE_ADD
        }
    }

    class DataItem<T>(var data: T): AdditableItemEntry<T>()

    class AddItem<T>: AdditableItemEntry<T>()



    companion object{
        const val TYPE_DATA = 0

        const val TYPE_CONTENT = TYPE_DATA

        const val TYPE_ADD = 1
    }
}
