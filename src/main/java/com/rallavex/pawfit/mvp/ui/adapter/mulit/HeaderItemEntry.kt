/*
 * Wraps rows as either a data value or a header that carries a title string.
 */
package com.rallavex.pawfit.mvp.ui.adapter.mulit

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 支持头部或内容项
 */
sealed class HeaderItemEntry<T>:MultiItemEntity{

    override fun getItemType(): Int {
        return when(this){
            is DataItem -> TYPE_HEADER
            is HeaderItem -> TYPE_DATA
        }
    }

    class DataItem<T>(val value: T): HeaderItemEntry<T>()

    class HeaderItem<T>(val title: String): HeaderItemEntry<T>()


    companion object{
        const val TYPE_DATA = 0

        /**
         * TYPE_CONTENT shares TYPE_DATA's value, 0, so either name can be used for content rows.
         */
        const val TYPE_CONTENT = TYPE_DATA

        const val TYPE_HEADER = 1

    }
}
