/*
 * Wraps rows as a data value, a header or a footer. Each header or footer carries an optional
 * value that defaults to null.
 */
package com.rallavex.pawfit.mvp.ui.adapter.mulit

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 支持头部、尾部的item
 */
sealed class BottomSideItemEntry<T>:MultiItemEntity{

    override fun getItemType(): Int {
        return when(this){
            is DataItem -> TYPE_HEADER
            is HeaderItem -> TYPE_DATA
            is FooterItem -> TYPE_FOOTER
        }
    }

    class DataItem<T>(val value: T): BottomSideItemEntry<T>()

    class HeaderItem<T>(val value:Any? = null): BottomSideItemEntry<T>()

    class FooterItem<T>(val value: Any? = null): BottomSideItemEntry<T>()



    companion object{
        const val TYPE_DATA = 0

        /**
         * TYPE_CONTENT is an alias with the same value as TYPE_DATA, 0.
         */
        const val TYPE_CONTENT = TYPE_DATA

        const val TYPE_HEADER = 1

        const val TYPE_FOOTER = 2

    }
}
