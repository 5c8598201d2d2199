/*
 * View contract for receiving data that may be null, with an optional tag.
 */
package com.rallavex.pawfit.common.base

interface ShowDataView<T> {
    fun showData(data: T?, tag: String? = null)

}
