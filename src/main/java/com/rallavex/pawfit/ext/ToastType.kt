/*
 * Holds a toast type code together with a duration.
 */
package com.rallavex.pawfit.ext

data class ToastType(
	val type: Int,
	val duration: Int
)
