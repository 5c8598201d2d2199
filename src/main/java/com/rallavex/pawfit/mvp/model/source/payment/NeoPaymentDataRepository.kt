/*
 * Wraps NeoPaymentApi calls for WeChat payment, sending the user's uid and sid with each request.
 * Results are unwrapped through checkSuccess or getOrThrow. The cancel call also marks the passed
 * payment record, and the prepay call turns error code 320 into false.
 */
package com.rallavex.pawfit.mvp.model.source.payment

import com.rallavex.pawfit.ext.checkSuccess
import com.rallavex.pawfit.ext.getOrThrow
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.PreCheckStatus
import com.rallavex.pawfit.mvp.model.jsonbean.WechatPrePay
import com.rallavex.pawfit.mvp.model.protocol.api.NeoPaymentApi
import com.rallavex.pawfit.mvp.model.room.record.PaymentStatusRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

class NeoPaymentDataRepository(
    neoPaymentApi: NeoPaymentApi
) {

    private val api = neoPaymentApi


    suspend fun wechatCancel(
        user: UserRecord, payment: PaymentStatusRecord
    ): Boolean {
        // apply returns the Boolean unchanged. On true, the caller's record is altered in memory
        // only; nothing is saved here.
        return api.cancelWechatPay(
            user.uid, user.sid, payment.id
        ).checkSuccess().apply {
            if (this) {
                payment.state = "CANCEL"
            }

        }
    }

    /**
     * Returns [false] when the server answers with error code 320.
     */
    suspend fun wechatPrePay(
        user: UserRecord, item: Long
    ): Boolean {
        return try {
            // The decoded body is discarded; reaching the next line is what counts as success.
            api.prepayWechat(
                user.uid, user.sid, item
            ).getOrThrow()
            true
        } catch (e: JsonResponse.Error) {
            if (e.code == 320) {
                false
            } else {
                // Any other error code is rethrown, and exceptions of other types are not caught
                // at all.
                throw e
            }
        }

    }

    suspend fun wechatPrecheck(
        user: UserRecord, item: Long, plan: Long
    ): PreCheckStatus {
        return api.precheckWechatPay(
            user.uid, user.sid, item, plan
        ).getOrThrow()
    }

    suspend fun wechatSubmit(
        user: UserRecord, item: Long, plan: Long
    ): WechatPrePay {
        return api.submitWechatPay(
            user.uid, user.sid, item, plan
        ).getOrThrow()
    }

}
