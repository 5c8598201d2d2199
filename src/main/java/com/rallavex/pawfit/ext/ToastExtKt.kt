/*
 * Shows toasts in Toasty's info, error, success and warning styles, plus a custom-tinted style
 * with optional gravity. Every show function shares the top-level state below, not per-Context
 * state. It skips the toast while the app is in the background or the text is empty. It cancels
 * the previous toast only when the text is the same, then shows the new toast and records it.
 * cancelToast dismisses whatever was shown last, whatever its style.
 */
package com.rallavex.pawfit.ext

import android.content.Context
import android.graphics.Color
import android.widget.Toast
import androidx.annotation.StringRes
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import es.dmoral.toasty.Toasty

var toastType: ToastType? = null
/**
 * Last toast shown by any function here; cancelToast clears it.
 */
var currentToast: Toast? = null
var currentMessage: CharSequence = ""


fun Context.cancelToast() {
	currentToast?.cancel()
	currentToast = null
}

fun Context.showToastRes(
	@StringRes msgId: Int,
	duration: Int = Toast.LENGTH_LONG,
	withIcon: Boolean = true
) {
	// The qualified call picks this package's top-level getString, not the Context member.
	showToastText(com.rallavex.pawfit.ext.getString(msgId), duration, withIcon)
}

fun Context.showToastText(
	msg: CharSequence,
	duration: Int = Toast.LENGTH_LONG,
	withIcon: Boolean = true
) {
	// Nothing is shown while the app is in the background, and empty text is dropped.
	if (!App.instance.isFrontEnd) {
		return
	}
	if (msg.isEmpty()) {
		return
	}
	// Text equal to the previous toast replaces it; different text is left alone, so distinct
	// toasts queue one after another.
	if (currentMessage == msg) {
		currentToast?.cancel()
	}
	val toast = Toasty.info(
		applicationContext,
		msg,
		duration,
		withIcon,
	)
	toast.show()
	currentToast = toast
	currentMessage = msg
}

fun Context.showAltToastRes(
	@StringRes msgId: Int,
	duration: Int = Toast.LENGTH_LONG,
	withIcon: Boolean = true
) {
	showAltToastText(com.rallavex.pawfit.ext.getString(msgId), duration, withIcon)
}

fun Context.showAltToastText(
	msg: CharSequence,
	duration: Int = Toast.LENGTH_LONG,
	withIcon: Boolean = true
) {
	if (!App.instance.isFrontEnd) {
		return
	}
	if (msg.isEmpty()) {
		return
	}
	if (currentMessage == msg) {
		currentToast?.cancel()
	}
	val toast = Toasty.error(
		applicationContext,
		msg,
		duration,
		withIcon,
	)
	toast.show()
	currentToast = toast
	currentMessage = msg
}

/**
 * Drawn with the toast_shadow tint, white text and no icon. Gravity and offsets are applied only
 * when toastGravity is given.
 */
fun Context.showGravityToast(
	msg: CharSequence,
	duration: Int = Toast.LENGTH_LONG,
	withIcon: Boolean = true,
	toastGravity: ToastGravity ?= null
) {
	if (!App.instance.isFrontEnd) {
		return
	}
	if (msg.isEmpty()) {
		return
	}
	if (currentMessage == msg) {
		currentToast?.cancel()
	}
	val toast = Toasty.custom(
		applicationContext,
		msg,
		null,
		com.rallavex.pawfit.ext.getColor(R.color.toast_shadow),
		Color.WHITE,
		duration,
		false,
		false,
	)
	if (toastGravity != null) {
		toast.setGravity(toastGravity.gravity, toastGravity.xOffset, toastGravity.yOffset)
	}
	toast.show()
	currentToast = toast
	currentMessage = msg
}

fun Context.showThirdToastRes(
	@StringRes msgId: Int,
	duration: Int = Toast.LENGTH_LONG,
	withIcon: Boolean = true
) {
	showThirdToastText(com.rallavex.pawfit.ext.getString(msgId), duration, withIcon)
}

fun Context.showThirdToastText(
	msg: CharSequence,
	duration: Int = Toast.LENGTH_LONG,
	withIcon: Boolean = true
) {
	if (!App.instance.isFrontEnd) {
		return
	}
	if (msg.isEmpty()) {
		return
	}
	if (currentMessage == msg) {
		currentToast?.cancel()
	}
	val toast = Toasty.success(
		applicationContext,
		msg,
		duration,
		withIcon,
	)
	toast.show()
	currentToast = toast
	currentMessage = msg
}


fun Context.showFourthToastRes(
	@StringRes msgId: Int,
	duration: Int = Toast.LENGTH_LONG,
	withIcon: Boolean = true
) {
	showFourthToastText(com.rallavex.pawfit.ext.getString(msgId), duration, withIcon)
}

fun Context.showFourthToastText(
	msg: CharSequence,
	duration: Int = Toast.LENGTH_LONG,
	withIcon: Boolean = true
) {
	if (!App.instance.isFrontEnd) {
		return
	}
	if (msg.isEmpty()) {
		return
	}
	if (currentMessage == msg) {
		currentToast?.cancel()
	}
	val toast = Toasty.warning(
		applicationContext,
		msg,
		duration,
		withIcon,
	)
	toast.show()
	currentToast = toast
	currentMessage = msg
}

/**
 * Shortcut for the info style with a long duration and an icon.
 */
fun Context.showToast(@StringRes msgId: Int) = showToastRes(msgId)

fun Context.showToast(msg: CharSequence) = showToastText(msg)
