/*
 * Reduces a body-less server response to its success flag, usable as a stream mapping function.
 */
package com.rallavex.pawfit.mvp.model.source.pet.remote

import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse

private object UpdateHomeLocationResult : (JsonResponse<Void>) -> Boolean {
    override fun invoke(it: JsonResponse<Void>): Boolean {
        return it.isSuccess
    }
}
