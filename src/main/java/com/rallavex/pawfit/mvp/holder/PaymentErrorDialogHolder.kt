/*
 * Turns payment errors into the pet dialogs from PayMessageHolder. It matches either the error
 * message against two string resources or the Throwable's errorCode against 130 and 131. Each
 * handler returns true when it showed a dialog, so the caller can skip its own error display.
 */
package com.rallavex.pawfit.mvp.holder

import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.ext.errorCode
import com.rallavex.pawfit.ext.getStringValue
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

object PaymentErrorDialogHolder {
    fun handleErrorMessage(
        msg: String?, act: BaseSimpleActivity, pets: List<BasePetRecord>
    ): Boolean {
        // The match is on the exact resolved text of each resource, so a message worded any other
        // way falls through to false.
        if (msg == getStringValue(R.string.error_sub_expired)) {
            PayMessageHolder.showExpiredPetDialogs(act, pets)
            return true
        }
        if (msg == getStringValue(R.string.device_restricted)) {
            PayMessageHolder.showUsageDetectedPetDialogs(act, pets)
            return true
        }
        return false
    }

    // 130: 订阅过期, 131: 设备受限
    fun handleErrorCode(
        err: Throwable,
        act: BaseSimpleActivity,
        pets: List<BasePetRecord>
    ): Boolean {
        when (err.errorCode) {
            130 -> {
                PayMessageHolder.showExpiredPetDialogs(act, pets)
                return true
            }
            131 -> {
                PayMessageHolder.showUsageDetectedPetDialogs(act, pets)
                return true
            }
            else -> return false
        }
    }

    /**
     * A null throwable gives a null code and so false. This tests the same two codes as
     * handleErrorCode without showing anything.
     */
    fun isPaymentError(throwable: Throwable?): Boolean {
        val code = throwable?.errorCode
        return code == 130 || code == 131
    }
}
