/*
 * Declares an abstract data source for an adapter, where subclasses create views per type and bind
 * a typed holder at a position.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import android.view.ViewGroup

/**
 * adapter 中的数据来源类
 */
abstract class BaseDataHolder<V : BaseDataHolder.DataViewHolder> {


    abstract class DataViewHolder(protected val view: View)

    abstract fun create(parent: ViewGroup, type: Int)

    abstract fun bind(holder: V, position: Int, type: Int)
}
