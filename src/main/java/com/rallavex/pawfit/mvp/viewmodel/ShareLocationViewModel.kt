package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.App
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDeviceLatLng
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.ShareLocationStatus
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.model.source.sharelocation.ShareLocationDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import com.rallavex.pawfit.mvp.ui.messenger.message.ShareLocationMessage
import com.rallavex.pawfit.service.ShareLocationDeviceService
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Sets the friends the user shares the location with: new friends are invited, friends left out
 * stop receiving it.
 */
class ShareLocationViewModel(
    private val shareLocationDataRepository: ShareLocationDataRepository
) : ViewModel() {

    companion object {
        const val SHARE_SUCCESS = "SuccessShareToFriend"
        const val SHARE_FAIL = "FailShareToFriend"
        const val STOP_FAIL = "StopShareLocationFail"
    }

    private val success = NoLiveData<TagSuccess>()
    private val failure = NoLiveData<TagThrowable>()

    fun shareSuccess(): NoLiveData<TagSuccess> = success

    fun shareFailure(): NoLiveData<TagThrowable> = failure

    fun shareToFriends(friends: List<WalkFriendRecord>) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            val response = suspendRequest {
                // A user not hosting yet starts the share at the phone's location first.
                if (user.shareLocationStatus.status !is ShareLocationStatus.Status.Host) {
                    shareLocationDataRepository.startSharing(user, getDeviceLatLng())
                }
                shareLocationDataRepository.setSharing(user, friends)
            }
            when (response) {
                is HttpResponse.Error -> failure.setNoLiveValue(TagThrowable(SHARE_FAIL, response.error))
                is HttpResponse.Content -> {
                    ShareLocationDeviceService.start(App.instance)
                    success.setNoLiveValue(TagSuccess(SHARE_SUCCESS))
                }
            }
        }
    }

    /**
     * Adds one friend to the friends the user shares the location with; those already sharing
     * keep it.
     */
    fun selectWalkFriend(friend: WalkFriendRecord) {
        val host = getCurrentUserRecord().shareLocationStatus.status as? ShareLocationStatus.Status.Host
        val friends = host?.friends.orEmpty()
        shareToFriends(if (friends.any { it.id == friend.id }) friends else friends + friend)
    }

    /**
     * Ends the location share shown on the main map: the user's own share, or the share a friend
     * holds with the user. Once the share is over, the map hears SUCCESS_STOP_SHARING.
     */
    fun stopShareLocation() {
        val user = getCurrentUserRecord()
        val status = user.shareLocationStatus.status
        viewModelScope.launch {
            val response = suspendRequest {
                when (status) {
                    is ShareLocationStatus.Status.Host -> shareLocationDataRepository.stopSharing(user, status.sharedId)
                    is ShareLocationStatus.Status.Friend -> shareLocationDataRepository.stopBeShared(user)
                    else -> {}
                }
            }
            when (response) {
                is HttpResponse.Error -> failure.setNoLiveValue(TagThrowable(STOP_FAIL, response.error))
                is HttpResponse.Content -> if (user.shareLocationStatus.status is ShareLocationStatus.Status.None) {
                    EventBus.getDefault().post(ShareLocationMessage(ShareLocationMessage.SUCCESS_STOP_SHARING))
                }
            }
        }
    }
}
