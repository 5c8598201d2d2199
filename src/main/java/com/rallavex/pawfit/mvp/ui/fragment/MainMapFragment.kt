/*
 * Adjusts how map failures are shown. Start or stop function failures carrying the
 * subscription-expired or device-restricted text reach the base class with null. Per-pet errors
 * are routed into payment dialogs.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.errorCode
import com.rallavex.pawfit.ext.getStringValue
import com.rallavex.pawfit.mvp.holder.PayMessageHolder
import com.rallavex.pawfit.mvp.holder.PaymentErrorDialogHolder
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

class MainMapFragment : BaseMainMapFragment() {
    override fun showFail(tag: String, msg: String?) {
        when (tag) {
            "startFunctionFail", "stopFunctionFail" -> {
                // 订阅过期或设备停用时不显示原始信息
                if (msg == getStringValue(
                        R.string.error_sub_expired
                    ) || msg == getStringValue(
                        R.string.device_restricted
                    )
                ) {
                    super.showFail(tag, null)
                    return
                }
            }
        }
        super.showFail(tag, msg)
    }

    override fun showErrorPets(pets: Map<BasePetRecord, Throwable>) {
        val expiredPet = mutableListOf<BasePetRecord>()
        val detectPet = mutableListOf<BasePetRecord>()
        // Error code 130 collects pets for the expired dialog and 131 for the usage-detected
        // dialog; any other code is dropped, and each dialog batch opens only when non-empty.
        pets.forEach {
            val errorCode = it.value.errorCode
            if (errorCode == 130) {
                expiredPet.add(it.key)
            } else if (errorCode == 131) {
                detectPet.add(it.key)
            }
        }
        if (expiredPet.isNotEmpty()) {
            PayMessageHolder.showExpiredPetDialogs(act2, expiredPet)
        }
        if (detectPet.isNotEmpty()) {
            PayMessageHolder.showUsageDetectedPetDialogs(act2, detectPet)
        }
    }

    /**
     * A single pet's error goes straight to the payment error holder, wrapped as a one-item list.
     */
    override fun showPetError(pet: BasePetRecord, err: Throwable) {
        PaymentErrorDialogHolder.handleErrorCode(
            err,
            act2,
            listOf(pet)
        )
    }
}
