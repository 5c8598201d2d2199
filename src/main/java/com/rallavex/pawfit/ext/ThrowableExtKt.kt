/*
 * Turns any Throwable into user-facing error text and sorts out server errors by code.
 * getErrorMessage tests the error type in a fixed order, and the first match decides the result. A
 * WrapperThrowable is unwrapped recursively, passing on obj but not defaultMsg or the override
 * map. A server error with code 403 sends the app back to login and yields an empty string, which
 * the toast functions in this package do not show.
 */
package com.rallavex.pawfit.ext

import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.NetworkUtil
import com.rallavex.pawfit.constant.ErrorCodeConstant
import com.rallavex.pawfit.mvp.model.exceptions.BLEConnectException
import com.rallavex.pawfit.mvp.model.exceptions.MqttTimeOutException
import com.rallavex.pawfit.mvp.model.exceptions.MsgThrowable
import com.rallavex.pawfit.mvp.model.exceptions.WrapperThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.ClientMissError
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import java.io.IOException

const val errorTag = "PawfitErr"

/**
 * Null for every type except JsonResponse.Error, even when that error has a code.
 */
val Throwable.errorCode: Int?
	get() {
		if (this is JsonResponse.Error)
			return this.code
		return null
	}

/**
 * Uses the same 403 test that getErrorMessage uses before it calls backToLogin.
 */
val Throwable.isOutOfSessionError: Boolean
	get() {
		//code = 403时 重新登录
		if (this is JsonResponse.Error && this.code == 403)
			return true
		return false
	}

/**
 * True for errors whose own text tells the user what went wrong (a server error or a network
 * failure), which are shown as a toast.
 */
fun Throwable.shouldShowToast(): Boolean = this is JsonResponse.Error || this is IOException

fun Throwable.logError(tag: String = errorTag) {
	// 不输出日志
}

fun Throwable.getErrorMessage(
	defaultMsg: String? = null,
	obj: Any? = null,
	overrideMsgMap: HashMap<Int, String>? = null
): String {
	// A ClientMissError whose message is null falls through to the later type checks.
	if (this is ClientMissError && this.message != null) {
		return this.message ?: ""
	} else if (this is MsgThrowable) {
		return this.msg
	} else if (this is WrapperThrowable) {
		//处理自己业务类型记录的错误
		return this.error.getErrorMessage(obj = obj)
	} else if (this is BLEConnectException) {
		return this.toMessage()
	} else if (this is MqttTimeOutException) {
		return getString(R.string.error_device_not_response)
	} else if (this is IOException) {
		// Connectivity is checked when the message is built, so the same IOException can read as a
		// failed request or as no internet.
		return if (NetworkUtil.isNetworkAvailable())
			getString(R.string.error_request_fail_by_network)
		else
			getString(R.string.request_not_internet)
	} else if (this is JsonResponse.Error) {
		//处理通用业务服务器错误
		if (this.code == 403) {
			//code = 403时 重新登录
			App.instance.backToLogin(true)
			// Returns empty after starting the return to login, so a toast given this result shows
			// nothing.
			return ""
		}
		if (this.code != null) {
			when (this.code) {
				// Only formats when obj is a BasePetRecord; any other obj falls through to the
				// generic lookup below.
				121 -> {
					val trackObj = if (obj is BasePetRecord) obj else null
					if (trackObj != null) {
						return String.format(
							getString(R.string.error_not_tracker_for_pet),
							trackObj.name
						)
					}
				}
				// Expects the pet count already as a String in obj.
				120 -> {
					//超过宠物数量
					val petNum = if (obj is String) obj else null
					if (petNum != null) {
						return String.format(getString(R.string.pet_share_invitee_pet_out_size), petNum)
					}
				}
			}
			//指定错误消息
			var msg = defaultMsg
			// Priority is the override map, then ErrorCodeConstant, then defaultMsg, then the
			// generic text. For example, with code 500, no map entry, no constant and a null
			// defaultMsg, the result is error_send_request.
			val overrideMsg = overrideMsgMap?.get(this.code!!)
			if (overrideMsg != null) {
				msg = overrideMsg
			} else {
				val serverMsg =
					ErrorCodeConstant.getErrorMessage(this.code!!)
				if (serverMsg != null) {
					msg = serverMsg
				}
			}
			return msg ?: getString(R.string.error_send_request)
		}
	}
	// Reached for unmatched types and for a JsonResponse.Error with a null code.
	return defaultMsg ?: getString(R.string.error_send_request)
}
