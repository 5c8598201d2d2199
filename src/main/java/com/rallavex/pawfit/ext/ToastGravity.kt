/*
 * Gravity and offsets that showGravityToast passes to Toast.setGravity.
 */
package com.rallavex.pawfit.ext

data class ToastGravity(
	val gravity: Int,
	val xOffset: Int = 0,
	val yOffset: Int = 0
)
