/*
 * Changes how power-save errors are handled so that payment errors for this pet go through the
 * payment error dialog. When that holder handles the message, the parent gets a generic Error with
 * code -1 instead of the original error; otherwise the original error passes through unchanged.
 */
package com.rallavex.pawfit.mvp.ui.activity

import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.mvp.holder.PaymentErrorDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord

class PetSettingActivity: BasePetSettingActivity() {

    override fun handlePowerSaveResult(
        tracker: TrackerRecord,
        err: Throwable?,
        isCheck: Boolean,
        onResult: (isCheck: Boolean) -> Unit
    ) {
        if(PaymentErrorDialogHolder.handleErrorMessage(err?.getErrorMessage(),this, listOf(pet))){
            super.handlePowerSaveResult(tracker, JsonResponse.Error(null,-1), isCheck, onResult)
        }else{
            super.handlePowerSaveResult(tracker, err, isCheck, onResult)
        }
    }

}
