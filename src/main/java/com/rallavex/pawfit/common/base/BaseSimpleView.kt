/*
 * A contract for a view that receives its presenter through bindPresenter.
 */
package com.rallavex.pawfit.common.base

interface BaseSimpleView<T : BaseSimplePresenter> {
    fun bindPresenter(presenter: T)
}
