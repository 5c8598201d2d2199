/*
 * Rx extensions for streams of JsonResponse. convertResponses passes each response through the
 * shared JsonResponseConverter via flatMap, and the map helpers pull out the data or the success
 * flag. The Throwable helpers take the message of a JsonResponse.Error and fall back to a default
 * string.
 */
package com.rallavex.pawfit.ext

import androidx.annotation.StringRes

import com.rallavex.pawfit.common.util.JsonResponseConverter
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse

import io.reactivex.Observable

fun <T> Observable<JsonResponse<T>>.convertResponses(): Observable<JsonResponse<T>> {
    return flatMap(JsonResponseConverter.instance())
}

fun <T> Observable<JsonResponse<T>>.mapToData(): Observable<T> {
    return map {
        it.data
    }
}

fun <T> Observable<JsonResponse<T>>.mapToSuccess(): Observable<Boolean> {
    return map {
        it.isSuccess
    }
}

fun Throwable.getErrorMessage(@StringRes defMsgId: Int): String {
    return getErrorMessageOr(defMsgId.getString2())
}

fun Throwable.getErrorMessageOr(defMsg: String): String {
    // Any other throwable, or an Error whose message is null, gives defMsg.
    return (this as? JsonResponse.Error)?.message ?: defMsg
}
