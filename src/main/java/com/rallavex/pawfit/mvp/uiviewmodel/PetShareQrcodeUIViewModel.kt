/*
 * Holds state for a pet share QR screen: a share URL that starts as null, a failure flag that
 * starts as false, an invitee list that starts empty, and a delegated loading flag. Each setter
 * assigns its LiveData directly, so it must be called on the main thread.
 */
package com.rallavex.pawfit.mvp.uiviewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.rallavex.pawfit.mvp.model.room.record.InviteeRecord

class PetShareQrcodeUIViewModel : ViewModel(), BaseLoadingUIViewModel by BaseLoadingUIViewModelImpl() {

    val shareUrl: MutableLiveData<String?> = MutableLiveData(null)

    val generateFailed = MutableLiveData(false)

    val invitees = MutableLiveData<List<InviteeRecord>>(listOf())

    fun setInvitees(value: List<InviteeRecord>) {
        invitees.value = value
    }

    fun setGenerateFailed(value: Boolean) {
        generateFailed.value = value
    }

    fun setShareUrl(value: String?) {
        shareUrl.value = value
    }
}
