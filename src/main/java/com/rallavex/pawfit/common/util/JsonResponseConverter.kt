package com.rallavex.pawfit.common.util

import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * Passes a successful reply on and turns any other into an error carrying the server's code and
 * message.
 */
object JsonResponseConverter {
    fun <T> instance(): Function<JsonResponse<T>, ObservableSource<JsonResponse<T>>> = Function { resp ->
        if (resp.isSuccess) {
            Observable.just(resp)
        } else {
            Observable.error(resp.error)
        }
    }
}
