/*
 * Progress snapshot for one id: bytes so far out of bytes total.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

data class LoadStatus(val id: Int, val bytesCurrent: Long, val bytesTotal: Long)
