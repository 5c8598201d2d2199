/*
 * Holds state for managing invitees: the invitee list, a checked flag paired with a position, the
 * current and selected invitee, and a loading flag delegated to BaseLoadingUIViewModelImpl. The
 * pair starts as false to -1. setChecked replaces both halves, while setCheckedPosition keeps the
 * flag and changes only the position.
 */
package com.rallavex.pawfit.mvp.uiviewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.rallavex.pawfit.mvp.model.room.record.InviteeRecord

class InviteeManagerUIViewModel : ViewModel(), BaseLoadingUIViewModel by BaseLoadingUIViewModelImpl() {

    /**
     * 选中的位置
     */
    var selectedItem: Pair<InviteeRecord, Int>? = null

    private val checkedState = MutableLiveData(false to -1)

    private val inviteeList = MutableLiveData<List<InviteeRecord>>(listOf())

    var currentInvitee: InviteeRecord? = null

    fun getCheckedState(): LiveData<Pair<Boolean, Int>> = checkedState

    fun getInviteeList(): LiveData<List<InviteeRecord>> = inviteeList

    fun setChecked(value: Boolean, lastPosition: Int = -1) {
        this.checkedState.value = value to lastPosition
    }

    fun setInviteeList(value: List<InviteeRecord>) {
        inviteeList.value = value
    }

    fun setCheckedPosition(value: Int) {
        // If the pair is null, the flag falls back to false.
        checkedState.value = (checkedState.value?.first ?: false) to value
    }
}
