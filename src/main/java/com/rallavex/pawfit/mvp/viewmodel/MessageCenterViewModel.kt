/*
 * Deletes stored messages for a set of pet and message-type pairs on the view model's coroutine
 * scope and reports the outcome through no-live notifications. When the repository call returns
 * normally, the deleted set is published and then a success tag. If anything in that block throws,
 * the failure is logged and sent as an error tag instead.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.viewModelScope
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.mvp.model.jsonbean.PetAndMsgType
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.source.message.MessageDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import kotlinx.coroutines.launch

class MessageCenterViewModel(private val messageDataRepository: MessageDataRepository) :
    TagStatusNoLiveViewModel() {

    companion object {
        const val TAG = "MessageCenterViewModel"
        /**
         * 删除信息成功
         */
        const val TAG_DELETE_SUCCESS = "DELETE_MESSAGE_SUCCESS"
        /**
         * 删除信息失败
         */
        const val TAG_DELETE_ERROR = "DELETE_MESSAGE_ERROR"
    }

    /**
     * 删除的信息
     */
    val deletedMessages = NoLiveData<Set<PetAndMsgType>>()

    /**
     * 根据宠物和消息类型删除信息
     */
    fun deleteMessages(selected: Set<PetAndMsgType>) {
        viewModelScope.launch {
            try {
                messageDataRepository.clearMessagesByPetAndType(selected)
                // This runs only after the repository call has returned without throwing, and
                // before the success tag is sent.
                deletedMessages.setNoLiveValue(selected)
                tagSuccess.setNoLiveValue(TagSuccess(TAG_DELETE_SUCCESS))
            } catch (e: Throwable) {
                // The full stack trace is logged under this class's tag, so the error tag does not
                // have to carry the only record of the failure.
                AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(e))
                tagError.setNoLiveValue(TagThrowable(TAG_DELETE_ERROR, e))
            }
        }
    }
}
